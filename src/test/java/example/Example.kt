/*
 * Walks through a whole capture on the JVM. It lays out and draws an activity with a few widgets,
 * lets a ViewTracker report the semantics tree, and prints one line per typed node. It then stores
 * a setting encrypted in a file and reads it back, and posts the report to an HttpServer on a free
 * local port. The steps run in order on the test thread. The latch holds the test open until the
 * HTTP callback fires.
 */
package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import app.cache.FilePermanentCache
import app.crypto.FileStoreProvider
import app.http.HttpClient
import app.http.model.Response
import app.preferences.PreferenceStore
import app.semantics.SemanticsFrame
import app.snapshot.ViewTracker
import app.state.TreeState
import app.ui.forEachNode
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import keystore.StandInKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Captures an activity's window, keeps a setting and posts the capture to a local server.
 * Run with the README's example command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The host's part: an activity with a few views, drawn once as the device would.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(activity).apply { text = "Send" })
            addView(ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { progress = 60 })
            addView(SwitchCompat(activity).apply { isChecked = true })
            addView(TabLayout(activity).apply { addTab(newTab().setText("One")); addTab(newTab().setText("Two")) })
        })
        // Idling the main looper runs layout, so the decor view has a non-zero size.
        // Bitmap.createBitmap throws for a width or height of 0.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))

        val report = StringBuilder()
        val tracker = ViewTracker(object : ViewTracker.Listener {
            // The listener walks every layer, root and node, and writes a line only for nodes that
            // have a type.
            override fun onTreeChanged(snapshot: SemanticsFrame, state: TreeState, isDirty: Boolean) {
                snapshot.layers.forEach { layer ->
                    layer.nodes.forEach { root ->
                        root.forEachNode { node ->
                            node.type?.let { report.append("$it ${node.bounds.toShortString()} spans=${node.primarySpans?.size}\n") }
                        }
                    }
                }
            }
        })
        tracker.attach(activity)
        tracker.updateView(decor)
        tracker.update()
        // Prints whatever the listener has appended by this point.
        print(report)

        // Settings kept encrypted in a file, with the stand-in keystore in place of the device's.
        StandInKeyStoreProvider.install()
        val cache = FilePermanentCache(File(activity.filesDir, "settings.json"), FileStoreProvider.createFileStore(activity, "settings"))
        // flush runs before the read, and a second PreferenceStore over the same cache reads the
        // value back.
        PreferenceStore(cache).putString("last", "capture").flush()
        println("setting read back: ${PreferenceStore(cache).getString("last")}")

        // The capture posted to a server on this machine.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.requestBody.readBytes()
                // The body is read first. A length of -1 tells HttpServer there is no response
                // body.
                exchange.sendResponseHeaders(201, -1)
                exchange.close()
            }
            start()
        }
        // Both callbacks count down, so await returns after success or failure alike.
        val done = CountDownLatch(1)
        HttpClient().postBody("http://127.0.0.1:${server.address.port}/frames", emptyList(), emptyList(), report.toString(),
            object : HttpClient.Callback {
                override fun onSuccess(response: Response) = println("posted, status ${response.code}").also { done.countDown() }
                override fun onFailed(exception: Exception) = println("post failed: $exception").also { done.countDown() }
            })
        done.await()
        // A delay of 0 stops the server at once.
        server.stop(0)
    }
}
