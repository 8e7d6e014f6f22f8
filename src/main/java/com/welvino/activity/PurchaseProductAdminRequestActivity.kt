/*
 * Drives a screen where the user builds a product cart held on the server and submits an order
 * with billing and shipping details. Every server call goes through execute with a request code,
 * and onResponseHandler routes each reply by that code. Loading runs as a chain: the states arrive
 * first, then the product list, then the current cart. onItemSelected copies spinner choices into
 * ID fields, where an empty string means nothing is chosen, and those fields feed validation and
 * the order request. Adding or removing an item reloads the whole cart, and ordering first passes
 * through a payment-type bottom sheet.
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
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.adapter.CartlMLMAdapter
import com.welvino.pojo.CartPojo
import com.welvino.pojo.PackagePojo
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.CommonUtil
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own spinner and click listener, so onItemSelected and onClick tell their sources
 * apart by view ID.
 */
class PurchaseProductAdminRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Shared by both the billing and shipping state spinners; see setStateAdapter.
     */
    lateinit var stateAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var shippStateAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var districtAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var shippDistrictAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var franchiseIdAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var productAdapter: ArrayAdapter<PackagePojo>
    var custIdList = ArrayList<String>()
    var franchiseIdList = ArrayList<ServiceTypePojo>()
    /**
     * District and shippdistrict hold the selected city IDs. An empty string means the placeholder
     * row is selected, and validateFields rejects that.
     */
    var district: String = ""
    var shippdistrict: String = ""
    /**
     * Set when the same-address box is ticked and cleared by the delayed preselect in the
     * shipping-district response, so only the next shipping district load after ticking copies the
     * billing district.
     */
    var sameAs: Boolean = false
    /**
     * Index 0 of each list is a placeholder row with an empty ID. Spinner positions index these
     * lists directly, so onItemSelected treats position 0 as no choice.
     */
    var districtList: ArrayList<ServiceTypePojo> = ArrayList()
    var shippingDistrictList: ArrayList<ServiceTypePojo> = ArrayList()
    var state: String = ""
    var shippState: String = ""
    var customerId: String = ""
    /**
     * Persists across openings of the payment sheet: once a radio button has set it, a later sheet
     * can submit without another choice.
     */
    var payType: String = ""
    var stateList: ArrayList<ServiceTypePojo> = ArrayList()
    lateinit var custIdAdapter: ArrayAdapter<String>
    /**
     * Request codes label each execute call so onResponseHandler can route the reply. Each value
     * must differ from the others.
     */
    private val DISTRICT_REQUEST_CODE = 1004
    private val SHIPPING_DISTRICT_REQUEST_CODE = 1011
    private val STATE_REQUEST_CODE = 1003
    private val BANK_REQUEST_CODE = 1002
    var productList = ArrayList<PackagePojo>()
    /**
     * Empty until a real product is picked; getProductDetails refuses to add an item while it is
     * empty.
     */
    var productId: String = ""
    var franchiseId: String = ""

    private val PRODUCT_REQUEST_CODE = 1005
    private val PRODUCT_DETAIL_REQUEST_CODE = 1007
    private val CART_DETAIL_REQUEST_CODE = 1008
    private val SUBMIT_ORDER_REQUEST_CODE = 1009
    private val DELETE_CART_REQUEST_CODE = 1010

    /**
     * Rows of the server-side cart as last fetched. getCart empties this list before each fetch
     * and the cart response refills it, so old rows are never merged with new ones.
     */
    var addedProductList = ArrayList<CartPojo>()
    lateinit var adapter: CartlMLMAdapter
    var red_from: String = ""

    /**
     * Overriden method called on activity created
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_request)
        // Views and adapters must exist before the listeners are attached and before any response
        // arrives.
        initviews()
        listeners()
    }

    /**
     * initialize views or Data at the activity starts
     */
    private fun initviews() {
        // Requires the REDIRECT_FROM extra on the launching intent; the !! throws
        // NullPointerException when it is missing.
        setHeader(intent.getStringExtra(AppConstant.REDIRECT_FROM)!!)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar));

        // The adapters are created before getState is called because the state and district
        // response branches call notifyDataSetChanged on these lateinit fields.
        setStateAdapter()
        setDistrictAdapter()

        // The adapter wraps addedProductList itself, so the response handlers change that list in
        // place and then notify.
        adapter = CartlMLMAdapter(addedProductList)

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Starts the load chain: the state response calls getProducts, and the product response
        // calls getCart.
        getState()
        // productAdapter is only needed once the product response arrives, and that comes after
        // the state response.
        setProductsAdapter()

        // The franchise choice is hidden; getCart sends a fixed Franchiseid of 0 instead.
        findViewById<Spinner>(R.id.spinner_franchise_id).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.til_franchise_name).visibility = View.GONE

    }

    private fun setProductsAdapter() {

        // Placeholder at position 0. The product response replaces the whole list with its own
        // placeholder followed by the server's products.
        productList.add(PackagePojo("", "Select Product", ""))

        productAdapter = ArrayAdapter<PackagePojo>(this, android.R.layout.simple_spinner_dropdown_item, productList)
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_product).adapter = productAdapter
    }

    /**
     * Method to set district to the adpter
     */
    private fun setDistrictAdapter() {

        // Each district list starts with a placeholder, so position 0 means nothing is chosen even
        // before any state is picked.
        districtList.add(ServiceTypePojo("", "Select District"))
        shippingDistrictList.add(ServiceTypePojo("", "Select District"))

        districtAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, districtList)

        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_district).adapter = districtAdapter

        shippDistrictAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, shippingDistrictList)

        shippDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_shipp_district).adapter = shippDistrictAdapter
    }

    /**
     * Method to set state to the adpter
     */
    private fun setStateAdapter() {

        stateList.add(ServiceTypePojo("", "Select State"))

        stateAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                stateList)

        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_state).adapter = stateAdapter
        // Both state spinners share one adapter over stateList, so a position from either spinner
        // indexes the same list. For example, position 2 is the second state returned by the
        // server.
        findViewById<Spinner>(R.id.spinner_shipp_state).adapter = stateAdapter
    }

    /**
     * Method to get the state lists
     */
    private fun getState() {
        // When offline, the state list stays at its placeholder and the product and cart loads
        // never start, because they are chained off the state response.
        val internetconnected = ConnectionDetector.isConnected(this)
        if (!internetconnected) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val jObj = JSONObject()

            try {
                jObj.put("MethodName", "GetState")

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param = jObj.toString()
            // The reply arrives in onResponseHandler under STATE_REQUEST_CODE.
            execute(param, STATE_REQUEST_CODE)
        }

    }

    /**
     * Method to set listener
     */
    private fun listeners() {
        findViewById<Spinner>(R.id.spinner_state).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinner_district).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinner_product).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinner_shipp_state).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinner_shipp_district).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spinner_franchise_id).onItemSelectedListener = this


        findViewById<TextView>(R.id.tv_order_now).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_product).setOnClickListener(this)
        // Only ticking the box does anything; unticking leaves the copied values and fields as
        // they are.
        findViewById<CheckBox>(R.id.cb_same_address).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(p0: CompoundButton?, isCheck: Boolean) {
                if (isCheck) {
                    // Name, email and mobile come from saved preferences, not from what was typed
                    // on screen.
                    findViewById<TextInputEditText>(R.id.et_name).setText(getFromPrefs(AppConstant.NAME))
                    findViewById<TextInputEditText>(R.id.et_email).setText(getFromPrefs(AppConstant.EMAIL))
                    findViewById<TextInputEditText>(R.id.et_mobile).setText(getFromPrefs(AppConstant.MOBILE))
                    sameAs = true

                    // With no billing state chosen yet, the shipping state is left alone and only
                    // the text fields are copied.
                    if (!state.isEmpty()) {


                        for (i in stateList.indices) {
                            if (stateList[i].ServiceTypeID.equals(state)) {
                                // When this changes the selection, it fires onItemSelected for
                                // spinner_shipp_state, which requests shipping districts. That
                                // response then preselects the billing district because sameAs is
                                // set.
                                findViewById<Spinner>(R.id.spinner_shipp_state).setSelection(i)
                                shippState = state

                                break
                            }
                        }


                    }

                    // Address and pincode are copied once, at the moment of ticking; later edits
                    // to the billing fields are not mirrored.
                    findViewById<TextInputEditText>(R.id.et_shipp_address).setText((findViewById<TextInputEditText>(R.id.et_address).text).toString())
                    findViewById<TextInputEditText>(R.id.et_shipp_pincode).setText((findViewById<TextInputEditText>(R.id.et_pincode).text).toString())

                }
            }
        })
    }

    private fun setFranchiseIdAdapter() {
        franchiseIdAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, franchiseIdList)
        franchiseIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_franchise_id).adapter = franchiseIdAdapter
    }

    /**
     * Overriden method to hndle response of the server
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        // Parsed once up front for the branches below. A body that is not JSON throws
        // JSONException here before any branch runs, and a missing Status or message key throws
        // from getString.
        val json = JSONObject(response)
       if (requestCode == STATE_REQUEST_CODE) {
            val json = JSONObject(response)
            val status = json.getString("Status")
            // Status "0" means success in every branch except the cart branch, which reads the
            // status as a number.
            if (status == "0") {


                val strData = JSONObject(response)
                val serviceArray = strData.getJSONArray("data")
                val serviceArrlen = serviceArray.length()

                // Server states are appended after the placeholder. For example, three states give
                // a four-row list whose positions 1 to 3 map to them.
                for (i in 0..serviceArrlen - 1) {
                    val serviceObject = serviceArray.getJSONObject(i)

                    val ServiceID = serviceObject.optString("StateID")
                    val ServiceName = serviceObject.optString("StateName")
                    val pojo = ServiceTypePojo(ServiceID, ServiceName)
                    stateList.add(pojo)
                }
                stateAdapter.notifyDataSetChanged()
                // Product loading waits for a successful state load; on failure the chain stops
                // here.
                getProducts()
            } else {
                val msg = json.getString("message")
                showToast(msg)
            }
        } else if (requestCode == DISTRICT_REQUEST_CODE) {

            // The list is cleared before Status is checked, so on failure the district spinner
            // shows only its placeholder rather than the previous state's districts.
            districtList.clear()
            districtList.add(ServiceTypePojo("", "Select District"))
            // Moving back to the placeholder returns the selection to no choice, so a district
            // from the previous state is not kept.
            findViewById<Spinner>(R.id.spinner_district).setSelection(0)
            val json = JSONObject(response)
            val status = json.getString("Status")
            if (status == "0") {


                val strData = JSONObject(response)
                val serviceArray = strData.getJSONArray("data")
                val serviceArrlen = serviceArray.length()

                for (i in 0..serviceArrlen - 1) {
                    val serviceObject = serviceArray.getJSONObject(i)

                    // Districts come back under the keys CityID and CityName.
                    val ServiceID = serviceObject.optString("CityID")
                    val ServiceName = serviceObject.optString("CityName")
                    val pojo = ServiceTypePojo(ServiceID, ServiceName)
                    districtList.add(pojo)
                }

            } else {
                val msg = json.getString("message")
                showToast(msg)
            }
            // Notified on both outcomes, because the list was rebuilt before the status check.
            districtAdapter.notifyDataSetChanged()

        } else if (requestCode == SHIPPING_DISTRICT_REQUEST_CODE) {

           val json = JSONObject(response)
           // Mirrors the billing branch but fills shippingDistrictList. The list is cleared and
           // reset to the placeholder before the status check.
           shippingDistrictList.clear()
           shippingDistrictList.add(ServiceTypePojo("", "Select District"))
           findViewById<Spinner>(R.id.spinner_shipp_district).setSelection(0)
           val status = json.getString("Status")
           if (status == "0") {

               val strData = JSONObject(response)
               val serviceArray = strData.getJSONArray("data")
               val serviceArrlen = serviceArray.length()

               for (i in 0..serviceArrlen - 1) {
                   val serviceObject = serviceArray.getJSONObject(i)

                   val ServiceID = serviceObject.optString("CityID")
                   val ServiceName = serviceObject.optString("CityName")
                   val pojo = ServiceTypePojo(ServiceID, ServiceName)
                   shippingDistrictList.add(pojo)

               }
               shippDistrictAdapter.notifyDataSetChanged()


               // Give the spinner time to refresh before preselecting the billing district
               Handler(Looper.getMainLooper()).postDelayed({
                   // Runs after the delay whether or not sameAs was set, and always clears sameAs,
                   // so the billing district is copied at most once per tick of the checkbox. If
                   // the billing district's ID is not in this list, the placeholder stays
                   // selected.
                   if (sameAs) {
                       for (i in shippingDistrictList.indices) {
                           if (shippingDistrictList[i].ServiceTypeID.equals(district)) {
                               findViewById<Spinner>(R.id.spinner_shipp_district).setSelection(i);
                               break
                           }
                       }
                   }
                   sameAs = false
               }, 1000)

           } else {
               val msg = json.getString("message")
               showToast(msg)
               shippDistrictAdapter.notifyDataSetChanged()
           }
       }
        else if (requestCode == PRODUCT_REQUEST_CODE) {
            if (json.getString("Status") == "0") {
                // Replaces the initial placeholder with one whose ID and price are "0". Position 0
                // is still treated as no product by onItemSelected.
                productList.clear()
                val pojo = PackagePojo("0", "Select Product", "0")
                productList.add(pojo)
                val jsonArray = json.getJSONArray("data")
                var jsonObject: JSONObject
                var id: String
                var name: String
                var price: String

                val jsonArrlen = jsonArray.length()
                for (i in 0..jsonArrlen - 1) {
                    jsonObject = jsonArray.getJSONObject(i)
                    id = jsonObject.optString("Id")
                    name = jsonObject.optString("ProductName")
                    price = jsonObject.optString("ProductPrice")
                    val pojoTem = PackagePojo(id, name, price)
                    productList.add(pojoTem)
                }
                productAdapter.notifyDataSetChanged()
                // Returns the spinner to the placeholder after the list changes, so the selection
                // does not point at an old row.
                findViewById<Spinner>(R.id.spinner_product).setSelection(0)
                // Cart loading follows the product load and ends the startup chain.
                getCart()
            } else {
                val msg = json.getString("message")

                showToast(msg)

            }
        } else if (requestCode == PRODUCT_DETAIL_REQUEST_CODE) {
            // The item was added on the server, so the cart is fetched again rather than updated
            // locally.
            if (json.getString("Status") == "0") {
                getCart()
            } else {
                val msg = json.getString("message")
                showToast(msg)

            }
        } else if (requestCode == DELETE_CART_REQUEST_CODE) {

            // The item was removed on the server, so the remaining rows come from a fresh cart
            // fetch.
            if (json.getString("Status") == "0") {
                getCart()
            } else {
                val msg = json.getString("message")
                showToast(msg)

            }
        } else if (requestCode == SUBMIT_ORDER_REQUEST_CODE) {

            // This branch reads Message with a capital M, unlike the lowercase message key in the
            // other branches.
            if (json.getString("Status") == "0") {
                val msg = json.getString("Message")
                addedProductList.clear()
                adapter.notifyDataSetChanged()
                CommonUtil.showDialogFinish(msg, this)
            } else {
                val msg = json.getString("Message")
                // On rejection the cart is kept, so the user can try again.
                CommonUtil.showDialog(msg, this)

            }
        } else if (requestCode == CART_DETAIL_REQUEST_CODE) {

            // Status is read as an int here, not compared as the string "0".
            if (json.getInt("Status") == 0) {
                // The rows sit under Data with a capital D, unlike the lowercase data key used by
                // the other lists.
                val jsonArray = json.getJSONArray("Data")
                var jsonObject: JSONObject
                var Id: String
                var ProductName: String
                var Quantity: String
                var Price: String
                var TotalAmount: String
                var cgstPercent: String
                var sgstPercent: String
                var igstPercent: String
                var cgstAmount: String
                var sgstAmount: String
                var igstAmount: String
                var discount: String
                var netAmount: String
                var bv: String


                val jsonArrlen = jsonArray.length()
                for (i in 0..jsonArrlen - 1) {
                    jsonObject = jsonArray.getJSONObject(i)
                    Id = jsonObject.optString("Id")
                    ProductName = jsonObject.optString("ProductName")
                    Quantity = jsonObject.optString("Quantity")
                    Price = jsonObject.optString("Price")
                    TotalAmount = jsonObject.optString("TotalAmount")
                    cgstPercent = jsonObject.optString("CGST%")
                    sgstPercent = jsonObject.optString("SGST%")
                    igstPercent = jsonObject.optString("IGST%")
                    cgstAmount = jsonObject.optString("CGSTAmount")
                    sgstAmount = jsonObject.optString("SGSTAmount")
                    igstAmount = jsonObject.optString("IGSTAmount")
                    discount = jsonObject.optString("Discount")
                    netAmount = jsonObject.optString("NetAmount")
                    bv = jsonObject.optString("BV")

                    // The last three constructor arguments are left empty. The other fourteen come
                    // straight from the row, and optString reads any missing key as an empty
                    // string.
                    val pojoTem = CartPojo(Id, ProductName, Quantity, Price, TotalAmount, cgstPercent, sgstPercent, igstPercent, cgstAmount, sgstAmount, igstAmount, discount, netAmount, bv, "", "", "")

                    // Appended to a list that getCart emptied before the request. For example, two
                    // rows in Data give exactly two cart rows.
                    addedProductList.add(pojoTem)
                }


            } else {
                val msg = json.getString("message")
                showToast(msg)
            }


            // Notified on both outcomes, so a failed fetch shows an empty cart because getCart had
            // already cleared the list.
            adapter.notifyDataSetChanged()
        }
    }

    /*Method to obtain products*/
    private fun getProducts() {
        val internetconnected = ConnectionDetector.isConnected(this)
        if (!internetconnected) {

            // showValidationMessage maps the code to a string resource and shows it as a toast.
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val jObj = JSONObject()

            try {
                jObj.put("MethodName", "getRePurchaseFromAdminProductList")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param = jObj.toString()
            execute(param, PRODUCT_REQUEST_CODE)
        }
    }

    /*Method to obtain product details*/
    private fun getProductDetails() {
        // The credentials come from preferences and travel in the request body.
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val internetconnected = ConnectionDetector.isConnected(this)
        // Quantity is sent as typed; only emptiness is checked here, not whether it is a number or
        // positive.
        val qty: String = findViewById<TextInputEditText>(R.id.et_prod_quant).text.toString()

        // Checks run in order and stop at the first failure: product, then quantity, then
        // connectivity.
        if (TextUtils.isEmpty(productId)) {
            showValidationMessage(AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(qty)) {
            showValidationMessage(AppConstant.EMPTY_QTY_ERROR_MESSAGE)
        }else if (!internetconnected) {

            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val jObj = JSONObject()

            try {
                jObj.put("MethodName", "rePurchaseFromAdminAddProductDPMRP")
                jObj.put("UserId", userId)
                jObj.put("Password", password)
                jObj.put("ItemId",productId)
                jObj.put("qty", qty)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param = jObj.toString()
            // The reply only signals success; the new cart contents come from the getCart call it
            // triggers.
            execute(param, PRODUCT_DETAIL_REQUEST_CODE)
        }
    }

    /*Method to obtain cart details*/
    private fun getCart() {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val internetconnected = ConnectionDetector.isConnected(this)

        if (!internetconnected) {

            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // Emptied before the request, so the cart response can append rows without duplicating
            // them.
            addedProductList.clear()
            showProgress()
            val jObj = JSONObject()

            try {
                jObj.put("MethodName", "getCartmlm")
                jObj.put("UserId", userId)
                // The franchise is fixed at 0 because its spinner is hidden.
                jObj.put("Franchiseid", "0")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param = jObj.toString()
            execute(param, CART_DETAIL_REQUEST_CODE)
        }
    }


    /*Method to remove an item from the cart*/
    private fun removeFromCart(pos: Int) {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val internetconnected = ConnectionDetector.isConnected(this)

        if (!internetconnected) {

            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val jObj = JSONObject()

            try {
                jObj.put("MethodName", "getDeleteCartMLM")
                jObj.put("UserId", userId)
                // pos must be a valid index into addedProductList as last shown; it comes from the
                // view tag read in onClick.
                jObj.put("ItemId", addedProductList.get(pos).ProductId)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param = jObj.toString()
            execute(param, DELETE_CART_REQUEST_CODE)
        }
    }

    /*Method to submit order*/
    private fun submitOrder(shipPinCode: String, shippAdd: String
                            , shipName: String, shipEmail: String, shipMobile: String) {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val internetconnected = ConnectionDetector.isConnected(this)

        if (!internetconnected) {

            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            // The cart rows are cleared only once the server accepts the order.
            val jObj = JSONObject()
            try {
                jObj.put("MethodName", "rePurchaseFromAdmin")
                jObj.put("UserID", userId)
                jObj.put("Password", password)
                // Shipping state and district are the IDs that onItemSelected stored; the other
                // values are passed in by validateFields.
                jObj.put("ShippingStateId", shippState)
                jObj.put("ShippingDistrictId", shippdistrict)
                jObj.put("ShippingPincode", shipPinCode)
                jObj.put("ShippingAddress", shippAdd)
                jObj.put("ShippingName", shipName)
                jObj.put("ShippingMobile", shipMobile)
                jObj.put("ShippingEmail", shipEmail)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Nothing is sent yet; the bottom sheet adds PaymentMode and then executes the
            // request.
            showBottomSheetDialog(jObj)
        }
    }

    private fun showBottomSheetDialog(jObj: JSONObject) {


        if(productList.size==0){
            showSnack("Cart is Empty")

        }
        else{

        val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.payment_type, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setCancelable(false)

        // The rb_online button is relabelled and maps to the wallet payment mode; rb_cod maps to
        // cash.
        bottomSheetDialog.findViewById<RadioButton>(R.id.rb_online)!!.setText("wallet")

        bottomSheetDialog.findViewById<RadioButton>(R.id.rb_online)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    payType = "wallet"
                }

            }
        })

        bottomSheetDialog.findViewById<RadioButton>(R.id.rb_cod)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    payType = "cash"
                }
            }
        })


        bottomSheetDialog.findViewById<TextView>(R.id.tv_pay)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {


                // An earlier choice still counts here, because payType is not reset when the sheet
                // opens.
                if (payType.isEmpty()) {
                    showToast("Please select a payment type first ")
                } else {
                    bottomSheetDialog.dismiss()
                    showProgress()

                    // PaymentMode is added to the same JSONObject built by submitOrder, and then
                    // the whole body is sent.
                    jObj.put("PaymentMode", payType)
                    execute(jObj.toString(), SUBMIT_ORDER_REQUEST_CODE)

                }
            }
        })
        bottomSheetDialog.show()

         }
    }

    /**
     * Method to show validation massage to the User
     *
     * @param errorCode
     */
    private fun showValidationMessage(errorCode: Int) {
        // Codes with no matching branch show nothing.
        val errorMessage: String
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            errorMessage = getString(R.string.internet_failure)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE) {
            errorMessage = getString(R.string.empty_product_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_FRANCHISE_ERROR) {
            errorMessage = getString(R.string.empty_franchise_error_message)
            showToast(errorMessage)
        }else if (errorCode == AppConstant.EMPTY_QTY_ERROR_MESSAGE) {
            errorMessage = getString(R.string.empty_qty_message)
            showToast(errorMessage)
        }

    }

    /**
     * Method to obtain District list link with state id
     *
     * @param stateId
     */
    private fun getDistrict(stateId: String,reqCode:Int) {
        val internetconnected = ConnectionDetector.isConnected(this)
        if (!internetconnected) {
            showToast(getString(R.string.internet_failure))
        } else {

            showProgress()
            val jObj = JSONObject()

            try {
                jObj.put("MethodName", "GetDistrict")
                jObj.put("StateID", stateId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val param = jObj.toString()
            // reqCode decides which list the response fills: DISTRICT_REQUEST_CODE fills the
            // billing list and SHIPPING_DISTRICT_REQUEST_CODE fills the shipping list.
            execute(param,reqCode)
        }

    }

    /**
     * Override method to handle error response from server
     */
    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * Override method to handle item selected listener
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Routes by the spinner's ID. Position 0 is the placeholder row in every list and maps to
        // an empty ID.
        when (parent!!.getId()) {

            R.id.spinner_state -> {
                if (position != 0) {
                    // Each new billing state reloads the district list, and that response resets
                    // the district selection.
                    state = stateList[position].ServiceTypeID
                    getDistrict(state,DISTRICT_REQUEST_CODE)
                } else {
                    state = ""
                }
            }

            R.id.spinner_district -> {
                if (position != 0)
                    district = districtList[position].ServiceTypeID
                else
                    district = ""
            }

            R.id.spinner_product ->{
                if (position != 0)
                    productId = productList[position].ID
                else
                    productId = ""
            }

            R.id.spinner_shipp_state -> {
                if (position != 0) {
                    // Reads from stateList, which it shares with the billing spinner; the reply
                    // fills shippingDistrictList.
                    shippState = stateList[position].ServiceTypeID
                    getDistrict(shippState,SHIPPING_DISTRICT_REQUEST_CODE)
                } else {
                    shippState = ""
                }
            }
            R.id.spinner_shipp_district -> {
                if (position != 0)
                    shippdistrict = shippingDistrictList[position].ServiceTypeID
                else
                    shippdistrict = ""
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

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onClick(p0: View?) {
        // p0 must not be null; the !! throws otherwise.
        val id = p0!!.id
        when (id) {

            R.id.tv_order_now -> validateFields()

            R.id.tv_add_product -> getProductDetails()

            // The row position is expected as an Int tag stored under the R.string.service key.
            // The cast throws if the tag is missing or of another type.
            R.id.tv_remove -> removeFromCart(p0.getTag(R.string.service) as Int)

        }
    }

    /**
     * Fields are read and trimmed first, then checked in a fixed order. The first empty one shows
     * its own toast and stops the order.
     */
    private fun validateFields() {
        val internetconnected = ConnectionDetector.isConnected(this)
        val address: String = findViewById<TextInputEditText>(R.id.et_address).text.toString().trim()
        val pincode: String = findViewById<TextInputEditText>(R.id.et_pincode).text.toString().trim()
        val name: String = findViewById<TextInputEditText>(R.id.et_name).text.toString().trim()
        val email: String = findViewById<TextInputEditText>(R.id.et_email).text.toString().trim()
        val mobile: String = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()

        val shipAddress: String = findViewById<TextInputEditText>(R.id.et_shipp_address).text.toString().trim()
        val shipPincode: String = findViewById<TextInputEditText>(R.id.et_shipp_pincode).text.toString().trim()

        if (!internetconnected) {
            showToast(getString(R.string.internet_failure))
        } else if (TextUtils.isEmpty(state)) {
            showToast(getString(R.string.empty_state_error_message))
        } else if (TextUtils.isEmpty(district)) {
            showToast(getString(R.string.empty_district_error_message))
        }  else if (TextUtils.isEmpty(address)) {
            showToast(getString(R.string.empty_address_error_message))
        } else if (TextUtils.isEmpty(pincode)) {
            showToast(getString(R.string.empty_pincode_error_message))
        } else if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_empty_error_message))
        } else if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.empty_email_error_message))
        } else if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.empty_mobile_error_message))
        }   else if (TextUtils.isEmpty(shippState)) {
            showToast(getString(R.string.empty_shipping_state))
        }  else if (TextUtils.isEmpty(shippdistrict)) {
            showToast(getString(R.string.empty_shipping_district))
        } else if (TextUtils.isEmpty(shipAddress)) {
            showToast(getString(R.string.empty_shipp_address))
        } else if (TextUtils.isEmpty(shipPincode)) {
            showToast(getString(R.string.empty_shipp_pincode))
        } else if (addedProductList.size==0) {
            showToast(getString(R.string.empty_product_id))
        } else {
            // Name, email and mobile are passed as the shipping contact details.
            submitOrder(shipPincode,shipAddress,name,email,mobile)
        }
    }

}
