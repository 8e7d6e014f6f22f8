/*
 * Shows one product whose ID, name, prices, image name and HTML description arrive as intent
 * extras, and adds it to the cart. initialize fills the views from those extras, strikes through
 * the old price and renders the description in a WebView. Both buttons call addToCart, which sends
 * GetAddToCartDetails with a quantity of 1. The isAddedToCart flag, set just before the call,
 * decides whether onResponseHandler opens CartActivity after a successful reply.
 */
package com.welvino.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class ProductActivity : BaseActivity() {

    private lateinit var userId: String
    private val ADD_TO_CART_REQUEST_CODE: Int = 1001

    lateinit var id: String
    lateinit var name: String
    lateinit var price: String
    lateinit var oldPrice: String
    lateinit var image: String
    lateinit var desc: String
    /**
     * Set to true by "buy now" and false by "add to cart", then read only when the reply arrives.
     * A second tap before that reply replaces the first tap's value.
     */
    var isAddedToCart: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setupProgressBar(findViewById(R.id.progressbar) as ProgressBar)

        setHeader("Product")

        initialize()

        setListener()

    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_buy_now).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                isAddedToCart = true
                addToCart()
            }
        })
        findViewById<TextView>(R.id.tv_add_to_cart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                isAddedToCart = false
                addToCart()
            }
        })
    }

    private fun initialize() {
        userId = getFromPrefs(AppConstant.USER_ID)

        // Each extra is forced non-null with !!, so a caller that sends a bundle without one of
        // these keys causes a NullPointerException here.
        var bundle = intent.extras
        if (bundle != null) {
            id = bundle.getString("ID")!!
            name = bundle.getString("NAME")!!
            price = bundle.getString("PRICE")!!
            oldPrice = bundle.getString("OLD_PRICE")!!
            image = bundle.getString("IMAGE")!!
            desc = bundle.getString("DESC")!!

            findViewById<TextView>(R.id.tv_product_name).setText(name)
            findViewById<TextView>(R.id.tv_product_amount).setText(getString(R.string.rupee) + " " + price)
            findViewById<TextView>(R.id.tv_old_amount).setText(getString(R.string.rupee) + " " + oldPrice)
            // ORing with STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags and adds the
            // strike-through.
            findViewById<TextView>(R.id.tv_old_amount).setPaintFlags(
                findViewById<TextView>(R.id.tv_old_amount).getPaintFlags().or(Paint.STRIKE_THRU_TEXT_FLAG)
            )

            // The IMAGE extra holds only the file part, and it is appended to
            // BASE_PRODUCT_IMAGE_URL to form the full address.
            var image_url = AppConstant.BASE_PRODUCT_IMAGE_URL + image
            setImagedata(image_url, findViewById<ImageView>(R.id.image1), true)


            findViewById<WebView>(R.id.webview).getSettings().setJavaScriptEnabled(true)
            // The description is loaded as UTF-8 HTML text rather than fetched from a URL.
            findViewById<WebView>(R.id.webview).loadDataWithBaseURL("", desc, "text/html", "UTF-8", "")

        }


    }


    /**
     * Always sends qty 1 for the product ID taken from the extras. When offline it shows a
     * snackbar and sends nothing.
     */
    private fun addToCart() {

        val internetStatus = ConnectionDetector.isConnected(this@ProductActivity)

        if (!internetStatus) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            var paramObj = JSONObject()
            try {
                paramObj.put("MethodName", "GetAddToCartDetails")
                paramObj.put("UserId", userId)
                paramObj.put("ItemId", id)
                paramObj.put("qty", 1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var request = paramObj.toString()
            execute(request, ADD_TO_CART_REQUEST_CODE)
        }
    }

    /**
     * Only INTERNET_FAILURE is handled. Any other code shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showSnack(getString(R.string.internet_failure))
        }
    }

    /**
     * The server message is shown whether the reply succeeds or fails. CartActivity opens only
     * when Status is "0" and the tap came from "buy now".
     */
    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == ADD_TO_CART_REQUEST_CODE) {
            try {
                val obj = JSONObject(response)
                if (obj.getString("Status") == "0") {
                    val msg = obj.getString("message")
                    showSnack(msg)
                    if (isAddedToCart) {
                        startActivity(Intent(this@ProductActivity, CartActivity::class.java))
                    }
                } else {
                    val msg = obj.getString("message")
                    showSnack(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed request shows no message on this screen.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
