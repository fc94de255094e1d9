/*
 * Drives the Umeng push plugin the way the page would, sending actions through JsCall to a freshly
 * started MainActivity and reading each answer as an "OK …" or "ERROR …" string. Tests that need a
 * registration id first idle the main loop so registration can finish. PushAgent's click and
 * deliver stand in for a tapped notification and an arriving one. Pushes reach the page as kept
 * callbacks on one listener call, and the badge count is read back from the "badge" preferences.
 * QueueLinked is also tested directly.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Collections;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {

    /**
     * The Robolectric application, used for PushAgent and for system services rather than the
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void start() {
        // Each test gets a newly started app, so listeners, tags and aliases do not carry over
        // between tests.
        main = JsCall.startApp();
    }

    /** Lets the push server answer the registration. */
    private void registered() {
        // Sixty idle rounds let the posted registration steps run before a test reads the token or
        // sends a tag or alias action.
        for (int i = 0; i < 60; i++) {
            JsCall.idle();
        }
    }

    private static UMessage message(String title, String id) {
        // The orderId extra shows up as a top-level key of the push JSON that the page receives.
        return new UMessage(title, "body of " + title, Collections.singletonMap("orderId", id));
    }

    private JSONObject pushAt(JsCall listener, int n) throws Exception {
        // await(n) returns the listener's n-th result, counting from 0; keepCallback must be true
        // or the page's listener would be dropped after one push.
        PluginResult result = listener.await(n);
        assertTrue(result.getKeepCallback());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void getDeviceTokenAnswersTheRegisteredToken() {
        registered();
        String token = PushAgent.getInstance(app).getRegistrationId();
        // Registration ids here are 44 characters long; getDeviceToken must answer this exact id.
        assertEquals(44, token.length());
        assertEquals("OK " + token, JsCall.send(main, "Umeng", "getDeviceToken").answer());
    }

    @Test
    public void getDeviceTokenTimesOutWithoutRegistration() {
        // With no active network, registration never completes, so getDeviceToken ends in its
        // timeout error and tag actions are refused.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String answer = JsCall.send(main, "Umeng", "getDeviceToken").answer();
        assertTrue(answer, answer.startsWith("ERROR 无法获取 Token"));
        assertEquals("ERROR device not registered", JsCall.send(main, "Umeng", "addTags", new JSONArray().put(new JSONArray().put("vip"))).answer());
    }

    @Test
    public void tagsAreAddedDeletedAndListed() {
        registered();
        // The single argument is a JSON array of tags, so the tags sit inside an outer array.
        assertEquals("OK OK", JsCall.send(main, "Umeng", "addTags", new JSONArray().put(new JSONArray().put("vip").put("beijing"))).answer());
        assertEquals("OK OK", JsCall.send(main, "Umeng", "deleteTags", new JSONArray().put(new JSONArray().put("vip"))).answer());
        // vip and beijing were added and vip was deleted, so only beijing is listed.
        assertEquals("OK [\"beijing\"]", JsCall.send(main, "Umeng", "getTags").answer());
    }

    @Test
    public void aliasesAreAddedSetAndDeleted() throws Exception {
        registered();
        JSONObject alias = new JSONObject().put("alias", "u100").put("alias_type", "user");
        assertEquals("OK u100", JsCall.send(main, "Umeng", "addAlias", alias).answer());
        assertEquals("OK u200", JsCall.send(main, "Umeng", "setAlias", new JSONObject().put("alias", "u200").put("alias_type", "user")).answer());
        // setAlias replaced u100 with u200 for the same alias_type, so deleting u100 now fails
        // while deleting u200 succeeds.
        assertEquals("ERROR alias not found: u100", JsCall.send(main, "Umeng", "deleteAlias", alias).answer());
        assertEquals("OK u200", JsCall.send(main, "Umeng", "deleteAlias", new JSONObject().put("alias", "u200").put("alias_type", "user")).answer());
    }

    @Test
    public void aTappedNotificationReachesThePushListener() throws Exception {
        registered();
        JsCall listener = JsCall.send(main, "Umeng", "addPushListener");
        PushAgent.getInstance(app).click(message("Order shipped", "A1"));
        JSONObject push = pushAt(listener, 0);
        assertEquals("Order shipped", push.getString("title"));
        assertEquals("body of Order shipped", push.getString("body"));
        assertEquals("A1", push.getString("orderId"));
        // Waiting for an unrelated call between the two taps shows that the listener survives
        // other plugin calls; the second push comes back as result 1.
        JsCall.send(main, "Umeng", "getTags").await();
        PushAgent.getInstance(app).click(message("Second", "A2"));
        assertEquals("A2", pushAt(listener, 1).getString("orderId"));
    }

    @Test
    public void aTapBeforeAnyListenerIsQueuedUntilOneIsAdded() throws Exception {
        registered();
        // The tap comes before any listener exists, so it must be held and then handed over as the
        // new listener's first result.
        PushAgent.getInstance(app).click(message("early", "1"));
        JsCall.idle();
        JsCall listener = JsCall.send(main, "Umeng", "addPushListener");
        assertEquals("early", pushAt(listener, 0).getString("title"));
    }

    @Test
    public void theQueueKeepsArrivalOrder() {
        // FIFO order holds even when enqueues and dequeues are interleaved, and dequeue on an
        // empty queue gives null.
        QueueLinked queue = new QueueLinked();
        queue.enqueue("a");
        queue.enqueue("b");
        assertEquals("a", queue.dequeue());
        queue.enqueue("c");
        assertEquals("b", queue.dequeue());
        assertEquals("c", queue.dequeue());
        assertEquals(null, queue.dequeue());
    }

    @Test
    public void theBadgeCountsArrivingNotificationsAndIsSetFromThePage() {
        registered();
        // deliver is an arrival rather than a tap: it posts a system notification and raises the
        // badge from nothing to 1.
        PushAgent.getInstance(app).deliver(message("news", "n1"));
        JsCall.idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("news", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(1, badge());

        // markUnreadEdit both stores the count and broadcasts it, together with the launcher
        // activity's class name.
        assertTrue(JsCall.send(main, "Umeng", "markUnreadEdit", 7).answer().startsWith("OK"));
        assertEquals(7, badge());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(7, last.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), last.getStringExtra("badge_count_class_name"));
        assertTrue(JsCall.send(main, "Umeng", "setBadgeClear").answer().startsWith("OK"));
        assertEquals(0, badge());
        // A non-numeric count must still produce some answer, so the page is never left waiting.
        assertFalse(JsCall.send(main, "Umeng", "markUnreadEdit", "many").results.isEmpty());
    }

    private int badge() {
        // -1 means the count was never written, which keeps it apart from a count of 0.
        return app.getSharedPreferences("badge", Context.MODE_PRIVATE).getInt("count", -1);
    }
}
