/*
 * Keeps the app connected to an XMPP server so that pushed messages reach it as broadcasts and
 * status-bar notifications. Each start command first checks for a network. It then fills in a
 * default notification title and icon, records the current connection type, and hands the
 * connection work to a StartupTask on a new thread. It also arms a repeating wake-up alarm that
 * starts the service again with a "from_receive" extra. The helpers connect, register,
 * addBotContact and deliverMessage share the single connection field, and this service is passed
 * to StartupTask, RegistrationListener and RosterListener. On destroy, a DisconnectTask runs on
 * its own thread.
 */
package com.melralin.apps.xmpp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.json.JSONObject;

import com.melralin.apps.net.AppUtil;
import com.melralin.apps.net.HttpFetcher;
import com.melralin.apps.xmpp.config.AppPrefs;

/**
 * Long running service that maintains a connection to an XMPP server, in order to receive push notifications.
 */
public class AndroidPushService extends Service {
    public static final String START_MODE = "start_mode";
    public static final String LOG_TAG = "AndroidPushService";
    /**
     * The one connection shared by connect, register and addBotContact; both connect and register
     * set it back to null after a failure, so the next connect builds a fresh one instead of
     * reusing a broken socket.
     */
    @SuppressWarnings("FieldCanBeLocal")
    XMPPConnection connection;
    /**
     * Set from getBaseContext in both onCreate and onStartCommand; later used for preferences,
     * system services, broadcasts and notifications.
     */
    Context context;
    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "UnusedDeclaration"})
    Handler handler = new MessageHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        context = getBaseContext();
        AppUtil.log(LOG_TAG, "Android Push Service: v2.1.5");
    }

    /**
     * Every path returns START_STICKY, including the ones that call stopSelf, so the system may
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            context = getBaseContext();
            // Without a network the service stops at once and skips all setup; an alarm armed by
            // an earlier start keeps its schedule.
            if (!AppUtil.isNetworkAvailable(this)) {
                AppUtil.log(LOG_TAG, "Android Push Service quit because no network connection");
                this.stopSelf();
            } else {
                AppPrefs.init(this);
                // Only starts that lack the "from_receive" extra count as launches, and the alarm
                // intents always carry it; e.g. a stored count of 3 becomes 4 after a start from
                // the app but stays 3 after an alarm restart.
                if (intent.getExtras() == null || !intent.getExtras().containsKey("from_receive")) {
                    AppPrefs.putPref("pref_launch_num", AppPrefs.getLaunchNum() + 1);
                }
                // Failures while filling in defaults are only logged, so the connection thread and
                // the alarm below are still set up.
                try {
                    // Server replies are awaited for at most 10000 ms, i.e. 10 seconds.
                    SmackConfiguration.setPacketReplyTimeout(10000);
                    // A title is derived only when none is stored, null or empty alike; an app
                    // labelled "Chat" would get "New message from Chat".
                    if (AppPrefs.getNotificationTitle() == null || "".equals(AppPrefs.getNotificationTitle())) {
                        PackageManager pm = this.getPackageManager();
                        ApplicationInfo ai;
                        ai = this.getApplicationInfo();

                        final CharSequence title = pm.getApplicationLabel(ai);
                        AndroidPush.setNotificationTitle(context, "New message from " + title);
                    }
                    // An icon of 0 means none is set yet; the app's own icon is preferred, and a
                    // platform email icon is the fallback when the app has none.
                    if (AppPrefs.getIcon() == 0) {
                        if (this.getApplicationInfo().icon != 0) {
                            AppPrefs.setIcon(context.getApplicationInfo().icon);
                        } else {
                            AppPrefs.setIcon(android.R.drawable.sym_action_email);
                        }
                    }

                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Stays empty when there is no active network, so the stored preference is
                    // always overwritten with the current type name or an empty string.
                    String old_connection_type = "";
                    //noinspection ConstantConditions
                    if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                        old_connection_type = connectivityManager.getActiveNetworkInfo().getTypeName();
                    }
                    AppPrefs.putPref("pref_old_connection_type", old_connection_type);
                } catch (Exception e) {
                    AppUtil.logError(LOG_TAG, "init--" + e.getMessage());
                }
                // The startup work runs off the main thread because connect sleeps for 3 seconds
                // and performs blocking socket I/O.
                new Thread(new StartupTask(this, (byte) 0)).start();

                // This intent matches the one in scheduleRestart: same component, request code 0
                // and FLAG_UPDATE_CURRENT. Both therefore name the same PendingIntent, and
                // AlarmManager replaces any alarm already set for it.
                Intent restart = new Intent(context, AndroidPushService.class);
                restart.putExtra("from_receive", true);
                PendingIntent restartIntent =
                        PendingIntent.getService(context, 0, restart, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                AppUtil.log(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++");
                // 600000 ms is 10 minutes; the first restart fires 10 minutes from now and then
                // every 10 minutes, waking the device if it sleeps.
                int poll_interval = 600000;
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + poll_interval,
                        poll_interval, restartIntent);
            }
        } catch (Exception e) {
            AppUtil.log(LOG_TAG, "Android Push Service unexpected quit");
            this.stopSelf();
        }
        return START_STICKY;
    }

    /**
     * super.onStartCommand calls onStart, and this empty body keeps that call from doing anything;
     * all start handling is in onStartCommand.
     */
    @Override
    public void onStart(Intent paramIntent, int paramInt) {

    }

    /**
     * Disconnecting may block on the network, so it runs on its own thread; super.onDestroy does
     * not wait for it to finish.
     */
    @Override
    public void onDestroy() {
        Thread thread = new Thread(new DisconnectTask(this));
        thread.start();
        AppUtil.log(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Returning null means clients cannot bind; the service is only ever started.
     */
    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    /**
     * Returns the existing connection if it is still connected. Otherwise it opens a new one after
     * a 3-second pause, without logging in. On any failure it tears the connection down and
     * returns null, so callers must check the result.
     */
    XMPPConnection connect(String host) {
        try {
            if (connection == null || !connection.isConnected()) {
                Thread.sleep(3000);

                AppUtil.log(LOG_TAG, "connecting...");
                // Parser providers are registered in the shared ProviderManager again on every
                // fresh connection attempt.
                configure(ProviderManager.getInstance());
                // Incoming subscription requests are accepted automatically; this is set before
                // the connection exists so that its roster picks up the mode.
                Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

                // smack configuration
                SmackConfiguration.setPacketReplyTimeout(10000);
                int port = 5222;
                // The host is used both as the socket address and as the XMPP service name, on the
                // standard client port 5222.
                ConnectionConfiguration connConfig = new ConnectionConfiguration(host, port, host);

                // Whether the client will attempt to reconnect to the server in
                // case of a
                // non-existent connection
                // Other settings
                connConfig.setReconnectionAllowed(true);
                // No presence is announced on login.
                connConfig.setSendPresence(false);
                // With security mode "required", the connection fails if the server will not
                // negotiate TLS.
                connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                connConfig.setSASLAuthenticationEnabled(false);
                connConfig.setCompressionEnabled(false);

                connection = new XMPPConnection(connConfig);
                // This only opens the stream; logging in or registering is left to later calls.
                connection.connect();
            }
        } catch (Exception e) {
            AppUtil.logError(LOG_TAG, "Android push connection failed." + e.getMessage());
            // The connection is disconnected if needed and cleared, so the next connect starts
            // from scratch and this call returns null.
            if (connection != null) {
                if (connection.isConnected()) connection.disconnect();
                connection = null;
            }
        }
        return connection;
    }

    /**
     * Sends an in-band registration IQ of type SET with the Android ID as username and the stored
     * password. The reply is handled by RegistrationListener, which is matched to it by packet ID.
     * This needs a non-null connection: any exception, a missing connection included, tears it
     * down, arms a one-shot restart 300000 ms (5 minutes) ahead and stops the service.
     */
    void register(String host) {
        try {
            ServerInfo serverInfo = new ServerInfo(this);
            String account = AppPrefs.getAndroidId();

            Registration registration = new Registration();
            // The filter uses this packet's own ID, and the listener is added before sendPacket,
            // so even a fast reply is caught and replies to other packets are ignored.
            AndFilter andFilter = new AndFilter(new PacketIDFilter(registration.getPacketID()), new PacketTypeFilter(
                    IQ.class));
            RegistrationListener registrationListener =
                    new RegistrationListener(this, serverInfo, account, host);
            connection.addPacketListener(registrationListener, andFilter);
            registration.setType(IQ.Type.SET);
            // A fresh, empty attribute map is installed before the username and password are
            // added.
            registration.setAttributes(new java.util.HashMap<String, String>());
            registration.getAttributes().put("username", account);
            registration.getAttributes().put("password", AppPrefs.getPassword());
            connection.sendPacket(registration);
        } catch (Exception e) {
            AppUtil.logError(LOG_TAG, "Android push register failed." + e.getMessage());
            if (connection != null) {
                if (connection.isConnected()) connection.disconnect();
                connection = null;
            }
            // Because scheduleRestart uses the same PendingIntent, this one-shot alarm replaces
            // the 10-minute repeating one.
            scheduleRestart(context, System.currentTimeMillis() + 300000);
            this.stopSelf();
        }
    }

    /**
     * Adds a fixed contact to the roster in the group "push" with an empty nickname. The listener
     * is attached before createEntry so that the resulting roster changes reach it. Any failure is
     * only logged.
     */
    void addBotContact() {
        try {
            // Add a contact
            Roster roster = connection.getRoster();
            RosterListener rosterListener = new RosterListener((this));
            roster.addRosterListener(rosterListener);
            roster.createEntry("bot@chat-service.example", "", new String[]{"push"});
        } catch (XMPPException e) {
            AppUtil.logError(LOG_TAG, "addAContact--" + e.getMessage());
        } catch (Exception e) {
            AppUtil.logError(LOG_TAG, "addAContact--" + e.getMessage());
        }
    }

    /**
     * Broadcasts the message with an action equal to the package name, so receivers in the app
     * registered for that action get it under "message_content". It then shows a notification
     * unless the "pref_notify_show" preference is false, which is true by default. AppPrefs.prefs
     * must already be set up by AppPrefs.init, as onStartCommand does.
     */
    @SuppressWarnings("ConstantConditions")
    void deliverMessage(String message) {
        Intent intent = new Intent(new Intent(context.getPackageName()));
        intent.putExtra("message_content", message);
        this.sendBroadcast(intent);
        boolean isNotify = AppPrefs.prefs.getBoolean("pref_notify_show", true);
        if (isNotify) {
            Bundle extras = new Bundle();
            extras.putString("message_content", message);
            new NotificationBar().notifi(context, extras);
        }
    }

    /**
     * Asks the primary endpoint first and tries the backup only when the result is status -10, the
     * network failure case; a missing app key (-5) or a parse error is returned without a retry.
     */
    ServerInfo fetchServerInfo() {
        String url = "http://api-primary.example/api/app/";
        ServerInfo ret = queryServer(url);
        if (ret.status == -10) {
            url = "http://api-backup.example/api/app/";
            ret = queryServer(url);
        }
        return ret;
    }

    /**
     * Static, so it can be called with any context and no service instance. It sets a one-shot
     * wake-up alarm at an absolute wall-clock time in milliseconds, e.g.
     * System.currentTimeMillis() + 300000 for five minutes ahead.
     */
    static void scheduleRestart(Context context, long time) {
        Intent restart = new Intent(context, AndroidPushService.class);
        restart.putExtra("from_receive", true);
        PendingIntent restartIntent =
                PendingIntent.getService(context, 0, restart, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, restartIntent);
    }

    /**
     * Builds a ServerInfo from the HTTP reply. Status -5 means no app key and no request is made.
     * Status -10 means the fetcher returned one of its two failure texts. Otherwise the fields
     * come from the JSON, with absent keys giving 0 for status and "" for strings. If parsing
     * throws, the object is returned as the ServerInfo constructor left it.
     */
    @SuppressWarnings("ConstantConditions")
    private ServerInfo queryServer(String url) {
        ServerInfo serverInfo = new ServerInfo(this);
        String msg = "";
        try {
            HttpFetcher httpFetcher = new HttpFetcher();
            String appKey = AppPrefs.getAppKey();
            if (appKey == null || "".equals(appKey)) {
                serverInfo.status = -5;
                serverInfo.msg = "Do you assign the value of app_key in the AndroidManifest.xml? ";
                return serverInfo;
            }
            String androidId = AppPrefs.getAndroidId();
            // The app key, Android ID and fixed API and SDK version values are appended as raw
            // query parameters.
            url +=
                    "?app_key=" + appKey + "&android_id=" + androidId + "&api_version=1.2.0128&sdk_version=2.1.5";
            msg = httpFetcher.fetch(url);
            // These two exact texts are what the fetcher returns instead of a body when it fails,
            // so they are checked before JSON parsing would reject them.
            if ("Unable to retrieve information. Please try again later.".equals(msg) ||
                    "No data connection. Turn off Airplane mode or enable Wifi.".equals(msg)) {
                serverInfo.status = -10;
                return serverInfo;
            }
            JSONObject jsonObject = new JSONObject(msg);
            serverInfo.status = jsonObject.optInt("status");
            serverInfo.msg = jsonObject.optString("msg");
            serverInfo.host = jsonObject.optString("host");
            serverInfo.port = jsonObject.optString("port");
            serverInfo.registerUrl = jsonObject.optString("register_url");
            serverInfo.androidId = jsonObject.optString("android_id");
            serverInfo.bot = jsonObject.optString("bot", "");
        } catch (Exception e) {
            //noinspection ConstantConditions
            AppUtil.logError(LOG_TAG, "checkAppKeyValid--" + e.getMessage());
        }
        return serverInfo;
    }

    /**
     * Reads a string from the app's manifest meta-data. It returns "" if the package lookup fails
     * or there is no meta-data bundle, where the null bundle's NullPointerException is caught. It
     * can still return null when the bundle exists but lacks the key.
     */
    @SuppressWarnings("ConstantConditions")
    public String getMetaData(Context context, String key) {
        ApplicationInfo applicationInfo;
        String value = "";
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.logError(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            AppUtil.logError(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return value;
    }

    /**
     * Registers IQ and extension providers keyed by element name and namespace, so that incoming
     * stanzas with those child elements are parsed into typed Smack packets. Time and Version are
     * loaded by class name through reflection. A missing Time class is logged and a missing
     * Version class is silently skipped, and in both cases the other registrations still run.
     */
    public void configure(ProviderManager pm) {

        // Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

        // Time
        try {
            pm.addIQProvider("query", "jabber:iq:time",
                    Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (ClassNotFoundException e) {
            Log.w("TestClient", "Can't load class for org.jivesoftware.smackx.packet.Time");
        }

        // Roster Exchange
        pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());

        // Message Events
        pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());

        // Chat State
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        // The chat-state elements all share one provider type; each state is a different element
        // name in the same namespace, so each one needs its own entry.
        pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

        // XHTML
        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());

        // Group Chat Invitations
        pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());

        // Service Discovery # Items
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());

        // Service Discovery # Info
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        // Data Forms
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        // MUC User
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());

        // MUC Admin
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());

        // MUC Owner
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());

        // Delayed Delivery
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

        // Version
        try {
            pm.addIQProvider("query", "jabber:iq:version",
                    Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
        }

        // VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        //  Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());

        // Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        // Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        // SharedGroupsInfo
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

        // JEP-33: Extended Stanza Addressing
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());
        // FileTransfer
        pm.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());

        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());

        pm.addIQProvider("open", "http://jabber.org/protocol/ibb",
                new OpenIQProvider());

        pm.addIQProvider("close", "http://jabber.org/protocol/ibb",
                new CloseIQProvider());

        pm.addExtensionProvider("data", "http://jabber.org/protocol/ibb",
                new DataPacketProvider());

        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
        pm.addIQProvider("command", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider());
        // Each ad-hoc command error condition is its own element in the commands namespace, with a
        // matching provider, so that the error type survives parsing.
        pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.MalformedActionError());
        pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadLocaleError());
        pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadPayloadError());
        pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadSessionIDError());
        pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.SessionExpiredError());

    }
}
