/*
 * Defines an activity that returns 0 as its content layout id and does nothing in initialize.
 */
package com.ixvonor.nightcolorhouse.index.message;

import com.android.app.BaseActivity;

/**
 * 在线咨询
 */
public class OnlineCustomerAty extends BaseActivity
{
    @Override
    protected int setContentLayoutById() { return 0; }

    @Override
    protected void initialize()
    {

    }

}
