// Stand-in for the tag view library co.lujun.androidtagview, which no registry here serves:
// one tag of a TagContainerLayout.
package co.lujun.androidtagview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import android.widget.TextView

class TagView(context: Context, text: String) : TextView(context) {

    interface OnTagClickListener {
        fun onTagClick(position: Int, text: String?)
        fun onTagLongClick(position: Int, text: String?)
        fun onSelectedTagDrag(position: Int, text: String?)
        fun onTagCrossClick(position: Int)
    }

    /**
     * Colours, padding and corners are fixed here; the library's TagView takes them from its
     * container's settings.
     */
    init {
        this.text = text
        setTextColor(Color.WHITE)
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FF1565C0"))
            cornerRadius = 4 * padding.toFloat()
        }
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { marginEnd = padding / 2 }
    }
}
