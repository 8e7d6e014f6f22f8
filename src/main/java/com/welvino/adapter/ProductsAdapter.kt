/*
 * Shows a product list where a null entry is a loading row (item_loading) and every other entry is
 * a product card (item_product) with a name, a struck-through old price, an offer price and an
 * image. onCreateViewHolder picks a holder class from the view type, and onBindViewHolder
 * dispatches on that class. Product holders are cleared and then filled. Clicks on the card and on
 * its add-to-cart button both go to the ProductListActivity through the view context, which must
 * implement View.OnClickListener. Both views carry the adapter position as a tag keyed by
 * R.string.service. The adapter never changes the list itself, so whoever changes it must also
 * notify the adapter.
 */
package com.welvino.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.activity.ProductListActivity
import com.welvino.pojo.ProductPojo
import com.welvino.util.AppConstant

class ProductsAdapter(
    private val list: List<ProductPojo?>,
    private val ctx: ProductListActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1
    override fun getItemCount(): Int {
        return list.size
    }

    // A null entry stands for the loading row
    override fun getItemViewType(position: Int): Int {
        return if (list[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class mirrors the view type chosen in onCreateViewHolder, so a card holder
        // is only ever bound to a non-null entry.
        if (holder is ViewHolder) {
            holder.clear()
            holder.onBind(position)
        } else if (holder is LoadingViewHolder) {
            showLoadingView(holder, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout; with [p1, p2, null],
        // position 2 has type 1 and becomes a LoadingViewHolder.
        return if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
            ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        }
    }


    private fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<ImageView>(R.id.product_image).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.tv_product_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_offer_price).text = ""

        }

        /**
         * The !! on each entry depends on getItemViewType sending only non-null entries to this
         * holder. itemID must also be non-null, because setItemClickListener asserts it.
         */
        fun onBind(position: Int) {
            val itemName =
                list[position]!!.itemName
            val itemPrice =
               list[position]!!.itemPrice
            val oldPrice =
              list[position]!!.oldPrice
            val itemImage =
               list[position]!!.itemImage
            val id =
              list[position]!!.itemID
            val qty =
               list[position]!!.quantity

            inflateData(itemName, itemImage, itemPrice, oldPrice)
            setItemClickListener(position, id!!, qty)

        }

        private fun setItemClickListener(pos: Int, itemId: String, qty: Int) {
            itemView.findViewById<ConstraintLayout>(R.id.ll_product).setOnClickListener(itemView.context as View.OnClickListener)
            // The card and the add-to-cart button store the same position under the same key, so
            // the click handler gets the same position whichever of the two was clicked.
            itemView.findViewById<ConstraintLayout>(R.id.ll_product).setTag(R.string.service,pos)

            // A quantity of 0 takes off the add-to-cart listener and shows "Out of Stock" instead.
            // Holders are recycled, so both cases set the button's text and listener.
            if(qty != 0) {
                itemView.findViewById<TextView>(R.id.tv_add_to_cart)
                    .setOnClickListener(itemView.context as View.OnClickListener)
                itemView.findViewById<TextView>(R.id.tv_add_to_cart).setTag(R.string.service,pos)
                itemView.findViewById<TextView>(R.id.tv_add_to_cart).setText(R.string.add_to_cart)
            }else{
                itemView.findViewById<TextView>(R.id.tv_add_to_cart).setText("Out of Stock")
                itemView.findViewById<TextView>(R.id.tv_add_to_cart).setOnClickListener(null)

            }
        }

        /**
         * Any of these may be null: a null name leaves the field blank, while a null price is
         * joined into the string as "null".
         */
        private fun inflateData(name: String?, image: String?, price: String?, oldPrice: String?) {
            itemView.findViewById<TextView>(R.id.tv_product_name).text = name
            // The offer price is the rupee string resource, a space and the price, for example "₹
            // 499" if that resource holds the rupee sign.
            itemView.findViewById<TextView>(R.id.tv_offer_price).text =
                itemView.context.getString(R.string.rupee) + " " + price
            itemView.findViewById<TextView>(R.id.tv_price).text =
                itemView.context.getString(R.string.rupee) + " " + oldPrice
            ctx.setImagedata(
                AppConstant.BASE_PRODUCT_IMAGE_URL + image,
                itemView.findViewById(R.id.product_image),
                true
            )
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the TextView's other paint flags. Setting it
            // again on a recycled holder does nothing more, and the flag is never cleared.
            itemView.findViewById<TextView>(R.id.tv_price).paintFlags =
                itemView.findViewById<TextView>(R.id.tv_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG


        }

    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The progress bar is looked up once, when the holder is created, not on each bind.
         */
        internal var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)


    }

}
