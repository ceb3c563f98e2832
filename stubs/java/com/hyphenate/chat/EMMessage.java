package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat SDK: a text or image message with extension attributes. Messages
 * are made by the create methods, from the logged-in account.
 */
public class EMMessage {

    public enum Type { TXT, IMAGE }

    public enum Direct { SEND, RECEIVE }

    private final Type type;
    private final Direct direct;
    final String from, to;
    private final EMMessageBody body;
    private final long msgTime;
    private final Map<String, Object> attributes;
    volatile boolean unread;

    private EMMessage(Type type, Direct direct, String from, String to, EMMessageBody body, long msgTime,
                      Map<String, Object> attributes) {
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = msgTime;
        this.attributes = attributes;
        this.unread = direct == Direct.RECEIVE;
    }

    private static EMMessage send(Type type, EMMessageBody body, String to) {
        return new EMMessage(type, Direct.SEND, EMClient.getInstance().currentUser, to, body,
                System.currentTimeMillis(), new HashMap<String, Object>());
    }

    public static EMMessage createTxtSendMessage(String content, String toUsername) {
        return send(Type.TXT, new EMTextMessageBody(content), toUsername);
    }

    public static EMMessage createImageSendMessage(String imagePath, String toUsername) {
        return send(Type.IMAGE, new EMImageMessageBody(imagePath), toUsername);
    }

    /** The copy the receiver keeps: received and unread, sharing the attributes. */
    EMMessage received() {
        // The receiver's copy shares this message's attribute map, so an attribute set on the sent
        // message after sending also shows on the received one; with the real SDK the receiver
        // gets its own copy from the server.
        return new EMMessage(type, Direct.RECEIVE, from, to, body, msgTime, attributes);
    }

    public void setAttribute(String name, JSONObject value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSONObject getJSONObjectAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (!(value instanceof JSONObject)) {
            throw new HyphenateException("no JSONObject attribute " + name);
        }
        return (JSONObject) value;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
