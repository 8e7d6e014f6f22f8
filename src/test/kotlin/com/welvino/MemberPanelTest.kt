package com.welvino

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvino.stub.solidPng
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Base of the member panel's tests (MlmTest, RepurchaseTest): driving its forms and lists. */
abstract class MemberPanelTest : AppTest() {

    /** Waits for the screen's request in flight (its progress bar shown) to be answered. */
    protected fun Activity.idle() = waitUntil("the reply") { findViewById<View>(R.id.progressbar).visibility == View.GONE }

    /** Sets the from date (as the date picker would) once the opening search is answered, and searches again. */
    protected fun Activity.search(from: String) {
        idle()
        type(R.id.from_date, from)
        click(R.id.button_search)
    }

    protected fun Activity.spinner(id: Int) = findViewById<Spinner>(id).adapter

    /**
     * Picks [position] of a spinner; its listener hears of it on the next layout pass, as on a
     * device (Robolectric's setSelection(int) would also call the listener at once, i.e. twice).
     */
    protected fun Activity.select(id: Int, position: Int) {
        findViewById<Spinner>(id).setSelection(position, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    protected fun Activity.text(id: Int, root: View = window.decorView) = root.findViewById<TextView>(id).text.toString()

    protected fun Activity.count(id: Int = R.id.recycler_view) = findViewById<RecyclerView>(id).adapter!!.itemCount

    /** The row at [position] of a list, laid out. */
    protected fun Activity.row(position: Int, id: Int = R.id.recycler_view): View {
        val list = findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps [id] and picks an image in the picker it opens. */
    protected fun Activity.pickImage(id: Int) {
        click(id)
        val file = File.createTempFile("screenshot", ".png").apply { writeBytes(solidPng(8, 8, 0x336699)); deleteOnExit() }
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("path", Uri.fromFile(file)))
    }
}
