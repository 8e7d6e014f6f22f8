/*
 * Shows operators in a RecyclerView, one row per OperatorPojo with its name and logo, drawn from
 * the list passed in. Each bind first clears a row's title and icon, then fills them and attaches
 * the operator's id, name, logo and the adapter's service type as tags on the row's container.
 * addServiceToList appends more operators to that same list and redraws every row.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.welvino.R
import com.welvino.pojo.OperatorPojo

/**
 * The adapter keeps the caller's MutableList and appends to it in place, and the single
 * serviceType is tagged onto every row.
 */
class OperatorAdapter2(private val list: MutableList<OperatorPojo>, private val serviceType: String) :
    RecyclerView.Adapter<OperatorAdapter2.ViewHolder>()
{

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are recycled, so the row is blanked first and a reused row does not show the
        // previous operator's logo while the new one loads.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_operator2, parent, false)
        return ViewHolder(view)
    }

    /**
     * Appends without checking for duplicates, so an operator added twice shows as two rows, and
     * then redraws all rows.
     */
    internal fun addServiceToList(list: List<OperatorPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.findViewById<ImageView>(R.id.iv_operator_icon)
                .setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.tv_operator_title)
                .apply {
                    text = ""
                }
        }

        fun onBind(position: Int) {
            val operatorName = list[position].OperatorName
            val operatorlogo = list[position].Operatorlogo
            val operatorID = list[position].OperatorID
            inflateData(operatorName, operatorlogo)
            setItemClickListener(operatorID, operatorName, operatorlogo)
        }

        // The hosting context handles clicks and reads the operator details from the tags
        private fun setItemClickListener(operatorId: String, name: String, image: String) {
            // The row's context must implement View.OnClickListener, or this cast throws
            // ClassCastException while the row is bound.
            itemView.findViewById<LinearLayout>(R.id.ll_list_item)
                .setOnClickListener(itemView.context as View.OnClickListener)
            // The tags are keyed by string resource ids, so a click handler must read them back
            // with these same keys.
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.operator, operatorId)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.service_type, serviceType)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.operator_name, name)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.operator_image, image)
        }

        private fun inflateData(name: String, image: String) {
            itemView.findViewById<TextView>(R.id.tv_operator_title)
                .apply {
                    text = name
                }
            // Picasso loads the logo asynchronously, so the icon appears after the bind returns.
            Picasso.get().load(image).into(itemView.findViewById<ImageView>(R.id.iv_operator_icon))

        }

    }
}
