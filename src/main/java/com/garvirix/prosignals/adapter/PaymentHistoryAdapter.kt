/*
 * Shows a list of payment records as RecyclerView rows, each built from the item_payment_history
 * layout. ItemHolder looks up the row's views once when the row is inflated, and onBindViewHolder
 * then fills them from the record at that position. The record's status string picks one of three
 * colour, label and icon styles. The style also decides whether the plan start and expiry dates
 * are shown. Both the Activity and the list are nullable but are force-unwrapped when used, so
 * each must be non-null by the time the RecyclerView asks for a count or binds a row.
 */
package com.garvirix.prosignals.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.R
import com.garvirix.prosignals.retrofit.model.PaymentHistoryResult
import java.util.ArrayList

class PaymentHistoryAdapter(private val context: Activity?,
                            private var arrayListPaymentHistory: ArrayList<PaymentHistoryResult>?)
    : RecyclerView.Adapter<PaymentHistoryAdapter.ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_payment_history,
                parent,
                false
            )
        )
    }

    /**
     * The list is force-unwrapped here, so attaching this adapter with a null list throws as soon
     * as the RecyclerView measures its items.
     */
    override fun getItemCount(): Int {
        return arrayListPaymentHistory!!.size
    }

    /**
     * Each bind writes every text, colour, icon and visibility a row can have, because recycled
     * holders keep whatever the previous record set.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // Fields go through toString(), so a null field shows the text "null" rather than being
        // left empty.
        holder.tvTxnId.setText(arrayListPaymentHistory!![position].transaction_id.toString())
        holder.tvTxnCreateDate.setText(arrayListPaymentHistory!![position].created_at.toString())

        holder.tvPlanName.setText(arrayListPaymentHistory!![position].plan_name.toString())
        holder.tvPlanDuration.setText(arrayListPaymentHistory!![position].plan_duration.toString())
        holder.tvPlanStartDate.setText(arrayListPaymentHistory!![position].plan_startdate.toString())
        holder.tvPlanExpiryDate.setText(arrayListPaymentHistory!![position].plan_expiry.toString())
        // The rupee sign is joined directly to net_amount_debit with no formatting, so a value of
        // 499 shows as "₹499" and a null value shows as "₹null".
        holder.tvAmount.text = "\u20B9" + arrayListPaymentHistory!![position].net_amount_debit

        // Only the exact, case-sensitive string "success" counts as a successful payment;
        // "Success" or "SUCCESS" would fall through to the failed style.
        if (arrayListPaymentHistory!![position].status.toString() == "success") {

            // The first context!! in each branch throws if the Activity is null; after it, Kotlin
            // smart-casts context to non-null, so later uses in the same branch need no !!.
            holder.viewIndicator.setBackgroundColor(
                ResourcesCompat.getColor(
                    context!!.resources,
                    R.color.colorGreenPayment, null
                )
            )

            holder.tvStatus.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorGreenPayment, null
                )
            )

            holder.tvStatus.text = "Successful"

            holder.ivStatusIcon.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_payment_successful,
                    null
                )
            )
            // Only successful payments show the plan start and expiry dates; the other two
            // branches hide that block with GONE, which also removes its space from the layout.
            holder.llyStartAndExpiryDate.visibility = View.VISIBLE
        } else if (arrayListPaymentHistory!![position].status.toString() == "userCancelled") {

            holder.viewIndicator.setBackgroundColor(
                ResourcesCompat.getColor(
                    context!!.resources,
                    R.color.colorBlue, null
                )
            )

            holder.tvStatus.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorBlue, null
                )
            )

            holder.tvStatus.text = "Cancelled"

            holder.ivStatusIcon.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_payment_cancelled,
                    null
                )
            )

            holder.llyStartAndExpiryDate.visibility = View.GONE
        } else {

            holder.viewIndicator.setBackgroundColor(
                ResourcesCompat.getColor(
                    context!!.resources,
                    R.color.colorRedPayment, null
                )
            )

            holder.tvStatus.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.colorRedPayment, null
                )
            )

            holder.tvStatus.text = "Failed"

            holder.ivStatusIcon.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_payment_failed,
                    null
                )
            )

            holder.llyStartAndExpiryDate.visibility = View.GONE
        }
    }

    /**
     * The findViewById lookups run once per inflated row, so binding never has to search the view
     * tree again.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var viewIndicator : View = itemView.findViewById(R.id.item_payment_history_indicator_view)
        var tvTxnId : TextView= itemView.findViewById(R.id.item_payment_history_tv_txn_id)
        var tvTxnCreateDate : TextView= itemView.findViewById(R.id.item_payment_history_tv_create_date)
        var tvPlanName : TextView= itemView.findViewById(R.id.item_payment_history_tv_plan_name)
        var tvPlanDuration : TextView= itemView.findViewById(R.id.item_payment_history_tv_plan_duration)
        var tvPlanStartDate : TextView= itemView.findViewById(R.id.item_payment_history_tv_plan_start_date)
        var tvPlanExpiryDate : TextView= itemView.findViewById(R.id.item_payment_history_tv_plan_expiry)
        var tvAmount : TextView= itemView.findViewById(R.id.item_payment_history_tv_amount)
        var tvStatus : TextView= itemView.findViewById(R.id.item_payment_history_indicator_tv_status)
        var ivStatusIcon : ImageView= itemView.findViewById(R.id.item_payment_history_iv_status_icon)
        var llyStartAndExpiryDate : LinearLayout= itemView.findViewById(R.id.item_payment_history_lly_plan_start_expiry_date)
    }
}
