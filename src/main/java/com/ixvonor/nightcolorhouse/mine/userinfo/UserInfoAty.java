/*
 * Profile editing screen. initialize fills the form from the stored user info and copies its
 * region keys into edits. The region picker and the save button add to edits, and the save request
 * goes out with this activity as its listener. On a "200" code the whole edits map is merged into
 * the stored user info and the screen closes. The avatar arrives through the crop helper
 * callbacks, which turn the image into the file held in head_pic and sent with the save. Radio
 * choices are stored as "1" or "2" by their position in the group.
 */
package com.ixvonor.nightcolorhouse.mine.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.io.FileUtils;
import com.android.net.JsonUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.crop.BitmapUtil;
import com.ixvonor.nightcolorhouse.utils.crop.CropHandler;
import com.ixvonor.nightcolorhouse.utils.crop.CropHelper;
import com.ixvonor.nightcolorhouse.utils.crop.CropParams;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料: avatar, nickname, sex, region, age, emotion and contact, saved with
 * modifyMemberBaseData. Choices are "1" / "2": 男/女, 单身/热恋, 长期交往/短期交往.
 */
public class UserInfoAty extends BaseAty implements CropHandler {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.etxt_nickname)
    private EditText etxt_nickname;
    @ViewInject(R.id.rdogroup_sex)
    private RadioGroup rdogroup_sex;
    @ViewInject(R.id.tv_region)
    private TextView tv_region;
    @ViewInject(R.id.etxt_age)
    private EditText etxt_age;
    @ViewInject(R.id.rdogroup_emotion)
    private RadioGroup rdogroup_emotion;
    @ViewInject(R.id.rdogroup_contact)
    private RadioGroup rdogroup_contact;

    private Member member;
    private CropParams cropParams;
    /**
     * Null until a crop or compression callback decodes an image; the save passes whatever it
     * holds, so it is null when no new photo was taken.
     */
    private File head_pic;
    /**
     * Parsed on the first region tap and reused afterwards; an unreadable asset leaves it as an
     * empty list rather than null.
     */
    private List<JsonBean> provinces;
    /**
     * Kept in a field so the custom finish button's listener can reach the picker that is built
     * around it.
     */
    private OptionsPickerView pvOptions;
    /**
     * The region chosen; then the fields sent, kept into the user info once saved.
     */
    private Map<String, String> edits = new HashMap<>();

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_user_info;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        member = new Member();
        cropParams = new CropParams(this);
        Map<String, String> info = getUserInfo();
        ImageLoader.show(this, info.get("head_pic"), iv_head, R.drawable.ic_default);
        etxt_nickname.setText(info.get("nickname"));
        etxt_age.setText(info.get("age"));
        check(rdogroup_sex, info.get("sex"));
        check(rdogroup_emotion, info.get("emotion"));
        check(rdogroup_contact, info.get("contact"));
        // Seeds all six region keys, with "" for missing values, so the region text never reads
        // "null" and a save without picking a region resends the stored ids.
        for (String key : new String[]{"province_id", "city_id", "area_id", "province_name", "city_name", "area_name"}) {
            edits.put(key, info.get(key) == null ? "" : info.get(key));
        }
        tv_region.setText(edits.get("province_name") + edits.get("city_name") + edits.get("area_name"));
    }

    @OnClick({R.id.imgv_back, R.id.iv_head, R.id.tv_region, R.id.tv_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.iv_head:
                DialogUtils.showTakePhotoDialog(this, cropParams);
                break;
            case R.id.tv_region:
                chooseRegion();
                break;
            case R.id.tv_save:
                // The nickname is the only required field; an empty age or an unchecked group is
                // still sent, as "".
                String nickname = etxt_nickname.getText().toString().trim();
                if (nickname.length() == 0) {
                    showToast("请输入昵称");
                    return;
                }
                edits.put("nickname", nickname);
                edits.put("sex", valueOf(rdogroup_sex));
                edits.put("age", etxt_age.getText().toString().trim());
                edits.put("emotion", valueOf(rdogroup_emotion));
                edits.put("contact", valueOf(rdogroup_contact));
                showLoadingDialog(LoadingMode.DIALOG);
                // m_id is read from the stored user info at save time; the region values come from
                // edits, which holds either the seeded or the newly picked ones.
                member.modifyMemberBaseData(getUserInfo().get("m_id"), nickname, head_pic, edits.get("sex"),
                        edits.get("province_id"), edits.get("city_id"), edits.get("area_id"), edits.get("age"),
                        edits.get("emotion"), edits.get("contact"), this);
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        showToast(json.get("message"));
        // Only code "200" saves locally and closes the screen; any other code just shows the
        // server message and leaves the form open for another try.
        if ("200".equals(json.get("code"))) {
            Map<String, String> info = getUserInfo();
            // Everything in edits lands in the stored user info, including the province, city and
            // area names that are not sent, so initialize shows them next time.
            info.putAll(edits);
            setUserInfo(info);
            finish();
        }
    }

    private static void check(RadioGroup group, String value) {
        // "1" selects the first child and "2" the second; anything else, null included, leaves the
        // group unchecked. The child is cast to RadioButton, so the first two children must be
        // radio buttons.
        int index = "1".equals(value) ? 0 : "2".equals(value) ? 1 : -1;
        if (index >= 0) {
            ((RadioButton) group.getChildAt(index)).setChecked(true);
        }
    }

    private static String valueOf(RadioGroup group) {
        // With nothing checked the id is -1, findViewById returns null, indexOfChild gives -1 and
        // the result is "". When the second button is checked, the index is 1 and the result is
        // "2".
        int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        return index < 0 ? "" : String.valueOf(index + 1);
    }

    /**
     * Province, city and district wheels from assets/province.json.
     */
    private void chooseRegion() {
        if (provinces == null) {
            provinces = new Gson().fromJson(new GetJsonDataUtil().getJson(this, "province.json"),
                    new TypeToken<List<JsonBean>>() {
                    }.getType());
            if (provinces == null) {
                provinces = new ArrayList<>();
            }
        }
        // Builds the parallel lists the picker needs: cities[i] holds province i's cities and
        // areas[i][j] holds that province's city j districts. They keep the order of provinces, so
        // the wheel positions map straight back.
        List<List<JsonBean.CityBean>> cities = new ArrayList<>();
        List<List<List<JsonBean.AreaBean>>> areas = new ArrayList<>();
        for (JsonBean province : provinces) {
            cities.add(province.getCityList());
            List<List<JsonBean.AreaBean>> cityAreas = new ArrayList<>();
            for (JsonBean.CityBean city : province.getCityList()) {
                cityAreas.add(city.getArea());
            }
            areas.add(cityAreas);
        }
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int o1, int o2, int o3, View v) {
                // o1, o2 and o3 are wheel positions that index the same lists passed to setPicker.
                JsonBean province = provinces.get(o1);
                JsonBean.CityBean city = province.getCityList().get(o2);
                JsonBean.AreaBean area = city.getArea().get(o3);
                edits.put("province_id", province.getProvince_id());
                edits.put("city_id", city.getCity_id());
                edits.put("area_id", area.getDistrict_id());
                edits.put("province_name", province.getPickerViewText());
                edits.put("city_name", city.getCityName());
                edits.put("area_name", area.getDistrictName());
                tv_region.setText(province.getPickerViewText() + city.getCityName() + area.getDistrictName());
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                ((TextView) v.findViewById(R.id.tv_title)).setText("选择地区");
                v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData reports the current wheel positions to the select listener
                        // above before the dialog closes.
                        pvOptions.returnData();
                        pvOptions.dismiss();
                    }
                });
            }
        }).isDialog(true).build();
        pvOptions.setPicker(provinces, cities, areas);
        pvOptions.show();
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        setHead(uri);
    }

    @Override
    public void onCompressed(Uri uri) {
        setHead(uri);
    }

    /**
     * Serves both the cropped and the compressed result. A decodable image becomes the upload file
     * and the preview, and the cached crop file is cleared in either case.
     */
    private void setHead(Uri uri) {
        Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
        if (bitmap != null) {
            head_pic = new FileUtils().bitmapToFile(bitmap);
            iv_head.setImageBitmap(bitmap);
        }
        CropHelper.clearCachedCropFile(cropParams.uri);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
        Log.i("RRL", "onFailed:" + message);
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // The crop helper hands its camera or gallery intents here, so their results come back
        // through onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return cropParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to CropHelper together with this handler.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the crop cache directory when the screen is destroyed.
        CropHelper.clearCacheDir();
    }
}
