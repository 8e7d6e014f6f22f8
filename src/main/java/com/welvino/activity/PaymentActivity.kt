/*
 * Lets a member pay for a prepared recharge request from wallet balance, online checkout or both,
 * then sends the request and shows the reply. onCreate reads the request JSON and amounts from the
 * intent. initialize shows the wallet/online split and keeps it in step with the two checkboxes,
 * and the Pay button reads the online share back off the screen to choose a route. A zero share
 * goes straight to payByWallet; a positive one opens Razorpay Checkout, whose onPaymentSuccess
 * callback adds the payment ID and paid amount before sending. Both routes call execute with
 * RECHARGE_REQUEST_CODE, which onResponseHandler matches to show a dialog or toast.
 */
package com.welvino.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.util.AppConstant

import java.text.DecimalFormat

import org.json.JSONArray
import org.json.JSONObject

/**
 * Checkout reports back through the two PaymentResultListener callbacks, onPaymentSuccess and
 * onPaymentError, after startPayment opens it.
 */
class PaymentActivity : BaseActivity(), PaymentResultListener {

    /**
     * Request JSON as text; each send parses a fresh JSONObject from it, so obj itself is never
     * changed and a retry starts from the same fields.
     */
    var obj=""

    /**
     * walletBalance and amount are set once in onCreate and compared again in initialize, both
     * checkbox listeners and the Pay button.
     */
    var walletBalance = 0.0
    var amount = 0.0
    /**
     * Online share in the smallest currency unit, written by startPayment and divided by 100 in
     * onPaymentSuccess, so it is only meaningful after startPayment has run.
     */
    var onlinePaymentAmount=0.0
    var TAG: String? = PaymentActivity::class.java.simpleName

    /**
     * serviceTypeCode picks a dialog or a toast in onResponseHandler, operatorName is only shown
     * in that dialog, and mobile is the checkout contact prefill.
     */
    var serviceTypeCode=""
    var operatorName=""
    var mobile=""

