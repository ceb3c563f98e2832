/*
 * Single-method factory contract whose createHolder returns an object of the Holder type
 * parameter.
 */
package com.android.widget.banner.holder;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
