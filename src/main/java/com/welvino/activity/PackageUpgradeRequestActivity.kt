/*
 * Sends a package upgrade request for the logged-in member. On creation it fills the member id
 * from prefs, attaches a spinner to packageList and requests the package list. The reply fills
 * that list behind a "Select Package" entry at index 0, and a spinner choice stores the matching
 * ID in packageId. Submitting checks packageId, the typed password and connectivity, then sends
 * the saved mobile and password together with the new package ID. The spinner positions and the
 * list indexes have to stay in step, because onItemSelected reads packageList by position.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.pojo.PackagePojo
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class PackageUpgradeRequestActivity : BaseActivity(),AdapterView.OnItemSelectedListener {
    val UPGRADE_REQUEST_CODE = 1001
    /**
     * Backs the spinner adapter directly, so changes to it show only after notifyDataSetChanged.
     */
    var packageList= ArrayList<PackagePojo>()
    lateinit var packageAdapter: ArrayAdapter<PackagePojo>
    private val PACKAGE_REQUEST_CODE = 1003
    /**
     * Empty until a real package is chosen; upgradePackage refuses to send while it is empty.
     */
    var packageId=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_upgrade_request)
        setupProgressBar(findViewById(R.id.progressbar))
        setHeader("Package Upgrade Rquest")
        initialize()
        setListener()
    }

    private fun setListener() {
        findViewById<Spinner>(R.id.spinner_package).onItemSelectedListener=this
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
              upgradePackage()
            }
        })
    }

    private fun initialize() {
        findViewById<TextInputEditText>(R.id.et_member_id).setText(getFromPrefs(AppConstant.USER_ID))
         // ArrayAdapter keeps this list reference, which is why the response handler adds to
         // packageList and then calls notifyDataSetChanged.
         packageAdapter=ArrayAdapter<PackagePojo>(this, android.R.layout.simple_spinner_dropdown_item,packageList)
        packageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_package).adapter=packageAdapter
        getPackage()
    }
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
     when(p0!!.id){
         R.id.spinner_package->{
             // Position 0 is the "Select Package" placeholder
             if (p2!=0){
              // Position equals list index because the adapter wraps packageList; with
              // [placeholder, A, B], position 2 gives B's ID.
              packageId=packageList[p2].ID
             }else{
                 packageId= ""
             }

         }
     }
    }
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    private fun getPackage() {
        var isInternetAvailable=ConnectionDetector.isConnected(this)
        if (!isInternetAvailable){
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }else{
            showProgress()
            var obj= JSONObject()
            try {
                obj.put("MethodName","getPackageList")
            }catch (e:JSONException){
                e.printStackTrace()
            }
            val requestString =obj.toString()
            execute(requestString,PACKAGE_REQUEST_CODE)
        }

    }
    /**
     * The checks run in order: package, then password, then connectivity, so only the first
     * failing one is reported.
     */
    private fun upgradePackage() {
        var isInternetAvailable=ConnectionDetector.isConnected(this)
        var mobile=getFromPrefs(AppConstant.MOBILE)
        var password=getFromPrefs(AppConstant.PASSWORD)
        var curPassword=findViewById<TextInputEditText>(R.id.et_password).text.toString().trim()
        if (TextUtils.isEmpty(packageId)){
            showValidationMessage(AppConstant.EMPTY_PACKAGE_ERROR_MESSAGE)
        }else if(TextUtils.isEmpty(curPassword)){
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
        }else if (!isInternetAvailable){
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }else{
           showProgress()
            var obj= JSONObject()
            try {
                obj.put("MethodName", "PackageRequest")
                // UserID is filled from the saved mobile number, while Password is the saved one
                // and CurrentPassword is what was typed.
                obj.put("UserID", mobile)
                obj.put("Password", password)
                obj.put("UpgardePackageId", packageId)
                obj.put("CurrentPassword", curPassword)
            }catch (e: JSONException){
                e.printStackTrace()
            }
            var requestString=obj.toString()
            execute(requestString,UPGRADE_REQUEST_CODE)
        }
    }
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE){
            showToast(getString(R.string.internet_failure))
        }else if (errorCode == AppConstant.EMPTY_PACKAGE_ERROR_MESSAGE){
            showToast(getString(R.string.empty_package_error_message))
        }else if (errorCode==AppConstant.EMPTY_PASSWORD_ERROR){
            showToast(getString(R.string.empty_password_error_message))
        }
    }
    /**
     * The reply is parsed before the request code is checked, so malformed JSON throws here
     * whatever request it answers.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        var json= JSONObject(response)
        if (requestCode==UPGRADE_REQUEST_CODE){
            var json= JSONObject(response)
            if (json.getString("Status")=="0"){
                showToast(json.getString("message"))
                finish()
            }else {
                // The failure text is read with optString, so a missing key shows an empty
                // snackbar instead of throwing.
                var errorMsg=json.optString("Message")
                showSnack(errorMsg)
            }
        }else if (requestCode==PACKAGE_REQUEST_CODE){
            if (json.getString("Status")=="0"){
                // Added first so that it sits at position 0, the position onItemSelected treats as
                // no choice.
                var placeholder= PackagePojo("0","Select Package","0")
                packageList.add(placeholder)
                var array=json.getJSONArray("data")
                var length=array.length()

                // With an empty data array the range is empty and only the placeholder is shown.
                for (i in 0..length-1){
                    var obj=array.getJSONObject(i)
                    val id = obj.optString("PackageID")
                    var name = obj.optString("PackageName")
                    var price = obj.optString("Price")
                    val packagePojo = PackagePojo(id, name, price)
                    // A package with ID "1" is left out of the spinner but still goes through the
                    // current-package check below. With IDs "1", "2" and "3" and saved PACKAGE_ID
                    // "1", the spinner shows the placeholder, 2 and 3, and the current-package
                    // field shows package 1's name.
                    if (obj.optString("PackageID")!="1"){
                    packageList.add(packagePojo)
                    }
                    if (getFromPrefs(AppConstant.PACKAGE_ID)==obj.optString("PackageID")){
                        findViewById<TextInputEditText>(R.id.et_current_package).setText(obj.optString("PackageName"))
                    }
                }
                packageAdapter.notifyDataSetChanged()
            }else {

                showToast(json.getString("message"))
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
        showValidationMessage(AppConstant.INTERNET_FAILURE)
    }

}
