/*
 * Shows the signed-in member's level page. Each time the screen resumes, it requests the member's
 * degree data through Member.myDegree. onHttpSucceed parses the reply and hands the data map to
 * initData, which fills the avatar, the level labels, the experience bar and the daily limits. The
 * parsed map is kept in a field so initData can read it after the callback. The two underlined
 * rule links open WebViewAty with the same title and type extras.
 */
package com.ixvonor.nightcolorhouse.mine.level;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class MineLevelAty extends BaseAty {

    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;

    @ViewInject(R.id.iv_header)
    private ImageView iv_header;

    @ViewInject(R.id.tv_level)
    private TextView tv_level;

    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;

    @ViewInject(R.id.tv_sex_age)
    private TextView tv_sex_age;

    @ViewInject(R.id.pb_experience)
    private ProgressBar pb_experience;

    @ViewInject(R.id.tv_experience)
    private TextView tv_experience;

    @ViewInject(R.id.tv_next)
    private TextView tv_next;

    @ViewInject(R.id.tv_publish)
    private TextView tv_publish;

    @ViewInject(R.id.tv_reply)
    private TextView tv_reply;

    @ViewInject(R.id.tv_rule)
    private TextView tv_rule;

    @ViewInject(R.id.tv_level1)
    private TextView tv_level1;

    @ViewInject(R.id.tv_rule1)
    private TextView tv_rule1;

    /**
     * Request helper created in initialize; this activity passes itself as the callback, so
     * replies arrive in onHttpSucceed.
     */
    private Member member;

    /**
     * Holds the "data" object of the last successful reply; it is set just before initData runs,
     * and initData reads every value from it.
     */
    private Map<String, String> data;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_level;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarFontColor(this, false);
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title_copy);
        member = new Member();
        // Setting UNDERLINE_TEXT_FLAG on each label's paint draws both rule labels underlined,
        // marking them as tappable links.
        tv_rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_rule1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs in onResume rather than initialize, so the level reloads every time the
        // screen comes back into view, including after returning from the rules page; the
        // content-mode loading view covers the page until the reply.
        showLoadingDialog(LoadingMode.CONTENT);
        member.myDegree(getUserInfo().get("m_id"), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message =map.get("message");
        // Only code "200" counts as success; any other code shows the server's message and leaves
        // the values already on screen in place.
        if (code.equals("200")) {
            data = JsonUtils.parseJSONObjectToMap(map.get("data"));
            initData();
        } else {
            showToast(message);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        ImageLoader.show(this,data.get("head_pic"),iv_header, R.drawable.ic_default);
        tv_level.setText(data.get("degree"));
        tv_level1.setText(data.get("degree"));
        tv_nickname.setText(data.get("nickname"));
        // Sex "1" and "2" pick their own badge backgrounds; any other value falls through to the
        // third badge.
        if (data.get("sex").equals("1")) {
            tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan);
        } else if (data.get("sex").equals("2")) {
            tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv);
        } else {
            tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_baomi);
        }
        tv_sex_age.setText(data.get("age"));
        // max first, otherwise the progress is clamped to the previous max
        pb_experience.setMax(Integer.parseInt(data.get("nextExperience")));
        pb_experience.setProgress(Integer.parseInt(data.get("experience")));
        tv_experience.setText(data.get("experience")+"/"+data.get("nextExperience"));
        tv_next.setText("下一级 升级为"+data.get("nextDegree")+"级");
        tv_publish.setText("最多"+data.get("max_publish")+"个");
        // The reply-limit line joins the current degree with max_reply, so degree "3" and
        // max_reply "5" give "3级用户5次/每日".
        tv_reply.setText(data.get("degree")+"级用户"+data.get("max_reply")+"次/每日");
    }

    @OnClick({R.id.imgv_back,R.id.tv_rule,R.id.tv_rule1})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            // Both rule links build the same bundle, the title plus type "3", so the web page
            // loads the same article whichever link is tapped.
            case R.id.tv_rule:
                Bundle bundle = new Bundle();
                bundle.putString("title","我的等级");
                bundle.putString("type","3");
                startActivity(WebViewAty.class,bundle);
                break;
            case R.id.tv_rule1:
                Bundle bundle1 = new Bundle();
                bundle1.putString("title","我的等级");
                bundle1.putString("type","3");
                startActivity(WebViewAty.class,bundle1);
                break;
        }
    }
}
