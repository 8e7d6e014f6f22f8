/*
 * Sets up the search product screen's header and progress bar. It sends no requests, and both its
 * response and error callbacks do nothing.
 */
package com.welvino.activity

import android.os.Bundle
import com.welvino.R
import kotlinx.android.synthetic.main.activity_search_product.*

class SearchProductActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_product)
        initialize()
    }

    private fun initialize() {
        setupProgressBar(progressbar)
        setHeader("Search Product")
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }
}
