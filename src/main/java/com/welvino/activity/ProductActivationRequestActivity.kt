/*
 * Builds a repurchase order against a chosen franchise: states and franchises load at start, then
 * districts, products and the server-side cart load as the user picks spinner items, and an order
 * goes out with a payment mode. Each server call is a JSON object with a MethodName, sent through
 * execute with a request-code constant. onResponseHandler branches on the same constants to refill
 * the backing lists and notify their adapters. Each spinner list keeps a placeholder at index 0,
 * so onItemSelected treats position 0 as no choice and stores an empty id. Adding, deleting and
 * loading products all end in getCart, which rebuilds addedProductList from the server.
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
import android.widget.ProgressBar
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

class ProductActivationRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {
    lateinit var adapter: CartlMLMAdapter
    lateinit var custIdAdapter: ArrayAdapter<String>
    lateinit var districtAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var franchiseIdAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var productAdapter: ArrayAdapter<PackagePojo>
    lateinit var shippDistrictAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var shippStateAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var stateAdapter: ArrayAdapter<ServiceTypePojo>
    /**
     * Spinner backing lists; onItemSelected reads them by the selected position, so they must stay
     * in the same order as their adapters show them.
     */
    var custIdList: ArrayList<String> = ArrayList()
    var franchiseIdList: ArrayList<ServiceTypePojo> = ArrayList()
    /**
     * Selected ids are kept as strings and reset to an empty string when the spinner returns to
     * its placeholder; validateFields and getProductDetails test them with TextUtils.isEmpty.
     */
    var district: String = ""
    var shippdistrict: String = ""
    var districtList: ArrayList<ServiceTypePojo> = ArrayList()
    var shippingDistrictList: ArrayList<ServiceTypePojo> = ArrayList()
    var state: String = ""
    var shippState: String = ""
    var customerId: String = ""
    var payType: String = ""
    /**
     * Set when the same-address box is checked, then read and reset to false by the delayed task
     * that runs after a shipping-district response.
     */
    var sameAs: Boolean = false
    var stateList: ArrayList<ServiceTypePojo> = ArrayList()

    /**
     * Distinct request codes let onResponseHandler tell apart responses from requests that may be
     * in flight together, such as the state and franchise loads started in initviews.
     */
    private val DISTRICT_REQUEST_CODE: Int = 1004
    private val SHIPPING_DISTRICT_REQUEST_CODE: Int = 1011
    private val STATE_REQUEST_CODE: Int = 1003
    private val BANK_REQUEST_CODE: Int = 1002
    var productList: ArrayList<PackagePojo> = ArrayList()
    var productId: String = ""
    var franchiseId: String = ""
    private val PRODUCT_REQUEST_CODE: Int = 1005
    private val FRANCHISE_REQUEST_CODE: Int = 1006
    private val PRODUCT_DETAIL_REQUEST_CODE: Int = 1007
    private val CART_DETAIL_REQUEST_CODE: Int = 1008
    private val SUBMIT_ORDER_REQUEST_CODE: Int = 1009
    private val DELETE_CART_REQUEST_CODE: Int = 1010
    /**
     * Shared with the RecyclerView adapter; it is cleared and refilled in place, so the adapter
     * only needs notifyDataSetChanged.
     */
    var addedProductList: ArrayList<CartPojo> = ArrayList<CartPojo>()
    var red_from = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_request)
        initviews()
        listeners()
    }

    private fun initviews() {

        // The launching intent must carry REDIRECT_FROM; the !! throws a NullPointerException if
        // it is missing.
        val redirectFrom = intent.getStringExtra(AppConstant.REDIRECT_FROM)!!
        setHeader(redirectFrom)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // The spinner adapters are created before getState and getFranchise run, because their
        // response branches call notifyDataSetChanged on these lateinit fields.
        setFranchiseIdAdapter()

        setStateAdapter()

        setDistrictAdapter()

        // The adapter is given addedProductList itself, so getCart clearing the list and the cart
        // response appending to it drive what the list shows.
        adapter = CartlMLMAdapter(addedProductList)
        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter

        // The state and franchise requests are sent back to back; the product spinner is set up
        // between them so it holds its placeholder before any franchise is picked.
        getState()
        setProductsAdapter()
        getFranchise()
    }


    private fun setProductsAdapter() {
        // The placeholder has an empty id here; the product response swaps it for one with id "0",
        // but position 0 is never read as a product either way.
        productList.add(PackagePojo("", "Select Product", ""))
        productAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, productList)
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_product.adapter = productAdapter
    }

    private fun setDistrictAdapter() {
        districtList.add(ServiceTypePojo("", "Select District"))
        districtAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, districtList)
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_district.adapter = districtAdapter
        // The shipping district spinner gets its own list and adapter, because billing and
        // shipping states may differ and each loads its own districts.
        shippingDistrictList.add(ServiceTypePojo("", "Select District"))
        shippDistrictAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, shippingDistrictList)
        shippDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_shipp_district.adapter = shippDistrictAdapter
    }

    private fun setStateAdapter() {
        stateList.add(ServiceTypePojo("", "Select State"))
        stateAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, stateList)
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_state.adapter = stateAdapter
        // Both state spinners share one adapter and list, so an index in stateList means the same
        // state in either spinner; the same-address listener relies on this.
        spinner_shipp_state.adapter = stateAdapter
    }

    private fun getState() {
        // Offline, no request is sent and stateList keeps only its placeholder.
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val stateObj = JSONObject()
            try {
                stateObj.put("MethodName", "GetState")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val stateJson = stateObj.toString()
            execute(stateJson, STATE_REQUEST_CODE)
        }
    }

    private fun listeners() {
        spinner_state.setOnItemSelectedListener(this)
        spinner_district.setOnItemSelectedListener(this)
        spinner_product.setOnItemSelectedListener(this)
        spinner_shipp_state.setOnItemSelectedListener(this)
        spinner_shipp_district.setOnItemSelectedListener(this)
        spinner_franchise_id.setOnItemSelectedListener(this)
        tv_order_now.setOnClickListener(this)
        tv_add_product.setOnClickListener(this)
        // Checking the box copies the profile's name, email and mobile and the billing address and
        // pincode into the shipping fields; unchecking it changes nothing.
        cb_same_address.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    et_name.setText(getFromPrefs(AppConstant.NAME))
                    et_email.setText(getFromPrefs(AppConstant.EMAIL))
                    et_mobile.setText(getFromPrefs(AppConstant.MOBILE))
                    sameAs = true
                    // Finds the billing state's index and selects it on the shipping spinner, e.g.
                    // state "12" at stateList[3] selects index 3, which triggers a
                    // shipping-district load through onItemSelected.
                    if (state.isNotEmpty()) {
                        for (x in 0 until stateList.size) {
                            if (stateList[x].ServiceTypeID == state) {
                                spinner_shipp_state.setSelection(x)
                                shippState = state
                                break
                            }
                        }
                    }
                    et_shipp_address.setText(et_address.text.toString())
                    et_shipp_pincode.setText(et_pincode.text.toString())
                }
            }

        })

    }

    private fun setFranchiseIdAdapter() {
        // franchiseIdList starts empty; its placeholder is added only when the franchise response
        // succeeds.
        franchiseIdAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, franchiseIdList)
        franchiseIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_franchise_id.adapter = franchiseIdAdapter

    }

    private fun getFranchise() {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val stateObj = JSONObject()
            try {
                stateObj.put("MethodName", "getRePurchaseFromFranchiseList")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val stateJson = stateObj.toString()
            execute(stateJson, FRANCHISE_REQUEST_CODE)
        }
    }

    /**
     * The response is parsed before branching; malformed text throws JSONException, which is not
     * caught here, and getString throws when Status or message is absent.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val responseObject = JSONObject(response)
        // State list is appended to, not cleared, so it assumes getState runs once, from
        // initviews.
        if (requestCode == STATE_REQUEST_CODE) {
            val r_object = JSONObject(response)
            // Status is compared as the string "0"; org.json's getString also turns a numeric 0
            // into "0".
            if (r_object.getString("Status") == "0") {
                val itemsArray = r_object.getJSONArray("data")
                for (j in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(j)
                    val serviceTypeID = itemObject.optString("StateID")
                    val operationName = itemObject.optString("StateName")

                    val serviceTypePojo = ServiceTypePojo(serviceTypeID, operationName)
                    stateList.add(serviceTypePojo)
                }
                stateAdapter.notifyDataSetChanged()

            } else {
                showToast(r_object.getString("message"))
            }
        } else if (requestCode == DISTRICT_REQUEST_CODE) {
            val jobject = JSONObject(response)
            // The list is reset to just the placeholder before the status check, so a failed
            // response leaves only "Select District" and the spinner back on index 0.
            districtList.clear()
            districtList.add(ServiceTypePojo("", "Select District"))
            spinner_district.setSelection(0)
            if (jobject.getString("Status") == "0") {
                val itemsArray = jobject.getJSONArray("data")
                for (j in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(j)
                    val districtId = itemObject.optString("CityID")
                    val districtName = itemObject.optString("CityName")
                    val servicePojo = ServiceTypePojo(districtId, districtName)
                    districtList.add(servicePojo)
                }

            } else {
                showToast(jobject.getString("message"))

            }
            districtAdapter.notifyDataSetChanged()
        } else if (requestCode == SHIPPING_DISTRICT_REQUEST_CODE) {
            val jobject = JSONObject(response)
            // Same reset as the billing branch, for the shipping district list, so stale districts
            // of a previous shipping state never stay selectable.
            shippingDistrictList.clear()
            shippingDistrictList.add(ServiceTypePojo("", "Select District"))
            spinner_shipp_district.setSelection(0)
            if (jobject.getString("Status") == "0") {
                val itemsArray = jobject.getJSONArray("data")
                for (j in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(j)
                    val districtId = itemObject.optString("CityID")
                    val districtName = itemObject.optString("CityName")
                    val servicePojo = ServiceTypePojo(districtId, districtName)
                    shippingDistrictList.add(servicePojo)
                }
                shippDistrictAdapter.notifyDataSetChanged()

                // After the spinner has refreshed, copy the billing district when "same address" was checked
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        if (sameAs) {
                            for (x in 0 until shippingDistrictList.size) {
                                if (shippingDistrictList[x].ServiceTypeID == district) {
                                    spinner_shipp_district.setSelection(x)
                                    break
                                }
                            }
                        }
                        // Reset whether or not a match was found, so later manual shipping-state
                        // changes do not copy the billing district again.
                        sameAs = false
                    }
                }, 1000)
            } else {
                showToast(jobject.getString("message"))
                shippDistrictAdapter.notifyDataSetChanged()
            }
        } else if (requestCode == PRODUCT_REQUEST_CODE) {
            if (responseObject.getString("Status") == "0") {
                // Cleared only on success, so a failed product load keeps the previous franchise's
                // products.
                productList.clear()
                val servicePojo = PackagePojo("0", "Select Product", "0")
                productList.add(servicePojo)
                val itemsArray = responseObject.getJSONArray("data")
                for (j in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(j)
                    val productId = itemObject.optString("Id")
                    val productName = itemObject.optString("ProductName")
                    val productPrice = itemObject.optString("ProductPrice")
                    val servicePojo = PackagePojo(productId, productName, productPrice)
                    productList.add(servicePojo)
                }


                productAdapter.notifyDataSetChanged()
                spinner_product.setSelection(0);
                // After a new product list, the cart is reloaded for the franchise now selected.
                getCart()

            } else {
                showToast(responseObject.getString("message"))
            }
        } else if (requestCode == PRODUCT_DETAIL_REQUEST_CODE) {
            if (responseObject.getString("Status") == "0") {
                // Adding succeeded on the server; the cart is refetched instead of editing
                // addedProductList locally.
                getCart()

            } else {
                showToast(responseObject.getString("message"))
            }
        } else if (requestCode == DELETE_CART_REQUEST_CODE) {
            if (responseObject.getString("Status") == "0") {
                // Same as after adding: the deletion is reflected by refetching the whole cart.
                getCart()

            } else {
                showToast(responseObject.getString("message"))
            }
        } else if (requestCode == SUBMIT_ORDER_REQUEST_CODE) {
            if (responseObject.getString("Status") == "0") {
                // Clears the cart view on success; this branch reads the capitalised Message key,
                // unlike the others.
                addedProductList.clear()
                adapter.notifyDataSetChanged()
                CommonUtil.showDialogFinish(responseObject.getString("Message"), this)
            } else {
                CommonUtil.showDialog(responseObject.getString("Message"), this)
            }
        } else if (requestCode == CART_DETAIL_REQUEST_CODE) {
            // This branch reads Status with getInt and the array from capitalised Data; org.json
            // converts a numeric string "0" to 0.
            if (responseObject.getInt("Status") == 0) {
                val itemsArray = responseObject.getJSONArray("Data")
                for (j in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(j)
                    val cProductId = itemObject.optString("Id")
                    val proName = itemObject.optString("ProductName")
                    val proQty = itemObject.optString("Quantity")
                    val proPrice = itemObject.optString("Price")
                    val subTotal = itemObject.optString("TotalAmount")
                    val cgstPerc = itemObject.optString("CGST%")
                    val sgstPerc = itemObject.optString("SGST%")
                    val igstPerc = itemObject.optString("IGST%")
                    val cgstAmount = itemObject.optString("CGSTAmount")
                    val sgstAmount = itemObject.optString("SGSTAmount")
                    val igstAmount = itemObject.optString("IGSTAmount")
                    val discount = itemObject.optString("Discount")
                    val netAmounnt = itemObject.optString("NetAmount")
                    val bv = itemObject.optString("BV")

                    // The tax, discount, net amount and BV strings are passed through as sent; the
                    // last three arguments are empty strings.
                    val cartPojo = CartPojo(
                            cProductId, proName, proQty, proPrice, subTotal,
                            cgstPerc, sgstPerc, igstPerc,
                            cgstAmount, sgstAmount, igstAmount, discount,
                            netAmounnt, bv, "", "","")
                    // Appends to the list getCart cleared before sending, so each response
                    // rebuilds the cart rather than adding to an older copy.
                    addedProductList.add(cartPojo)
                }

            } else {
                showToast(responseObject.getString("message"))
            }
            // Runs on both paths, so a failed cart load shows the list getCart already emptied.
            adapter.notifyDataSetChanged()
        } else if (requestCode == FRANCHISE_REQUEST_CODE) {
            val jobject = JSONObject(response)
            if (jobject.getString("Status") == "0") {
                // Placeholder with id "0" at index 0; onItemSelected ignores position 0, so this
                // id is never used as a franchise.
                val servicePojo = ServiceTypePojo("0", "Select Franchise Id")
                franchiseIdList.add(servicePojo)
                val itemsArray = jobject.getJSONArray("data")
                for (j in 0 until itemsArray.length()) {
                    val itemObject = itemsArray.getJSONObject(j)
                    val FranchiseID = itemObject.optString("FranchiseID")
                    val FranchiseMainId = itemObject.optString("FranchiseMainId")
                    // FranchiseID is stored as the id and FranchiseMainId as the second value of
                    // the pair.
                    val servicePojo = ServiceTypePojo(FranchiseID, FranchiseMainId)
                    franchiseIdList.add(servicePojo)
                }
                franchiseIdAdapter.notifyDataSetChanged()
            } else {
                showToast(jobject.getString("message"))

            }
        }
    }

    /**
     * Loads the products offered by the given franchise; its response also refreshes the cart.
     */
    private fun getProducts(franID: String) {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "getRePurchaseFromFranchiseProductList")
                requestObject.put("FranchiseId", franID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = requestObject.toString()
            execute(postData, PRODUCT_REQUEST_CODE)
        }
    }

    /**
     * Checks run in a fixed order, franchise, product, quantity, then connection, and only the
     * first failure is shown.
     */
    private fun getProductDetails() {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val isInternetConnected = ConnectionDetector.isConnected(this)
        val quantity = et_prod_quant.text.toString()
        if (TextUtils.isEmpty(franchiseId)) {
            showValidationMessage(AppConstant.EMPTY_FRANCHISE_ERROR)
        } else if (TextUtils.isEmpty(productId)) {
            showValidationMessage(AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(quantity)) {
            showValidationMessage(AppConstant.EMPTY_QTY_ERROR_MESSAGE)
        } else if (!isInternetConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "Activation_rePurchaseFromFranchiseAddProductDPMRP")
                requestObject.put("UserID", userId)
                requestObject.put("Password", password)
                requestObject.put("ProductId", productId)
                // Quantity is sent as the raw text of the field, with no numeric check here.
                requestObject.put("Quantity", quantity)
                requestObject.put("FranchiseId", franchiseId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = requestObject.toString()
            execute(postData, PRODUCT_DETAIL_REQUEST_CODE)
        }
    }

    /**
     * Offline, the list is left as it was; online, it is cleared before sending so the response
     * can rebuild it.
     */
    private fun getCart() {
        val userId = getFromPrefs(AppConstant.USER_ID)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            addedProductList.clear()
            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "Activation_getCartmlm")
                requestObject.put("UserId", userId)
                // The cart is fetched for the selected franchise; an empty franchiseId is sent as
                // is.
                requestObject.put("Franchiseid", franchiseId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = requestObject.toString()
            execute(postData, CART_DETAIL_REQUEST_CODE)
        }
    }

    /**
     * pos is an index into addedProductList, taken from the clicked view's tag, and must be in
     * range or the lookup throws.
     */
    private fun removeFromCart(pos: Int) {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val isInternetConnected = ConnectionDetector.isConnected(this)
        if (!isInternetConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "Activation_getDeleteCartMLM")
                requestObject.put("UserId", userId)
                // ItemId is the cart entry's ProductId, which the cart response filled from its Id
                // field.
                requestObject.put("ItemId", addedProductList[pos].ProductId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = requestObject.toString()
            execute(postData, DELETE_CART_REQUEST_CODE)
        }
    }

    /**
     * Builds the order request but does not send it; the payment sheet adds PaymentMode and sends
     * it with SUBMIT_ORDER_REQUEST_CODE.
     */
    private fun submitOrder(shippPincode: String, shippAddress: String, name: String, email: String, mobile: String) {
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "Activation_rePurchaseFromFranchise")
                requestObject.put("UserID", userId)
                requestObject.put("Password", password)
                // Shipping state and district come from the fields set by onItemSelected, not from
                // the arguments.
                requestObject.put("ShippingStateId", shippState)
                requestObject.put("ShippingDistrictId", shippdistrict)
                requestObject.put("ShippingPincode", shippPincode)
                requestObject.put("ShippingAddress", shippAddress)
                requestObject.put("ShippingName", name)
                requestObject.put("ShippingMobile", mobile)
                requestObject.put("ShippingEmail", email)
                requestObject.put("FranchiseId", franchiseId)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // No progress indicator is shown here; it appears only once a payment type is
            // confirmed in the sheet.
            showBottomSheetDialog(requestObject)
        }
    }

    private fun showBottomSheetDialog(requestObject: JSONObject) {
        // Checks productList, the product spinner list, not addedProductList; validateFields has
        // already required a non-empty cart.
        if (productList.size == 0) {
            showSnack("Cart is Empty")
        } else {
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.payment_type, null)
            val dialog = BottomSheetDialog(this)
            dialog.setContentView(view)
            dialog.setCancelable(true)
            dialog.setCancelable(false)
            // The rb_online button is relabelled and maps to payment mode "wallet", while rb_cod
            // maps to "cash".
            dialog.findViewById<RadioButton>(R.id.rb_online)!!.setText("wallet")
            dialog.findViewById<RadioButton>(R.id.rb_online)!!.setOnCheckedChangeListener(
                    object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                            if (isChecked) {
                                payType = "wallet"
                            }
                        }
                    })
            dialog.findViewById<RadioButton>(R.id.rb_cod)!!.setOnCheckedChangeListener(
                    object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                            if (isChecked) {
                                payType = "cash"
                            }
                        }

                    })
            dialog.findViewById<TextView>(R.id.tv_pay)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // payType is a field, so a choice made in an earlier sheet still counts when
                    // the sheet is opened again.
                    if (payType.isEmpty()) {
                        showToast("Please select a payment type first ")
                    } else {
                        dialog.dismiss()
                        showProgress()
                        // PaymentMode is added to the same object submitOrder built, then the
                        // whole object is sent.
                        requestObject.put("PaymentMode", payType)
                        execute(requestObject.toString(), SUBMIT_ORDER_REQUEST_CODE)
                    }
                }
            })
            dialog.show()
        }
    }


    /**
     * Maps validation codes from AppConstant to string resources; any other code shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_product_error_message))
        } else if (errorCode == AppConstant.EMPTY_FRANCHISE_ERROR) {
            showToast(getString(R.string.empty_franchise_error_message))
        } else if (errorCode == AppConstant.EMPTY_QTY_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_qty_message))
        }
    }

    /**
     * The request code chooses which list the response refills: DISTRICT_REQUEST_CODE for billing,
     * SHIPPING_DISTRICT_REQUEST_CODE for shipping.
     */
    private fun getDistrict(stateId: String, requestCode: Int) {
        if (!ConnectionDetector.isConnected(this)) {
            showToast(getString(R.string.internet_failure))
        } else {
            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "GetDistrict")
                requestObject.put("StateID", stateId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = requestObject.toString()
            execute(postData, requestCode)

        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // parent is asserted non-null; each branch maps position 0 to an empty id and any other
        // position to the id at that index of its backing list.
        when (parent!!.id) {
            R.id.spinner_state -> {
                if (position != 0) {
                    state = stateList[position].ServiceTypeID
                    // Choosing a billing state starts its district load; the district response
                    // resets the district spinner to its placeholder.
                    getDistrict(state, DISTRICT_REQUEST_CODE)
                } else {
                    state = ""

                }
            }
            R.id.spinner_shipp_state -> {
                if (position != 0) {
                    shippState = stateList[position].ServiceTypeID
                    getDistrict(shippState, SHIPPING_DISTRICT_REQUEST_CODE)
                } else {
                    shippState = ""
                }
            }
            R.id.spinner_franchise_id -> {
                if (position != 0) {
                    franchiseId = franchiseIdList[position].ServiceTypeID
                    // Choosing a franchise loads its products, whose response then reloads the
                    // cart for that franchise.
                    getProducts(franchiseId)
                } else {
                    franchiseId = ""
                }
            }
            R.id.spinner_product -> {
                if (position != 0) {
                    // Product selection only records the id; nothing is sent until tv_add_product
                    // is clicked.
                    productId = productList[position].ID

                } else {
                    productId = ""
                }
            }
            R.id.spinner_shipp_district -> {
                if (position != 0) {
                    shippdistrict = shippingDistrictList[position].ServiceTypeID
                } else {
                    shippdistrict = ""
                }
            }

            R.id.spinner_district -> {
                if (position != 0) {
                    district = districtList[position].ServiceTypeID
                } else {
                    district = ""
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_order_now -> {
                validateFields()
            }
            R.id.tv_add_product -> {
                getProductDetails()
            }

            // tv_remove clicks reach this listener with the item position stored as an Int tag
            // under the key R.string.service; the cast fails if the tag is missing or not an Int.
            R.id.tv_remove -> {
                val itemViewTag = v.getTag(R.string.service)
                val num = itemViewTag as Int
                removeFromCart(num)
            }
        }
    }

    /**
     * Field values are trimmed first, so text made only of spaces counts as empty.
     */
    private fun validateFields() {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        val address = et_address.text.toString().trim()
        val pincode = et_pincode.text.toString().trim()
        val name = et_name.text.toString().trim()
        val email = et_email.text.toString().trim()
        val mobile = et_mobile.text.toString().trim()
        val shipp_addrs = et_shipp_address.text.toString().trim()
        val shipp_pincode = et_shipp_pincode.text.toString().trim()

        // Checks run in this order, connection, billing fields, shipping fields, then cart
        // contents; the first failure shows its toast and stops the order.
        if (!isInternetConnected) {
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
        } else if (TextUtils.isEmpty(shipp_addrs)) {
            showToast(getString(R.string.empty_shipp_address))
        } else if (TextUtils.isEmpty(shipp_pincode)) {
            showToast(getString(R.string.empty_shipp_pincode))
        } else if (addedProductList.isEmpty()) {
            showToast(getString(R.string.empty_product_id))
        } else {
            submitOrder(shipp_pincode, shipp_addrs, name, email, mobile)
        }

    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
