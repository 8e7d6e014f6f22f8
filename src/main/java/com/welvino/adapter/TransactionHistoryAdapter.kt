/*
 * Feeds a RecyclerView with transaction rows and, while paging, a loading footer at the end. The
 * footer is a blank TransactionPojo appended to the same list as the real rows, and
 * isLoaderVisible makes getItemViewType give the last position the loading type, so
 * onCreateViewHolder inflates the footer layout there. Calls must go in order: removeLoading
 * before more real rows are added, because the flag marks only whatever row is last. The method
 * string picks the labels each row shows.
 */
package com.welvino.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.pojo.TransactionPojo

import kotlinx.android.synthetic.main.item_transaction_history.view.*

class TransactionHistoryAdapter(private val transactionList: MutableList<TransactionPojo>, private val method: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View-type codes returned by getItemViewType; onCreateViewHolder treats any value other than
    // VIEW_TYPE_NORMAL as the loading footer.
    private val VIEW_TYPE_NORMAL = 1
    private var VIEW_TYPE_LOADING = 0

    // True while a placeholder row sits at the end of transactionList; only then does the last
    // position get the loading type.
    private var isLoaderVisible = false

    override fun getItemCount(): Int {
        return transactionList.size
    }

    // Appends at the end and reports just that position, so a list of 5 becomes 6 with position 5
    // inserted.
    fun add(response: TransactionPojo) {
        transactionList.add(response)
        notifyItemInserted(transactionList.size - 1)
    }

    // Adds items one at a time, giving one insert notification per item.
    fun addAll(postItems: MutableList<TransactionPojo>) {
        for (response in postItems) {
            add(response)
        }
    }

    // Removes the first entry equal to the given item, as found by indexOf, and does nothing when
    // it is absent.
    private fun remove(postItems: TransactionPojo?) {
        val position = transactionList.indexOf(postItems)
        if (position > -1) {
            transactionList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // The flag is set before the add, so the new last position is already typed as loading when it
    // is bound.
    fun addLoading() {
        isLoaderVisible = true
        add(TransactionPojo("", "", "", "", "", ""))
    }

    // Clears the flag and drops the last row, which is taken to be the placeholder added by
    // addLoading.
    fun removeLoading() {
        isLoaderVisible = false
        val position = transactionList.size - 1
        val item = getItem(position)
        if (item != null) {
            transactionList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Removes position 0 until the list is empty, sending one removal notification per row.
    fun clear() {
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun getItem(position: Int): TransactionPojo? {
        return transactionList[position]
    }

    // With the loader visible and 4 rows, position 3 is loading and positions 0 to 2 are normal.
    override fun getItemViewType(position: Int): Int {
        return if (isLoaderVisible) {
            if (position == transactionList.size - 1) VIEW_TYPE_LOADING else VIEW_TYPE_NORMAL
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    // Normal holders are wiped before binding because RecyclerView reuses them across positions.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is ViewHolder -> {
                holder.clear()
                holder.onBind(position)
            }
            is FooterHolder -> {
                showLoadingView(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        viewHolder = if (viewType == VIEW_TYPE_NORMAL) {
            val v1 = inflater.inflate(R.layout.item_transaction_history, parent, false)
            ViewHolder(v1)
        } else {
            val v2 = inflater.inflate(R.layout.item_loading, parent, false)
            FooterHolder(v2)
        }
        return viewHolder
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun clear(){
            itemView.tv_time.text = ""
            itemView.tv_amount.text = ""
            itemView.tv_narration.text = ""
            itemView.tv_type.text = ""
            itemView.tv_balance.text = ""
        }

        fun onBind(position: Int){
            inflateData(
                transactionList[position].amount,
                transactionList[position].dateTime,
                transactionList[position].narration,
                transactionList[position].transactionType,
                transactionList[position].balance
            )
        }

        private fun inflateData(amount: String, time: String, narration: String, type: String, balance: String){
            // Puts the rupee string resource and a space before the amount.
            itemView.tv_amount.text = itemView.context.getString(R.string.rupee) + " " + amount
            itemView.tv_time.text = time
            itemView.tv_narration.text = narration
            // Only this exact method value switches the labels to Operator and Status; the same
            // two fields fill both layouts.
            if(method == "getrechargesummarry"){
                itemView.tv_type.text = "Operator : " + type
                itemView.tv_balance.text = "Status : " + balance
            } else {
                itemView.tv_type.text = "Transaction Type : " + type
                itemView.tv_balance.text = "Balance : " + balance
            }
        }
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Found once in the item_loading layout when the holder is created.
         */
        internal var progressBar: ProgressBar

        init {
            progressBar = itemView.findViewById(R.id.progressBar) as ProgressBar
        }
    }

    private fun showLoadingView(viewHolder: FooterHolder, position: Int) {

    }

    // Appends everything at once and redraws the whole list, unlike add, which reports each
    // insert.
    internal fun addServiceToList(transactionList: List<TransactionPojo>) {
        this.transactionList.addAll(transactionList)
        notifyDataSetChanged()
    }
}
