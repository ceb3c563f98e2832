/*
 * Hosts a two-page pager for a community category: page 0 holds a MenuAllFgt and page 1 a
 * MenuEssenceFgt. A page can be reached either by swiping or through the radio buttons rbtn_1 and
 * rbtn_2. onPageSelected checks the matching button and onCheckedChanged sets the matching page
 * and slides an underline, so tabs and pages stay in step. The title may come from the "title"
 * intent extra, and the first fragment's data load is started from onCreate after a short delay.
 */
package com.ixvonor.nightcolorhouse.community.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.utils.ListUtils;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.PublishPostFirstStepAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuClassifyAty extends BaseAty implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    //id view--------------------------------------------------------
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(R.id.rbtn_1)
    private RadioButton rbtn_1;
    @ViewInject(R.id.view_underline)
    private View view_underline;
    @ViewInject(R.id.rdogroup)
    private RadioGroup rdogroup;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    //private instance-----------------------------------------------
    private List<BaseFragment> list;
    private MenuEssenceFgt menuEssenceFgt;
    private MenuAllFgt menuAllFgt;
    //override methods-----------------------------------------------
    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_menu_classify;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // The title is replaced only when the extra is present; otherwise the layout's own text
        // stays.
        if(getIntent().getStringExtra("title") != null){
            tv_title.setText(getIntent().getStringExtra("title"));
        }
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        rdogroup.setOnCheckedChangeListener(this);
        list = new ArrayList<>();
        menuAllFgt = new MenuAllFgt();
        menuEssenceFgt = new MenuEssenceFgt();
        // The add order fixes the page indexes: 0 is MenuAllFgt and 1 is MenuEssenceFgt, matching
        // the cases in onPageSelected and onCheckedChanged.
        list.add(menuAllFgt);
        list.add(menuEssenceFgt);
        view_pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        view_pager.addOnPageChangeListener(this);
        view_pager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load the first page's data shortly after creation
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                menuAllFgt.onHttpRequest();
            }
        }.sendEmptyMessageDelayed(1, 200);
    }

    @OnClick({R.id.imgv_back, R.id.iv_publish})
    public void onClick(View view){
        switch(view.getId()) {
            case R.id.imgv_back:
                // 返回
                MenuClassifyAty.this.finish();
                break;
            case R.id.iv_publish:
                // 发布话题
                startActivity(PublishPostFirstStepAty.class, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int left = 0;
        // The underline moves by one rbtn_1 width for the second tab; for example, a 180 px button
        // gives left=180 for rbtn_2 and 0 for rbtn_1.
        int width = rbtn_1.getWidth();
        switch (checkedId) {
            case R.id.rbtn_1:
                left = 0;
                view_pager.setCurrentItem(0);
                break;
            case R.id.rbtn_2:
                left = width;
                view_pager.setCurrentItem(1);
                break;
        }
        // 执行动画
        AnimationUtils.startTranslate(view_underline, left);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Checking the button fires onCheckedChanged, which sets the page that is already
                // shown and animates the underline to match the swipe.
                rdogroup.check(R.id.rbtn_1);
                break;
            case 1:
                rdogroup.check(R.id.rbtn_2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //inner class----------------------------------------------------
    private class FragmentAdapter extends FragmentPagerAdapter{
        public FragmentAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public Fragment getItem(int position){
            // Returns the instances built in initialize rather than creating new fragments.
            return list.get(position);
        }
        @Override
        public int getCount(){
            return ListUtils.getSize(list);
        }
    }
}
