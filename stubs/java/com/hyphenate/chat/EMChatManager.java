package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK: keeps every account's conversations in memory. A sent
 * message goes into the sender's conversation and, as an unread received copy, into the
 * receiver's, so the receiver sees it after logging in; that login tells the listeners it was
 * received.
 */
public class EMChatManager {

    /** owner account -> peer account -> conversation */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** account -> messages it received while logged out */
    private final Map<String, List<EMMessage>> offline = new HashMap<>();

    private Map<String, EMConversation> of(String owner) {
        Map<String, EMConversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }

    private void store(String owner, EMMessage message) {
        String peer = message.direct() == EMMessage.Direct.SEND ? message.to : message.from;
        EMConversation conversation = of(owner).get(peer);
        if (conversation == null) {
            conversation = new EMConversation();
            of(owner).put(peer, conversation);
        }
        conversation.add(message);
    }

    /** Conversations stay in memory for the life of the process, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** Returns false when the logged-in account has no conversation with username. */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return of(EMClient.getInstance().currentUser).remove(username) != null;
    }

    /** Stores messages into the logged-in account's conversations; a message already held is kept once. */
    public synchronized void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            store(EMClient.getInstance().currentUser, message);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Peer account -> conversation, for the logged-in account. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(of(EMClient.getInstance().currentUser));
    }

    /** The logged-in account's conversation with username, or null. */
    public synchronized EMConversation getConversation(String username) {
        return of(EMClient.getInstance().currentUser).get(username);
    }

    /** Tells the listeners about the messages username received while logged out. */
    void deliverOffline(String username) {
        List<EMMessage> messages;
        synchronized (this) {
            messages = offline.remove(username);
        }
        if (messages != null) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(messages);
            }
        }
    }

    /** Delivers the message at once and tells the listeners it was delivered. */
    public void sendMessage(final EMMessage message) {
        synchronized (this) {
            store(message.from, message);
            EMMessage received = message.received();
            store(message.to, received);
            offline.computeIfAbsent(message.to, k -> new ArrayList<EMMessage>()).add(received);
        }
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    listener.onMessageDelivered(Collections.singletonList(message));
                }
            }
        });
    }
}
