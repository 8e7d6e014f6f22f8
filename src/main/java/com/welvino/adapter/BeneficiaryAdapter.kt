/*
 * Displays a fixed list of beneficiaries, one row per record, showing name, account, IFSC and last
 * success date. Each bind clears the row, then fills it and wires the transfer and delete controls
 * to the hosting context, which must implement View.OnClickListener. Each control is tagged with
 * the row position.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.BeneficiaryPojo

/**
 * The list is read-only here; the adapter has no methods to change it or to notify changes.
 */
class BeneficiaryAdapter(private val list: List<BeneficiaryPojo>) : RecyclerView.Adapter<BeneficiaryAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clearing first stops a recycled row from keeping text from its previous record.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_beneficiary, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        constructor(view: View) : super(view)

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_account).text = ""
            itemView.findViewById<TextView>(R.id.tv_ifsc).text = ""
            itemView.findViewById<TextView>(R.id.tv_success_time).text = ""
        }

        fun onBind(position: Int) {
            inflateData(list[position].name,
                list[position].account,
                list[position].ifsc,
                list[position].last_success_date
            )
            setItemClickListener(position)
        }

        private fun setItemClickListener(position: Int) {
            itemView.findViewById<TextView>(R.id.tv_transfer).setOnClickListener(itemView.context as View.OnClickListener)
            // The position is captured at bind time; both controls use the same tag key, so the
            // click handler must tell them apart by the view clicked.
            itemView.findViewById<TextView>(R.id.tv_transfer).setTag(R.string.transfer_position, position)

            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<ImageView>(R.id.iv_delete).setTag(R.string.transfer_position, position)
        }

        private fun inflateData(name: String, account: String, ifsc: String, successTime: String) {
            itemView.findViewById<TextView>(R.id.tv_name).text = name
            // Account 12345 is shown as "A/c: 12345"; the IFSC and success lines get their own
            // fixed prefixes the same way.
            itemView.findViewById<TextView>(R.id.tv_account).text = "A/c: $account"
            itemView.findViewById<TextView>(R.id.tv_ifsc).text = "IFSC: $ifsc"
            itemView.findViewById<TextView>(R.id.tv_success_time).text = "Success on $successTime"
        }
    }
}
