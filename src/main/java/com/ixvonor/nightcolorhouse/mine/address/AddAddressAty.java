/*
 * Adds a new shipping address or edits an existing one, depending on whether the intent carries an
 * "address_id". On start it posts MSG_LOAD_DATA to mHandler, which starts one worker thread that
 * parses the province.json asset into three nested lists for the region picker and then posts
 * MSG_LOAD_SUCCESS. In edit mode the address is also fetched through Member, and onHttpSucceed
 * fills the form and the three region ids from it. Saving checks the form, then sends either
 * editaddress or addAddress. Both requests report back to onHttpSucceed, which tells them apart by
 * request URL and closes the screen after a successful save.
 */
package com.ixvonor.nightcolorhouse.mine.address;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.mine.userinfo.GetJsonDataUtil;
import com.ixvonor.nightcolorhouse.mine.userinfo.JsonBean;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class AddAddressAty extends BaseAty {
	
	@ViewInject(R.id.linlay_title)		private LinearLayout linlay_title;
	@ViewInject(R.id.etxt_name)			private EditText etxt_name;
	@ViewInject(R.id.etxt_account)		private EditText etxt_account;
	@ViewInject(R.id.tv_address)		private TextView tv_address;
	@ViewInject(R.id.etxt_address_details)	private EditText etxt_address_details;
	
	private Member member;
	
	/**
	 * Region ids are filled either by the getOneAddress response or by the picker. Saving is
	 * refused while province_id is empty or "0".
	 */
	private String province_id = "";
	private String city_id = "";
	private String area_id = "";
	private String name = "";
	private String phone = "";
	/**
	 * This screen has no control for the default flag. A new address sends it empty, and an edited
	 * address sends back the value loaded from the server unchanged.
	 */
	private String is_default = "";
	private String address = "";
	/**
	 * A non-empty value means edit mode. The same test is repeated when saving to choose between
	 * editaddress and addAddress.
	 */
	private String address_id;
	
	
	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_add_address;
	}
	
	@Override
	protected void initialize() {
		// This dialog covers the region parsing. It is dismissed by MSG_LOAD_SUCCESS or
		// MSG_LOAD_FAILED on the handler.
		showLoadingDialog(LoadingMode.CONTENT);
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);
		member = new Member();
		mHandler.sendEmptyMessage(MSG_LOAD_DATA);
		address_id = getIntent().getStringExtra("address_id");
		if(address_id != null && address_id.length() > 0){
			showLoadingDialog(LoadingMode.CONTENT);
			member.getOneAddress(address_id, getUserInfo().get("m_id"), this);
		}
	}
	
	@OnClick({R.id.imgv_back, R.id.linlay_address, R.id.fbtn_save})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.linlay_address:
			// The picker opens only on region lists that are wholly built.
			if (isLoaded) {
				chooseAddress();
			}
			break;
		case R.id.fbtn_save:
			// Input is trimmed first, so a field holding only spaces counts as empty.
			name = etxt_name.getText().toString().trim();
			phone = etxt_account.getText().toString().trim();
			address = etxt_address_details.getText().toString().trim();
			// The checks run in this order, and only the first failing one shows a toast, so at
			// most one message appears per tap.
			if(name.length() <= 0){
				showToast("请填写收货人姓名");
			}else if(phone.length() <= 0){
				showToast("请填写收货人手机号");
			}else if(address.length() <= 0){
				showToast("请填写详细地址");
			}else if(province_id.length() <= 0 || province_id.equals("0")){
				showToast("请选择所在地");
			}else{
				showLoadingDialog(LoadingMode.DIALOG);
				if(address_id != null && address_id.length() > 0){
					member.editaddress(address_id, getUserInfo().get("m_id"), province_id, city_id, area_id, name, phone, is_default, address, this);
				}else{
					member.addAddress(getUserInfo().get("m_id"), province_id, city_id, area_id, name, phone, is_default, address, this);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		// One callback serves every Member request made with this activity, so the request URL
		// decides which response this is.
		String url = response.request().urlString();
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if(code.equals("200")){
			if(url.contains("Member/getOneAddress")){
				// The "data" value is itself a JSON object string, so it is parsed into a second
				// map.
				Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
				// Keeping the loaded ids means an edit saved without reopening the picker still
				// sends the original region.
				province_id = data.get("province_id");
				city_id = data.get("city_id");
				area_id = data.get("area_id");
				name = data.get("name");
				phone = data.get("phone");
				address = data.get("address");
				is_default = data.get("is_default");
				etxt_name.setText(name);
				etxt_account.setText(phone);
				etxt_address_details.setText(address);
				// The three region names are joined with no separator, the same way the picker
				// builds its label.
				tv_address.setText(data.get("province_name") + data.get("city_name") + data.get("area_name"));
			}else if (url.contains("Member/editaddress") || url.contains("Member/addAddress")) {
				showToast(message);
				// After this finish, AddressAty's onResume reloads page 1, so the new or changed
				// address appears there.
				finish();
			}
		}else{
			showToast(message);
		}
	}
	
		private static final int MSG_LOAD_DATA = 0x0001;
		private static final int MSG_LOAD_SUCCESS = 0x0002;
		private static final int MSG_LOAD_FAILED = 0x0003;

		/**
		 * A new picker is built on every open of the region row.
		 */
		OptionsPickerView pvOptionsCity;

		/**
		 * These are the picker indexes of the last confirmed choice. They are passed to
		 * setSelectOptions, so reopening the picker starts on that choice.
		 */
		private int options1;
		private int options2;
		private int options3;

		/**
		 * The three lists run in parallel: options2Items.get(i) holds the cities of province i,
		 * and options3Items.get(i).get(c) holds the areas of city c. The picker looks up by these
		 * indexes, so every level must have one entry per parent.
		 */
		private ArrayList<JsonBean> options1Items = new ArrayList();
		private ArrayList<ArrayList<JsonBean.CityBean>> options2Items = new ArrayList();
		private ArrayList<ArrayList<ArrayList<JsonBean.AreaBean>>> options3Items = new ArrayList();

		/**
		 * The thread is created at most once, so a repeated MSG_LOAD_DATA does not parse again.
		 */
		private Thread thread;
		private boolean isLoaded = false;

		/**
		 * The Handler is built during field setup on the main thread, so its messages run there.
		 * That makes it safe to touch views and isLoaded even when the worker thread posts them.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_LOAD_DATA:
						if (thread == null) {//如果已创建就不再重新创建子线程了
							thread = new Thread(new Runnable() {
								@Override
								public void run() {
								// 写子线程中的操作,解析省市区数据
									initJsonData();
								}
							});
							thread.start();
						}
						break;
					case MSG_LOAD_SUCCESS:
						dismissLoadingDialog();
						// isLoaded is set when parsing finishes; until then a tap on the region row
						// opens no picker.
						isLoaded = true;
						break;
					case MSG_LOAD_FAILED:
						dismissLoadingDialog();
						Toast.makeText(AddAddressAty.this, "解析城市数据失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		
			
		/**
		 * This runs only after isLoaded is true, so the three option lists are fully built by the
		 * time they are handed to the picker.
		 */
		private void chooseAddress(){
			// 条件選擇器
			pvOptionsCity = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int opt1, int opt2, int opt3, View v) {
					//返回的分别是三个级别的选中位置
					options1 = opt1;
					options2 = opt2;
					options3 = opt3;

					// The same three indexes pick the label and the ids. For example, opt1=0,
					// opt2=1, opt3=2 gives province 0's name, plus city 1 of that province, plus
					// area 2 of that city.
					String tx = options1Items.get(options1).getPickerViewText()
							+ options2Items.get(options1).get(options2).getCityName()
							+ options3Items.get(options1).get(options2).get(options3).getDistrictName();
					tv_address.setText(tx);
					
					province_id = options1Items.get(options1).getProvince_id();
					city_id = options2Items.get(options1).get(options2).getCity_id();
					area_id = options3Items.get(options1).get(options2).get(options3).getDistrict_id();

					Log.e("aaa", "ids1 = "+options1Items.get(options1).getProvince_id()+" ids2 = "+options2Items.get(options1).get(options2).getCity_id()+" ids3 = "+options3Items.get(options1).get(options2).get(options3).getDistrict_id());
				}
			})

					.setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {

						@Override
						public void customLayout(View v) {
							TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
							final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);

							tv_title.setText("选择城市");

							tvSubmit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// returnData fires onOptionsSelect with the current wheel
									// positions, which fills the ids and the label. dismiss then
									// closes the dialog.
									pvOptionsCity.returnData();
									pvOptionsCity.dismiss();
								}
							});

						}
					})

					.isDialog(true)
					.setContentTextSize(16)
					.setTextColorCenter(getResources().getColor(R.color.color_font_pink))
					.setTextColorOut(Color.parseColor("#EDDDE9"))
					.setSelectOptions(options1,options2,options3)
					.build();

			pvOptionsCity.setPicker(options1Items, options2Items, options3Items);//添加三级选项
			pvOptionsCity.show();
		}


		private void initJsonData() {//解析数据

			// This runs on the worker thread, so reading the asset and running Gson stay off the
			// main thread.
			String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

			ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

			/**
			 * 添加省份数据
			 *
			 * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
			 * PickerView会通过getPickerViewText方法获取字符串显示出来。
			 */
			options1Items = jsonBean;

			// For each province, a list of its cities and a matching list of per-city area lists
			// are built. These are then appended at the same index i as the province.
			for (int i=0; i< jsonBean.size(); i++){//遍历省份
				ArrayList<JsonBean.CityBean> CityList = new ArrayList();//该省的城市列表（第二级）
				ArrayList<ArrayList<JsonBean.AreaBean>> Province_AreaList = new ArrayList();//该省的所有地区列表（第三级）

				for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++){//遍历该省份的所有城市
					// Only the city name and id are copied into a fresh CityBean. The area data
					// goes into the separate third-level list.
					JsonBean.CityBean City = new JsonBean.CityBean();
					City.setCityName(jsonBean.get(i).getCityList().get(c).getCityName());
					City.setCity_id(jsonBean.get(i).getCityList().get(c).getCity_id());
					CityList.add(City);//添加城市

					ArrayList<JsonBean.AreaBean> City_AreaList = new ArrayList<>();//该城市的所有地区列表
					
					//如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
					if (jsonBean.get(i).getCityList().get(c).getArea() == null
							|| jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
						// The placeholder gives the city exactly one blank area. Choosing it
						// leaves area_id blank as well.
						JsonBean.AreaBean areaBean = new JsonBean.AreaBean();
						areaBean.setDistrictName("");
						areaBean.setDistrict_id("");
						City_AreaList.add(areaBean);
					} else {
						for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
							String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d).getDistrictName();
							String AreaId = jsonBean.get(i).getCityList().get(c).getArea().get(d).getDistrict_id();
							JsonBean.AreaBean areaBean = new JsonBean.AreaBean();
							areaBean.setDistrictName(AreaName);
							areaBean.setDistrict_id(AreaId);
							City_AreaList.add(areaBean);
						}
					}
					Province_AreaList.add(City_AreaList);//添加该省所有地区数据
				}

			/**
			 * 添加城市数据
			 */
			options2Items.add(CityList);

			/**
			 * 添加地区数据
			 */
			options3Items.add(Province_AreaList);
		}

		// This is posted only after all three lists are filled. The main thread enables the picker
		// only when it handles this message.
		mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

	}

	/**
	 * Each array element is turned into a JsonBean with Gson. If any exception occurs, it posts
	 * MSG_LOAD_FAILED and returns the beans parsed up to that point, which may be an empty list.
	 */
	public  ArrayList<JsonBean> parseData(String result) {//Gson 解析
		ArrayList<JsonBean> detail = new ArrayList<>();
		try {
			JSONArray data = new JSONArray(result);
			Gson gson = new Gson();
			for (int i = 0; i < data.length(); i++) {
				JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
				detail.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
		}
		return detail;
	}
	
}
