/*
 * Robolectric tests that drive the screens, the group presenter and NetModel against a local
 * Backend. The backend is built from a temporary data file and listens on the port of base_url.
 * Requests finish on real threads, so waitUntil polls a condition while draining the main looper,
 * where YHandler delivers answers. Each test gets a fresh backend, which stopBackend shuts down
 * afterwards.
 */
package com.ralreza.prototype

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.*
import com.google.protobuf.ByteString
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaogroups.*
import com.ralreza.prototype.network.*
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.prototype.stubs.Backend
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Plain activity used for resources and as a launcher whose started intents the tests inspect.
     */
    val from = buildActivity(Activity::class.java).get()
    val baseUrl = from.getString(R.string.base_url)
    val backend = File.createTempFile("backend", ".tsv").let {
        // Lunch ends 600 s after the backend starts and Breakfast ended 60 s before, so one group
        // is open and one closed; the items carry rewards 5 and 8.
        it.writeText("group\t1\tLunch\t600\ngroup\t2\tBreakfast\t-60\nitem\t1\tFirst\thttp://localhost/1\t5\nitem\t2\tSecond\thttp://localhost/2\t8")
        Backend(it.path, URL(baseUrl).port)
    }

    @After
    fun stopBackend() = backend.stop()

    fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Checks every 20 ms for up to 5 s, idling the main looper each round so posted messages run,
     * then fails if the check is still false.
     */
    fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(check())
    }

    fun open(activity: Class<out Activity>, intent: Intent? = null) = buildActivity(activity, intent).setup().get()

    @Test
    fun groupsShowTheirSecondsLeftAndAnswerTheirQueries() {
        val activity = open(HongBaoGroupActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list)!!
        waitUntil { list.count == 2 }
        val lines = "${list.adapter.getItem(0)}; ${list.adapter.getItem(1)}"
        // Time may pass before the load, so Lunch accepts 600 down to 500 and Breakfast -60 down
        // to -99.
        assertTrue(lines, lines.matches(Regex("Lunch: (600|5\\d\\d) s left; Breakfast: -[6-9]\\d s left")))
        list.performItemClick(null, 0, 0)
        waitUntil { activity.text(R.id.message) == "Lunch: you may grab" }
        list.performItemClick(null, 1, 1)
        // Breakfast has ended, so the backend returns it unchanged and the fragment reports no
        // right.
        waitUntil { activity.text(R.id.message) == "Breakfast: no right to grab" }
    }

    @Test
    fun groupRequestsRunOneAtATimeAndAgainAfterDetachOrABadAnswer() {
        var answers = 0
        var errors = 0
        val presenter = HongBaoGroupPresenter(NetModel(baseUrl), YHandler())
        val view = object : HongBaoGroupContact.View {
            override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) { answers++ }

            override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) { if (exception != null) errors++ }
        }
        presenter.attach(view)
        presenter.getGroupList()
        presenter.getGroupList()
        waitUntil { answers == 1 }
        // A second getGroupList issued while the first is pending must yield no answer, even 300
        // ms later.
        Thread.sleep(300)
        waitUntil { answers == 1 }
        // This request is detached before it returns; after reattaching, a new request must still
        // go out, so answers reaches 2.
        presenter.getGroupList()
        presenter.detach()
        presenter.attach(view)
        presenter.getGroupList()
        waitUntil { answers == 2 }
        // Feeds the callback data that the test expects to fail parsing, and expects the view to
        // receive an exception.
        presenter.QueryRightCallback(HongBaoGroup.getDefaultInstance()).onSuccess(0, "", byteArrayOf(-1), null)
        waitUntil { errors == 1 }
    }

    @Test
    fun itemsShowByTitleAndOneTappedOpensItsDetailWhoseTaskSubmitsOnce() {
        val items = open(ReadTaskActivity::class.java)
        val list = items.findViewById<ListView>(R.id.list)!!
        waitUntil { list.count == 2 && list.adapter.getItem(1) == "Second" }
        list.performItemClick(null, 1, 1)
        // The tap starts another activity, so the test reads the intent from the shadow instead of
        // a fragment.
        val intent = shadowOf(items).nextStartedActivity
        assertEquals(2, intent.getIntExtra("arg_reading_item_id", 0))
        assertEquals("http://localhost/2", intent.getStringExtra("arg_basic_url"))

        val activity = open(ReadDetailActivity::class.java, intent)
        assertEquals("Second", activity.title)
        // Item 2 carries reward 8 and starts out not done.
        waitUntil { activity.text(R.id.task) == "Worth 8 points, done: false" }
        val submit = activity.findViewById<Button>(R.id.submit)!!
        submit.performClick()
        waitUntil { activity.text(R.id.message) == "Submitted: 8 points" }
        submit.performClick()
        // The backend marks the task done on the first submit, so the second one gets code 3 and
        // its message.
        waitUntil { activity.text(R.id.message) == "task already submitted" }
    }

    @Test
    fun itemsShowTheErrorWhenTheBackendIsDown() {
        backend.stop()
        val activity = open(ReadTaskActivity::class.java)
        // With nothing listening, the connection fails and its exception text reaches the message
        // view.
        waitUntil { activity.text(R.id.message).contains("refused") }
    }

    @Test
    fun detailOfAPayloadThatIsNoReadingItemStartsNothing() {
        ReadDetailActivity.start(from, Route.newBuilder().setPayload(ByteString.copyFromUtf8("no item")).build())
        // The test expects a payload that does not parse as a ReadingItem to start no activity.
        assertNull(shadowOf(from).nextStartedActivity)
    }

    @Test
    fun backWalksTheWebViewHistoryThenClosesTheDetail() {
        val activity = open(ReadDetailActivity::class.java)
        val web = shadowOf(activity.findViewById<WebView>(R.id.web)!!)
        web.pushEntryToHistory("http://localhost/1")
        web.pushEntryToHistory("http://localhost/2")
        // Two history entries let the WebView go back once, so the first back keeps the activity
        // open and the second, with no history left, finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noCallbackComesAfterCancel() {
        var calls = 0
        val callback = object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) { calls++ }

            override fun onFailure(e: Exception?) { calls++ }
        }
        // Cancels right after starting, so the worker thread's later delivery is skipped.
        NetModel(baseUrl).request("reading/getItems", null, callback).cancel()
        Thread.sleep(500)
        // After 500 ms for the worker to finish, neither callback may have run.
        assertEquals(0, calls)
    }
}
