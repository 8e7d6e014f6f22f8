/*
 * Transfers wallet funds to another member in one of two modes, chosen by the method name passed
 * in the intent. In "rewallettoewallet" mode it immediately requests the cashback wallet balance
 * and locks the target member id to the user's own id. In "ewallettoewallet" mode it shows the
 * balance passed in the intent. The Next button validates the form and sends a transfer using the
 * same method name. onResponseHandler tells the two replies apart by request code.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.CommonUtil
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class EwalletToEWalletActivity : BaseActivity(), View.OnClickListener {

    /**
     * These two codes tag the calls made through execute, so onResponseHandler can route the
     * transfer reply and the balance reply separately.
     */
    private val FUND_TRANSFER_REQUEST_CODE = 1002
    private val CASHBACK_BALANCE_REQUEST_CODE = 1003
    /**
     * Mode read from the intent. It is also sent as MethodName in the transfer request, so the
     * server call follows the mode.
     */
    var method: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ewallet_to_e_wallet)
        initViews()
        initListener()
    }

    private fun initViews() {
        // REDIRECT_FROM and MethodName are forced non-null and throw if absent. BALANCE is read as
        // nullable.
        val redirectedFrom = intent.getStringExtra(AppConstant.REDIRECT_FROM)!!
        setHeader(redirectedFrom)
        method = intent.getStringExtra(AppConstant.MethodName)!!
        val balance = intent.getStringExtra(AppConstant.BALANCE)
        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        // Any other method value leaves the member id and balance fields as the layout defines
        // them.
        if (method == "rewallettoewallet") {
            getCashBackWalletBalance()
            // In this mode the target is the user's own USER_ID, and the layout is disabled so it
            // cannot be edited.
            findViewById<TextInputEditText>(R.id.et_member_id).setText(getFromPrefs(AppConstant.USER_ID))
            findViewById<TextInputLayout>(R.id.til_member_id).isEnabled=false
        } else if (method == "ewallettoewallet") {
            findViewById<TextInputEditText>(R.id.et_balance).setText(balance)
        }

    }

    private fun initListener() {
        findViewById<AppCompatButton>(R.id.tv_next).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_next -> {
                sendToWallet()
            }
        }
    }

    private fun sendToWallet() {
        val to_memberid = findViewById<TextInputEditText>(R.id.et_member_id).text.toString().trim()
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        val user_id = getFromPrefs(AppConstant.USER_ID)
        val pass = getFromPrefs(AppConstant.PASSWORD)
        val isInternetConnected = ConnectionDetector.isConnected(this)
        // Order of checks: connectivity, empty target member, empty amount. The amount is not
        // checked for zero or numeric format and is sent as raw text.
        if (!isInternetConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(to_memberid)) {
            showValidationMessage(AppConstant.EMPTY_TO_MEMBER_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else {
            // Shows progress before execute. The reply comes back through onResponseHandler with
            // FUND_TRANSFER_REQUEST_CODE.
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", method)
                jsonObject.put("UserID", user_id)
                jsonObject.put("Password", pass)
                jsonObject.put("walletamount", amount)
                jsonObject.put("toMemberid", to_memberid)

            } catch (e: JSONException) {
                e.printStackTrace();
            }
            val json = jsonObject.toString()
            execute(json, FUND_TRANSFER_REQUEST_CODE)

        }


    }

    /**
     * Called from initViews during onCreate, so in cashback mode a network request starts as soon
     * as the screen opens.
     */
    private fun getCashBackWalletBalance() {
        val user_id = getFromPrefs(AppConstant.USER_ID)
        val pass = getFromPrefs(AppConstant.PASSWORD)
        val isInternetConnected = ConnectionDetector.isConnected(this)
        if (!isInternetConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "GetEwalletBalance")
                jsonObject.put("UserID", user_id)
                jsonObject.put("Password", pass)
            } catch (e: JSONException) {
                e.printStackTrace();
            }
            val json = jsonObject.toString()
            execute(json, CASHBACK_BALANCE_REQUEST_CODE)

        }
    }

    /**
     * Only these three codes produce a toast, and any other code is silent.
     */
    private fun showValidationMessage(errorCode: Int) {
        val message: String
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            message = resources.getString(R.string.internet_failure)
            showToast(message)
        }else if (errorCode == AppConstant.EMPTY_TO_MEMBER_ERROR_MESSAGE) {
            message = this.getResources().getString(R.string.empty_to_member_id_error_message)
            showToast(message)
        }
        else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            message = this.getResources().getString(R.string.empty_amount_message);
            showToast(message)
        }
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonObject: JSONObject
        // Status is read with getInt here, so a missing or non-numeric Status throws
        // JSONException. On success, CommonUtil.showDialogFinish shows the server Message. On
        // failure, the Message is toasted.
        if (requestCode == FUND_TRANSFER_REQUEST_CODE) {
            jsonObject = JSONObject(response)
            if (jsonObject.getInt("Status") == 0) {
                var message = jsonObject.getString("Message")
                CommonUtil.showDialogFinish(message, this)
            } else {
                val message = jsonObject.getString("Message")
                showToast(message)
            }
        }
        else if (requestCode == CASHBACK_BALANCE_REQUEST_CODE) {
        // On success, the reply's Balance string replaces the contents of et_balance.
        jsonObject = JSONObject(response)
        if (jsonObject.getInt("Status") == 0) {
            val amount: String = jsonObject.getString("Balance")
            findViewById<TextInputEditText>(R.id.et_balance).setText(amount)
        }else{
            val msg=jsonObject.getString("Message")
            showToast(msg)
        }
    }
    }
    /**
     * Errors passed here are ignored, and no message is shown.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
