/*
 * Runs an order form in which products are added to a server-side cart and then ordered for
 * delivery to a shipping address. Each request is a JSON object with a MethodName, sent through
 * execute with a request code, and onResponseHandler branches on that code. Startup chains three
 * loads: getState, then getProducts once states arrive, then getCart once products arrive. Spinner
 * selections store ids in string fields that later requests and validation read, with position 0
 * meaning none. Choosing a billing or shipping state fetches that side's districts, and the
 * same-address checkbox copies billing values across, finishing the district match once the
 * shipping districts load.
 */
package com.welvino.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvino.R
import com.welvino.adapter.CartlMLMAdapter
import com.welvino.pojo.CartPojo
import com.welvino.pojo.PackagePojo
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.CommonUtil
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_product_request.*
import org.json.JSONException
import org.json.JSONObject

class PurchaseProductActivAdminRequestActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    lateinit var custIdAdapter: ArrayAdapter<String>
    var custIdList = ArrayList<String>()
    lateinit var shippStateAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var shippDistrictAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var franchiseIdAdapter: ArrayAdapter<ServiceTypePojo>
    var franchiseIdList = ArrayList<ServiceTypePojo>()
    /**
     * Billing district id from spinner_district; an empty string means no district is chosen, and
     * validateFields rejects it.
     */
    var district: String = ""
    /**
     * Shipping district id sent as ShippingDistrictId; it resets to an empty string whenever the
     * shipping district spinner returns to position 0.
     */
    var shippdistrict: String = ""
    lateinit var adapter: CartlMLMAdapter
    lateinit var districtAdapter: ArrayAdapter<ServiceTypePojo>
    var districtList = ArrayList<ServiceTypePojo>()
    var shippingDistrictList = ArrayList<ServiceTypePojo>()
    /**
     * Billing state id; a change triggers a district fetch under DISTRICT_REQUEST_CODE, and the
     * same-address checkbox copies it into shippState.
     */
    var state: String = ""
    var shippState: String = ""
    var customerId: String = ""
    /**
     * Set to "wallet" or "cash" by the payment sheet's radio buttons; the pay button refuses to
     * submit while it is empty.
     */
    var payType: String = ""
    lateinit var stateAdapter: ArrayAdapter<ServiceTypePojo>
    var stateList = ArrayList<ServiceTypePojo>()
    /**
     * Request codes tag each execute call so onResponseHandler can tell which reply it is parsing;
     * each value must stay distinct from the others.
     */
    private val DISTRICT_REQUEST_CODE =1004
    private val SHIPPING_DISTRICT_REQUEST_CODE =1011
    private val STATE_REQUEST_CODE =1003
    private val BANK_REQUEST_CODE =1002
    lateinit var productAdapter: ArrayAdapter<PackagePojo>
    var productList = ArrayList<PackagePojo>()
    var productId = ""
    var franchiseId = ""
    private val PRODUCT_REQUEST_CODE = 1005
    private val PRODUCT_DETAIL_REQUEST_CODE = 1007
    private val CART_DETAIL_REQUEST_CODE = 1008
    private val SUBMIT_ORDER_REQUEST_CODE = 1009
    private val DELETE_CART_REQUEST_CODE = 1010
    /**
     * Cart rows shown in recycler_view; it is handed to the adapter in initviews, and every clear
     * or add here is followed by notifyDataSetChanged.
     */
    var addedProductList = ArrayList<CartPojo>()
    /**
     * Set when the same-address box is checked; the delayed step in the shipping district response
     * reads it and then resets it to false.
     */
    var sameAs = false
   var red_from:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_request)
        initviews()
        listeners()
    }

    private fun initviews() {
        // The `!!` throws if the launching intent has no REDIRECT_FROM extra, so every caller must
        // supply it.
        setHeader(intent.getStringExtra(AppConstant.REDIRECT_FROM)!!)
        setupProgressBar(progressbar)
        // The placeholder rows and adapters are created before getState runs, because the state
        // and product responses append to these lists and notify these adapters.
        setStateAdapter()
        setDistrictAdapter()
        adapter = CartlMLMAdapter(addedProductList)
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.setLayoutManager(linearLayoutManager)
        recycler_view.setItemAnimator(DefaultItemAnimator())
        recycler_view.setAdapter(adapter)
        // Starts the startup chain; products and the cart are requested only from the responses
        // that follow.
        getState()
        setProductsAdapter()
        spinner_franchise_id.visibility = View.GONE
        til_franchise_name.visibility = View.GONE
    }

    private fun setProductsAdapter() {
        // The placeholder keeps position 0 as "Select Product", so list index and spinner position
        // match for real products.
        productList.add(PackagePojo("", "Select Product", ""))
        productAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, productList)
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_product.setAdapter(productAdapter)
    }

    private fun setDistrictAdapter() {
        districtList.add(ServiceTypePojo("", "Select District"))
        districtAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, districtList)
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_district.setAdapter(districtAdapter)
        // Shipping districts get their own list and adapter, so loading one side's districts never
        // changes the other spinner.
        shippingDistrictList.add(ServiceTypePojo("", "Select District"))
        shippDistrictAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, shippingDistrictList)
        shippDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_shipp_district.setAdapter(shippDistrictAdapter)
    }

    private fun setStateAdapter() {
        stateList.add(ServiceTypePojo("", "Select State"))
        stateAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, stateList)
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_state.setAdapter(stateAdapter)
        // Both state spinners share one list and adapter, so a single GetState response fills both
        // and a given index names the same state in each; the checkbox code relies on this.
        spinner_shipp_state.setAdapter(stateAdapter)
    }
    private fun getState() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "GetState")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(json.toString(),STATE_REQUEST_CODE)
        }
    }

    /**
     * The activity is the single listener for every spinner and button here; onItemSelected and
     * onClick tell them apart by view id.
     */
    private fun listeners() {
        spinner_state.onItemSelectedListener = this
        spinner_district.onItemSelectedListener = this
        spinner_product.onItemSelectedListener = this
        spinner_shipp_state.onItemSelectedListener = this
        spinner_shipp_district.onItemSelectedListener = this
        spinner_franchise_id.onItemSelectedListener = this
        tv_order_now.setOnClickListener(this)
        tv_add_product.setOnClickListener(this)
        cb_same_address.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Only checking copies values; unchecking leaves whatever the fields hold.
                if (isChecked) {
                    // Name, email and mobile come from stored preferences, not from other fields
                    // on this form.
                    et_name.setText(getFromPrefs(AppConstant.NAME))
                    et_email.setText(getFromPrefs(AppConstant.EMAIL))
                    et_mobile.setText(getFromPrefs(AppConstant.MOBILE))
                    sameAs = true
                    if (state.isNotEmpty()) {
                        // Finds the billing state's index in the shared state list; for example,
                        // if state is "7" and stateList[3] has that id, spinner_shipp_state moves
                        // to position 3.
                        for (i in 0 until stateList.size) {
                            if (stateList[i].ServiceTypeID == state) {
                                // A changed selection fires onItemSelected for the shipping state
                                // spinner, which requests shipping districts; that response later
                                // matches the billing district.
                                spinner_shipp_state.setSelection(i)
                                // Set directly so shippState is already correct without waiting
                                // for the listener.
                                shippState = state
                                break
                            }
                        }
                    }
                    // Address and pincode are copied once, at check time; later edits to the
                    // billing fields are not mirrored.
                    et_shipp_address.setText(et_address.text.toString())
                    et_shipp_pincode.setText(et_pincode.text.toString())
                }
            }
        })
    }
    private fun setFranchiseIdAdapter() {
        franchiseIdAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, franchiseIdList)
        franchiseIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_franchise_id.setAdapter(franchiseIdAdapter)
    }
    override fun onResponseHandler(response: String, requestCode: Int) {
        // A reply that is not a JSON object throws here, and getString throws if Status or the
        // message key is missing; nothing in this method catches these.
        val obj = JSONObject(response)

        if (requestCode == STATE_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            val code = jsonObject.getString("Status")
            // Status is read as a string and "0" means success in this branch and in the product,
            // order and delete branches.
            if (code == "0") {
                val datajsonarray = jsonObject.getJSONArray("data")
                var datajsonobj: JSONObject
                for (i in 0 until datajsonarray.length()) {
                    datajsonobj = datajsonarray.getJSONObject(i)
                    val id = datajsonobj.optString("StateID")
                    val name =   datajsonobj.optString("StateName")
                    val stateServiceTypePojo =  ServiceTypePojo(id, name)
                    // Rows are appended after the placeholder without clearing, since getState is
                    // called only from initviews.
                    stateList.add(stateServiceTypePojo)
                }
                stateAdapter.notifyDataSetChanged()
                // Products are requested only after states load successfully, so a failed state
                // load also leaves products and the cart unloaded.
                getProducts()

            } else {
                val message = jsonObject.getString("message")
                showToast(message)
            }
        } else if (requestCode == DISTRICT_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // Cleared before parsing, so on an error status the spinner shows only its placeholder
            // rather than districts from the previous state.
            districtList.clear()
            districtList.add(ServiceTypePojo("", "Select District"))
            // Moving back to position 0 fires the district listener when the selection changed,
            // which clears district so a district from the old state cannot be submitted.
            spinner_district.setSelection(0)
            val code = jsonObject.getString("Status")
            if (code == "0") {
                val datajsonarray = jsonObject.getJSONArray("data")
                var datajsonobj: JSONObject
                for (i in 0 until datajsonarray.length()) {
                    datajsonobj = datajsonarray.getJSONObject(i)
                    val id = datajsonobj.optString("CityID")
                    val name =   datajsonobj.optString("CityName")
                    val stateServiceTypePojo =  ServiceTypePojo(id, name)
                    districtList.add(stateServiceTypePojo)
                }
            } else {
                val message = jsonObject.getString("message")
                showToast(message)
            }

            districtAdapter.notifyDataSetChanged()
        }
        else if (requestCode== SHIPPING_DISTRICT_REQUEST_CODE)
        {
            val jsonObject = JSONObject(response)
            // Same clearing as the billing districts, so a failed lookup leaves the shipping
            // district spinner with its placeholder alone.
            shippingDistrictList.clear()
            shippingDistrictList.add(ServiceTypePojo("", "Select District"))
            // Resetting to position 0 likewise clears shippdistrict through onItemSelected when
            // the selection changed.
            spinner_shipp_district.setSelection(0)
            val code = jsonObject.getString("Status")
            if (code == "0") {
                val datajsonarray = jsonObject.getJSONArray("data")
                var datajsonobj: JSONObject
                for (i in 0 until datajsonarray.length()) {
                    datajsonobj = datajsonarray.getJSONObject(i)
                    val id = datajsonobj.optString("CityID")
                    val name =   datajsonobj.optString("CityName")
                    val stateServiceTypePojo =  ServiceTypePojo(id, name)
                    shippingDistrictList.add(stateServiceTypePojo)
                }
                shippDistrictAdapter.notifyDataSetChanged()
                // Once the shipping districts are shown, pick the billing district if "same address" was checked
                val handler = Handler(Looper.getMainLooper())
                // Runs one second later on the main looper, after the list has been rebuilt and
                // the adapter notified, so the index found here refers to the new rows.
                handler.postDelayed(Runnable {
                    if (sameAs) {
                        for (i in 0 until  shippingDistrictList.size) {
                            // Compares against the billing district id; if no billing district was
                            // chosen, the empty id matches the placeholder and position 0 is
                            // selected.
                            if ( shippingDistrictList[i].ServiceTypeID == district) {
                                spinner_shipp_district.setSelection(i)
                                break
                            }
                        }
                    }
                    // Reset whether or not a match was found, so only the first shipping district
                    // load after checking the box is auto-matched.
                    sameAs = false
                }, 1000)
            } else {
                val message = jsonObject.getString("message")
                showToast(message)
                shippDistrictAdapter.notifyDataSetChanged()
            }

        } else if (requestCode == PRODUCT_REQUEST_CODE) {
            val code1 = obj.getString("Status")
            if (code1 == "0") {
                productList.clear()
                // This placeholder's id is "0" instead of the empty id used in setProductsAdapter;
                // onItemSelected ignores position 0, so productId becomes empty either way.
                productList.add(PackagePojo("0", "Select Product", "0"))
                val array = obj.getJSONArray("data")
                var jsonObject: JSONObject
                for (i in 0 until array.length()) {
                    jsonObject = array.getJSONObject(i)
                    val packagePojo = PackagePojo(jsonObject.optString("Id"), jsonObject.optString("ProductName"), jsonObject.optString("ProductPrice"))
                    productList.add(packagePojo)
                }
                productAdapter.notifyDataSetChanged()
                spinner_product.setSelection(0)
                // The cart is requested only after the product list loads, completing the startup
                // chain.
                getCart()
            } else {
                val message1 = obj.getString("message")
                showToast(message1)
            }
        }
        else if (requestCode== PRODUCT_DETAIL_REQUEST_CODE)
        {
            // Here Status is read with getInt and compared with 0.
            val code = obj.getInt("Status")

            if (code ==0) {
                // After a product is added, the whole cart is reloaded instead of adding a row
                // locally.
                getCart()
            } else {

                val msg = obj.getString("message")
                showToast(msg)

            }
        }
        else if (requestCode== SUBMIT_ORDER_REQUEST_CODE)
        {
            val code = obj.getString("Status")
            // This branch reads "Message" with a capital M; the others read "message".
            val message = obj.getString("Message")
            if (code=="0")
            {
                // On success the local cart rows are cleared before the dialog opens.
                addedProductList.clear()
                adapter.notifyDataSetChanged()
                CommonUtil.showDialogFinish(message,this)

            }
            else
            {
                CommonUtil.showDialog(message,this)
            }
        }
        else if (requestCode== DELETE_CART_REQUEST_CODE)
        {
            val code1 = obj.getString("Status")


            if (code1 == "0") {
                // On a successful delete the cart is reloaded, so rows shift to match the server
                // and stored positions refer to the new list.
                getCart()
            } else {
                val message1 = obj.getString("message")
                showToast(message1)
            }
        }
        else if (requestCode== CART_DETAIL_REQUEST_CODE)
        {
            if (obj.getInt("Status")==0) {
                // Cart rows are read from "Data" with a capital D, and each missing field becomes
                // an empty string through optString.
                val cartArray =obj.getJSONArray("Data")
                for (l in 0 until cartArray.length())
                {
                    val object1 = cartArray.getJSONObject(l)

                    val cartPojo = CartPojo(object1.optString("Id"), object1.optString("ProductName"),
                        object1.optString("Quantity"),object1.optString("Price")
                        ,object1.optString("TotalAmount"),object1.optString("CGST%")
                        ,object1.optString("SGST%"),object1.optString("IGST%"),object1.optString("CGSTAmount")
                        ,object1.optString("SGSTAmount"),object1.optString("IGSTAmount"),object1.optString("Discount"),
                        object1.optString("NetAmount"),object1.optString("BV"),"","","")
                    addedProductList.add(cartPojo)
                }
            }
            else
            {
                val message1 = obj.getString("message")
                showToast(message1)

            }
            // Notified in both branches, because getCart cleared addedProductList before sending;
            // an error status therefore shows an empty cart.
            adapter.notifyDataSetChanged()
        }
    }

    private fun getProducts() {

        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "getRePurchaseFromAdminProductList")

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(json.toString(),PRODUCT_REQUEST_CODE)
        }
    }

    /**
     * Validation order is product, then quantity, then connectivity, and only the first failure is
     * shown. The quantity is sent as the raw text typed, without parsing.
     */
    private fun getProductDetails() {
        val user = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val isConnected = ConnectionDetector.isConnected(this)
        val proQty = et_prod_quant.text.toString()

        if (TextUtils.isEmpty(productId)) {
            showValidationMessage(AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(proQty)) {
            showValidationMessage(AppConstant.EMPTY_QTY_ERROR_MESSAGE)
        } else {
            if (!isConnected) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                showProgress()
                val json = JSONObject()
                try {
                    json.put("MethodName", "Activation_rePurchaseFromAdminAddProductDPMRP")
                    json.put("UserID", user)
                    json.put("Password", password)
                    json.put("ProductId", productId)
                    json.put("Quantity", proQty)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                execute(json.toString(),PRODUCT_DETAIL_REQUEST_CODE)
            }
        }
    }
    /**
     * Clears the local rows only once a request is actually sent, so with no connection the old
     * rows stay visible.
     */
    private fun getCart() {

        val userId = getFromPrefs(AppConstant.USER_ID)

        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            addedProductList.clear()
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "Activation_GetCartMLM")
                json.put("UserId", userId)
                // The franchise id is always sent as "0".
                json.put("Franchiseid", "0")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(json.toString(),CART_DETAIL_REQUEST_CODE)
        }
    }

    /**
     * pos indexes addedProductList directly, so it must be a current row index; the row's
     * ProductId is sent as ItemId.
     */
    private fun removeFromCart(pos: Int) {
        val user = getFromPrefs(AppConstant.USER_ID)
        val isConnected = ConnectionDetector.isConnected(this)

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "Activation_getDeleteCartMLM")
                json.put("UserId", user)
                json.put("ItemId", addedProductList[pos].ProductId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(json.toString(),DELETE_CART_REQUEST_CODE)
        }
    }

    /**
     * Builds the order JSON without PaymentMode; showBottomSheetDialog adds it after the user
     * picks a payment type. No progress indicator is shown until the pay button is pressed.
     */
    private fun submitOrder(shipp_pincode: String, shipp_address: String, shipp_name: String, shipp_email: String,shipp_mobile :String) {
        val user = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            val json = JSONObject()
            try {
                json.put("MethodName", "Activation_rePurchaseFromAdmin")
                json.put("UserID", user)
                json.put("Password", password)
                json.put("ShippingStateId", shippState)
                json.put("ShippingDistrictId", shippdistrict)
                json.put("ShippingPincode", shipp_pincode)
                json.put("ShippingAddress", shipp_address)
                json.put("ShippingName", shipp_name)
                json.put("ShippingMobile", shipp_mobile)
                json.put("ShippingEmail", shipp_email)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            showBottomSheetDialog(json)
        }
    }

    /**
     * Shows a payment-type sheet over the order JSON built by submitOrder and, once a type is
     * chosen, sends it under SUBMIT_ORDER_REQUEST_CODE.
     */
    private fun showBottomSheetDialog(obj: JSONObject) {
        if (productList.size==0)
        {
            showSnack("Cart is Empty")
        }
        else
        {
            // show the bottom sheet for choosing the payment type
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.payment_type, null)
            val bottomSheetDialog = BottomSheetDialog(this@PurchaseProductActivAdminRequestActivity)
            bottomSheetDialog.setContentView(view)
            bottomSheetDialog.setCancelable(true)
            // Being the later call, this leaves the sheet non-cancelable, so back presses and
            // outside taps do not close it; the pay button dismisses it.
            bottomSheetDialog.setCancelable(false)
            // The rb_online button is relabelled "wallet" here, and checking it sets payType to
            // "wallet".
            bottomSheetDialog.findViewById<RadioButton>(R.id.rb_online)!!.setText("wallet")
            bottomSheetDialog.findViewById<RadioButton>(R.id.rb_online)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        payType = "wallet"
                    }
                }
            })
            bottomSheetDialog.findViewById<RadioButton>(R.id.rb_cod)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        payType = "cash"
                    }
                }
            })
            bottomSheetDialog.findViewById<TextView>(R.id.tv_pay)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (payType.isEmpty()) {
                        showToast("Please select a payment type first ")
                    } else {
                        bottomSheetDialog.dismiss()
                        showProgress()
                        // Adds PaymentMode to the same JSON object submitOrder built, so the
                        // request carries the shipping fields plus the chosen mode.
                        obj.put("PaymentMode", payType)
                        execute(obj.toString(),SUBMIT_ORDER_REQUEST_CODE)
                    }
                }
            })
            bottomSheetDialog.show()
        }
    }

    /**
     * Maps AppConstant error codes to toasts; a code not listed here shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        when (errorCode) {
            AppConstant.INTERNET_FAILURE -> showToast(getString(R.string.internet_failure))


            AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE -> showToast(getString(R.string.empty_product_error_message))


            AppConstant.EMPTY_FRANCHISE_ERROR -> showToast(getString(R.string.empty_franchise_error_message))

            AppConstant.EMPTY_QTY_ERROR_MESSAGE -> showToast(getString(R.string.empty_qty_message))

        }
    }
    /**
     * One method serves both sides: the caller's request code decides whether the reply fills the
     * billing or the shipping district list, for example DISTRICT_REQUEST_CODE for spinner_state.
     */
    private fun getDistrict(state:String,code:Int) {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "GetDistrict")
                json.put("StateID", state)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(json.toString(),code)
        }
    }


    /**
     * For every spinner, position 0 is the placeholder and clears the stored id; any other
     * position reads the id from the same index in that spinner's list.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The `!!` throws if the callback arrives without an AdapterView.
        when (adapterView!!.id) {
            R.id.spinner_state -> {
                if (position != 0) {
                    // For example, position 3 takes stateList[3], the third state from the server,
                    // since index 0 is the placeholder.
                    state = stateList[position].ServiceTypeID
                    getDistrict(state,DISTRICT_REQUEST_CODE)
                } else {
                    state = ""
                }
            }
            R.id.spinner_district -> {
                if (position != 0) {
                    district = districtList[position].ServiceTypeID
                } else {
                    district = ""
                }
            }
            R.id.spinner_shipp_state ->
            {
                if (position != 0) {
                    shippState = stateList[position].ServiceTypeID
                    getDistrict(shippState,SHIPPING_DISTRICT_REQUEST_CODE)
                } else {
                    shippState = ""
                }
            }
            R.id.spinner_shipp_district -> {
                if (position != 0) {
                    shippdistrict = shippingDistrictList[position].ServiceTypeID
                } else {
                    shippdistrict = ""
                }
            }
            R.id.spinner_product -> {
                if (position != 0) {
                    productId = productList[position].ID
                } else {
                    productId = ""
                }
            }
            R.id.spinner_franchise_id -> {
                if (position != 0) {
                    franchiseId = franchiseIdList[position].ServiceTypeID
                } else {
                    franchiseId = ""
                }
            }
        }
    }

    /**
     * Leaves every stored id unchanged.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_order_now -> {
                validateFields()
            }
            R.id.tv_add_product -> {
                getProductDetails()
            }
            R.id.tv_remove -> {
                // The row position comes from the view tag stored under R.string.service; the cast
                // throws if that tag is missing or not an Int.
                removeFromCart(view.getTag(R.string.service) as Int)
            }
        }
    }

    /**
     * Checks connectivity, then billing state, district, address, pincode, name, email and mobile,
     * then shipping state, district, address and pincode, then a non-empty cart; only the first
     * failure is shown.
     */
    private fun validateFields() {
        val isConnected = ConnectionDetector.isConnected(this)
        val address = et_address.text.toString().trim()
        val pincode = et_pincode.text.toString().trim()
        val name = et_name.text.toString().trim()
        val email = et_email.text.toString().trim()
        val mobile = et_mobile.text.toString().trim()
        val shippingAddress = et_shipp_address.text.toString().trim()
        val shippingPincode = et_shipp_pincode.text.toString().trim()

        if (!isConnected) {
            showToast(getString(R.string.internet_failure))

        } else if (TextUtils.isEmpty(state)) {

            showToast(getString(R.string.empty_state_error_message))

        } else if (TextUtils.isEmpty(district)) {
            showToast(getString(R.string.empty_district_error_message))

        } else if (TextUtils.isEmpty(address)) {
            showToast(getString(R.string.empty_address_error_message))

        } else if (TextUtils.isEmpty(pincode)) {
            showToast(getString(R.string.empty_pincode_error_message))

        } else if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_empty_error_message))

        } else if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.empty_email_error_message))

        } else if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.empty_mobile_error_message))

        } else if (TextUtils.isEmpty(shippState)) {
            showToast(getString(R.string.empty_shipping_state))

        } else if (TextUtils.isEmpty(shippdistrict)) {
            showToast(getString(R.string.empty_shipping_district))

        } else if (TextUtils.isEmpty(shippingAddress)) {
            showToast(getString(R.string.empty_shipp_address))

        } else if (TextUtils.isEmpty(shippingPincode)) {
            showToast(getString(R.string.empty_shipp_pincode))

        } else if (addedProductList.isEmpty()) {
            showToast(getString(R.string.empty_product_id))

        } else {
            // Name, email and mobile are passed as the shipping contact; the billing state,
            // district, address and pincode are only checked here and are not passed on.
            submitOrder(shippingPincode,shippingAddress,name,email,mobile)
        }
    }

    /**
     * Takes no action on errors reported through this handler.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}
