package com.welvino.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The picker behind BaseActivity.setImageHere: opens the system's image chooser and returns the
 * chosen image's Uri as the extra "path" with RESULT_OK, or RESULT_CANCELED when nothing was
 * chosen. It has no layout of its own.
 */
class ImagePickerActivity : AppCompatActivity() {

    private val PICK_IMAGE_REQUEST_CODE = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated picker is still waiting for the chooser it opened before.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, Intent().putExtra("path", uri))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
