package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: the content of a message; see {@link EMTextMessageBody}
 * and {@link EMImageMessageBody}.
 */
public abstract class EMMessageBody {
}
