// Stand-in for the tag view library co.lujun.androidtagview, which no registry here serves:
// only the members the app calls. It shows one tag per text and reports a tap on a tag.
package co.lujun.androidtagview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class TagContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Drag and cross callbacks never fire here; the library fires them when dragging or the cross
     * is enabled.
     */
    private var onTagClickListener: TagView.OnTagClickListener? = null

    var tags: List<String>? = null
        set(value) {
            field = value?.toList()
            removeAllViews()
            field?.forEachIndexed { position, text ->
                val tag = TagView(context, text)
                tag.setOnClickListener { onTagClickListener?.onTagClick(position, text) }
                tag.setOnLongClickListener { onTagClickListener?.onTagLongClick(position, text); true }
                addView(tag)
            }
        }

    fun setOnTagClickListener(listener: TagView.OnTagClickListener?) {
        onTagClickListener = listener
    }
}