    /**
     * Tags the request sent by both payment routes so onResponseHandler can recognise its reply.
     */
    private val RECHARGE_REQUEST_CODE=1006
    private val df2 = DecimalFormat(".##")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // OBJECT, ServiceTypeCode and OperatorName must all be passed, or the !! throws here;
        // Mobile defaults to the member's own, WALLET and AMOUNT to 0.0.
        obj=intent.getStringExtra("OBJECT")!!
        walletBalance=intent.getDoubleExtra("WALLET",0.0)
        amount=intent.getDoubleExtra("AMOUNT",0.0)
        serviceTypeCode=intent.getStringExtra("ServiceTypeCode")!!
        operatorName=intent.getStringExtra("OperatorName")!!
        mobile=intent.getStringExtra("Mobile") ?: getFromPrefs(AppConstant.MOBILE)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        initialize()
        setListener()
    }

    /**
     * Back is ignored unless the progress bar is GONE, so the screen stays while a payment or
     * request is in progress.
     */
    override fun onBackPressed() {
        if (progressBar.visibility==View.GONE){
            super.onBackPressed()
        }
    }

    private fun setListener(){
        findViewById<AppCompatButton>(R.id.btn_pay).setOnClickListener {
            // Pay proceeds when the wallet covers the full amount or the online share pays the
            // rest. The route is then picked from the online share on screen: zero means wallet
            // only, and above zero opens checkout.
            if (amount<=walletBalance || findViewById<CheckBox>(R.id.cb_online_payment).isChecked){
                showProgress()
                // This local amount shadows the field and holds the online share, for example
                // "180.0" when amount is 500 and walletBalance is 320.
                val amount=findViewById<TextView>(R.id.tv_pay_by_online).text.toString().toDouble()
                if (amount==0.0){
                    payByWallet()
                } else if (amount>0){
                    startPayment()
                }
            } else {
                showToast("Wallet Balance is less than Amount.")
            }
        }
    }

    /**
     * The starting split and both listeners write the same three outcomes: all from wallet, wallet
     * plus remainder online, or all online.
     */
    private fun initialize(){
        setHeader(resources.getString(R.string.app_name))
        findViewById<TextView>(R.id.tv_wallet_balance).text="Available Balance "+walletBalance.toString()
        findViewById<TextView>(R.id.tv_title_amount).text=amount.toString()

        if (amount<=walletBalance){
            findViewById<TextView>(R.id.tv_pay_by_wallet).text=amount.toString()
            findViewById<TextView>(R.id.tv_pay_by_online).text="0.00"
            findViewById<CheckBox>(R.id.cb_wallet_balance).isChecked=true
            findViewById<CheckBox>(R.id.cb_online_payment).isChecked=false
        } else {
            findViewById<TextView>(R.id.tv_pay_by_wallet).text=walletBalance.toString()
            // With amount 500 and walletBalance 320, remainder 180.0 is formatted to "180" and
            // shown as "180.0".
            val remainder=amount-walletBalance
            findViewById<TextView>(R.id.tv_pay_by_online).text=df2.format(remainder).toDouble().toString()
            findViewById<CheckBox>(R.id.cb_wallet_balance).isChecked=true
            findViewById<CheckBox>(R.id.cb_online_payment).isChecked=true
        }

        // Checking wallet restores the default split; unchecking it moves the whole amount online
        // and forces online on.
        findViewById<CheckBox>(R.id.cb_wallet_balance).setOnCheckedChangeListener { _, b ->
            if (b){
                if (amount<=walletBalance){
                    findViewById<TextView>(R.id.tv_pay_by_wallet).text=amount.toString()
                    findViewById<TextView>(R.id.tv_pay_by_online).text="0.00"
                    findViewById<CheckBox>(R.id.cb_online_payment).isChecked=false
                } else {
                    findViewById<TextView>(R.id.tv_pay_by_wallet).text=walletBalance.toString()
                    val remainder=amount-walletBalance
                    findViewById<TextView>(R.id.tv_pay_by_online).text=df2.format(remainder).toDouble().toString()
                    findViewById<CheckBox>(R.id.cb_online_payment).isChecked=true
                }
            } else {
                findViewById<TextView>(R.id.tv_pay_by_wallet).text="0.00"
                findViewById<TextView>(R.id.tv_pay_by_online).text=amount.toString()
                findViewById<CheckBox>(R.id.cb_online_payment).isChecked=true
            }
        }

        // When the wallet is short the online box is left checked and cannot be toggled, so the
        // Pay condition always holds.
        if (amount > walletBalance){
            findViewById<CheckBox>(R.id.cb_online_payment).isEnabled=false
        }

        // Setting the other box's isChecked here fires its listener first; the text written
        // afterwards matches what that listener wrote.
        findViewById<CheckBox>(R.id.cb_online_payment).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                findViewById<CheckBox>(R.id.cb_wallet_balance).isChecked=false
                findViewById<TextView>(R.id.tv_pay_by_wallet).text="0.00"
                findViewById<TextView>(R.id.tv_pay_by_online).text=amount.toString()
            } else {
                if (amount<=walletBalance){
                    findViewById<TextView>(R.id.tv_pay_by_wallet).text=amount.toString()
                    findViewById<TextView>(R.id.tv_pay_by_online).text="0.00"
                    findViewById<CheckBox>(R.id.cb_wallet_balance).isChecked=true
                } else {
                    findViewById<TextView>(R.id.tv_pay_by_wallet).text=walletBalance.toString()
                    val remainder=amount-walletBalance
                    findViewById<TextView>(R.id.tv_pay_by_online).text=df2.format(remainder).toDouble().toString()
                    findViewById<CheckBox>(R.id.cb_online_payment).isChecked=true
                }
            }
        }
    }

    fun startPayment() {
        val activity: Activity = this
        val co = Checkout()
        co.setImage(R.mipmap.ic_launcher);
        // amount is sent in the smallest currency unit
        onlinePaymentAmount=findViewById<TextView>(R.id.tv_pay_by_online).text.toString().toDouble() *100
        // Rounding removes double noise after the multiply: 0.29 * 100 gives 28.999999999999996,
        // which df2 turns into 29.0.
        onlinePaymentAmount=df2.format(onlinePaymentAmount).toDouble()
        try {
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("description", "")
            // With INR the amount option is in paise, so a share of 180.0 is sent as 18000.0.
            options.put("currency", "INR")
            options.put("amount", onlinePaymentAmount)

            val pre = JSONObject()
            pre.put("email", getFromPrefs(AppConstant.EMAIL))
            pre.put("contact", mobile)

            options.put("prefill", pre)
            co.open(activity, options)
        } catch (e: Exception) {
            // A failure here is only logged; no payment callback follows.
            Log.e(TAG, "Error in starting Razorpay Checkout", e)
        }
    }

    /**
     * The wallet route sends the request with a blank PaymentID and no PaymentGetwayAmount field.
     */
    fun payByWallet() {
        try {
            val jsonObject = JSONObject(obj)
            jsonObject.put("PaymentID","")
            execute(jsonObject.toString(), RECHARGE_REQUEST_CODE)
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e)
        }
    }

    override fun onPaymentError(errorCode: Int, description: String?) {
        // Hiding progress first makes Pay and back usable again after a failed or cancelled
        // checkout.
        hideProgress()
        try {
            Toast.makeText(this, "Payment failed: $errorCode $description", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentError", e)
        }
    }

    override fun onPaymentSuccess(razorpayPaymentID: String?) {
        try {
            val jsonObject = JSONObject(obj)
            jsonObject.put("PaymentID", razorpayPaymentID)
            // Converts back to rupees, for example 18000.0 becomes 180.0, so the request carries
            // the amount actually charged online.
            jsonObject.put("PaymentGetwayAmount", onlinePaymentAmount/100)
            execute(jsonObject.toString(), RECHARGE_REQUEST_CODE)
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e)
        }

    }

    /**
     * The reply is a JSON array and each entry is handled separately, so several entries give
     * several dialogs or toasts.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        hideProgress()
        when (requestCode) {
            RECHARGE_REQUEST_CODE -> {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // Only Status "0" entries read the detail fields; other entries show their
                    // message field instead.
                    if (jsonObject.getString("Status") == "0") {
                        if (serviceTypeCode == "1" || serviceTypeCode == "2" || serviceTypeCode == "3" || serviceTypeCode=="4" || serviceTypeCode=="5" || serviceTypeCode=="6"){
                            // These locals shadow the fields, so the dialog shows the number and
                            // amount from the reply, not those from the intent.
                            val mobile = jsonObject.getString("Number")
                            val amount = jsonObject.getString("Amount")
                            val rechargeStatus = jsonObject.getString("RechargeStatus")
                            val transactionId = jsonObject.getString("TransactionID")
                            val rechargeDialog = RechargeStatusDialog.newInstance(
                                transactionId,
                                operatorName,
                                mobile,amount,
                                rechargeStatus
                            )
                            rechargeDialog.show(supportFragmentManager)
                        } else {
                            // Service types outside "1" to "6" get only the Description text as a
                            // toast.
                            Toast.makeText(this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        showToast(jsonObject.getString("message"))
                    }
                }
            }
        }
    }

    /**
     * A failed request only hides the progress bar; no message is shown to the member.
     */
    override fun onErrorHandler(err: Throwable) {
        hideProgress()
    }
}
