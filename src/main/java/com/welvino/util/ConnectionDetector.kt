package com.welvino.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Every screen asks this before a server call and toasts internet_failure when it says false.
 */
object ConnectionDetector {

    /**
     * True when the device has a connected active network.
     */
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
