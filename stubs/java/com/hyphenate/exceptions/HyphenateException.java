package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate chat SDK: thrown when a message has no attribute of the asked name
 * and type.
 */
public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
