/*
 * Lists subcategories in a RecyclerView, with each row showing a name and opening
 * ProductListActivity for that subcategory when tapped. Entries arrive through addServiceToList,
 * which appends to the constructor's list and refreshes the whole view. Binding blanks the title,
 * fills it from the entry at that position, and replaces the row's click listener.
 */
package com.welvino.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.activity.ProductListActivity
import com.welvino.pojo.SubcategoryPojo

class SubCategoryAdapter(private val list: MutableList<SubcategoryPojo>) : RecyclerView.Adapter<SubCategoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // Counts every entry in the list; an empty list yields 0.
        return if (list != null && list.size > 0) list.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)

    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subcategory, parent, false)
        return ViewHolder(view)
    }

    internal fun addServiceToList(list: List<SubcategoryPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_operator_title).text = ""
        }

        fun onBind(position: Int) {
            val name=list[position].name
            val photo=list[position].photo
            // id is read at bind time, so the listener opens the entry this row currently shows;
            // rebinding installs a new listener.
            val id=list[position].id
            inflateData(name,photo)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Passes the id as the "Category" extra and starts the activity from the item
                    // view's context.
                    itemView.context.startActivity(Intent(itemView.context,ProductListActivity::class.java).putExtra("Category",id))
                }
            })
        }

        private fun inflateData(name: String?, image: String?) {
            // A null name leaves the title blank.
            itemView.findViewById<TextView>(R.id.tv_operator_title).text = name
        }

    }


}
