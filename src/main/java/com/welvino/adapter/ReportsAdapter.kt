/*
 * Shows a list of ReportsList rows in a RecyclerView, with an optional loading footer at the end.
 * addLoading and removeLoading toggle isLoaderVisible and add or drop a blank placeholder row.
 * While the flag is set, getItemViewType gives the last position the loading type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then dispatches on the holder
 * class. Normal rows are bound by destructuring the list entry and writing each field to a
 * TextView. The constructor's list is mutated in place, so the caller shares every change made
 * here.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.ReportsList

class ReportsAdapter(private val teamList: MutableList<ReportsList>, private val method: String) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var VIEW_TYPE_LOADING = 0
    private val VIEW_TYPE_NORMAL = 1
    private var isLoaderVisible = false

    override fun getItemCount(): Int {
        // Counts every entry in the backing list, including the placeholder row while one is
        // present; an empty list yields 0.
        return if (teamList != null && teamList.size > 0) teamList.size else 0
    }

    fun addAll(postItems: List<ReportsList>) {
        for (list in postItems) {
            teamList.add(list)
        }
        // Refreshes the whole list rather than signalling only the appended range.
        notifyDataSetChanged()
    }

    private fun remove(postItems: ReportsList) {
        // indexOf finds the first equal entry, so with duplicates the earliest is removed; an item
        // not in the list is ignored.
        val position = teamList.indexOf(postItems)
        if (position > -1) {
            teamList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Appends an empty placeholder row, which binds as the footer while the flag is set, and
     * notifies its insertion; removeLoading drops it again.
     */
    fun addLoading() {
        isLoaderVisible = true
        teamList.add(ReportsList("", "", 0.0, 0.0, "", ""))
        // The new placeholder sits at index size - 1, e.g. 10 rows become 11 and position 10 is
        // reported as inserted.
        notifyItemInserted(teamList.size - 1)
    }

    fun removeLoading() {
        // Expects the placeholder from addLoading to still be the last row; on an empty list
        // removeAt(-1) throws.
        isLoaderVisible = false
        val position = teamList.size - 1
        teamList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        // Removes index 0 one entry at a time, so each removal sends its own notifyItemRemoved
        // until itemCount reaches zero.
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun getItem(position: Int): ReportsList {
        return teamList[position]
    }

    override fun getItemViewType(position: Int): Int {
        // While loading, the last position is shown as the loading footer
        return if (isLoaderVisible) {
            if (position == teamList.size - 1) {
                VIEW_TYPE_LOADING
            } else {
                VIEW_TYPE_NORMAL
            }
        } else VIEW_TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                // Blanks the recycled row first so no text from its previous position shows before
                // onBind fills it.
                holder.clear()
                holder.onBind(position)
            }

            is FooterHolder -> {
                showLoadingView(holder, position)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEW_TYPE_NORMAL gets the loading layout and a FooterHolder.
        if (viewType == VIEW_TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reports, parent, false);
            return ViewHolder(view)

        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return FooterHolder(view)
        }
    }

    internal fun addServiceToList(teamList: List<ReportsList>) {
        this.teamList.addAll(teamList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.txt_member_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_amount).text = ""
            itemView.findViewById<TextView>(R.id.tv_balance).text = ""
            itemView.findViewById<TextView>(R.id.tv_status).text = ""
            itemView.findViewById<TextView>(R.id.tv_date).text = ""
            itemView.findViewById<TextView>(R.id.tv_narration).text = ""
        }

        fun onBind(position: Int) {

            // Destructures the entry into the six values, in the order inflateData takes them.
            val (factor, memberID, amount, balance, date, narration) = teamList[position]
            inflateData(factor, memberID, amount, balance, date, narration)
        }

        private fun inflateData(factor: String, memberID: String, amount:Double, balance:Double,
                                date: String, narration:String) {

            itemView.findViewById<TextView>(R.id.txt_member_id).text = "" + memberID
            // String concatenation renders the Double as-is, e.g. 150.0 shows as "150.0".
            itemView.findViewById<TextView>(R.id.tv_amount).text = "" + amount
            itemView.findViewById<TextView>(R.id.tv_balance).text = "" + balance
            itemView.findViewById<TextView>(R.id.tv_status).text = "" + factor
            itemView.findViewById<TextView>(R.id.tv_date).text = "" + date
            itemView.findViewById<TextView>(R.id.tv_narration).text = "" + narration
            // Only a factor of exactly "Dr" turns the amount red; any other value, including an
            // empty one, gets colorPrimary. Setting the colour in both branches keeps a recycled
            // view from showing the previous row's colour, which clear does not reset.
            if (factor.equals("Dr")){
                itemView.findViewById<TextView>(R.id.tv_amount).setTextColor(itemView.context.resources.getColor(R.color.mdtp_red))
            } else {
                itemView.findViewById<TextView>(R.id.tv_amount).setTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
            }
        }

    }


    private fun showLoadingView(viewHolder: FooterHolder, position: Int) {
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar

        init {
            // The progress bar is looked up once, when the footer holder is created.
            progressBar = itemView.findViewById(R.id.progressBar)
        }
    }

}
