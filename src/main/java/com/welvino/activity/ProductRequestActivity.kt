/*
 * Runs a repurchase order screen: the user picks a franchise, adds that franchise's products to a
 * server-side cart, fills in billing and shipping details, and submits the order with a chosen
 * payment mode. Every server call builds a JSONObject carrying a MethodName and passes it to
 * execute() with a request code. onResponseHandler then switches on that code to refill the
 * matching list and notify its adapter. Spinner picks drive the chain: a franchise loads its
 * products, the product load triggers a cart fetch, and a state loads its districts. Each spinner
 * list keeps a placeholder row at index 0, and onItemSelected turns that row into an empty id,
 * which validation then rejects.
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
 * The activity is its own spinner and click listener, so one onItemSelected and one onClick serve
 * every view registered in listeners(), telling them apart by view id.
 */
class ProductRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

	lateinit var  franchiseIdAdapter         : ArrayAdapter< ServiceTypePojo>
	/**
	 * Both the billing and the shipping state spinners use this one adapter over stateList, so a
	 * single notifyDataSetChanged refreshes both.
	 */
	lateinit var  stateAdapter         : ArrayAdapter< ServiceTypePojo>
	var custIdList                     = ArrayList<String>()
	/**
	 * Starts empty, so the franchise spinner shows nothing until the franchise response succeeds
	 * and adds its placeholder row plus the server rows.
	 */
	var franchiseIdList                = ArrayList<ServiceTypePojo>()
	lateinit var  districtAdapter      : ArrayAdapter<ServiceTypePojo>
	lateinit var  shippDistrictAdapter : ArrayAdapter<ServiceTypePojo>
	lateinit var  shippStateAdapter    : ArrayAdapter<ServiceTypePojo>
	lateinit var custIdAdapter         : ArrayAdapter<String>
	/**
	 * Billing district id taken from the district spinner. When the same-address box is checked,
	 * the shipping district spinner is matched against this value.
	 */
	var district                       = ""
	var shippdistrict                  = ""
	var districtList                   = ArrayList<ServiceTypePojo>()
	var shippingDistrictList           = ArrayList<ServiceTypePojo>()
	var state                          = ""
	var shippState                     = ""
	var customerId                     = ""
	/**
	 * Set to "wallet" or "cash" by the radio buttons in the payment sheet. Nothing resets it, so a
	 * choice made in an earlier sheet still counts when the sheet is opened again.
	 */
	var payType                        = ""
	var stateList                      = ArrayList<ServiceTypePojo>()
	/**
	 * These request codes tag each execute() call, so onResponseHandler knows which list or action
	 * a response belongs to.
	 */
	private val DISTRICT_REQUEST_CODE  = 1004
	private val SHIPPING_DISTRICT_REQUEST_CODE  = 1011
	private val STATE_REQUEST_CODE     = 1003
	private val BANK_REQUEST_CODE      = 1002
	private val PRODUCT_REQUEST_CODE   = 1005
	private val FRANCHISE_REQUEST_CODE   = 1006
	private val PRODUCT_DETAIL_REQUEST_CODE = 1007
	private val CART_DETAIL_REQUEST_CODE = 1008
	private val SUBMIT_ORDER_REQUEST_CODE = 1009
	private val DELETE_CART_REQUEST_CODE = 1010
	var productList = ArrayList<PackagePojo>()
	var productId = ""
	var franchiseId = ""
	/**
	 * Cart rows exactly as the server returns them. getCart clears this list before each fetch, so
	 * the cart response always rebuilds it from scratch.
	 */
	var addedProductList = ArrayList<CartPojo>()
	/**
	 * Set to true only by the same-address checkbox, and cleared once the delayed
	 * shipping-district match has run.
	 */
	var sameAs = false
	lateinit var productAdapter: ArrayAdapter<PackagePojo>
	lateinit var adapter: CartlMLMAdapter
	var red_from = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The content view must be set first, because both helpers look up views by id in this
		// layout.
		setContentView(R.layout.activity_product_request)

		initviews()
		listeners()
	}

	private fun initviews() {
		// The !! throws if the launching intent has no REDIRECT_FROM extra, so every caller must
		// supply it.
		setHeader(intent.getStringExtra(AppConstant.REDIRECT_FROM )!!)
		val bar = findViewById<ProgressBar>(R.id.progressbar)
		setupProgressBar(bar )

		// The adapters are created before the requests below, because the response branches call
		// notifyDataSetChanged on these lateinit fields.
		setFranchiseIdAdapter()
		setStateAdapter()
		setDistrictAdapter()
		// The adapter holds addedProductList itself, so the cart view changes only when that list
		// is changed and the adapter is notified.
		adapter = CartlMLMAdapter(addedProductList)
		val mLayoutManager = LinearLayoutManager(this)
		(findViewById<View>(R.id.recycler_view) as RecyclerView).setLayoutManager(mLayoutManager)
		(findViewById<View>(R.id.recycler_view) as RecyclerView).setItemAnimator(DefaultItemAnimator())
		(findViewById<View>(R.id.recycler_view) as RecyclerView).setAdapter(adapter)

		// Only states and franchises load up front; districts and products wait for a spinner
		// pick.
		getState()
		setProductsAdapter()
		getFranchise()
	}

	/**
	 * Seeds the product spinner with one placeholder row, so it shows a prompt before any
	 * franchise is picked. The product response later clears this row and replaces it.
	 */
	private fun setProductsAdapter() {
		//Creating the ArrayAdapter instance having the product list
		productList.add(PackagePojo("", "Select Product", ""))
		productAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, productList)
		productAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		//Getting the instance of Spinner and applying the adapter to it
		val spin2 = findViewById<View>(R.id.spinner_product) as Spinner
		spin2.adapter = productAdapter
	}

	/**
	 * The billing and shipping district spinners each get their own list and adapter, because
	 * different request codes refill them independently.
	 */
	private fun setDistrictAdapter() {

		//Creating the ArrayAdapter instance having the district list
		districtList.add(ServiceTypePojo("", "Select District"))
		districtAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, districtList
        )
		districtAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		//Getting the instance of Spinner and applying the adapter to it
		val spin1 =
			findViewById<View>(R.id.spinner_district) as Spinner
		spin1.adapter = districtAdapter

		//Creating the ArrayAdapter instance having the district list
		shippingDistrictList.add(ServiceTypePojo("", "Select District"))
		shippDistrictAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, shippingDistrictList
        )
		shippDistrictAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		//Getting the instance of Spinner and applying the adapter to it
		val districtSpn =
			findViewById<View>(R.id.spinner_shipp_district) as Spinner
		districtSpn.adapter = shippDistrictAdapter
	}

	private fun setStateAdapter() {
		//Creating the ArrayAdapter instance having the state list
		stateList.add(ServiceTypePojo("", "Select State"))
		stateAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, stateList)
		stateAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		//Getting the instance of Spinner and applying the adapter to it
		val stateSpinner = findViewById<View>(R.id.spinner_state) as Spinner
		stateSpinner.adapter = stateAdapter

		//Getting the instance of Spinner and applying the adapter to it
		val shippStateSpinner = findViewById<View>(R.id.spinner_shipp_state) as Spinner
		// The shipping state spinner reuses stateAdapter rather than getting its own, so both
		// spinners share the same indices into stateList.
		shippStateSpinner.adapter = stateAdapter
	}

	/**
	 * The STATE response appends to stateList without clearing it, which keeps the placeholder at
	 * index 0 and puts the server states after it.
	 */
	private fun getState() {
		val detector = ConnectionDetector.isConnected(this)
		if (!detector) {
			showToast(getString(R.string.internet_failure))
		} else {
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "GetState")
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()

			execute(json, STATE_REQUEST_CODE)
		}
	}

	private fun listeners() {
		(findViewById<View>(R.id.spinner_state) as Spinner).onItemSelectedListener = this
		(findViewById<View>(R.id.spinner_district) as Spinner).onItemSelectedListener = this
		(findViewById<View>(R.id.spinner_product) as Spinner).onItemSelectedListener = this
		(findViewById<View>(R.id.spinner_shipp_state) as Spinner).onItemSelectedListener = this
		(findViewById<View>(R.id.spinner_shipp_district) as Spinner).onItemSelectedListener = this
		(findViewById<View>(R.id.spinner_franchise_id) as Spinner).onItemSelectedListener = this
		(findViewById<View>(R.id.tv_order_now) as TextView).setOnClickListener(this)
		(findViewById<View>(R.id.tv_add_product) as TextView).setOnClickListener(this)

		(findViewById<View>(R.id.cb_same_address) as CheckBox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
			// Only checking the box does anything; unchecking it leaves the copied values in
			// place.
			override fun onCheckedChanged(buttonView:  CompoundButton, isChecked: Boolean) {
				//Checking whether checkbox is checked or not
				if (isChecked) {
					(findViewById<View>(R.id.et_name) as TextInputEditText).setText(getFromPrefs( AppConstant.NAME))
					(findViewById<View>(R.id.et_email) as TextInputEditText).setText(getFromPrefs(AppConstant.EMAIL))
					(findViewById<View>(R.id.et_mobile) as TextInputEditText).setText(getFromPrefs(AppConstant.MOBILE))
					sameAs = true
					// Selecting the matching shipping state fires onItemSelected for
					// spinner_shipp_state, which requests shipping districts. That response then
					// uses sameAs to select the billing district as well.
					if (!state.isNullOrEmpty()) {
						for (i in 0 until stateList.size ) {
							if (stateList[i].ServiceTypeID == state) {
								(findViewById<View>(R.id.spinner_shipp_state) as Spinner).setSelection(i)
								// shippState is also set directly here, so validation sees it even
								// before the selection callback runs.
								shippState = state
								break
							}
						}
					}
					(findViewById<View>(R.id.et_shipp_address) as TextInputEditText).setText(
						(findViewById<View>(R.id.et_address) as TextInputEditText).text.toString())
					(findViewById<View>(R.id.et_shipp_pincode) as TextInputEditText).setText(
						(findViewById<View>(R.id.et_pincode) as TextInputEditText).text.toString())
				}
			}
		})
	}

	/**
	 * No placeholder is added here; the franchise response adds one before the server rows.
	 */
	private fun setFranchiseIdAdapter() {
		//Creating the ArrayAdapter instance having the franchise list
		franchiseIdAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, franchiseIdList)
		franchiseIdAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		//Getting the instance of Spinner and applying the adapter to it
		val spin1 = findViewById<View>(R.id.spinner_franchise_id) as Spinner
		spin1.adapter = franchiseIdAdapter
	}

	private fun getFranchise() {
		val detector = ConnectionDetector.isConnected(this)
		if (!detector) {
			showToast(getString(R.string.internet_failure))
		} else {
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "getRePurchaseFromFranchiseList")
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()
			execute(json, FRANCHISE_REQUEST_CODE)
		}
	}

	/**
	 * The response is parsed up front, so malformed text throws JSONException out of this method.
	 * A missing Status, data or message key also throws, through getString or getJSONArray. Every
	 * branch treats Status "0" as success.
	 */
	@Throws(JSONException::class)
	override fun onResponseHandler(response: String, requestCode: Int) {

		val obj: JSONObject = JSONObject(response)
		when (requestCode) {

			STATE_REQUEST_CODE -> {
				val object1 = JSONObject(response)
				// org.json's getString turns a numeric 0 into "0", so the check works whether the
				// server sends the status as a number or as a string.
				if (object1.getString("Status") == "0") {
					val array = object1.getJSONArray("data")
					for (i in 0 until array.length()) {
						val jsonObject = array.getJSONObject(i)
						val stateId = jsonObject.optString("StateID")
						val stateName = jsonObject.optString("StateName")
						val statePojo =
							ServiceTypePojo(
								stateId,
								stateName
							)
						stateList.add(statePojo)
					}
					stateAdapter.notifyDataSetChanged()
				} else {
					val message = object1.getString("message")
					showToast(message)
				}
			}

			// The list is cleared, the placeholder re-added and the selection reset before
			// parsing. This removes the previous state's districts even when the server returns an
			// error.
			DISTRICT_REQUEST_CODE -> {
				districtList.clear()
				districtList.add(ServiceTypePojo("", "Select District"))
				(findViewById<View>(R.id.spinner_district) as Spinner).setSelection(0)
				val object1 = JSONObject(response)
				if (object1.getString("Status") == "0") {
					val array = object1.getJSONArray("data")
					for (i in 0 until array.length()) {
						val jsonObject = array.getJSONObject(i)
						val districtId = jsonObject.optString("CityID")
						val districtName = jsonObject.optString("CityName")
						val districtPojo =
							ServiceTypePojo(
								districtId,
								districtName
							)
						districtList.add(districtPojo)
					}
					districtAdapter.notifyDataSetChanged()
				} else {
					val message = object1.getString("message")
					showToast(message)
				}
				districtAdapter.notifyDataSetChanged()
			}

			// Mirrors the billing district branch, but refills the shipping list and may
			// auto-select a district afterwards.
			SHIPPING_DISTRICT_REQUEST_CODE -> {
				val object1 = JSONObject(response)
				shippingDistrictList.clear()
				shippingDistrictList.add(ServiceTypePojo("", "Select District"))
				(findViewById<View>(R.id.spinner_shipp_district) as Spinner).setSelection(0)
				if (object1.getString("Status") == "0") {
					val array = object1.getJSONArray("data")
					for (i in 0 until array.length()) {
						val jsonObject = array.getJSONObject(i)
						val districtId = jsonObject.optString("CityID")
						val districtName = jsonObject.optString("CityName")
						val shippDistrictPojo =
							ServiceTypePojo(
								districtId,
								districtName
							)
						shippingDistrictList.add(shippDistrictPojo)
					}
					shippDistrictAdapter.notifyDataSetChanged()
					// Select the billing district once the shipping spinner has the new list
					Handler(Looper.getMainLooper()).postDelayed({
						if (sameAs) {
							for (i in 0 until shippingDistrictList.size ) {
								if (shippingDistrictList[i].ServiceTypeID == district) {
									(findViewById<View>(R.id.spinner_shipp_district) as Spinner).setSelection(
										i
									)
									break
								}
							}
						}
						sameAs = false
					}, 1000)
				} else {
					val message = object1.getString("message")
					showToast(message)
					shippDistrictAdapter.notifyDataSetChanged()
				}
			}

			// This branch reads from obj, which holds the same parsed response that the other
			// branches re-parse as object1.
			PRODUCT_REQUEST_CODE -> {
				if (obj.getString("Status") == "0") {
					productList.clear()
					// The placeholder here has id "0", unlike the initial "" one; onItemSelected
					// still maps position 0 to an empty productId either way.
					val productPojo = PackagePojo("0", "Select Product", "0")
					productList.add(productPojo)
					val array = obj.getJSONArray("data")
					for (i in 0 until array.length()) {
						val jsonObject = array.getJSONObject(i)
						val productId = jsonObject.optString("Id")
						val productName = jsonObject.optString("ProductName")
						val productPrice = jsonObject.optString("ProductPrice")
						val productPojo =
							PackagePojo(
								productId,
								productName,
								productPrice
							)
						productList.add(productPojo)
					}
					productAdapter.notifyDataSetChanged()
					(findViewById<View>(R.id.spinner_product) as Spinner).setSelection(0)
					// Fetching the cart right after a franchise's products load makes the cart
					// view follow the newly picked franchise.
					getCart()
				} else {
					val message = obj.getString("message")
					showToast(message)
				}
			}

			// Only the status is used here. On success the whole cart is fetched again instead of
			// adding the row locally.
			PRODUCT_DETAIL_REQUEST_CODE -> {
				if (obj.getString("Status") == "0") {

getCart()
				} else {
					val message = obj.getString("message")
					showToast(message)
				}
			}

			// As with adding a product, a successful delete refreshes the cart from the server
			// rather than removing the row locally.
			DELETE_CART_REQUEST_CODE -> {
				if (obj.getString("Status") == "0") {

getCart()

				} else {
					val message = obj.getString("message")
					showToast(message)
				}
			}

			// This branch reads a capitalised "Message" key, unlike the lowercase "message" the
			// other branches use.
			SUBMIT_ORDER_REQUEST_CODE -> {
				if (obj.getString("Status") == "0") {
					val message = obj.getString("Message")
					// The local cart is emptied only after the server accepts the order; the
					// failure branch leaves it untouched.
					addedProductList.clear()
					adapter.notifyDataSetChanged()
					CommonUtil.showDialogFinish(message!!, this)

				} else {
					val message = obj.getString("Message")
					CommonUtil.showDialog(message!!, this)
				}
			}

			// The cart response is read differently from the others: Status comes through getInt
			// and the rows sit under "Data". org.json's getInt also accepts a numeric string such
			// as "0".
			CART_DETAIL_REQUEST_CODE -> {
				if (obj.getInt("Status") == 0) {
					val array = obj.getJSONArray("Data")
					for (i in 0 until array.length()) {
						val jsonObject = array.getJSONObject(i)
						val productId = jsonObject.optString("Id")
						val productName = jsonObject.optString("ProductName")
						val qty = jsonObject.optString("Quantity")
						val price = jsonObject.optString("Price")
						val total = jsonObject.optString("TotalAmount")
						// The tax rates and amounts are kept as the raw strings the server sends;
						// nothing is computed from them here.
						val cgst = jsonObject.optString("CGST%")
						val sgst = jsonObject.optString("SGST%")
						val igst = jsonObject.optString("IGST%")
						val cgstAmt = jsonObject.optString("CGSTAmount")
						val sgstAmt = jsonObject.optString("SGSTAmount")
						val igstAmt = jsonObject.optString("IGSTAmount")
						val discount = jsonObject.optString("Discount")
						val netAmt = jsonObject.optString("NetAmount")
						val bv = jsonObject.optString("BV")
						// The last three CartPojo arguments are always passed as empty strings.
						val cartPojo =
							CartPojo(
								productId, productName, qty, price, total,
								cgst, sgst, igst, cgstAmt, sgstAmt, igstAmt,
								discount, netAmt, bv, "", "", ""
							)
						addedProductList.add(cartPojo)
					}
				} else {
					val message = obj.getString("message")
					showToast(message)
				}
				// The adapter is notified on both outcomes. On an error the list was already
				// cleared by getCart, so the cart view shows empty.
				adapter.notifyDataSetChanged()

			}

			FRANCHISE_REQUEST_CODE -> {
				val object1 = JSONObject(response)
				if (object1.getString("Status") == "0") {
					// The placeholder is added in this success branch rather than when the adapter
					// is set up, so a failed franchise load leaves the spinner with no rows.
					val pojo = ServiceTypePojo("0", "Select Franchise Id")
					franchiseIdList.add(pojo)
					val array = object1.getJSONArray("data")
					for (i in 0 until array.length()) {
						val jsonObject = array.getJSONObject(i)
						val id = jsonObject.optString("FranchiseID")
						val name = jsonObject.optString("Name")
						val servicePojo =
							ServiceTypePojo(
								id,
								name
							)
						franchiseIdList.add(servicePojo)
					}
					franchiseIdAdapter.notifyDataSetChanged()
				} else {
					val message = object1.getString("message")
					showToast(message)
				}
			}

		}
	}

	override fun onErrorHandler(err: Throwable) {
	}

	/**
	 * Called on every non-placeholder franchise pick. A success replaces the product list and then
	 * refetches the cart for that franchise.
	 */
	private fun getProducts(franchiseId: String) {
		val detector = ConnectionDetector.isConnected(this)
		if (!detector) {
			showValidationMessage(AppConstant.INTERNET_FAILURE)
		} else {
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "getRePurchaseFromFranchiseProductList")
				obj.put("FranchiseId", franchiseId)
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()
			execute(json, PRODUCT_REQUEST_CODE)
		}
	}

	/**
	 * Because every backing list keeps its placeholder at index 0, the spinner position indexes
	 * the list directly. For example, position 2 in the franchise spinner reads
	 * franchiseIdList[2], the second server row.
	 */
	override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
		when (parent.id) {
			R.id.spinner_state -> if (position != 0) {
				state = stateList[position].ServiceTypeID
				// Picking a billing state always requests its districts, and that response resets
				// the district spinner to its placeholder.
				getDistrict(state, DISTRICT_REQUEST_CODE )
			} else state = ""

			R.id.spinner_district -> if (position != 0) {
				district = districtList[position].ServiceTypeID
			} else district = ""

			R.id.spinner_shipp_state -> if (position != 0) {
				shippState = stateList[position].ServiceTypeID
				getDistrict(
					shippState, SHIPPING_DISTRICT_REQUEST_CODE )
			} else shippState = ""

			R.id.spinner_product -> if (position != 0) {
				productId = productList[position].ID
			} else productId = ""

			R.id.spinner_shipp_district -> if (position != 0) {
				shippdistrict = shippingDistrictList[position].ServiceTypeID
			} else shippdistrict = ""

			// Picking a franchise starts the chain: products load, and then the cart for that
			// franchise is fetched.
			R.id.spinner_franchise_id -> if (position != 0) {
				franchiseId = franchiseIdList[position].ServiceTypeID
				getProducts(franchiseId = franchiseId )
			} else franchiseId = ""
		}
	}

	override fun onNothingSelected(parent: AdapterView<*>?) {

	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.tv_order_now -> validateFields()
			R.id.tv_add_product -> getProductDetails()
			// The clicked view must carry an Int position under the R.string.service tag key;
			// otherwise the !! or the cast throws.
			R.id.tv_remove -> removeFromCart(v.getTag(R.string.service)!! as Int )
		}
	}

	/**
	 * pos indexes addedProductList and must be in range. The row's ProductId is sent as ItemId,
	 * and a successful delete triggers a fresh getCart.
	 */
	private fun removeFromCart(pos : Int ) {
		val userId = getFromPrefs(AppConstant.USER_ID)
		val net = ConnectionDetector.isConnected(this)

		if (!net) {
			showValidationMessage(AppConstant.INTERNET_FAILURE)
		} else {
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "getDeleteCartMLM")
				obj.put("UserId", userId)
				obj.put("ItemId", addedProductList[pos].ProductId)
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()
			execute(json, DELETE_CART_REQUEST_CODE )
		}

	}

	/**
	 * The checks run in order: franchise, product, quantity, then connectivity. The first one that
	 * fails shows its message and stops, and no request is sent.
	 */
	private fun getProductDetails() {
		val userId = getFromPrefs(AppConstant.USER_ID)
		val password = getFromPrefs(AppConstant.PASSWORD )
		val net = ConnectionDetector.isConnected(this)
		val qty = (findViewById<View>(R.id.et_prod_quant) as TextInputEditText).text.toString()

		if (TextUtils.isEmpty(franchiseId)) {
			showValidationMessage(AppConstant.EMPTY_FRANCHISE_ERROR )
		} else if (TextUtils.isEmpty(productId)) {
			showValidationMessage(AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE )
		} else if (TextUtils.isEmpty(qty)) {
			showValidationMessage(AppConstant.EMPTY_QTY_ERROR_MESSAGE )
		} else if (!net) {
			showValidationMessage(AppConstant.INTERNET_FAILURE)
		} else {
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "rePurchaseFromFranchiseAddProductDPMRP")
				obj.put("UserID", userId)
				obj.put("Password", password)
				obj.put("ProductId", productId)
				// The quantity is sent as the raw text from the field and is not parsed as a
				// number here.
				obj.put("Quantity", qty)
				obj.put("FranchiseId", franchiseId)
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()
			execute(json, PRODUCT_DETAIL_REQUEST_CODE)
		}
	}

	/**
	 * The list is cleared only when a request is actually sent. Offline, the current cart stays on
	 * screen.
	 */
	private fun getCart() {
		val userId = getFromPrefs(AppConstant.USER_ID)
		val net = ConnectionDetector.isConnected(this)

		if (!net) {
			showValidationMessage(AppConstant.INTERNET_FAILURE)
		} else {
			// The list is cleared before the request so the CART response, which only appends,
			// does not double the rows.
			addedProductList.clear()
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "getCartmlm")
				obj.put("UserId", userId)
				obj.put("Franchiseid", franchiseId )
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()
			execute(json, CART_DETAIL_REQUEST_CODE )
		}
	}

	/**
	 * The fields are checked in a fixed order: connectivity, billing state, district, address and
	 * pincode, then contact details, then shipping fields, then a non-empty cart. The first
	 * failure shows its toast and stops.
	 */
	private fun validateFields() {
		val detector = ConnectionDetector.isConnected(this)
		val address = (findViewById<View>(R.id.et_address) as TextInputEditText).text.toString().trim()
		val pincode = (findViewById<View>(R.id.et_pincode) as TextInputEditText).text.toString().trim()
		val name = (findViewById<View>(R.id.et_name) as TextInputEditText).text.toString().trim()
		val email = (findViewById<View>(R.id.et_email) as TextInputEditText).text.toString().trim()
		val mobile = (findViewById<View>(R.id.et_mobile) as TextInputEditText).text.toString().trim()
		val shippAddress = (findViewById<View>(R.id.et_shipp_address) as TextInputEditText).text.toString().trim()
		val shippPincode = (findViewById<View>(R.id.et_shipp_pincode) as TextInputEditText).text.toString().trim()
		if (!detector) {
			showToast(getString(R.string.internet_failure))
		} else if (TextUtils.isEmpty(state)) {
			showToast(getString(R.string.empty_state_error_message))
		} else if (TextUtils.isEmpty(district)) {
			showToast(getString(R.string.empty_district_error_message))
		} else if (TextUtils.isEmpty(address)) {
			showToast(getString(R.string.empty_address_error_message))
		}else if (TextUtils.isEmpty(pincode)) {
			showToast(getString(R.string.empty_pincode_error_message))
		} else if (TextUtils.isEmpty(name)) {
			showToast(getString(R.string.name_empty_error_message))
		} else if (TextUtils.isEmpty(email)) {
			showToast(getString(R.string.empty_email_error_message))
		} else if (TextUtils.isEmpty(mobile)) {
			showToast(getString(R.string.empty_mobile_error_message))
		}
		else if (TextUtils.isEmpty(shippState)) {
			showToast(getString(R.string.empty_shipping_state))
		} else if (TextUtils.isEmpty(shippdistrict)) {
			showToast(getString(R.string.empty_shipping_district))
		} else if (TextUtils.isEmpty(shippAddress)) {
			showToast(getString(R.string.empty_shipp_address))
		} else if (TextUtils.isEmpty(shippPincode)) {
			showToast(getString(R.string.empty_shipp_pincode))
		}
		else if (addedProductList.isEmpty()) {
			showToast(getString(R.string.empty_product_id))
		} else {
			// Only the shipping values and contact fields are passed on; the billing values act
			// here only as required input.
			submitOrder(shippPincode,shippAddress,name,email,mobile )
		}
	}

	/**
	 * This method sends nothing itself and shows no progress. It builds the order request, and the
	 * payment sheet adds PaymentMode and executes it.
	 */
	private fun submitOrder(shippPincode: String, shippAddress: String, name: String,
	                        email: String, mobile: String) {
		val userId = getFromPrefs(AppConstant.USER_ID)
		val password = getFromPrefs(AppConstant.PASSWORD )
		val net = ConnectionDetector.isConnected(this)

		if (!net) {
			showValidationMessage(AppConstant.INTERNET_FAILURE)
		} else {
			// The cart list is emptied only once the server accepts the order.
			val obj = JSONObject()
			try {
				obj.put("MethodName", "rePurchaseFromFranchise")
				obj.put("UserID", userId)
				obj.put("Password", password )
				obj.put("ShippingStateId", shippState)
				obj.put("ShippingDistrictId", shippdistrict)
				obj.put("ShippingPincode", shippPincode)
				obj.put("ShippingAddress", shippAddress)
				obj.put("ShippingName", name)
				obj.put("ShippingMobile", mobile)
				obj.put("ShippingEmail", email)
				obj.put("FranchiseId", franchiseId )
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			showBottomSheetDialog(obj)

		}
	}

	/**
	 * The sheet's radio buttons set payType. Its pay button needs payType to be non-empty; it then
	 * dismisses the sheet, adds PaymentMode to the prepared request and sends it.
	 */
	private fun showBottomSheetDialog(obj: JSONObject) {

		if(productList.size==0){

			showSnack("Cart is Empty")


		}else
		{
			val bottomSheetView = LayoutInflater.from(applicationContext)
				.inflate(R.layout.payment_type, null)
			val bottomSheetDialog = BottomSheetDialog(this)
			bottomSheetDialog.setContentView(bottomSheetView)
			bottomSheetDialog.setCancelable(true)
			// The later setCancelable(false) is the one that takes effect, so back presses and
			// outside touches do not close the sheet.
			bottomSheetDialog.setCancelable(false)

			// The rb_online radio is relabelled and maps to "wallet", while rb_cod maps to "cash".
			bottomSheetDialog.findViewById<RadioButton>(R.id.rb_online)!!.text = "wallet"
			bottomSheetDialog.findViewById<RadioButton>(R.id.rb_online)!!.setOnCheckedChangeListener { buttonView, isChecked ->
				if (isChecked) payType = "wallet"
			}
			bottomSheetDialog.findViewById<RadioButton>(R.id.rb_cod)!!.setOnCheckedChangeListener { buttonView, isChecked ->
				if (isChecked) payType = "cash"
			}
			bottomSheetDialog.findViewById<TextView>(R.id.tv_pay)!!.setOnClickListener(object :
				View.OnClickListener {
				override fun onClick(v: View) {
					if (payType != null && !payType.isEmpty()) {
						bottomSheetDialog.dismiss()
						showProgress()
						obj.put("PaymentMode", payType)
						execute(obj.toString(), SUBMIT_ORDER_REQUEST_CODE)
					} else {
						showToast("Please select a payment type first " )
					}
				}
			})

			bottomSheetDialog.show()
		}



	}

	/**
	 * Maps an AppConstant error code to a string resource; any code not listed here shows nothing.
	 */
	private fun showValidationMessage(errorCode: Int) {
		if (errorCode == AppConstant.INTERNET_FAILURE) {
			showToast(getString(R.string.internet_failure))
		}
		else if (errorCode == AppConstant.EMPTY_PRODUCT_ERROR_MESSAGE) {
			showToast(getString(R.string.empty_product_error_message))
		}
		else if (errorCode == AppConstant.EMPTY_FRANCHISE_ERROR) {
			showToast(getString(R.string.empty_franchise_error_message))
		}
		else if (errorCode == AppConstant.EMPTY_QTY_ERROR_MESSAGE) {
			showToast(getString(R.string.empty_qty_message))
		}
	}

	/**
	 * Used for both billing and shipping districts. The requestCode passed in decides which list
	 * onResponseHandler refills with the result.
	 */
	private fun getDistrict(stateId: String, requestCode: Int) {
		val detector = ConnectionDetector.isConnected(this)
		if (!detector) {
			showToast(getString(R.string.internet_failure))
		} else {
			showProgress()
			val obj = JSONObject()
			try {
				obj.put("MethodName", "GetDistrict")
				obj.put("StateID", stateId)
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			val json = obj.toString()
			execute(json, requestCode )
		}
	}

}
