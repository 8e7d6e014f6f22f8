package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton

import com.welvino.R

/**
 * The welcome screen shown once, on the first launch (SplashActivity sets the flag before opening
 * it). Its button leads on to the login screen, and back does not return here.
 */
class WelcomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Welcome")

        findViewById<AppCompatButton>(R.id.btn_get_started).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * This screen sends no request.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
