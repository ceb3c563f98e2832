/*
 * Shows the user's orders split into six status tabs, titled as goods or group-buy orders by the
 * select_type extra. One MineOrderFgt per tab is built up front, each given select_type and a
 * status code from statusArr, and served to a ViewPager. The radio group and the pager drive each
 * other: checking a radio moves the pager and slides the underline, and selecting a page checks
 * the matching radio. The underline is one eighth of the screen wide and centered inside each
 * one-sixth tab.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class MineOrderAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.view_underline)
    private View view_underline;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private String select_type;

    private List<Fragment> fgtList = new ArrayList<>();

    /**
     * Tab order maps to status codes by index, so the first tab asks for status "5" and tab i for
     * statusArr[i]; reordering this array reorders the tabs' contents.
     */
    private String[] statusArr = {"5", "0", "1", "2", "3", "4"};

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_order;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        select_type = getIntent().getStringExtra("select_type");
        // select_type must be present in the intent since equals is called on it; any value other
        // than "1" gives the group-buy title.
        if (select_type.equals("1")) {
            tv_title.setText("商品订单");
        } else {
            tv_title.setText("团购订单");
        }

        // Six fragments, one per radio button and statusArr entry.
        for (int i = 0; i < 6; i++) {
            fgtList.add(new MineOrderFgt(select_type, statusArr[i]));
        }

        radioGroup.setOnCheckedChangeListener(this);

        viewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);

        // On a 1080-pixel screen itemWidth is 180, viewWidth 135 and leftMargin (180 - 135) / 2 =
        // 22 after integer division, centering the underline in a tab.
        itemWidth = ScreenUtils.getScreenWidth() / 6;
        viewWidth = ScreenUtils.getScreenWidth() / 8;
        leftMargin = (itemWidth - viewWidth) / 2;

        // Pinned to the bottom of its FrameLayout with a 2dp height.
        view_underline.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(2), Gravity.BOTTOM));

        Log.e("aaa", "itemWidth = " + itemWidth);
        Log.e("aaa", "viewWidth = " + viewWidth);
        Log.e("aaa", "leftMargin = " + leftMargin);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    private int itemWidth;
    private int viewWidth;
    private int leftMargin;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("aaa", "into onCheckedChanged");

        // radio1 to radio6 map to pages 0 to 5; an unmatched id leaves index at 0 and does not
        // move the pager.
        int index = 0;
        switch (checkedId) {
            case R.id.radio1:
                index = 0;
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio2:
                index = 1;
                viewPager.setCurrentItem(1);
                break;
            case R.id.radio3:
                index = 2;
                viewPager.setCurrentItem(2);
                break;
            case R.id.radio4:
                index = 3;
                viewPager.setCurrentItem(3);
                break;
            case R.id.radio5:
                index = 4;
                viewPager.setCurrentItem(4);
                break;
            case R.id.radio6:
                index = 5;
                viewPager.setCurrentItem(5);
                break;
        }

        // For the third tab on a 1080-pixel screen the target offset is 180 * 2 + 22 = 382.
        AnimationUtils.startTranslate(view_underline, itemWidth * index + leftMargin);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Assumes radio children are in tab order; checking the radio fires onCheckedChanged,
        // which also moves the underline and sets the pager to the page it is already on.
        Log.e("aaa", "into onPageSelected");
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Serves the prebuilt fragments from fgtList rather than creating them per position.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fgtList.get(position);
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(fgtList);
        }
    }

}
