/*
 * Shows the user's saved addresses in a paged pull-to-refresh list. The field p tracks the page
 * last requested. Page 1 replaces the list, while later pages are appended. A delete or a
 * default-flag change is followed by a fresh page-1 request, and so is any resume after the first.
 * When started with "needBack", tapping a row returns that address as JSON to the caller and
 * closes the list.
 */
package com.ixvonor.nightcolorhouse.mine.address;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.FButton;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressAty extends BaseAty implements PtrLayout.OnRefreshListener,
		PtrLayout.OnLoadMoreListener {
	
	@ViewInject(R.id.linlay_title)		private LinearLayout linlay_title;
	@ViewInject(R.id.plv_address) 		private PtrListView plv_address;
	@ViewInject(R.id.fbtn_add_address)	private FButton fbtn_add_address;
	@ViewInject(R.id.tv_empty)			private TextView tv_empty;
	
	private Member member;
	/**
	 * Holds one map per address row, as parsed from the server response. The adapter reads this
	 * list directly.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	
	private AddressAdapter addressAdapter;
	/**
	 * initialize already requests page 1, so the first onResume skips its reload. Later resumes,
	 * such as returning from AddAddressAty, reload page 1.
	 */
	private boolean isFrist = true;
	/**
	 * onLoadMore raises p before asking for the page, and an empty reply for a page above 1 lowers
	 * it again.
	 */
	private int p;
	private boolean needBack;
	
	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_address;
	}
	
	@Override
	protected void initialize() {
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);
		needBack = getIntent().getBooleanExtra("needBack", false);
		member = new Member();
		addressAdapter = new AddressAdapter();
		plv_address.setAdapter(addressAdapter);
		plv_address.setOnRefreshListener(this);
		plv_address.setOnLoadMoreListener(this);
		plv_address.setEmptyView(tv_empty);
		
		showLoadingDialog(LoadingMode.CONTENT);
		p = 1;
		member.addressList(getUserInfo().get("m_id"), String.valueOf(p), this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFrist){
			isFrist = false;
		}else{
			showLoadingDialog(LoadingMode.DIALOG);
			p = 1;
			member.addressList(getUserInfo().get("m_id"), String.valueOf(p), this);
		}
	}
	
	@OnClick({ R.id.imgv_back, R.id.fbtn_add_address })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.fbtn_add_address:
			// This opens an empty form with no address_id, so AddAddressAty runs in add mode.
			startActivity(AddAddressAty.class, null);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		String url = response.request().urlString();
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if(code.equals("200")){
			if(url.contains("/addressList")){
				ArrayList<Map<String, String>> dataList = JsonUtils
						.parseJSONArrayToMapList(json.get("data"));
				// Worked example: with p=3 and an empty reply, p drops back to 2 and a toast is
				// shown, so the next load-more asks for page 3 again.
				if(p == 1){
					list.clear();
				}else{
					if(ListUtils.getSize(dataList) <= 0){
						p--;
						showToast("暂无更多数据");
					}
				}
				list.addAll(dataList);
				addressAdapter.notifyDataSetChanged();
			}else if(url.contains("/deleteAddress")){
				showToast(message);
				showLoadingDialog(LoadingMode.DIALOG);
				p = 1;
				member.addressList(getUserInfo().get("m_id"), String.valueOf(p), this);
			}else if(url.contains("Member/editaddress")){
				showToast(message);
				showLoadingDialog(LoadingMode.DIALOG);
				p = 1;
				member.addressList(getUserInfo().get("m_id"), String.valueOf(p), this);
			}
		}else{
			showToast(message);
		}
		// The refresh or load-more state is always completed here, whether or not the response
		// code was 200.
		plv_address.onCompletedSucceed();
	}
	
	@Override
	public void onRefresh(PtrLayout plv) {
		p = 1;
		member.addressList(getUserInfo().get("m_id"), String.valueOf(p), this);
	}
	
	@Override
	public void onLoadMore(PtrLayout plv) {
		p++;
		member.addressList(getUserInfo().get("m_id"), String.valueOf(p), this);
	}
	
	private class AddressAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}
		
		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and rows are identified by position in list.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A view holder is inflated and injected only for new views. Recycled views reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_address,
						parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, String> data = getItem(position);
			holder.tv_name.setText(data.get("name"));
			holder.tv_phone.setText(data.get("phone"));
			holder.tv_address.setText(data.get("province_name")+data.get("city_name")+data.get("area_name")+data.get("address"));
			holder.cbox_set_default.setChecked(data.get("is_default").equals("1"));
			
			// Listeners are set again on each call, so a recycled view always acts on the row now
			// shown at this position.
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("address_id", list.get(position).get("id"));
					startActivity(AddAddressAty.class, bundle);
				}
			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingDialog(LoadingMode.DIALOG);
					member.deleteAddress(getUserInfo().get("m_id"), list.get(position).get("id"), AddressAty.this);
				}
			});
			// A CheckBox toggles itself before calling its click listener, so isChecked() already
			// holds the new state. That state is sent as "1" or "0", and every other field is sent
			// back unchanged from the row's map.
			holder.cbox_set_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingDialog(LoadingMode.DIALOG);
					Map<String, String> info = list.get(position);
					member.editaddress(info.get("id"), getUserInfo().get("m_id"), 
							info.get("province_id"), info.get("city_id"), info.get("area_id"), 
							info.get("name"), info.get("phone"), holder.cbox_set_default.isChecked()? "1":"0", info.get("address"), AddressAty.this);
				}
			});

			// A row tap acts only when needBack is set. It then hands the row's map back as a JSON
			// string under "info" with RESULT_OK.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(needBack){
						Log.e("aaa", "into onItemClick");
						Intent info = new Intent();
						info.putExtra("info", JsonUtils.parseMapToJson(list.get(position)));
						setResult(RESULT_OK, info);
						finish();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.tv_name) 			private TextView tv_name;
			@ViewInject(R.id.tv_phone)			private TextView tv_phone;
			@ViewInject(R.id.tv_address) 		private TextView tv_address;
			@ViewInject(R.id.cbox_set_default) 	private CheckBox cbox_set_default;
			@ViewInject(R.id.tv_edit) 			private TextView tv_edit;
			@ViewInject(R.id.tv_delete) 		private TextView tv_delete;
			
		}
	}
	
}
