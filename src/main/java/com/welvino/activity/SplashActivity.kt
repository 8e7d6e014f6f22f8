/*
 * Shows the splash layout, requests the company logo and, on a success status, stores and shows it
 * before opening the next screen after a short delay. The logo request runs on an io scheduler,
 * with its callbacks on the main thread. A failed request or a missing connection shows a snackbar
 * whose Retry runs the whole request again. forceUpdate takes a second path: an AsyncTask reads
 * the listed version from the store page, then either shows a blocking update dialog or calls the
 * same navigateToHome.
 */
package com.welvino.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import com.welvino.util.network.AppApiHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        this.getCompanyLogo()
    }
    fun getCompanyLogo() {
        val jsonobj = JSONObject()
        try {
            jsonobj.put("MethodName", "GetCompanyLogo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (ConnectionDetector.isConnected(this)) {
            showProgress()
            val disposable = CompositeDisposable()
            disposable.add(AppApiHelper().getCompanyLogo(jsonobj.toString()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->


                    hideProgress()
                    // Only the first element of the result is read. Status "0" means success; any
                    // other value shows that element's errorDescription and the app stays on this
                    // screen.
                    if (result[0].status == "0") {
                        saveIntoPrefs(AppConstant.LOGO,result[0].companyLogo!!)
                        setImagedata(result[0].companyLogo!!, findViewById(R.id.iv_logo),false)
                        navigateToHome()
                    } else {
                        showToast(result[0].errorDescription!!)
                    }

                }, { error ->
                    hideProgress()
                    println(error)
                    // A failed request offers the same Retry as the offline branch, and each tap
                    // starts a fresh getCompanyLogo call with a new CompositeDisposable.
                    Snackbar.make(findViewById(R.id.cl_main), getString(R.string.internet_failure), Snackbar.LENGTH_LONG).setAction("Retry") {getCompanyLogo()}.show()
                })
            )


        } else {


            Snackbar.make(findViewById(R.id.cl_main), getString(R.string.internet_failure), Snackbar.LENGTH_LONG).setAction("Retry") {getCompanyLogo()}.show()
        }
    }
    /**
     * Reads the installed versionName and hands it to ForceUpdateAsync; the comparison and any
     * navigation happen later, in onPostExecute on the main thread.
     */
    fun forceUpdate() {
        val packageManager = this.packageManager
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val currentVersion = packageInfo!!.versionName
        ForceUpdateAsync(currentVersion, this).execute()
    }

    inner class ForceUpdateAsync(private val currentVersion: String, val context: Context) : AsyncTask<String, String, JSONObject>() {

        private var latestVersion: String? = null
        /**
         * Fetches the store listing page for this package and takes the own text of the first
         * element matching the selector as latestVersion. An IOException leaves latestVersion
         * null, and the returned JSONObject is always empty.
         */
        override fun doInBackground(vararg params: String): JSONObject {
            try {
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.packageName + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                    .first()
                    .ownText()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return JSONObject()
        }

        override fun onPostExecute(jsonObject: JSONObject) {
            // If no version was read, nothing follows: there is no dialog and no navigation.
            if (latestVersion != null) {
                // The versions are compared ignoring case. Installed "1.2" against listed "1.3"
                // shows the dialog, unless the context is a LoginActivity, in which case nothing
                // happens; "1.2" against "1.2" goes home.
                if (!currentVersion.equals(latestVersion!!, ignoreCase = true)) {
                    if (context !is LoginActivity)
                        showForceUpdateDialog()
                }else{
                    navigateToHome()
                }
            }
            super.onPostExecute(jsonObject)
        }

        fun showForceUpdateDialog() {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle("Update")
            // The dialog is not cancelable, so it stays until one of its two buttons is pressed.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton("UPDATE NOW"
            ) { dialog, which ->
                dialog.dismiss()
                // Opens the market details page for this package and finishes the activity;
                // neither button calls navigateToHome.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
                finish()
            }
            alertDialogBuilder.setNegativeButton("REMIND ME LATER"
            ) { dialog, which ->
                dialog.dismiss()
                finish()
            }
            alertDialogBuilder.setMessage("A new version of the app is available! \nDo you want to update it now?")
            alertDialogBuilder.show()
        }
    }
    /**
     * Waits 500 ms on a Handler, then picks the next screen and finishes this one so that back
     * does not return to the splash.
     */
    fun navigateToHome() {
        Handler().postDelayed({
            val intent: Intent
            //After the first launch go to home or login, on the first launch show the welcome screen
            if (getBooleanFromPrefs(AppConstant.IS_FIRST_TIME_LAUNCH)) {
                if (getFromPrefs(AppConstant.USER_ID)!=""){
                    intent = Intent(this, MainActivity::class.java)
                }else{
                    intent = Intent(this, LoginActivity::class.java)
                }

            } else {
                // The flag is set to true during the first launch itself, so despite its name,
                // true means the welcome screen has already been shown once.
                saveBooleanIntoPrefs(AppConstant.IS_FIRST_TIME_LAUNCH, true)
                intent = Intent(this, WelcomeActivity::class.java)
            }
            startActivity(intent)
            finish()
        }, 500)
    }

    /**
     * No execute call is made on this screen, so these base-class callbacks have nothing to handle
     * and are left empty.
     */
    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }
}
