package com.ixvonor.nightcolorhouse.mine.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

public class AboutAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.tv_copyright)
    private TextView tv_copyright;
    @ViewInject(R.id.tv_compare)
    private TextView tv_compare;
    @ViewInject(R.id.tv_versions)
    private TextView tv_versions;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_about;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // The extras are filled by SettingAty's about click from its last settings reply. If that
        // reply has not arrived yet, both values can be null.
        tv_copyright.setText(getIntent().getStringExtra("copyright"));
        tv_compare.setText(getIntent().getStringExtra("company_name"));
        tv_versions.setText("版本：" + getVersion());
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    // 获取版本号
    public String getVersion() {
        // Starts empty, so a failed package lookup shows only the label prefix with no version
        // after it.
        String versionName = "";

        try {
            PackageManager packageManager = getPackageManager();
            // Flags 0 asks for the basic package info only, which already carries versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
