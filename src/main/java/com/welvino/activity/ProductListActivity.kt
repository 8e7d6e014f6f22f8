/*
 * Shows one category's products in a two-column grid, loads them from a server page by page, and
 * lets the user open a product or add one unit of it to the cart. initialize binds the adapter to
 * productList and requests the first page. A scroll listener requests the next page when the last
 * row is fully visible. Both kinds of request go through execute with a request code, and
 * onResponseHandler branches on that code. The paging flow shares productList, isLoading and count
 * between the scroll listener, getDashboard and the response handler.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvino.R
import com.welvino.adapter.ProductsAdapter
import com.welvino.pojo.ProductPojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class ProductListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initialize before the scroll listener or any response can use it.
     */
    lateinit var adapter: ProductsAdapter

    /**
     * Page counter sent as NoOfRecords. It rises only when a response brings at least one item, so
     * after two non-empty pages it is 2.
     */
    private var count = 0
    /**
     * Set true when a scroll asks for a page. It goes back to false only after a non-empty page or
     * a failed connectivity check, so an empty page or a non-"0" status stops further scroll
     * loading.
     */
    var isLoading = false
    var pos = 0

    // A null entry marks the loading row at the end of the list
    var productList: ArrayList<ProductPojo?> = ArrayList()

    /**
     * These codes tell onResponseHandler which request a response belongs to.
     */
    private var PRODUCT_LIST_REQUEST_CODE: Int = 1001
    private var ADD_TO_CART_REQUEST_CODE: Int = 1002

    /**
     * Category id taken from the intent and sent as SubCategoryId.
     */
    private var cat = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        initialize()
    }

    private fun initialize() {
        setHeader("Prouducts")

        // Throws if the activity was started without a "Category" extra.
        cat = intent.getStringExtra("Category")!!

        adapter = ProductsAdapter(productList, this)

        // GridLayoutManager is a LinearLayoutManager, which is what lets the scroll listener cast
        // it.
        val manager = GridLayoutManager(this, 2)

        findViewById<RecyclerView>(R.id.rv_products).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_products).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_products).adapter = adapter
        getDashboard()
        initScrollListener()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_add_to_cart -> {
                // The row position is carried in the view's tag under the R.string.service key.
                val i = v.getTag(R.string.service) as Int
                addToCart(i)
            }
            R.id.ll_product -> {
                val position = v.getTag(R.string.service) as Int
                // Each !! throws if the tagged position points at the null loading row.
                val ip = Intent(this@ProductListActivity, ProductActivity::class.java)
                    .putExtra("ID", productList.get(position)!!.itemID)
                    .putExtra("NAME", productList.get(position)!!.itemName)
                    .putExtra("PRICE", productList.get(position)!!.itemPrice)
                    .putExtra("OLD_PRICE", productList.get(position)!!.oldPrice)
                    .putExtra("IMAGE", productList.get(position)!!.itemImage)
                    .putExtra("DESC", productList.get(position)!!.itemLongDesc)

                startActivity(ip)
            }
        }
    }


    private fun initScrollListener() {
        findViewById<RecyclerView>(R.id.rv_products).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (!isLoading) {
                    // With 10 products the last index is 9, so seeing row 9 fully triggers the
                    // next page.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == productList.size - 1) {
//bottom of list!
                        isLoading = true
                        // The null entry goes at the new last index, and the adapter is told about
                        // that single insert.
                        productList.add(null)
                        adapter.notifyItemInserted(productList.size - 1)
                        getDashboard()

                    }
                }
            }
        })
    }

    private fun getDashboard() {
        val connected = ConnectionDetector.isConnected(this@ProductListActivity)
        getFromPrefs(AppConstant.MOBILE)
        if (!connected) {
            showToast(getString(R.string.internet_failure))
            // On a scroll no request runs, so the loading row comes off again and a later scroll
            // tries anew.
            if (isLoading) {
                // After removal the size equals the old last index, so size 11 drops index 10 and
                // notifies index 10.
                productList.removeAt(productList.size - 1)
                adapter.notifyItemRemoved(productList.size)
                isLoading = false
            }
        } else {

            showProgress()

            val p = JSONObject()
            try {
                p.put("MethodName", "getEcommerceProduct")
                p.put("SubCategoryId", cat)
                // The request asks for the page that count has reached.
                p.put("NoOfRecords", count)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val sendData = p.toString()
            execute(sendData, PRODUCT_LIST_REQUEST_CODE)
        }
    }

    private fun addToCart(pos: Int) {
        val itemID = productList.get(pos)!!.itemID

        // The stored mobile number serves as the cart's UserId.
        val mobile = getFromPrefs(AppConstant.MOBILE)

        if (!ConnectionDetector.isConnected(this@ProductListActivity)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()

            val p = JSONObject()
            try {
                p.put("MethodName", "GetAddToCartDetails")
                p.put("UserId", mobile)
                p.put("ItemId", itemID)
                // Each tap adds exactly one unit.
                p.put("qty", 1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val sendData = p.toString()
            execute(sendData, ADD_TO_CART_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == PRODUCT_LIST_REQUEST_CODE) {
            try {
                // Treats the last entry as the loading row added on scroll and removes it first.
                // On the very first load the list is empty, so nothing is removed.
                if (productList.size != 0) {
                    productList.removeAt(productList.size - 1)
                    val scrollPosition: Int = productList.size
                    adapter.notifyItemRemoved(scrollPosition)
                }

                val oj = JSONObject(response)

                if (oj.getString("Status") == "0") {

                    val ja = oj.getJSONArray("Data")

                    // Only a page with data re-enables scroll loading and advances the page count.
                    if (ja.length() > 0) {
                        isLoading = false
                        count += 1
                    }

                    for (i in 0 until ja.length()) {
                        val jo = ja.getJSONObject(i)

                        // A missing key makes getString or getInt throw. The catch below then
                        // skips the refresh, but items parsed before that point stay in the list.
                        val ipojo = ProductPojo(
                            jo.getString("id"), jo.getString("product_name"),
                            jo.getString("price"), jo.getString("Old_price"),
                            jo.getString("image"), jo.getInt("stock_quantity"),
                            jo.getString("Descriptions")
                        )
                        productList.add(ipojo)
                    }

                    findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_products).visibility = View.VISIBLE
                } else {

                    // Any status other than "0" blocks further scroll requests. The empty-state
                    // text replaces the grid only when nothing has been loaded yet.
                    isLoading = true

                    if (productList.size == 0) {
                        findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_products).visibility = View.GONE
                    }

                }
                // Refreshes every row after the loading row's removal and the appends.
                adapter.notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == ADD_TO_CART_REQUEST_CODE) {
            try {
                val oj = JSONObject(response)
                // Both outcomes show the server's message to the user.
                if (oj.getString("Status") == "0") {
                    showSnack(oj.getString("message"))
                } else {
                    showSnack(oj.getString("message"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
