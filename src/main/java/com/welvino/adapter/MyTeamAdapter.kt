/*
 * Feeds a RecyclerView with cards built from a mutable list of MyTeamPojo, where the labels and
 * visible rows of each card depend on the method string given at construction. The adapter holds
 * the caller's list and changes it in place: addAll, addServiceToList, remove and clear each
 * mutate it and then raise the matching RecyclerView notification. Paging works by appending a
 * blank placeholder with addLoading and dropping it with removeLoading, and isLoaderVisible makes
 * the last position a footer. Normal rows are bound in two steps: ViewHolder.clear sets titles and
 * visibility, then onBind writes thirteen values.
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
 * Because method is fixed for the adapter's lifetime, every recycled ViewHolder goes through the
 * same branch in clear, so a list of a different kind needs a new adapter. teamList is kept as the
 * reference passed in, so the caller's list and the adapter's contents are the same object.
 */
class MyTeamAdapter(
    private val teamList: MutableList<MyTeamPojo>,
    private val method: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Any view type other than this one, VIEW_TYPE_LOADING included, is inflated as the loading
     * footer in onCreateViewHolder.
     */
    private val VIEW_TYPE_NORMAL = 1
    /**
     * Zero marks the placeholder row, and getItemViewType returns it only for the last position
     * while isLoaderVisible is true.
     */
    private var VIEW_TYPE_LOADING = 0
    /**
     * Only getItemViewType reads this flag. addLoading sets it and removeLoading clears it, and it
     * decides whether the last entry is drawn as a footer or as a normal card.
     */
    private var isLoaderVisible = false
    /**
     * The placeholder is counted too, so while the loader is shown the size is one more than the
     * number of real items.
     */
    override fun getItemCount(): Int {
        return teamList.size
    }

    /**
     * Items are appended in order, then the whole list is redrawn because notifyDataSetChanged
     * carries no range. An empty postItems still triggers the full refresh.
     */
    fun addAll(postItems: List<MyTeamPojo>) {
        for (mResults in postItems) {
            teamList.add(mResults)
        }
        notifyDataSetChanged()
    }

    private fun remove(postItems: MyTeamPojo) {
        // indexOf relies on the item's equals, so when equal duplicates exist, the first match is
        // the one removed. An item that is not in the list gives -1, and nothing changes.
        val position = teamList.indexOf(postItems)
        if (position > -1) {
            teamList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * This appends an empty placeholder entry, which getItemViewType reports as the loading footer
     * while the flag is set, and notifies its insertion; removeLoading drops it again.
     */
    fun addLoading() {
        isLoaderVisible = true
        // The thirteen empty strings match the thirteen components that onBind reads, so the
        // placeholder has the same shape as a real item.
        teamList.add(MyTeamPojo("", "", "", "", "", "", "", "", "", "", "", "", ""))
        // After the add, the placeholder sits at size - 1. For example, ten items become eleven
        // and position 10 is reported as inserted.
        notifyItemInserted(teamList.size - 1)
    }

    /**
     * This removes whatever entry is last without checking it. It must therefore follow addLoading
     * with nothing appended in between, or a real item is removed and the placeholder stays in the
     * list.
     */
    fun removeLoading() {
        isLoaderVisible = false
        val position = teamList.size - 1
        teamList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        // Each pass removes element 0, because getItem(0) returns that element and indexOf finds
        // it at position 0. Three items thus give three removals at position 0, each with its own
        // notifyItemRemoved.
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    /**
     * This is plain list indexing, so a position outside 0 until the size throws from the list
     * itself.
     */
    fun getItem(position: Int): MyTeamPojo {
        return teamList[position]
    }

    override fun getItemViewType(position: Int): Int {
        return if (isLoaderVisible) {
            // While the loader flag is set, the last entry in teamList is the placeholder that
            // addLoading appended. It is reported as VIEW_TYPE_LOADING, so it is inflated from
            // item_loading and bound through FooterHolder.
            if (position == teamList.size - 1) VIEW_TYPE_LOADING else VIEW_TYPE_NORMAL
        } else {
            // With no loader showing, every row, the last one included, uses the normal card.
            VIEW_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are matched by class rather than by view type, so the branch follows whichever
        // holder onCreateViewHolder built for this row.
        if (holder is ViewHolder) {
            // clear has to run before onBind. It blanks rows one to three and applies the titles
            // and visibility for method, and onBind then writes the item's values over those
            // views.
            holder.clear()
            holder.onBind(position)
        } else if (holder is FooterHolder) {
            showLoadingView(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        // Only VIEW_TYPE_NORMAL gets the team card, and every other view type falls through to
        // item_loading and a FooterHolder.
        viewHolder = if (viewType == VIEW_TYPE_NORMAL) {
            val v1 =
                inflater.inflate(R.layout.item_my_team, parent, false)
            ViewHolder(v1)
        } else {
            // The footer is built from item_loading, and its FooterHolder keeps a handle on the
            // progress bar inside it.
            val v2 = inflater.inflate(R.layout.item_loading, parent, false)
            FooterHolder(v2)
        }
        return viewHolder
    }

    /**
     * The parameter shadows the field, which is why this.teamList is used. New items go after any
     * existing entries, so a loading placeholder should be removed first if it is to stay last.
     */
    internal fun addServiceToList(teamList: List<MyTeamPojo>) {
        this.teamList.addAll(teamList)
        notifyDataSetChanged()
    }

    private fun showLoadingView(viewHolder: FooterHolder, position: Int) {
    }

    /**
     * The holder is an inner class so it can read teamList and method from the enclosing adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Only the values in rows one to three are blanked here. Rows four to seven are left for
         * onBind, which sets all thirteen value views on every bind.
         */
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_1_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_1_2).text = ""

            itemView.findViewById<TextView>(R.id.tv_2_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_2).text = ""

            itemView.findViewById<TextView>(R.id.tv_3_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_2).text = ""

            // Each branch sets only the titles it names and toggles only the ll_ rows it names.
            // Anything it leaves alone keeps what the inflated layout defines, and a method that
            // matches no branch leaves every title and row as the layout has it.
            if (method == "GetDirectSummarry" || method == "GetDownlineSummarry") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Member ID : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Package Name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "DOJ : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Status : "

                // For these two methods rows four and five are hidden. tv_title_3_2 is not set in
                // this branch, so its label comes from the layout.
                itemView.findViewById<LinearLayout>(R.id.ll_4).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
            } else if (method == "GetLeftRightmemberSummarry") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Member ID : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Mobile : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "DOJ : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Status : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Pan Number : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Sponsor Name : "

                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
            } else if (method == "GetLRDirectSummarry") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Member ID : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Mobile : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Pan Number : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Status : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "DOJ : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Leg : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "SponsorID : "
                itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Sponsor Name : "
                itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "Package Name : "
            } else if (method == "GetListDirecrIncomeReport") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Member ID : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Mobile : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "DueToMemberID : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "DueToMemberName : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Package : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Percentage : "
                itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "AddDate : "
                itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "PaidDate : "
                itemView.findViewById<TextView>(R.id.tv_title_6_1).text = "IsPaid : "

                // ll_6 is made visible only in the three branches that fill a sixth-row title:
                // this one, GetBinaryClosingReport and GetLevelIncomeReport. ll_7 is made visible
                // only for GetBinaryClosingReport.
                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.VISIBLE
            } else if (method == "GetBinaryClosingReport") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Left PV : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Right PV : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Maching PV : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Left Carry : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Right Carry : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Pair Income : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Total Income : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "TDS: "
                itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Admin Charges: "
                itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "Net Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_6_1).text = "Generate Date: "
                itemView.findViewById<TextView>(R.id.tv_title_6_2).text = "Closing No : "
                itemView.findViewById<TextView>(R.id.tv_title_7_1).text = "Status : "

                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_7).visibility = View.VISIBLE
            } else if (method == "GetRoyaltyBonusIncome") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Per Day Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "TDS : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Admin Charges : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Net Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Net Day : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Status : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Paid Date: "

                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.GONE
            } else if (method == "GetRewardIncomeReport") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Id : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Memberid : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Mobile : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Reward Detail : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Level No : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Rank : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "AchivDate : "
                itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Pay Status : "
                itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "ApproveDate : "

                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.GONE
            } else if (method == "GetBronjaIncomeReport") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Mobile : "

                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Level No. : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Bronja Id : "

                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Bronja Disc : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Achieve Date : "

                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Achieve Status : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Status : "
            } else if (method == "GetLevelIncomeReport") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Mobile : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Turn Over Aamount : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Percentage : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "TDS : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Admin Charges : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Net Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Level No : "
                itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "Paid Date : "
                itemView.findViewById<TextView>(R.id.tv_title_6_1).text = "Status : "

                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.VISIBLE
            } else if (method == "GetEwalletTransectionList") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Date : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Narration : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "amount : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "balance: "

                // Both wallet transaction lists show only rows one and two. ll_7 is not touched
                // and keeps its layout visibility.
                itemView.findViewById<LinearLayout>(R.id.ll_3).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_4).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.GONE
            } else if (method == "GetPinWalletTransectionList") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Date : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Narration : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Amount Factor : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Balance : "

                itemView.findViewById<LinearLayout>(R.id.ll_3).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_4).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.GONE
            } else if (method == "GetWithdrawlRequestList") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Name : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Amount : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Banker Name : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Account No : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "IFSC Code : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Bank Branch : "
                itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Request Date : "
                itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Status : "

                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.GONE
            } else if (method == "ProductReturnList") {
                itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "OrderID : "
                itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Reason : "
                itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "NetAmount : "
                itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Action : "
                itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Cancel/Return Date : "
                itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Status : "

                itemView.findViewById<LinearLayout>(R.id.ll_4).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_5).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.GONE
            }
        }

        /**
         * The item is unpacked through component1 to component13 in order and passed to
         * inflateData by position, so the order of those components decides which view each value
         * lands in.
         */
        fun onBind(position: Int) {
            val items = teamList[position]
            inflateData(
                items.component1(), items.component2(), items.component3(), items.component4(), items.component5(),
                items.component6(), items.component7(), items.component8(), items.component9(), items.component10(),
                items.component11(), items.component12(), items.component13()
            )
        }

        /**
         * The parameter names follow one report's fields, but the values are whatever the
         * components hold for the current method. The titles set in clear are what label them on
         * screen.
         */
        private fun inflateData(
            memberid: String,
            name: String,
            packageName: String,
            doj: String,
            sponsorId: String,
            sponsorName: String,
            status: String,
            percentage: String,
            adddate: String,
            updateDate: String,
            p1: String,
            p2: String,
            p3: String
        ) {
            itemView.findViewById<TextView>(R.id.tv_1_1).text = memberid
            itemView.findViewById<TextView>(R.id.tv_1_2).text = name
            itemView.findViewById<TextView>(R.id.tv_2_1).text = packageName
            itemView.findViewById<TextView>(R.id.tv_2_2).text = doj
            // The seventh argument goes to row three left and the fifth to row three right, which
            // breaks argument order. For example, under GetDirectSummarry the "Status : " title at
            // tv_title_3_1 sits beside component7.
            itemView.findViewById<TextView>(R.id.tv_3_1).text = status
            itemView.findViewById<TextView>(R.id.tv_3_2).text = sponsorId
            // From this row on, values follow argument order again: component6 goes to tv_4_1 and
            // component8 to tv_4_2, down to component13 in tv_7_1.
            itemView.findViewById<TextView>(R.id.tv_4_1).text = sponsorName
            itemView.findViewById<TextView>(R.id.tv_4_2).text = percentage
            itemView.findViewById<TextView>(R.id.tv_5_1).text = adddate
            itemView.findViewById<TextView>(R.id.tv_5_2).text = updateDate
            itemView.findViewById<TextView>(R.id.tv_6_1).text = p1
            itemView.findViewById<TextView>(R.id.tv_6_2).text = p2
            itemView.findViewById<TextView>(R.id.tv_7_1).text = p3
        }
    }

    /**
     * This holder keeps only the progress bar from item_loading and binds no item data.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once when the holder is created and then cast. The id must name a
         * ProgressBar in item_loading, or the cast throws ClassCastException.
         */
        internal var progressBar: ProgressBar =
            itemView.findViewById<View>(R.id.progressBar) as ProgressBar
    }

}
