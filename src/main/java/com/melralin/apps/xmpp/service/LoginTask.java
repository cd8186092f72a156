package com.melralin.apps.xmpp.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

import com.melralin.apps.net.AppUtil;
import com.melralin.apps.xmpp.config.AppPrefs;

/**
 * Connects, then either only registers (autoRegister) or logs in, drains offline messages, goes
 * online and opens the bot chat. Fatal paths schedule a restart 5 minutes out and stop the
 * service.
 */
final class LoginTask implements Runnable {
    private String username = "";
    private String password = "";
    private String host = "";
    private boolean autoRegister = false;
    final AndroidPushService service;
    /**
     * Counts XMPP login failures in this run. A second failure ends the attempt.
     */
    private int retryCount = 0;

    public LoginTask(AndroidPushService service, String host, String username, String password, boolean autoRegister) {
        super();
        this.service = service;
        this.host = host;
        this.username = username;
        this.password = password;
        this.autoRegister = autoRegister;
    }

    @Override
    public final void run() {
        String message;
        try {
            if (service.connect(host) != null) {
                if (!this.autoRegister) {
                    // substring(0, 6) needs at least 6 characters. A shorter name throws into the
                    // outer handler, which reschedules.
                    AppUtil.log("AndroidPushService", "login as " + this.username.substring(0, 6));
                    // At most two passes. The second happens only after an auth failure that
                    // triggered registration and a reconnect.
                    while (retryCount < 2) {
                        try {
                            // If already authenticated, login and offline handling are skipped and
                            // only the server status is checked.
                            if (!service.connection.isAuthenticated()) {
                                service.connection.login(this.username, this.password);
                                if (service.connection.isAuthenticated()) {
                                    AppUtil.log("AndroidPushService", "connect successfully");

                                    service.addBotContact();
                                    new ServiceDiscoveryManager(service.connection);
                                    try {
                                        // Offline messages are read before available presence is
                                        // sent, because after that the server pushes them as
                                        // ordinary messages.
                                        OfflineMessageManager offlineMessageManager = new OfflineMessageManager(service.connection);
                                        Iterator offlineMsgs = offlineMessageManager.getMessages();
                                        int number = offlineMessageManager.getMessageCount();
                                        AppUtil.log("AndroidPushService", "offline msg count: " + number);
                                        Map offlineMsgGroup = new HashMap();
                                        while (offlineMsgs.hasNext()) {
                                            Message message2 = (Message) offlineMsgs.next();
                                            AppUtil.log("AndroidPushService", "offline msgs, "
                                                    + "Received message: " + message2.getBody());
                                            service.deliverMessage(message2.getBody());

                                            // Groups by bare JID, e.g. "a@host/phone" becomes
                                            // "a@host".
                                            String jid = message2.getFrom().split("/")[0];
                                            if (offlineMsgGroup.containsKey(jid)) {
                                                ((List) offlineMsgGroup.get(jid)).add(message2);
                                            } else {
                                                List messageList = new ArrayList();
                                                messageList.add(message2);
                                                offlineMsgGroup.put(jid, messageList);
                                            }
                                        }
                                        // Deleted only after every message was delivered. An
                                        // exception earlier leaves them on the server for the next
                                        // login.
                                        offlineMessageManager.deleteMessages();
                                    } catch (Exception e) {
                                        AppUtil.logError("AndroidPushService", "receiveOfflineMsg--error: " + e.getMessage());
                                    }

                                    Presence presence = new Presence(Type.available);
                                    service.connection.sendPacket(presence);

                                    // Add ChatManagerListener
                                    ChatManager chatManager = service.connection.getChatManager();
                                    chatManager.addChatListener(new ChatListener(service, (byte) 0));

                                    // Create a chat
                                    String from = "bot@chat-service.example";
                                    // A stored bot address overrides the default JID.
                                    if (AppPrefs.getBotAddress() != null && !"".equals(AppPrefs.getBotAddress())) {
                                        from = AppPrefs.getBotAddress();
                                    }
                                    chatManager.createChat(from, null);
                                    boolean need_collect = AppPrefs.prefs.getBoolean("pref_need_collect", true);
                                    if (need_collect) {
                                        AppUtil.collect(service.context, "");
                                    }
                                }
                            }
                            // Status 0 or 1 keeps the service running. Any other status, including
                            // -5 or -10, stops it without scheduling a restart here.
                            ServerInfo serverInfo = service.fetchServerInfo();
                            int status = serverInfo.status;
                            if (status != 0 && status != 1) {
                                AppUtil.logError("AndroidPushService", serverInfo.msg);
                                service.stopSelf();
                            }
                            return;
                        } catch (XMPPException e) {
                            AppUtil.logError("AndroidPushService", "Failed to login to xmpp server. Caused by: "
                                    + e.getMessage());
                            message = e.getMessage();
                            this.retryCount++;
                            if (this.retryCount >= 2) {
                                AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000);
                                AppUtil.logError("AndroidPushService", "Android push login failed." + e.getMessage());
                                service.stopSelf();

                                return;
                            }
                            // Messages mentioning DIGEST-MD5 or 401 are treated as an unknown
                            // account: register, reconnect, wait 3 s and try once more. Any other
                            // XMPP error ends the task with no restart scheduled.
                            if (message != null && (message.contains("DIGEST-MD5") || message.contains("401"))) {
                                service.register(this.host);
                                service.connection.disconnect();
                                try {
                                    service.connection.connect();
                                } catch (XMPPException e1) {
                                    e1.printStackTrace();
                                }

                                try {
                                    Thread.sleep(3000);
                                } catch (Exception e1) {
                                }
                            } else {
                                return;
                            }

                        } catch (Exception e) {
                            AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000);
                            AppUtil.logError("AndroidPushService", "Android push login failed." + e.getMessage());
                            service.stopSelf();
                            return;
                        }
                    }
                } else {
                    // This path only registers. This task makes no login attempt here.
                    service.register(this.host);
                }
            } else {
                // connect() returns null when connecting failed.
                AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000);
                AppUtil.logError("AndroidPushService", "LoginThread--connection is null");
                service.stopSelf();
            }
        } catch (Exception e) {
            AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000);
            AppUtil.logError("AndroidPushService", "LoginThread--" + e.getMessage());
            service.stopSelf();
        }
    }
}
