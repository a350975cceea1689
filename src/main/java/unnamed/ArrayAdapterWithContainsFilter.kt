/*
 * An ArrayAdapter over strings that filters by substring. The constructor shows the caller's list
 * and keeps a full backup copy. getContainsFilter rebuilds the shown list from that backup.
 */
package unnamed

import android.app.Activity
import android.widget.ArrayAdapter
import android.widget.Filter

import java.util.ArrayList
import java.util.Locale

class ArrayAdapterWithContainsFilter<S> : ArrayAdapter<Any?> {
    /**
     * items currently shown by the adapter (filtered)
     */
    private var items: MutableList<String>?
    private val arraylist: ArrayList<String>

    constructor(context: Activity?, items_view: Int, items: ArrayList<String>?) : super(
        context!!,
        items_view,
        items!!
    ) {
        // This is the same list given to super, so editing it changes what the adapter displays.
        this.items = items
        arraylist = ArrayList()
        arraylist.addAll(items)
    }

    override fun getFilter(): Filter {
        /**
         * override default filter of array adapter
         */
        return super.getFilter()
    }

    /**
     * Keeps only the items containing charText, ignoring case
     */
    fun getContainsFilter(charText: String) {
        val charText = charText.lowercase(Locale.getDefault())
        items!!.clear()
        // An empty query restores every item.
        if (charText.length == 0) {
            items!!.addAll(arraylist)
        } else {
            for (wp in arraylist) {
                if (wp.lowercase(Locale.getDefault()).contains(charText)) {
                    items!!.add(wp)
                }
            }
        }
        // Tells the attached view to redraw from the rebuilt list.
        notifyDataSetChanged()
    }

}
