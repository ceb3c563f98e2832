/*
 * Shows all comments for one goods item in four tabs: a RadioGroup of four buttons sits above a
 * ViewPager holding four AllCommentFgt pages, each given the goods id and a type string "1" to
 * "4". The tabs and the pager drive each other. Checking a button moves the pager and slides an
 * underline view by a multiple of a button's width, and selecting a page by swipe checks the
 * matching button, which runs that same handler. Separately, the activity requests the comment
 * list itself and, on a "200" reply, writes the all, good, middle and bad counts into the four
 * button labels; any other code is shown as a toast.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Comment;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 宝贝详情页--全部评论界面
 */

public class AllCommentAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(R.id.view_underline)
    private View view_underline;

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.rdogroup)
    private RadioGroup rdogroup;
    @ViewInject(R.id.rbtn_1)
    private RadioButton rbtn_1;
    @ViewInject(R.id.rbtn_2)
    private RadioButton rbtn_2;
    @ViewInject(R.id.rbtn_3)
    private RadioButton rbtn_3;
    @ViewInject(R.id.rbtn_4)
    private RadioButton rbtn_4;


    /**
     * Pager pages in tab order; index i holds the fragment built with type i + 1.
     */
    private List<BaseFragment> fragments;
    /**
     * Underline step in pixels: a quarter of the screen width at start, then replaced by the first
     * button's measured width on each tab change.
     */
    private int width;
    /**
     * Reassigned on each loop pass, so after initialize it refers to the last fragment created,
     * the one with type "4".
     */
    private AllCommentFgt allCommentFgt;
    private String goods_id;
    private Comment comment;
    /**
     * Page number and type sent with the activity's own request; they are never changed here, so
     * it always asks for page 1 of type "1".
     */
    private int p = 1;
    private String type = "1";

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_all_comment;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        comment = new Comment();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        //滑动距离
        width = ScreenUtils.getScreenWidth() / 4;
        // The same goods id goes to every fragment and to the count request.
        goods_id = getIntent().getStringExtra("goods_id");
        //监听
        rdogroup.setOnCheckedChangeListener(this);
        fragments = new ArrayList<BaseFragment>();
        //头部四个按钮分别控制四个fragment
        for (int i = 0; i < 4; i++) {
            allCommentFgt = new AllCommentFgt();

            Bundle bundle = new Bundle();
            bundle.putString("goods_id", goods_id);
            bundle.putString("type", "" + (i + 1));
            allCommentFgt.setArguments(bundle);

            fragments.add(allCommentFgt);
        }
        // The adapter reads the fragments list, so the list is filled before the adapter is set.
        view_pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        view_pager.addOnPageChangeListener(this);
        view_pager.setCurrentItem(0);
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // Only the four totals in this response are used here; the comment rows are loaded by each
        // fragment.
        comment.commentList(goods_id, "" + p, type, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        // The status code is compared as a string, so a reply whose "code" field is missing makes
        // this call throw.
        if (code.equals("200")) {
            // The request URL tells a commentList reply apart from replies to other requests on
            // this callback.
            if (url.contains("commentList")) {
                Map<String, String> info = JsonUtils.parseJSONObjectToMap(json.get("data"));
                String all_comment = info.get("all_comment");
                String good_comment = info.get("good_comment");
                String middle_comment = info.get("middle_comment");
                String bad_comment = info.get("bad_comment");
                rbtn_1.setText("全部(" + all_comment + ")");
                rbtn_2.setText("好评(" + good_comment + ")");
                rbtn_3.setText("中评(" + middle_comment + ")");
                rbtn_4.setText("差评(" + bad_comment + ")");
            }
        } else {
            showToast(message);
        }
    }

    @OnClick({R.id.imgv_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    /**
     * 切换标签：切换对应页面并移动下划线
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The offset is a multiple of one button's width, for example with a width of 270 px the
        // third button gives end = 540.
        width = rbtn_1.getWidth();
        int end = 0;
        switch (checkedId) {
            case R.id.rbtn_1:
                end = 0;
                view_pager.setCurrentItem(0);
                allCommentFgt.onTransmitParameter("1");
                break;
            case R.id.rbtn_2:
                end = width;
                view_pager.setCurrentItem(1);
                allCommentFgt.onTransmitParameter("2");
                break;
            case R.id.rbtn_3:
                end = width * 2;
                view_pager.setCurrentItem(2);
                allCommentFgt.onTransmitParameter("3");
                break;
            case R.id.rbtn_4:
                end = width * 3;
                view_pager.setCurrentItem(3);
                allCommentFgt.onTransmitParameter("4");
                break;
        }
        Log.i("RLL", "end:"+end);
        AnimationUtils.startTranslate(view_underline, end);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page index maps to the button with the same index; check() fires onCheckedChanged when
        // the selection changes, which sets the same page again and moves the underline.
        switch (position) {
            case 0:
                rdogroup.check(R.id.rbtn_1);
                break;
            case 1:
                rdogroup.check(R.id.rbtn_2);
                break;
            case 2:
                rdogroup.check(R.id.rbtn_3);
                break;
            case 3:
                rdogroup.check(R.id.rbtn_4);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Page count follows the fragments list, which holds four entries after initialize.
            return ListUtils.getSize(fragments);
        }

    }
}
