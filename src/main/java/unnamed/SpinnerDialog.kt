/*
 * Stores settings through its setters, then builds a new view, adapter and AlertDialog on every
 * showSpinnerDialog call, so settings changed later apply only to the next show. Filtering works
 * on the adapter's own copy of the list, while the reported index comes from the original list.
 * The dialog closes on an item tap or on the close button, and on back or an outside touch only
 * when it is cancellable.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.garvirix.prosignals.R

/**
 * A searchable list in a dialog: the search box keeps the items that contain the typed text, and a
 * tap reports the item with its index in the list given to the constructor.
 */
class SpinnerDialog(
    private val context: Activity,
    private val items: ArrayList<String>,
    private val dialogTitle: String
) {
    /**
     * Null until bindOnSpinerListener is called; until then a tap only closes the dialog.
     */
    private var onSpinerItemClick: OnSpinerItemClick? = null
    /**
     * False by default, so only a tap on an item or on close dismisses the dialog.
     */
    private var cancellable = false
    private var showKeyboard = false
    /**
     * Colours left unset stay 0, which as an ARGB colour is fully transparent.
     */
    private var titleColor = 0
    private var searchIconColor = 0
    private var searchTextColor = 0
    private var itemColor = 0
    private var itemDividerColor = 0
    private var closeColor = 0

    fun bindOnSpinerListener(onSpinerItemClick: OnSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick
    }

    fun setTitleColor(color: Int) { titleColor = color }
    fun setSearchIconColor(color: Int) { searchIconColor = color }
    fun setSearchTextColor(color: Int) { searchTextColor = color }
    fun setItemColor(color: Int) { itemColor = color }
    fun setItemDividerColor(color: Int) { itemDividerColor = color }
    fun setCloseColor(color: Int) { closeColor = color }
    fun setCancellable(cancellable: Boolean) { this.cancellable = cancellable }
    fun isShowKeyBoard(showKeyboard: Boolean) { this.showKeyboard = showKeyboard }

    fun showSpinnerDialog() {
        // Inflated with no parent, so the layout's root size attributes are not applied.
        val view = context.layoutInflater.inflate(R.layout.dialog_spinner_search, null)
        val title = view.findViewById<TextView>(R.id.spinner_dialog_title)
        val searchIcon = view.findViewById<ImageView>(R.id.spinner_dialog_search_icon)
        val searchBox = view.findViewById<EditText>(R.id.spinner_dialog_search)
        val listView = view.findViewById<ListView>(R.id.spinner_dialog_list)
        val close = view.findViewById<TextView>(R.id.spinner_dialog_close)
        title.text = dialogTitle
        title.setTextColor(titleColor)
        searchIcon.setColorFilter(searchIconColor)
        searchBox.setTextColor(searchTextColor)
        close.setTextColor(closeColor)
        listView.divider = ColorDrawable(itemDividerColor)
        // In pixels, not dp.
        listView.dividerHeight = 1
        listView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            // Rows are coloured as the ListView adds them; a recycled row keeps the colour it
            // already has.
            override fun onChildViewAdded(parent: View?, child: View?) {
                (child as? TextView)?.setTextColor(itemColor)
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })

        // The adapter filters the list it is given in place, so it gets a copy.
        val adapter = ArrayAdapterWithContainsFilter<String>(context, R.layout.item_spinner_dialog, ArrayList(items))
        listView.adapter = adapter

        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog.setCancelable(cancellable)
        dialog.setCanceledOnTouchOutside(cancellable)
        if (showKeyboard) {
            // Asks for the soft keyboard whenever the dialog's window takes focus.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        listView.setOnItemClickListener { _, itemView, _, _ ->
            val item = (itemView as TextView).text.toString()
            // indexOf gives the first match, so with items A, B, A a tap on the second A reports
            // index 0.
            onSpinerItemClick?.onClick(item, items.indexOf(item))
            dialog.dismiss()
        }
        searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit with the whole current text, not just the change.
                adapter.getContainsFilter(s.toString())
            }
        })
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
