/*
 * Collects a number, amount and telecom circle for one operator, checks them, and hands a prepared
 * recharge request to PaymentActivity rather than sending it from here. onCreate needs the
 * operator extras, initialize labels the screen and fills the circle spinner, and the recharge
 * button runs pay. Balance and password are read from saved preferences when pay runs, so the
 * wallet value passed on is whatever was last stored. Replies arrive in onResponseHandler and are
 * split by request code into balance updates and recharge results.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MobileRechargeActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Filled from the launching intent in onCreate, then reused in the request, the payment extras
     * and the result dialog.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    private var balance: String = ""
    private var balancePlatinum: String = ""
    /**
     * Compared against requestCode in onResponseHandler to recognise recharge results.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_recharge)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        // The !! calls make a missing extra throw during creation, so every caller must supply all
        // four operator strings.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()
        setListener()


    }

    private fun initialize() {
        setHeader("Recharge")
        balance = getFromPrefs(AppConstant.BALANCE)
        val tilMobile = findViewById<TextInputLayout>(R.id.til_mobile)
        // Codes 1 and 2 label the field as a mobile number and 3 and 4 as a data card. Any other
        // code, including an empty one, labels it as a DTH number.
        if (serviceTypeCode.equals("1") || serviceTypeCode.equals("2")) {
            tilMobile.hint = "Mobile"
        } else if (serviceTypeCode.equals("3") || serviceTypeCode.equals("4")) {
            tilMobile.hint = "Datacard No."
        } else {
            tilMobile.hint = "DTH Number"
        }
        setImagedata(operatorImage, findViewById<ImageView>(R.id.iv_operator_logo), false)
        findViewById<TextView>(R.id.tv_operator_name).text = operatorName
        // pay treats position 0 of circleList as "no circle chosen", so the list's first entry
        // works as a placeholder.
        val circleStateList = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        circleStateList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.circle_spinner).adapter = circleStateList

    }


    private fun setListener() {
        findViewById<Spinner>(R.id.circle_spinner).onItemSelectedListener = this
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener { pay() }

    }


    private fun pay() {

        val isNetwork = ConnectionDetector.isConnected(this)
        val userId = getFromPrefs(AppConstant.MOBILE)
        val customerEmail = getFromPrefs(AppConstant.NAME)
        // A new GUID is made on each tap, so two taps produce two distinct requests.
        val guid = UUID.randomUUID().toString()
        val imeiNumber = getFromPrefs(AppConstant.IMEIid)
        val ipAddress = getFromPrefs(AppConstant.IPADDRESS)


        val Mobile = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
        val Amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        var CircleId: String
        val position = findViewById<Spinner>(R.id.circle_spinner).selectedItemPosition
        // Only a non-zero position is looked up; position 0 leaves CircleId empty, and the check
        // below rejects it.
        if (position != 0) {
            CircleId = AppConstant.circleList[position].circleID
        } else {
            CircleId = ""
        }

        when {
            (Mobile.isEmpty()) -> {
                // Checks run top to bottom and stop at the first failure, so only one toast
                // appears. The network is tested only after all input rules pass.
                showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            }
            // Only the trimmed length is checked, so any ten or more characters pass, whatever
            // they are.
            Mobile.length < 10 -> {
                showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
            }
            Amount.isEmpty() -> {
                showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
            }
            (Amount.toDoubleOrNull() ?: 0.0) == 0.0 -> {
                showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)

            }
            Amount.toDouble() < 10 -> {
                showValidationMessage(AppConstant.AMOUNT_LESS_THAN_10_MESSAGE)

            }


            // The circle rule comes after the amount rules, so a missing circle is reported only
            // once the number and amount are valid.
            position == 0 -> {
                showValidationMessage(AppConstant.CIRCLE_ERROR)
            }


            !isNetwork -> {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            }

            else -> {
                // The request is built here but not executed; it travels as a string extra for
                // PaymentActivity to use.
                showProgress()
                val requestObject = JSONObject()
                try {
                    requestObject.put("MethodName", "RechargeRequest")
                    requestObject.put("UserID", userId)
                    requestObject.put("Number", Mobile)
                    requestObject.put("Amount", Amount)
                    requestObject.put("Operator", operatorId)
                    requestObject.put("Circle", CircleId)
                    // Bill-payment and coupon fields are sent empty, with CoupanAmount fixed at
                    // "0".
                    requestObject.put("CANumber", "")
                    requestObject.put("Cycle", "")
                    requestObject.put("DueDate", "")
                    requestObject.put("Account", "")
                    requestObject.put("IPAddress", ipAddress)
                    requestObject.put("IMEINumber", imeiNumber)
                    // The value stored under AppConstant.NAME is sent as CustomerName, and the
                    // MOBILE preference serves as both UserID and CustomerMobile.
                    requestObject.put("CustomerName", customerEmail)
                    requestObject.put("CustomerMobile", userId)
                    requestObject.put("CoupanCodeStr", "")
                    requestObject.put("CoupanAmount", "0")
                    requestObject.put("PromoCode", "")
                    requestObject.put("GUID", guid)


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                balance = getFromPrefs(AppConstant.BALANCE)
                val password = getFromPrefs(AppConstant.PASSWORD)
                // Added after the try block, so the password is included even if an earlier put
                // failed.
                requestObject.put("Password", password)

                // The Mobile extra is the untrimmed field text, while the JSON Number holds the
                // trimmed value.
                val intent = Intent(this, PaymentActivity::class.java)
                        .putExtra("OBJECT", requestObject.toString())
                        .putExtra("WALLET", balance.toDouble())
                        .putExtra("AMOUNT", Amount.toDouble())
                        .putExtra("ServiceTypeCode", serviceTypeCode)
                        .putExtra("OperatorName", operatorName)
                        .putExtra("Mobile", findViewById<TextInputEditText>(R.id.et_mobile).text.toString())
                startActivity(intent)


            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * pay reads the circle from the spinner position, so this callback does no work for
     * circle_spinner.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position != 0) {
            when (parent!!.id) {
                R.id.circle_spinner -> {
                }
            }
        }

    }


    /**
     * refreshBalance is called on every resume, including the return from PaymentActivity.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }


    override fun onResponseHandler(response: String, requestCode: Int) {

        // A balance reply with Status "0" must carry a Data array, and the Balance of its first
        // element is stored. Any other status shows the server's message.
        if (requestCode === GET_BALANCE_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("Status").equals("0")) {
                val jsonObject1 = jsonObject.getJSONArray("Data").getJSONObject(0)
                val bal = jsonObject1.optString("Balance")
                saveIntoPrefs(AppConstant.BALANCE, bal)
            } else {
                val message = jsonObject.getString("message")
                showToast(message)
            }
        } else

            if (requestCode === MOBILE_RECHARGE_REQUEST_CODE) {
                // A recharge reply is a JSON array. Each element with Status "0" opens its own
                // status dialog and each other element shows its message, so a mixed array
                // produces both.
                val jsonArray = JSONArray(response)
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    if (jsonObject1.getString("Status").equals("0")) {
                        val Number = jsonObject1.getString("Number")
                        val Amount = jsonObject1.getString("Amount")
                        val RechargeStatus = jsonObject1.getString("RechargeStatus")
                        val TransactionID = jsonObject1.getString("TransactionID")
                        val dialogFragment = RechargeStatusDialog.newInstance(TransactionID, operatorName, Number, Amount, RechargeStatus)
                        dialogFragment.show(supportFragmentManager)

                    } else {
                        val message = jsonObject1.getString("message")
                        showToast(message)
                    }
                }
            }
    }

    /**
     * Maps an error code to a string resource and shows it as a toast; a code with no branch shows
     * nothing.
     */
    private fun showValidationMessage(errorCode: Int) {

        when {

            errorCode === AppConstant.INTERNET_FAILURE -> {
                val message = getString(R.string.internet_failure)
                showToast(message)
            }
            errorCode === AppConstant.EMPTY_MOBILE_ERROR -> {
                val message = getString(R.string.empty_mobile_error_message)
                showToast(message)
            }

            errorCode === AppConstant.INVALID_MOBILE_ERROR -> {
                val message = getString(R.string.invalid_mobile_error_message)
                showToast(message)
            }

            errorCode === AppConstant.EMPTY_AMOUNT_ERROR -> {
                val message = getString(R.string.empty_amount_message)
                showToast(message)
            }
            errorCode === AppConstant.AMOUNT_LESS_THAN_10_MESSAGE -> {
                val message = getString(R.string.less_than_10_amount_error_message)
                showToast(message)
            }
            errorCode === AppConstant.AMOUNT_ZERO_ERROR -> {
                val message = getString(R.string.amount_zero_message)
                showToast(message)
            }

            errorCode === AppConstant.CIRCLE_ERROR -> {
                val message = getString(R.string.circle_error_message)
                showToast(message)
            }


        }
    }

    override fun onErrorHandler(err: Throwable) {
    }


}
