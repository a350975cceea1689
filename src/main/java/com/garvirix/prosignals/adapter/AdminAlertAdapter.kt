/*
 * Lists triggered alert messages in a RecyclerView. Each row shows the message rendered from HTML,
 * its time and, for admin alerts only, its title. onBindViewHolder reads the TriggeredAlertModel
 * at the position and picks the HTML parser by platform version. refreshArrayList copies new data
 * and redraws on the activity's UI thread, which is why the adapter keeps the Activity.
 */
package com.garvirix.prosignals.adapter

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvirix.prosignals.R
import com.garvirix.prosignals.model.TriggeredAlertModel

class AdminAlertAdapter(
    val context: Activity?,
    var arrayListNotification: ArrayList<TriggeredAlertModel>?
) :
    RecyclerView.Adapter<AdminAlertAdapter.ItemHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_admin_alert_view, parent, false)
        return ItemHolder(itemView)

    }


    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Visibility is set in both branches because holders are recycled. Without the else
        // branch, a row bound for an admin alert would keep its title visible when reused for a
        // non-admin one.
        if (arrayListNotification!![position].isAdminAlert()) {
            holder.tvDate.visibility = View.VISIBLE
        } else {
            holder.tvDate.visibility = View.GONE
        }
        // Because toString is called on the SpannableString, only the plain characters and their
        // HTML markup reach the parser; any spans are dropped.
        val content: CharSequence = arrayListNotification!![position].getMessage()!!
        val spannableString = SpannableString(content)
        // FROM_HTML_MODE_COMPACT needs API 24 (N), so older versions use the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvMsg.text =
                Html.fromHtml(spannableString.toString(), Html.FROM_HTML_MODE_COMPACT)
        } else {
            holder.tvMsg.text = Html.fromHtml(spannableString.toString())
        }
        holder.tvTime.text = arrayListNotification!![position].getTime()!!
        // getTitle must be non-null for every item, even when tvDate is GONE, or binding throws.
        holder.tvDate.text = arrayListNotification!![position].getTitle()!!

    }

    override fun getItemCount(): Int {
        return arrayListNotification!!.size

    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llyAlertMessage =
            itemView.findViewById<LinearLayout>(R.id.custom_admin_alert_msg_lly)
        var tvMsg = itemView.findViewById<TextView>(R.id.custom_admin_alert_msg)
        var tvDate = itemView.findViewById<TextView>(R.id.custom_admin_alert_date)
        var tvTime = itemView.findViewById<TextView>(R.id.custom_admin_alert_msg_time)


    }


    /**
     * The list is replaced and notified on the UI thread, so this can be called from a worker, but
     * context must be non-null.
     */
    fun refreshArrayList(arrayList: ArrayList<TriggeredAlertModel>?) {
        context!!.runOnUiThread {
            // The swap and notifyDataSetChanged run in the same posted block, so RecyclerView
            // never reads the new list before being told it changed. A null argument leaves the
            // list empty and throws inside this block.
            arrayListNotification = ArrayList()
            arrayListNotification!!.addAll(arrayList!!)
            notifyDataSetChanged()
        }


    }

}
