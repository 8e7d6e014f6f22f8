/*
 * Screen for moving cashback wallet funds to the e-wallet. So far it only inflates its layout and
 * sets the header; listener setup and both network callbacks are empty.
 */
package com.welvino.activity

import android.os.Bundle
import com.welvino.R

class CashBakWalletToEwalletAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_bak_wallet_to_ewallet)
        initviews()
        initlisteners()
    }

    private fun initviews(){
        setHeader("Cashback Wallet To E-Wallet")

    }

    private fun initlisteners(){

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }

    override fun onErrorHandler(err: Throwable) {

    }
}
