/*
 * End-to-end check of the push path under Robolectric. It starts the stub lookup server and an
 * XMPP server, opens the main screen so it starts AndroidPushService, builds that service from the
 * captured intent, and waits for a logged-in connection with a chat listener. It then checks that
 * the device account rejects a shared password, sends a chat message from a bot account, and
 * expects the app to broadcast the text and the stub server to list the device. Finally it checks
 * the notification's text and count, and that running its click receiver clears both. waitFor
 * drives the main looper while it polls.
 */
package com.melralin.apps.xmpp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.Server;

import com.melralin.apps.xmpp.config.AppPrefs;
import com.solrarex.mycircle.activity.MainTabActivity;

/** Push against the prosody of stubs/prosody/start.sh and the push lookup of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void botMessageShowsAsNotificationThatClickClears() throws Exception {
        Server.start();
        // the XMPP server (.ci/run starts it too; start.sh leaves a running one alone)
        assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor());
        final List<String> received = new CopyOnWriteArrayList<String>();
        // Collects the message_content extra of broadcasts whose action is the package name, which
        // is where the pushed text is expected.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message_content"));
            }
        }, new IntentFilter(app.getPackageName()));
        // after sign-in the main screen registers the device and starts the push service
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Started services come out in order; the loop skips any started before the push service.
        Intent start = shadowOf(app).getNextStartedService();
        while (!AndroidPushService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ServiceController<AndroidPushService> controller = Robolectric.buildService(AndroidPushService.class, start);
        // Runs onCreate and onStartCommand; the login is then polled for below rather than assumed
        // done.
        final AndroidPushService service = controller.create().startCommand(0, 1).get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                XMPPConnection connection = service.connection;
                // A chat listener is required as well as authentication, so the bot's message sent
                // next has a handler.
                return connection != null && connection.isAuthenticated()
                        && !connection.getChatManager().getChatListeners().isEmpty();
            }
        });

        // the device's account has its own password: the one all devices once shared does not open it
        XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("chat-service.example", 5222));
        try {
            other.connect();
            // The user name is the Android id from AppPrefs, the same value StartupTask logs in
            // with; only an XMPPException counts as a pass.
            other.login(AppPrefs.getAndroidId(), "REGISTRATION_PASSWORD");
            fail("logged in with the shared password");
        } catch (XMPPException expected) {
        } finally {
            other.disconnect();
        }
        XMPPConnection bot = new XMPPConnection(new ConnectionConfiguration("chat-service.example", 5222));
        try {
            bot.connect();
            bot.login("bot", "bot-password");
            // Sent as a chat message to the device's account, so the service's chat listener
            // receives it.
            Message message = new Message(AppPrefs.getAndroidId() + "@chat-service.example", Message.Type.chat);
            message.setBody("circle news");
            bot.sendPacket(message);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Also waits for the stub server to list a device, so the registration request
                    // has arrived as well.
                    return received.contains("circle news") && !Server.state().devices.isEmpty();
                }
            });
        } finally {
            bot.disconnect();
            // The bot is disconnected and the service destroyed whether or not the wait passed.
            controller.destroy();
        }
        // shown as notification 0; its click (the broadcast the manifest's receiver takes) clears it and the count
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 carries the pushed text as its content text.
        assertEquals("circle news", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification_count preference counts shown notifications: 1 after this single
        // message.
        assertEquals(1, app.getSharedPreferences("notification_count", 0).getInt("count", 0));
        // The saved intent of the notification's PendingIntent is what a tap would send.
        Intent click = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        // The first manifest receiver for that intent is created by class name and called
        // directly, as a tap would reach it.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(click, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, click);
        assertNull(shadowOf(nm).getNotification(0));
        assertEquals(0, app.getSharedPreferences("notification_count", 0).getInt("count", 0));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 300 times with 100 ms sleeps, about 30 seconds, and idles the main looper
        // each round so posted work runs. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
