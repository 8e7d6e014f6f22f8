/*
 * Screen where a member asks to change their registered bank details. On start it requests the
 * bank names, fills a spinner with them and wires up the cheque and submit controls. Picking a
 * bank sets bankId. Picking a cheque photo shows it, uploads it and keeps the returned address in
 * url. The submit button sends the account fields, the stored user ID and password, and both
 * values. Responses come back through onResponseHandler, which tells them apart by the request
 * codes below, so bankId and url must both be set before a submission is sent.
 */
package com.welvino.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.pojo.ServiceTypePojo
import com.welvino.util.AppConstant
import com.welvino.util.CommonUtil
import com.welvino.util.ConnectionDetector

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class BankUpdateRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * After a successful load, index 0 holds the "Select Bank" placeholder, so spinner positions
     * match list indices directly.
     */
    var bankList = ArrayList<ServiceTypePojo>()
    /**
     * Stays empty while the placeholder is selected; updateBankDetails will not send while it is
     * empty.
     */
    var bankId = ""
    internal var mImageFileName: String = ""
    lateinit var file: File
    /**
     * These three codes are passed with each outgoing request and compared in onResponseHandler to
     * decide how a response is parsed.
     */
    private val BANK_REQUEST_CODE = 1002
    private val BANK_UPDATE_REQUEST_CODE = 1003
    private val SELECT_iMAGE_REQUEST_CODE = 1004
    internal var uriImage: Uri? = null
    internal var bitmap: Bitmap? = null
    /**
     * Address of the uploaded cheque image. It is set both from the return of uploadFile and from
     * the upload response, and it must be non-empty before a submission is sent.
     */
    internal var url = ""

    /**
     * Turns a validation code into a toast; a code not listed here shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        when {
            errorCode == AppConstant.INTERNET_FAILURE -> showToast(getString(R.string.internet_failure))
            errorCode == AppConstant.EMPTY_BANK_ERROR_MESSAGE -> showToast(getString(R.string.empty_bank_error_message))
            errorCode == AppConstant.EMPTY_CHEQUE_IMAGE_ERROR_MESSAGE -> showToast(getString(R.string.empty_cheque_photo))
            errorCode == AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE -> showToast(getString(R.string.empty_account_no_error_message))
            errorCode == AppConstant.EMPTY_IFSC_ERROR_MESSAGE -> showToast(getString(R.string.empty_ifsc_error_message))
            errorCode == AppConstant.EMPTY_BRANCH_ERROR_MESSAGE -> showToast(getString(R.string.empty_branch_error_message))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_update_request)
        initviews()
        initlisteners()
    }

    private fun initviews() {
        // The !! throws a NullPointerException if the activity is started without the
        // REDIRECT_FROM extra.
        val heading = intent.getStringExtra(AppConstant.REDIRECT_FROM)!!
        setHeader(heading)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // The adapter is bound to bankList before the request goes out, so the later
        // notifyDataSetChanged call has a spinner to refresh.
        setBankAdapter()
        getBank()
    }

    private fun initlisteners() {
        findViewById<Spinner>(R.id.spinner_bank).onItemSelectedListener = this
        findViewById<TextView>(R.id.tv_cheque).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.tv_send_update_request).setOnClickListener(this)
    }

    private fun getBank() {
        if (ConnectionDetector.isConnected(this)) {
            showProgress()
            val `object`: JSONObject = JSONObject()
            try {
                `object`.put("MethodName", "getbanknames")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val dataValue: String = `object`.toString()
            execute(dataValue, BANK_REQUEST_CODE)
        } else {
            showToast(getString(R.string.internet_failure))
        }
    }

    private fun updateBankDetails() {
        val isInternetAvaliable = ConnectionDetector.isConnected(this)
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val accountNo = findViewById<TextInputEditText>(R.id.et_account_no).text.toString().trim()
        val ifsc = findViewById<TextInputEditText>(R.id.et_ifsc).text.toString().trim()
        val branch = findViewById<TextInputEditText>(R.id.et_branch).text.toString().trim()

        // Checks run in a fixed order and only the first failure is shown. For example, with no
        // bank chosen and an empty account number, only the bank message appears. The cheque image
        // is checked last.
        if (!isInternetAvaliable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(branch)) {
            showValidationMessage(AppConstant.EMPTY_BRANCH_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(url)) {
            showValidationMessage(AppConstant.EMPTY_CHEQUE_IMAGE_ERROR_MESSAGE)
        } else {
            showProgress()

            val `object`: JSONObject = JSONObject()
            try {
                `object`.put("MethodName", "ManageMemberBanks")
                `object`.put("UserID", userId)
                `object`.put("Password", password)
                // The ServiceTypeID of the selected spinner entry, taken from BankerMasterID in
                // the bank list response.
                `object`.put("BankerMasterID", bankId)
                `object`.put("AccountNumber", accountNo)
                `object`.put("IFSCCode", ifsc)
                `object`.put("BankBranch", branch)
                `object`.put("Imageurl", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val dataValue: String = `object`.toString()
            execute(dataValue, BANK_UPDATE_REQUEST_CODE)
        }
    }

    lateinit var bankAdapter: ArrayAdapter<ServiceTypePojo>
    private fun setBankAdapter() {
        // The adapter holds bankList itself, so items added to the list appear once
        // notifyDataSetChanged is called. Each row shows the item's toString.
        bankAdapter = ArrayAdapter<ServiceTypePojo>(this,
                android.R.layout.simple_spinner_dropdown_item, bankList)
        bankAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item)
        val bankSpinner = findViewById<Spinner>(R.id.spinner_bank)
        bankSpinner.adapter = bankAdapter
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == BANK_REQUEST_CODE) {
            // If the response is not valid JSON, or lacks Status or message, the constructor or
            // getString throws a JSONException, which this method does not catch.
            val mainObj = JSONObject(response)
            // A Status of "0" is treated as success; any other value shows the server's message
            // instead.
            if (mainObj.getString("Status") == "0") {
                // The placeholder, with ID "0", goes in ahead of the server's banks. This matches
                // the position != 0 check in onItemSelected.
                bankList.add(ServiceTypePojo("0", "Select Bank"))
                val bankArray = mainObj.getJSONArray("data")
                (0 until bankArray.length()).forEach {
                    val currentObj = bankArray.getJSONObject(it)
                    // optString yields an empty string for a missing field, so an entry can still
                    // be added with a blank ID or name.
                    bankList.add(ServiceTypePojo(currentObj.optString("BankerMasterID"),
                            currentObj.optString("BankerMasterName")))
                }
                bankAdapter.notifyDataSetChanged()
            } else {
                showToast(mainObj.getString("message"))
            }
        } else if (requestCode == BANK_UPDATE_REQUEST_CODE) {
            val mainObj = JSONObject(response)
            if (mainObj.getString("Status") == "0") {
                // On success, the server's message and this activity are passed to
                // CommonUtil.showDialogFinish.
                CommonUtil.showDialogFinish(mainObj.getString("message"), this)
            } else {
                showToast(mainObj.getString("message"))
            }
        } else if (requestCode == SELECT_iMAGE_REQUEST_CODE) {
            // For the cheque upload, the raw response string replaces url without any parsing.
            url = response
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            R.id.spinner_bank -> {
                try {
                    // Position 0 is the placeholder and clears bankId so that validation blocks
                    // submission. Selecting position 2 takes the ID from bankList[2].
                    if (position != 0) {
                        bankId = bankList.get(position).ServiceTypeID.toString()
                    } else {
                        bankId = ""
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cheque -> {
                setImageHere()
            }

            R.id.tv_send_update_request -> {
                updateBankDetails()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // REQUEST_IMAGE is inherited. A successful result must carry a Uri under the "path" extra,
        // or the !! operators throw.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                val uri = data!!.getParcelableExtra<Uri>("path")!!
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    uriImage = uri
                    // The Uri is turned into a file path so that the File and its name can be kept
                    // for the upload.
                    var realPathFromURI = getRealPathFromURIPath(uri, this)
                    file = File(realPathFromURI)
                    mImageFileName = file.name
                    findViewById<ImageView>(R.id.iv_cheque).setImageBitmap(bitmap)
                    val stream = ByteArrayOutputStream()
                    // Quality 10 on the 0–100 JPEG scale.
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 10, stream)
                    // Uploads the file under the field name "cancelChequePhoto" with the image
                    // request code. The returned value is stored in url and may later be replaced
                    // by the upload response.
                    url = uploadFile(file, "cancelChequePhoto", SELECT_iMAGE_REQUEST_CODE)
                    Log.d("imagename",url)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

}
