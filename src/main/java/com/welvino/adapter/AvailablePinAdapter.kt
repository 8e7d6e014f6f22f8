/*
 * Shows MyTeamPojo records in a RecyclerView, with an optional loading row at the end. The adapter
 * owns a mutable list: add, addAll, addServiceToList and the removal helpers change it and then
 * notify the RecyclerView. addLoading appends a placeholder record and sets a flag, so
 * getItemViewType reports the last position as the loading type, which onCreateViewHolder turns
 * into a FooterHolder. removeLoading must follow to drop that placeholder. Normal rows are reset
 * by ViewHolder.clear, then filled by onBind, which also wires the activate control to the hosting
 * context.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.MyTeamPojo

/**
 * status is fixed at construction and applies to every row; only the value "Available" shows the
 * activate control.
 */
class AvailablePinAdapter(private val teamList: MutableList<MyTeamPojo>, private val status: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_NORMAL = 1
    /**
     * Value 0 marks the loading row; any view type other than VIEW_TYPE_NORMAL inflates the
     * loading layout.
     */
    private var VIEW_TYPE_LOADING = 0

    /**
     * While true, the last list entry is treated as the loading placeholder rather than as a
     * record.
     */
    private var isLoaderVisible = false

    override fun getItemCount(): Int {
        return if (teamList == null) 0 else teamList.size
    }

    /**
     * Helpers
     */
    fun add(response: MyTeamPojo) {
        teamList.add(response)
        // The new item is always at the end, so its index is size - 1; adding to a 4-item list
        // notifies position 4.
        notifyItemInserted(teamList.size - 1)
    }

    fun addAll(postItems: List<MyTeamPojo>) {
        // Each item goes through add, so one insert notification is sent per element.
        for (response in postItems) {
            add(response)
        }
    }

    private fun remove(postItems: MyTeamPojo?) {
        // indexOf finds the first equal entry; if none matches it returns -1 and nothing is
        // removed.
        val position = teamList.indexOf(postItems)
        if (position > -1) {
            teamList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun addLoading() {
        isLoaderVisible = true
        // The placeholder carries 13 empty fields; it is not bound as data, because while the flag
        // is set getItemViewType routes the last position to the loading layout.
        add(MyTeamPojo("", "", "", "", "", "", "", "", "", "", "", "", ""))
    }

    fun removeLoading() {
        isLoaderVisible = false
        // Assumes the placeholder is still the last entry, so nothing may be appended between
        // addLoading and removeLoading.
        val position = teamList.size - 1
        val item = getItem(position)
        if (item != null) {
            teamList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes from the front one at a time, each with its own notification at position 0,
        // until the count reaches zero.
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun getItem(position: Int): MyTeamPojo {
        return teamList[position]
    }

    override fun getItemViewType(position: Int): Int {
        return if (isLoaderVisible) {
            // With 6 entries and the loader visible, positions 0 to 4 are normal and position 5 is
            // loading.
            if (position == teamList.size - 1) VIEW_TYPE_LOADING else VIEW_TYPE_NORMAL
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Resetting first keeps a recycled view from showing the previous row's values.
            holder.clear()
            holder.onBind(position)
        } else if (holder is FooterHolder) {
            showLoadingView(holder as FooterHolder?, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_team, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            FooterHolder(view)
        }
    }

    private fun showLoadingView(viewHolder: AvailablePinAdapter.FooterHolder?, position: Int) {
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(view: View) : super(view)

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_1_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_1_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_title_3_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Pin Number : "
            itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Date : "
            itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Pin Status : "
            itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Package Name  : "
            itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "For Member ID : "
            itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "For Member Name : "
            itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Used Member ID : "
            itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Used Member Name : "
            // ll_5 is hidden on every bind.
            itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
            if (status == "Available") {
                itemView.findViewById<TextView>(R.id.tv_activate).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_activate).visibility = View.GONE
            }
        }

        fun onBind(position: Int) {
            val pojo = teamList[position]
            // Destructuring is positional: values are taken in the component order of MyTeamPojo,
            // so reordering its properties changes which TextView receives which value.
            val (memberId, name, packageName, doj, sponsorId, sponsorName, pinStatus, percentage, addDate, updateDate, param1, param2, param3) = pojo
            inflateData(memberId, name, packageName, doj, sponsorId, sponsorName, pinStatus, percentage, addDate, updateDate, param1, param2, param3)
            setListener(memberId)
        }

        private fun setListener(member_id: String) {
            // The hosting context must implement View.OnClickListener, or this cast throws; the
            // member id is stored under the R.string.operator tag key for that handler to read.
            itemView.findViewById<TextView>(R.id.tv_activate).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<TextView>(R.id.tv_activate).setTag(R.string.operator, member_id)
        }

        private fun inflateData(
            memberId: String,
            name: String,
            packageName: String,
            doj: String,
            sponsorId: String,
            sponsorName: String,
            status: String,
            percentage: String,
            adddate: String,
            updateDate: String,
            param1: String,
            param2: String,
            param3: String
        ) {
            itemView.findViewById<TextView>(R.id.tv_1_1).text = memberId
            itemView.findViewById<TextView>(R.id.tv_1_2).text = name
            itemView.findViewById<TextView>(R.id.tv_2_1).text = packageName
            itemView.findViewById<TextView>(R.id.tv_2_2).text = doj
            // Here status is the parameter (the seventh component, pinStatus), which shadows the
            // adapter's status.
            itemView.findViewById<TextView>(R.id.tv_3_1).text = status
            itemView.findViewById<TextView>(R.id.tv_3_2).text = sponsorId
            itemView.findViewById<TextView>(R.id.tv_4_1).text = sponsorName
            itemView.findViewById<TextView>(R.id.tv_4_2).text = percentage
            itemView.findViewById<TextView>(R.id.tv_5_1).text = adddate
            itemView.findViewById<TextView>(R.id.tv_5_2).text = updateDate
            itemView.findViewById<TextView>(R.id.tv_6_1).text = param1
            itemView.findViewById<TextView>(R.id.tv_6_2).text = param2
            itemView.findViewById<TextView>(R.id.tv_7_1).text = param3
        }

    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar

        init {
            // The loading layout must contain a view with id progressBar, which is looked up once
            // when the holder is created.
            progressBar = itemView.findViewById(R.id.progressBar)
        }
    }

    internal fun addServiceToList(teamList: List<MyTeamPojo>) {
        // Unlike addAll, this appends the whole batch and sends a single full-refresh
        // notification.
        this.teamList.addAll(teamList)

        notifyDataSetChanged()
    }
}
