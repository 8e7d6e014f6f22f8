package com.welvino.util

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.welvino.R

/**
 * Dialog helpers shared by screens that are not a BaseActivity method.
 */
object CommonUtil {

    /**
     * Creates and shows a loading dialog that cannot be cancelled; the caller cancels it.
     */
    fun showLoadingDialog(context: Context?): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }

    /**
     * A message dialog whose only button closes it; the screen stays open.
     */
    fun showDialog(message: String, activity: Activity) {
        showMessageDialog(message, activity, false)
    }

    /**
     * The same dialog, but its button also finishes the activity.
     */
    fun showDialogFinish(message: String, activity: Activity) {
        showMessageDialog(message, activity, true)
    }

    private fun showMessageDialog(message: String, activity: Activity, finish: Boolean) {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        (dialog.findViewById<View>(R.id.text_exit) as TextView).text = message
        val yes = dialog.findViewById<View>(R.id.btn_yes_exit_LL) as LinearLayout
        yes.setOnClickListener {
            dialog.dismiss()
            if (finish) {
                activity.finish()
            }
        }
        dialog.show()
    }
}
