package unnamed

/**
 * A single abstract method, so a Kotlin lambda can be passed.
 */
fun interface OnSpinerItemClick {
    /**
     * interface to 'onclick listener' of list view
     */
    fun onClick(item: String?, position: Int)
}
