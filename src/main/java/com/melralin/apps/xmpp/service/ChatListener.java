/*
 * Smack chat-manager listener that adds a message listener to every new chat, whether it was
 * created locally or remotely. That listener logs each message and passes non-null bodies to
 * AndroidPushService.deliverMessage.
 */
package com.melralin.apps.xmpp.service;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

import com.melralin.apps.net.AppUtil;

/** Every chat (the bot's included) hands the body of each message it receives to the app. */
final class ChatListener implements ChatManagerListener {
    final AndroidPushService service;

    ChatListener(AndroidPushService service, byte ignored) {
        this.service = service;
    }

    public void chatCreated(Chat chat, boolean createdLocally) {
        // A new listener object is added per chat, so each chat delivers its own messages.
        chat.addMessageListener(new MessageListener() {
            public void processMessage(Chat chat, Message message) {
                AppUtil.log(AndroidPushService.LOG_TAG, "Received message: " + message.getBody());
                // Messages without a body are logged but not delivered.
                if (message.getBody() != null) {
                    service.deliverMessage(message.getBody());
                }
            }
        });
    }
}
