/*
 * Shows news items in a RecyclerView from a list passed in at construction and never replaced
 * afterwards. Each row gets the title, description, publication date and source as text, plus an
 * image loaded by Picasso. A tap on a row opens FullWebViewActivity with that item's link. The
 * Activity given to the constructor starts the web view, so it must be non-null when a row is
 * tapped.
 */
package com.garvirix.prosignals.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvirix.prosignals.R
import com.garvirix.prosignals.activity.FullWebViewActivity
import com.garvirix.prosignals.retrofit.model.NewsResult
import com.squareup.picasso.Picasso

class NewsAdapter(private val context: Activity?,
                  private var arrayList:ArrayList<NewsResult>?) :
    RecyclerView.Adapter<NewsAdapter.ItemHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_news,
            parent, false
        )
        return ItemHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

            holder.tvTitle.text = arrayList!![position].title
            holder.tvDescription.text = arrayList!![position].description
            holder.tvDate.text = arrayList!![position].pubDate
            holder.tvSource.text = arrayList!![position].source

            // Picasso loads the image asynchronously and uses the same background drawable both
            // while loading and on failure, so a failed load still shows that drawable.
            Picasso.get().load(arrayList!![position].image)
                .placeholder(R.drawable.ic_payment_background)
                .error(R.drawable.ic_payment_background)
                .into(holder.ivImage)


    }

    /**
     * Throws at the !! if the list given to the constructor was null.
     */
    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var tvTitle = itemView.findViewById<TextView>(R.id.item_news_tv_title)
        var tvDescription = itemView.findViewById<TextView>(R.id.item_news_tv_description)
        var tvSource = itemView.findViewById<TextView>(R.id.item_news_tv_source)
        var tvDate = itemView.findViewById<TextView>(R.id.item_news_tv_date)
        var ivImage = itemView.findViewById<ImageView>(R.id.item_news_iv_image)
        var lly = itemView.findViewById<LinearLayout>(R.id.item_news_lly)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Looks up the item by adapterPosition at tap time and passes its link under the extra key
         * "URL", so the receiving activity must read that same key.
         */
        override fun onClick(v: View?) {

            val intent = Intent(context,FullWebViewActivity::class.java)
            intent.putExtra("URL",arrayList!![adapterPosition].link)
            context!!.startActivity(intent)
        }

    }



}
