/*
 * Lists the subcategories of one category. The category id and name arrive as intent extras, and a
 * getSubCategory request is sent through the base class's execute. onResponseHandler then fills
 * the shared list that the adapter was built on. Depending on the response status, either the list
 * or a no-data text is shown.
 */
package com.welvino.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvino.R
import com.welvino.adapter.SubCategoryAdapter
import com.welvino.pojo.SubcategoryPojo
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_product_list.*
import org.json.JSONException
import org.json.JSONObject

class SubCategoryActivity : BaseActivity() {
    private var  SUB_CATEGORY_REQUEST_CODE = 1001
    private  var cat = ""
    var list = ArrayList<SubcategoryPojo>()
    lateinit var adapter: SubCategoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        initialize()
    }

    private fun initialize() {
        // Both extras are required: a missing Category or CategoryName throws here, before any
        // view is set up.
        cat = intent.getStringExtra("Category")!!
        val catName = intent.getStringExtra("CategoryName")!!
        setHeader(catName)

        // The adapter keeps this same list instance, so the handler clears and refills it in place
        // and then calls notifyDataSetChanged instead of building a new adapter.
        adapter = SubCategoryAdapter(list)

        rv_products.layoutManager = LinearLayoutManager(this)
        rv_products.itemAnimator = DefaultItemAnimator()
        rv_products.adapter = adapter


        getDashboard()
    }

    private fun getDashboard() {
        val status = ConnectionDetector.isConnected(this)
        // When offline, only a toast is shown; there is no retry and the list stays empty.
        if (!status) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            var jsonobj = JSONObject()

            try {
                jsonobj.put("MethodName", "getSubCategory")
                jsonobj.put("CategoryId", cat)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(jsonobj.toString(),SUB_CATEGORY_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == SUB_CATEGORY_REQUEST_CODE) {
            try {
                // The list is cleared before parsing, so each response replaces the earlier rows
                // rather than adding to them.
                list.clear()
                val json = JSONObject(response)
                val status = json.getString("Status")
                if (status == "0") {
                    val jsonArray = json.getJSONArray("Data")
                    val length = jsonArray.length()
                    // One SubcategoryPojo is made per array entry. A Data array of 3 objects runs
                    // i = 0..2 and adds 3 rows; an empty array gives 0..-1, adds no rows, and
                    // still leaves the no-data text hidden.
                    for (i in 0..(length - 1)) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val catName = jsonObject.getString("SubCategoryName")
                        val catPhoto =jsonObject.getString("SubCategoryPhoto")
                        val data = SubcategoryPojo(id,catName,catPhoto)
                        list.add(data)
                    }
                    tv_no_data.visibility = View.GONE
                    rv_products.visibility = View.VISIBLE
                } else {
                    tv_no_data.visibility = View.VISIBLE
                    rv_products.visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

}
