/*
 * Shows a paged list of pins with a loading footer and lets the user select several of them. All
 * rows live in teamList: addLoading appends an empty placeholder and sets isLoaderVisible, which
 * makes getItemViewType treat the last position as the footer, and removeLoading drops that last
 * item again. Because the footer is recognised only by being last, the placeholder has to be
 * removed before the next page is appended. A tap flips isChecked on the tapped item and redraws
 * the list, and getSelectedPin collects the checked items.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvino.R
import com.welvino.pojo.PinTransferPojo

/**
 * teamList is the caller's list, and every add, remove and toggle changes it in place.
 */
class PinTransferAdapter(private val teamList: MutableList<PinTransferPojo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * While true, whatever item sits at the last position is drawn with the loading layout.
     */
    private var isLoaderVisible: Boolean = false
    /**
     * onCreateViewHolder treats any type other than VIEW_TYPE_NORMAL as the footer, so 0 and 1 are
     * the only types in use.
     */
    private var VIEW_TYPE_LOADING: Int = 0
    private val VIEW_TYPE_NORMAL = 1
    override fun getItemCount(): Int {
        return teamList.size
    }

    /**
     * Notifies a single insertion at the end; with 3 items the new one lands at position 3.
     */
    fun add(response: PinTransferPojo) {
        teamList.add(response)
        notifyItemInserted(teamList.size - 1)
    }

    /**
     * Goes through add, so each item gets its own insertion notification.
     */
    fun addAll(postItems: List<PinTransferPojo>) {
        for (response in postItems) {
            add(response)
        }
    }

    /**
     * indexOf finds the first item equal to the argument; nothing happens when there is no match.
     */
    private fun remove(postItems: PinTransferPojo) {
        val position = teamList.indexOf(postItems)
        if (position > -1) {
            teamList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Appends an empty placeholder item shown as the loading footer
    fun addLoading() {
        // The flag is set before the insert, so the new last position already maps to the loading
        // type when RecyclerView asks for it.
        isLoaderVisible = true
        add(
            PinTransferPojo(
                "", "",
                "","", "", "",
                "","",false
            )
        )
    }

    fun removeLoading() {
        isLoaderVisible = false
        // Removes whatever is last, which is expected to be the placeholder from addLoading; on an
        // empty list the position is -1 and getItem throws.
        val position: Int = teamList.size - 1
        val item: PinTransferPojo? = getItem(position)
        if (item != null) {
            teamList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes from the front one item at a time, each with its own removal notification;
        // isLoaderVisible is left unchanged.
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun getItem(position: Int): PinTransferPojo {
        return teamList[position]
    }
    /**
     * With the loader visible and 11 items, position 10 gets VIEW_TYPE_LOADING (0) and positions 0
     * to 9 get VIEW_TYPE_NORMAL (1).
     */
    override fun getItemViewType(position: Int): Int {
        return if (isLoaderVisible) {
            if (position == teamList.size - 1) VIEW_TYPE_LOADING else VIEW_TYPE_NORMAL
        } else {
            VIEW_TYPE_NORMAL
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders go to showLoadingView, which does nothing, so the progress bar stays as
        // the layout inflated it.
        if(holder is ViewHolder) {
            val viewholder : ViewHolder = holder
            viewholder.clear()
            viewholder.onBind(position)
        } else if (holder is FooterHolder) {
            showLoadingView(holder, position)
        }
    }
    private fun showLoadingView(
        viewHolder: FooterHolder,
        position: Int
    ) {
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type that is not VIEW_TYPE_NORMAL inflates the loading layout and a FooterHolder.
        if (viewType == VIEW_TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pin_transfer, parent, false)
            return ViewHolder(view)
        } else  {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            return FooterHolder(view)
        }
    }

    /**
     * Bulk append with a full redraw, unlike addAll, which sends one insertion notification per
     * item.
     */
    internal fun addServiceToList(teamList: List<PinTransferPojo>) {
        this.teamList.addAll(teamList)
        notifyDataSetChanged()
    }
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Resets the value fields and rewrites the field titles, because a recycled holder still
         * carries the last pin it showed.
         */
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_1_1)
                .apply {
                    text = ""
                }
             itemView.findViewById<TextView>(R.id.tv_1_2)
                .apply {
                    text = ""
                }
            itemView.findViewById<TextView>(R.id.tv_2_1)
                .apply {
                    text = ""
                }
            itemView.findViewById<TextView>(R.id.tv_2_2)
                .apply {
                    text = ""
                }
            itemView.findViewById<TextView>(R.id.tv_3_1)
                .apply {
                    text = ""
                }
            itemView.findViewById<TextView>(R.id.tv_title_3_2)
                .apply {
                    text = ""
                }
            itemView.findViewById<TextView>(R.id.tv_title_1_1)
                .apply {
                    text = "Pin Master ID : "
                }
            itemView.findViewById<TextView>(R.id.tv_title_1_2)
                .apply {
                    text = "Serial Number : "
                }
            itemView.findViewById<TextView>(R.id.tv_title_2_1)
                .apply {
                    text = "Pin Number : "
                }
            itemView.findViewById<TextView>(R.id.tv_title_2_2)
                .apply {
                    text = "Package Name  : "
                }

            itemView.findViewById<TextView>(R.id.tv_title_3_1)
                .apply {
                    text = "For Member ID : "
                }
            itemView.findViewById<TextView>(R.id.tv_title_3_2)
                .apply {
                    text = "For Member Name : "
                }
            itemView.findViewById<TextView>(R.id.tv_title_4_1)
                .apply {
                    text = "Pin Status : "
                }
            itemView.findViewById<TextView>(R.id.tv_title_4_2)
                .apply {
                    text = "Status : "
                }
        }

        fun onBind(position: Int) {
            // component1 to component9 read the PinTransferPojo properties in declaration order,
            // and the ninth is the selection flag.
            val pinMasterId = teamList[position].component1()
            val serialNumber = teamList[position].component2()
            val pinNumber = teamList[position].component3()
            val packageName = teamList[position].component4()
            val forMemberID = teamList[position].component5()
            val forMemberName = teamList[position].component6()
            val pinStatus =  teamList[position].component7()
            val status = teamList[position].component8()
            val checked = teamList[position].component9()
            inflateData(pinMasterId, serialNumber,pinNumber, packageName, forMemberID,forMemberName, pinStatus,status,checked)
            // The listener is set again on every bind, so it always uses the position of the
            // latest bind.
            setListener(position)
        }

        // Toggles the selection of the tapped pin
        private fun setListener(position: Int) {
            // Uses the position captured at bind time, then redraws every row so the checkmark
            // reflects the new flag.
            itemView.setOnClickListener {
                if(teamList[position].isChecked){
                    teamList[position].isChecked =false
                }else{
                    teamList[position].isChecked =true
                }
                notifyDataSetChanged()
            }
        }

        private fun inflateData(pinMasterId: String, serialNumber: String, pinNumber: String, packageName: String, forMemberId: String,forMemberName:String,pinStatus:String,status:String,checked: Boolean) {
            itemView.findViewById<TextView>(R.id.tv_1_1)
                .apply {
                    text = pinMasterId
                }
            itemView.findViewById<TextView>(R.id.tv_1_2)
                .apply {
                    text = serialNumber
                }
            itemView.findViewById<TextView>(R.id.tv_2_1)
                .apply {
                    text = pinNumber
                }
            itemView.findViewById<TextView>(R.id.tv_2_2)
                .apply {
                    text = packageName
                }
            itemView.findViewById<TextView>(R.id.tv_3_1)
                .apply {
                    text = forMemberId
                }
            itemView.findViewById<TextView>(R.id.tv_3_2)
                .apply {
                    text = forMemberName
                }
            itemView.findViewById<TextView>(R.id.tv_4_1)
                .apply {
                    text = pinStatus
                }
            itemView.findViewById<TextView>(R.id.tv_4_2)
                .apply {
                    text = status
                }
            // Both branches are needed because views are recycled; the checkmark is VISIBLE for a
            // checked pin and GONE otherwise.
            if(checked){
                itemView.findViewById<ImageView>(R.id.iv_select)
                    .apply {
                        visibility= View.VISIBLE
                    }
            }else{
                itemView.findViewById<ImageView>(R.id.iv_select)
                    .apply {
                        visibility= View.GONE
                    }
            }

        }
    }
    /**
     * Returns a new list of checked items in list order, or an empty list if none is checked. The
     * placeholder starts unchecked, and the footer holder sets no click listener.
     */
    fun getSelectedPin(): List<PinTransferPojo>{
        val list: MutableList<PinTransferPojo> = mutableListOf()
        for(items in teamList){
            if(items.isChecked) {
                list.add(items)
            }
        }
        return list
    }
    /**
     * Holds the footer's progress bar; the cast throws if item_loading has no ProgressBar with id
     * progressBar.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar
        init {
            progressBar = itemView.findViewById<View>(R.id.progressBar) as ProgressBar
        }
    }

}
