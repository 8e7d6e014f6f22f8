/*
 * Builds an invite message that uses the stored user ID as the referral code and shows it on
 * screen. When the button is tapped, it opens the system share chooser with that message plus a
 * store link carrying the same ID as the referrer. No network requests are made, so both callbacks
 * are empty.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.welvino.R
import com.welvino.util.AppConstant
import kotlinx.android.synthetic.main.activity_share_earn.*

class ShareEarnActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_earn)
        setHeader("Invite")
        setupProgressBar(progressbar)
        var userId = getFromPrefs(AppConstant.USER_ID)
        // The user ID is read once at creation and captured by the click listener. A later change
        // in preferences is not reflected until the activity is created again.
        var shareMessage="Please Enter My Referral Code $userId And Start your own business from your home and earn Rs. 1000/- Per Day."

        tv_refer_code.setText(shareMessage)
        btn_invite.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {

                    var intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, "My application name")
                    val shareText = shareMessage + "\n\n" + "https://play.google.com/store/apps/details?id=com.welvino&referrer=$userId\n"

                    intent.putExtra(Intent.EXTRA_TEXT, shareText)
                    // The full share text doubles as the chooser title. Any exception thrown while
                    // building or starting the share is caught and its stack trace printed.
                    startActivity(Intent.createChooser(intent, shareText))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }
}
