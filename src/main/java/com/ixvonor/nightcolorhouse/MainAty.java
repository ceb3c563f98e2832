/*
 * Hosts the main tabs in one container and switches fragments by the tag "tab" plus the index
 * whenever a radio button is checked. If a login-only tab is picked while logged out, the previous
 * check is restored and LoginAty opens instead. The receiver registered in initialize stays
 * registered until onDestroy. It finishes the screen when the exit broadcast arrives.
 */
package com.ixvonor.nightcolorhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.cart.CartFgt;
import com.ixvonor.nightcolorhouse.classify.ClassifyFgt;
import com.ixvonor.nightcolorhouse.community.CommunityFgt;
import com.ixvonor.nightcolorhouse.index.IndexFgt;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.MineFgt;

/**
 * 主界面: five tabs (首页, 分类, 社区, 购物车, 我的); the last two need a login. A tab's fragment is
 * made on its first selection and then kept, hidden while another tab shows. Logging out
 * ("ACTION_EXIT_LOGIN") closes it.
 */
public class MainAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {
    /**
     * The order matches the radio buttons in rdogroup_tab: a tab's index here equals its child
     * index and the suffix of its fragment tag.
     */
    private static final Class<?>[] TABS = {IndexFgt.class, ClassifyFgt.class, CommunityFgt.class, CartFgt.class, MineFgt.class};

    @ViewInject(R.id.rdogroup_tab)
    private RadioGroup rdogroup_tab;
    /**
     * Index of the shown tab; it stays -1 until initialize checks the first button.
     */
    private int current = -1;
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_main;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // Set before BaseAty asks whether a private password is set.
        needGet = getIntent().getBooleanExtra("needGet", false);
        // The listener is set before the first button is checked, so that check runs
        // onCheckedChanged and adds tab 0.
        rdogroup_tab.setOnCheckedChangeListener(this);
        ((RadioButton) rdogroup_tab.getChildAt(0)).setChecked(true);
        IntentFilter filter = new IntentFilter("ACTION_EXIT_LOGIN");
        // The flagged registerReceiver overload exists from API 33; RECEIVER_NOT_EXPORTED limits
        // delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        // Re-checking the shown tab, or an id that is not a child of the group, does nothing.
        if (index < 0 || index == current) {
            return;
        }
        // Indexes 3 and 4 are 购物车 and 我的. Re-checking the previous tab re-enters this method,
        // which returns at the check above. Math.max covers a current of -1.
        if (index >= 3 && !isLogin()) {
            ((RadioButton) group.getChildAt(Math.max(current, 0))).setChecked(true);
            startActivity(LoginAty.class, null);
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            ((RadioButton) group.getChildAt(i)).setTextColor(i == index ? Color.parseColor("#F0189D") : Color.GRAY);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Other tabs are hidden, not removed, so each one keeps its state.
        for (int i = 0; i < TABS.length; i++) {
            Fragment tab = manager.findFragmentByTag("tab" + i);
            if (tab != null && i != index) {
                transaction.hide(tab);
            }
        }
        Fragment fragment = manager.findFragmentByTag("tab" + index);
        // The first visit creates the fragment from its class name under its tag; for example, 社区
        // becomes CommunityFgt with the tag "tab2". Later visits find it by that tag.
        if (fragment == null) {
            transaction.add(R.id.framlay_content, Fragment.instantiate(this, TABS[index].getName()), "tab" + index);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        current = index;
        // A shown tab refreshes itself (status bar, badge, data) as on resume.
        if (fragment != null && fragment.isResumed()) {
            fragment.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initialize.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
