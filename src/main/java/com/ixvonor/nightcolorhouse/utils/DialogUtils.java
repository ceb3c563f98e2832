/*
 * Builds and shows the app's dialogs: a hint box, a monthly sign-in calendar, an auction bid box,
 * an address picker, sheets for product parameters and for attribute choice and quantity, a gender
 * filter, a reward grid with its low-balance prompt, share, post and photo source pickers, a
 * self-closing success popup, and call and SMS confirmations. Most show methods inflate a layout
 * into a titleless Dialog, set its gravity, animation and size, then wire click handlers that
 * dismiss it and start an activity, call a listener or send a request. The attribute sheet keeps
 * its selection in the static fields. showProductColorDialog resets and fills them,
 * GoodAttrValuesAdapter rewrites them on each tap, and the cart and buy handlers read them, so
 * only one sheet's selection is held at a time. Server replies are parsed as JSON maps, and a
 * "code" of "200" is treated as success.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseActivity;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.android.net.OnHttpListener;
import com.android.utils.DataUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.FButton;
import com.android.widget.MeasureGridView;
import com.android.widget.image.CircleTransform;
import com.android.widget.image.RoundCornerTransform;
import com.ice.onekeyshare.tools.PlatformName;
import com.ice.onekeyshare.tools.ShareTools;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.good.AuctionDetailAty;
import com.ixvonor.nightcolorhouse.http.Auction;
import com.ixvonor.nightcolorhouse.http.Cart;
import com.ixvonor.nightcolorhouse.http.Check;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.index.SignRuleAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;
import com.ixvonor.nightcolorhouse.utils.crop.CropHelper;
import com.ixvonor.nightcolorhouse.utils.crop.CropParams;
import com.ixvonor.nightcolorhouse.video.VideoListAty;
import com.ixvonor.nightcolorhouse.video.VideoRecordAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtils {
	//以下为商品产品属性
	public static double attr_price = 0;
	/**
	 * Shared state for the attribute sheet. attr_price is the sum of the chosen options'
	 * surcharges, and attr_value holds the chosen labels, each followed by a space.
	 * showProductColorDialog resets both each time it opens. Option taps recompute attr_price but
	 * build the label text in a local string.
	 */
	public static String attr_value = "";
	/**
	 * Holds the id of the chosen option in each group, in group order, each followed by "||", e.g.
	 * "12||30||". The cart and buy handlers strip the final "||" before matching it against each
	 * product's goods_attr_id_str. The stripped value stays here until the next tap or the next
	 * opening.
	 */
	public static String goods_attr_id_str = "";
	/**
	 * Holds one inner list per attribute group and one map per option, with isSelected ("1" or
	 * "0"), attr_price, attr_value and goods_attr_id. It is indexed as
	 * selectList.get(group).get(option), matching the row and cell positions of the two attribute
	 * adapters. It must be filled before the sheet's list lays out.
	 */
	public static List<List<Map<String, String>>> selectList;
	
	public OnDialogOnClickListener onDialogOnClickListener;

	/**
	 * Shows msg in a centred box 60% of the screen width, e.g. 648 px on a 1080 px screen. Its OK
	 * text only dismisses it.
	 */
	public static void showHintMsg(Context context, String msg) {
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_msg.setText(msg);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The title feature must be requested before setContentView, or requestWindowFeature
		// throws. Every dialog built in this class keeps that order.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.6), LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Builds the sign-in calendar for the current month and shows it only after checkLog for the
	 * stored m_id answers code "200". On any other code a toast appears and the dialog is never
	 * shown. The day list comes from CalenderUtils, and each entry is read for "day", "isEnable"
	 * and "isSign". Both request callbacks mark entries in that same list and hand it back to the
	 * adapter.
	 */
	public static void showSignDialog(final BaseFragment baseFragment) {
		final List<Map<String, String>> list = CalenderUtils.getMonthNumFromDate(CalenderUtils.getYear(), CalenderUtils.getMonth());
		final Context context = baseFragment.getContext();
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_index_sign, null);
		final TextView tv_sign_state = (TextView) view.findViewById(R.id.tv_sign_state);
		final TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
		ImageView imgv_cancel = (ImageView) view.findViewById(R.id.imgv_cancel);
		GridView gv_calander = (GridView) view.findViewById(R.id.gv_calander);
		TextView tv_look_sign_rule = (TextView) view.findViewById(R.id.tv_look_sign_rule);
		ImageView imgv_adv = (ImageView) view.findViewById(R.id.imgv_adv);
		imgv_adv.setVisibility(View.GONE);
		
		// m_id is read once from the stored user info and reused by both the initial query and the
		// sign request.
		Map<String, String> datainfo = new DataUtils().getInfo(context);
		final String m_id = datainfo.get("m_id");
		
		// The adapter starts with an empty list. It receives the day list only from the callbacks,
		// so the grid is blank until a reply arrives.
		final CalendarAdapter adapter = new CalendarAdapter(context);
		
		tv_sign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On code "200", marks the enabled entry whose day equals today's day of month,
				// swaps the button for the state text and redraws the grid. Nothing from the reply
				// body is used here, only the device's current date.
				Check check = new Check();
				check.addCheckLog(m_id, new OnHttpListener() {
					
					@Override
					public void onHttpSucceed(Response response, String result) {
						Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
						String code = map.get("code");
						String message = map.get("message");
						if (code.equals("200")) {
							Calendar calendar = Calendar.getInstance();
							
							for (int i = 0; i < ListUtils.getSize(list); i++) {
								Map<String, String> infomap = list.get(i);
								String isEnable = infomap.get("isEnable");
								// Only enabled entries are compared, so a greyed entry with the
								// same day number stays unmarked.
								if (isEnable.equals("1")) {
									String num_day = infomap.get("day");
									
									// Days are compared as the decimal string of DAY_OF_MONTH,
									// e.g. the 5th gives "5". The list's "day" values must use the
									// same unpadded form to match.
									calendar.setTime(new Date());
									String now_day = calendar.get(Calendar.DAY_OF_MONTH) + "";
									
									if (num_day.equals(now_day)) {
										list.get(i).put("isSign", "1");
									}
								}
							}
							tv_sign_state.setVisibility(View.VISIBLE);
							tv_sign.setVisibility(View.GONE);
							adapter.refresh(list);
						} else {
							// Any code other than "200" toasts the server message and leaves the
							// sign button in place.
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onHttpFailure(Request request, String msg) {
						
					}
				});
			
			}
		});
		
		
		imgv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_look_sign_rule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(baseFragment.getContext(), SignRuleAty.class);
				baseFragment.startActivity(intent);
				if (baseFragment.getActivity() != null) {
					baseFragment.getActivity().overridePendingTransition(R.anim.android_anim_right_in, R.anim.android_anim_left_exit);
				}
			}
		});
		
		gv_calander.setAdapter(adapter);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// Width is 90% of the screen. The dialog is fully configured here but is shown only from
		// the checkLog success callback below.
		dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.9), LayoutParams.WRAP_CONTENT);
		
		// Fetches this member's sign records. The reply's "data" is a JSON array whose entries
		// carry check_time in epoch seconds.
		Check check = new Check();
		check.checkLog(m_id, new OnHttpListener() {
			
			@Override
			public void onHttpSucceed(Response response, String result) {
				Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
				String code = map.get("code");
				String message = map.get("message");
				if (code.equals("200")) {
					
					List<Map<String, String>> sign_days = JsonUtils.parseJSONArrayToMapList(map.get("data"));
					
					// isShow becomes true when any record falls on today's day of month, which
					// switches the view to the signed state. Nothing clears it once set.
					boolean isShow = false;
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					String now_day = calendar.get(Calendar.DAY_OF_MONTH) + "";

					Log.i("RRL", "now_day:" + now_day);
					
					for (int i = 0; i < ListUtils.getSize(list); i++) {
						Map<String, String> infomap = list.get(i);
						String isEnable = infomap.get("isEnable");
						if (isEnable.equals("1")) {
							String num_day = infomap.get("day");
							
							// For each enabled day, every record is checked. A record marks that
							// day and may also set isShow.
							for (int j = 0; j < ListUtils.getSize(sign_days); j++) {
								Map<String, String> signdaymap = sign_days.get(j);
								// check_time is in seconds, so it is multiplied by 1000 before new
								// Date, e.g. 1000 seconds becomes 1,000,000 ms. Only the day of
								// month is then taken, in the device's default time zone.
								calendar.setTime(new Date(Long.parseLong(signdaymap.get("check_time")) * 1000));
								String sign_day = calendar.get(Calendar.DAY_OF_MONTH) + "";
								if (now_day.equals(sign_day)) {
									isShow = true;
								}
								
								if (num_day.equals(sign_day)) {
									list.get(i).put("isSign", "1");
								}
							}
							
						}
					}
					
					// The two views are mutually exclusive: signed shows the state text, unsigned
					// shows the sign button.
					tv_sign_state.setVisibility(isShow ? View.VISIBLE : View.GONE);
					tv_sign.setVisibility(isShow ? View.GONE : View.VISIBLE);
					adapter.refresh(list);
					dialog.show();
				} else {
					// A failed query shows the server message as a toast, and the calendar is
					// never displayed.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onHttpFailure(Request request, String msg) {
				
			}
		});
		
	}


	
	/**
	 * Grid adapter for the calendar days. It keeps a reference to the list it is given, so entries
	 * marked by the callbacks show once refresh triggers a redraw.
	 */
	private static class CalendarAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context context;
		public CalendarAdapter(Context context) {
			this.context = context;
			list = new ArrayList<>();
		}
		
		/**
		 * Replaces the list and redraws. Both callers pass the same list back after marking
		 * entries in it.
		 */
		public void refresh(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a cell and injects its holder fields only when no recycled view exists.
			// Otherwise it takes the holder back from the view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_index_sign, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> infoMap = list.get(position);
			holder.tv_day.setText(infoMap.get("day"));
			
			// Enabled days ("isEnable" equals "1") get dark text and an enabled view, the rest
			// grey text and a disabled view. Each entry must carry isEnable and isSign, or the
			// equals calls throw.
			holder.tv_day.setTextColor(infoMap.get("isEnable").equals("1") ? Color.parseColor("#0E0E0E") : Color.parseColor("#939393"));
			holder.tv_day.setEnabled(infoMap.get("isEnable").equals("1"));
			
			// INVISIBLE rather than GONE keeps the check mark's space, so every cell keeps the
			// same layout whether or not the day is signed.
			holder.imgv_check.setVisibility(infoMap.get("isSign").equals("1") ? View.VISIBLE : View.INVISIBLE);
			
			holder.imgv_gift.setVisibility(View.INVISIBLE);
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.imgv_check)
			private ImageView imgv_check;
			@ViewInject(R.id.imgv_gift)
			private ImageView imgv_gift;
			@ViewInject(R.id.tv_day)
			private TextView tv_day;
		}
	}
	
	/**
	 * 黑拍竞价弹窗
	 * @param baseActivity
	 * @param onHttpListener
	 */
	public static void showBlackAuctionPriceDialog(final BaseActivity baseActivity, final String auc_id, final OnHttpListener onHttpListener) {
		// The dialog is shown before its button is wired. The bid is sent only when the sure
		// button is tapped.
		final Dialog dialog = new Dialog(baseActivity, R.style.dialog_cover);
		View view = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_black_auction_price, null);
		final EditText etxt_price = (EditText) view.findViewById(R.id.etxt_price);
		final EditText etxt_remark = (EditText) view.findViewById(R.id.etxt_remark);
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.7), LayoutParams.WRAP_CONTENT);
		dialog.show();
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String auc_price = etxt_price.getText().toString();
				String remark = etxt_remark.getText().toString();
				// An empty price field stops here with a toast, and the dialog stays open.
				if (auc_price.length() == 0) {
					Toast.makeText(baseActivity, "价格为空！", Toast.LENGTH_SHORT).show();
					return ;
				}
				// The caller must be an AuctionDetailAty, because the cast runs before the null
				// check and throws for any other activity. Its loading indicator is shown before
				// the request goes out.
				AuctionDetailAty auctionDetailAty = (AuctionDetailAty) baseActivity;
				if (auctionDetailAty != null)
				{
					auctionDetailAty.showLoading();
				}
				// Sends the auction id, stored m_id, entered price and remark. The reply goes only
				// to the caller's listener, and the dialog closes at once without waiting for it.
				new Auction().offer(auc_id, new DataUtils().getInfo(baseActivity).get("m_id"), auc_price, remark, 
						onHttpListener);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 选择收货地址
	 * @param context
	 */
	public static void showGoodAddressSelectDialog(Context context) {
		// Bottom sheet, half the screen tall, with province, city and area tabs. Only the province
		// tab is usable at first, and each row tap unlocks the next tab.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_good_address_select, null);
		final RadioGroup rdogroup = (RadioGroup) view.findViewById(R.id.rdogroup);
		final RadioButton radio_provice = (RadioButton) view.findViewById(R.id.radio_provice);
		final RadioButton radio_city = (RadioButton) view.findViewById(R.id.radio_city);
		final RadioButton radio_area = (RadioButton) view.findViewById(R.id.radio_area);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		final View view_underline = view.findViewById(R.id.view_underline);
		ListView lv_address = (ListView) view.findViewById(R.id.lv_address);

		// City and area tabs start hidden and disabled. GoodAddressAdapter reveals them one level
		// at a time.
		radio_city.setVisibility(View.INVISIBLE);
		radio_city.setEnabled(false);
		radio_area.setVisibility(View.INVISIBLE);
		radio_area.setEnabled(false);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, (int) (ScreenUtils.getScreenHeight() * 0.5));
		dialog.show();
		
		// The adapter starts at level 0, the province tab. It receives the radio group so its rows
		// can move the tab selection.
		final GoodAddressAdapter addressAdapter = new GoodAddressAdapter(context, rdogroup, 0);
		lv_address.setAdapter(addressAdapter);
		rdogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tab width is read when the check changes, after layout, so it is the
				// measured width. The underline slides to the width times the level, e.g. with 120
				// px tabs the area tab moves it to 240.
				int width = radio_provice.getWidth();
				Log.i("RRL", getClass().getSimpleName() + " width:" + width);
				int end = 0;
				switch (checkedId) {
					case R.id.radio_provice:
						end = 0;
						addressAdapter.refresh(0);
						break;
						
					case R.id.radio_city:
						end = width;
						addressAdapter.refresh(1);
						break;
						
					case R.id.radio_area:
						end = width * 2;
						addressAdapter.refresh(2);
						break;
					default:
						break;
				}
				AnimationUtils.startTranslate(view_underline, end);
				
			}
		});
		
		iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Rows for one address level. index 0, 1 or 2 tracks the province, city or area tab, matching
	 * the values the group listener passes to refresh, and decides which tab a row tap opens next.
	 */
	private static class GoodAddressAdapter extends BaseAdapter {
		private Context context;
		private RadioGroup radioGroup;
		private int index;
		public GoodAddressAdapter(Context context, RadioGroup radioGroup, int index) {
			this.context = context;
			this.radioGroup = radioGroup;
			this.index = index;
		}
		
		public void refresh(int index) {
			this.index = index;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_good_address_select,
						parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText("天津");
			
			// A row tap below level 2 reveals, enables and checks the next radio button. Checking
			// it fires the group's listener, which refreshes this adapter to that level and moves
			// the underline. At level 2 a tap does nothing.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (index != 2) {
						// getChildAt(index + 1) relies on the group's children being the province,
						// city and area buttons at positions 0, 1 and 2.
						RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index + 1);
						radioButton.setVisibility(View.VISIBLE);
						radioButton.setEnabled(true);
						radioButton.setChecked(true);
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.tv_name)
			private TextView tv_name;
		}
		
	}
	
	/**
	 * 查看商品参数
	 * @param context
	 * @param product_param
	 */
	public static void showProductParameterDialog(final Context context, List<Map<String, String>> product_param) {
		// Bottom sheet listing product parameters, one "attr_name：attr_value" line per entry. The
		// done button only dismisses it.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_parameter, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		FButton btn_completed = (FButton) view.findViewById(R.id.btn_completed);
		
		// Entries are separated by a blank line with none after the last, e.g. two entries give
		// "A：x\n\nB：y". An empty list leaves the text empty.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ListUtils.getSize(product_param); i++) {
			Map<String, String> map = product_param.get(i);
			String attr_name = map.get("attr_name");
			String attr_value = map.get("attr_value");
			sb.append(attr_name + "：" + attr_value);
			if (i != ListUtils.getSize(product_param) - 1) {
				sb.append("\n\n");
			}
		}
		tv_content.setText(sb.toString());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		btn_completed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 选择商品属性/颜色
	 * @param context
	 */
	public static void showProductColorDialog(final BaseActivity context, final List<Map<String, String>> price_attr_list, final List<Map<String, String>> product_list, 
			final String goods_name, final String goods_id, final String goods_pic, final String price, final TextView tv_cart) {
		
		// Bottom sheet for choosing attribute options and a quantity, then adding to the cart or
		// buying at once. It resets and refills the shared static selection and marks the first
		// option of each group as chosen. Both action buttons resolve the selection to a product
		// entry before acting.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_color, null);
		ImageView iv_good_ico = (ImageView) view.findViewById(R.id.iv_good_ico);
		final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
		View view_divider = view.findViewById(R.id.view_divider);
		final TextView tv_good_name_hint = (TextView) view.findViewById(R.id.tv_good_name_hint);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		final ListView lv_parameter = (ListView) view.findViewById(R.id.lv_parameter);
		FButton btn_add_cart = (FButton) view.findViewById(R.id.btn_add_cart);
		FButton btn_buy = (FButton) view.findViewById(R.id.btn_buy);
		final ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
		final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		final ImageView iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
		
		Picasso.with(context).load(goods_pic).transform(new RoundCornerTransform(20)).into(iv_good_ico);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		//实例化商品属性集合
		selectList = new ArrayList<>();
		
		// The rows get their list now but lay out only after this method returns, and by then
		// selectList below is filled. Their option cells read that selection.
		GoodAttrsAdapter attrsAdapter = new GoodAttrsAdapter(context, tv_price, tv_good_name_hint, price);
		attrsAdapter.refresh(price_attr_list);
		
		// Values left by an earlier sheet are cleared before the defaults are summed.
		attr_value = "";
		DialogUtils.attr_price = 0;
		goods_attr_id_str = "";
		// Without attribute groups, the divider and heading are hidden, the hint shows the plain
		// goods name, and the price is the base price alone.
		if (ListUtils.getSize(price_attr_list) == 0) {
			view_divider.setVisibility(View.GONE);
			tv_select.setVisibility(View.GONE);
			lv_parameter.setAdapter(attrsAdapter);
			DialogUtils.attr_price = 0;
			attr_value = goods_name;
		} else {
			view_divider.setVisibility(View.VISIBLE);
			tv_select.setVisibility(View.VISIBLE);
			lv_parameter.setAdapter(attrsAdapter);
			
			if (ListUtils.getSize(price_attr_list) != 0) {
				for (int i = 0; i < ListUtils.getSize(price_attr_list); i++) {
					// Each group's options arrive as a JSON array string under "attr_group" and
					// are parsed into maps.
					List<Map<String, String>> attr_group_list = JsonUtils.parseJSONArrayToMapList(price_attr_list.get(i).get("attr_group"));
					List<Map<String, String>> infolist = new ArrayList<>();
					
					for (int j = 0; j < ListUtils.getSize(attr_group_list); j++) {
						// The first option of every group is the default: its surcharge is added
						// and its label and id appended. E.g. groups whose first options cost 5
						// and 0, with ids 12 and 30, give attr_price 5 and goods_attr_id_str
						// "12||30||".
						if (j == 0) {
							DialogUtils.attr_price += Double.parseDouble(attr_group_list.get(j).get("attr_price"));
							attr_value += attr_group_list.get(j).get("attr_value") + " ";
							goods_attr_id_str += attr_group_list.get(j).get("goods_attr_id") + "||";
						}
						// Each option gets a new map holding only the fields the selection needs,
						// with isSelected "1" on the first option and "0" on the rest.
						Map<String, String> map = new HashMap<>();
						map.put("isSelected", "0");
						map.put("attr_price", attr_group_list.get(j).get("attr_price"));
						map.put("attr_value", attr_group_list.get(j).get("attr_value"));
						map.put("goods_attr_id", attr_group_list.get(j).get("goods_attr_id"));
						
						if (j == 0) {
							map.put("isSelected", "1");
						}
						infolist.add(map);
					}
					selectList.add(infolist);
				}
			}
		}

		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		
		// The hint shows the default labels with their trailing spaces after the "已选：" prefix.
		tv_good_name_hint.setText("已选：" + attr_value);
		// The shown price is the base plus surcharges with two decimals, e.g. base "30" plus 5
		// gives "35.00". price must parse as a double.
		tv_price.setText(decimalFormat.format(DialogUtils.attr_price + Double.parseDouble(price)) + "");
		
		Window dialogWindow = dialog.getWindow();

		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		//加入购物车
		btn_add_cart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to the login screen, and the sheet stays open.
				if (!context.isLogin()) {
					context.startActivity(LoginAty.class, null);
				} else {
					String product_id = "0";
					String product_number = "0";
					// When product entries exist, the current selection must match one of them by
					// goods_attr_id_str. When there are none, product id "0" is sent with no stock
					// check.
					if (ListUtils.getSize(product_list) != 0) {
						// Stripping the trailing "||" turns "12||30||" into "12||30". The result
						// is written back to the shared field, and the endsWith test keeps a
						// second tap from cutting into a real id.
						if (goods_attr_id_str.endsWith("||")) {
							goods_attr_id_str = goods_attr_id_str.substring(0, goods_attr_id_str.lastIndexOf("||"));
						}
						Log.i("RRL", "goods_attr_id_str:" + goods_attr_id_str);
						// All entries are scanned and the last match wins. With no match,
						// product_number stays "0" and the stock toast below stops the request.
						for (int i = 0; i < ListUtils.getSize(product_list); i++) {
							Map<String, String> map = product_list.get(i);
							String tmp_goods_attr_id_str = map.get("goods_attr_id_str");
							if (tmp_goods_attr_id_str.equals(goods_attr_id_str)) {
								product_id = map.get("product_id");
								product_number = map.get("product_number");
							}
						}
						
						Log.i("RRL", "goods_id:" + goods_id + ",product_id:" + product_id + ",product_number:" + product_number);
						
						if (product_number.equals("0")) {
							Toast.makeText(context, "该商品暂无库存", Toast.LENGTH_SHORT).show();
							return ;
						}
					} else {
						product_id = "0";
					}
					
					// Sends the member id, goods id, resolved product id and quantity text. The
					// sheet stays open until the reply arrives.
					new Cart().addCart(context.getUserInfo().get("m_id"), goods_id, product_id, tv_num.getText().toString(), new OnHttpListener() {
						
						@Override
						public void onHttpSucceed(Response response, String result) {
							// On any reply, the loading dialog and the sheet are closed before the
							// code is checked.
							context.dismissLoadingDialog();
							dialog.dismiss();
							Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
							String code = map.get("code");
							String message = map.get("message");
							if (code.equals("200")) {
								// The cart badge is raised locally by the chosen quantity once the add
								// succeeded. Both TextViews must hold plain integers.
								tv_cart.setText(Integer.parseInt(tv_cart.getText().toString()) + Integer.parseInt(tv_num.getText().toString()) + "");
								tv_cart.setVisibility(View.VISIBLE);
								context.showToast(message);
							} else {
								context.showToast(message);
							}
						}
						
						@Override
						public void onHttpFailure(Request request, String msg) {
							
						}
					});
					
				}
			}
		});
		
		//立即购买
		btn_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!context.isLogin()) {
					context.startActivity(LoginAty.class, null);
				} else {
					// Builds the order request as one goods entry and one display entry. Each is
					// wrapped in a list and sent as a JSON string in the bundle to
					// ConfirmOrderAty, with type 1.
					List<Map<String, String>> goods_info_list = new ArrayList<>();
					List<Map<String, String>> info_list = new ArrayList<>();
					String product_id = "0";
					String product_number = "0";
					if (ListUtils.getSize(product_list) != 0) {
						// Uses the same selection-to-product matching as the cart button,
						// including the stock stop when nothing matches.
						if (goods_attr_id_str.endsWith("||")) {
							goods_attr_id_str = goods_attr_id_str.substring(0, goods_attr_id_str.lastIndexOf("||"));
						}
						Log.i("RRL", "goods_attr_id_str:" + goods_attr_id_str);
						for (int i = 0; i < ListUtils.getSize(product_list); i++) {
							Map<String, String> map = product_list.get(i);
							String tmp_goods_attr_id_str = map.get("goods_attr_id_str");
							if (tmp_goods_attr_id_str.equals(goods_attr_id_str)) {
								product_id = map.get("product_id");
								product_number = map.get("product_number");
							}
						}
						
						Log.i("RRL", "goods_id:" + goods_id + ",product_id:" + product_id + ",product_number:" + product_number);
						
						if (product_number.equals("0")) {
							Toast.makeText(context, "该商品暂无库存", Toast.LENGTH_SHORT).show();
							return ;
						}

						Map<String, String> goods_info = new HashMap<>();
						goods_info.put("goods_id", goods_id);
						goods_info.put("product_id", product_id);
						goods_info.put("number", tv_num.getText().toString());
						goods_info.put("cart_id", "0");
						goods_info_list.add(goods_info);
					} else {
						Map<String, String> map = new HashMap<>();
						map.put("goods_id", goods_id);
						map.put("product_id", "0");
						map.put("number", tv_num.getText().toString());
						map.put("cart_id", "0");
						goods_info_list.add(map);
					}
					
					// The display data comes from what the sheet shows: the hint text, with its
					// "已选：" prefix, as the name, and the formatted price text as the price.
					Map<String, String> info = new HashMap<>();
					info.put("goods_logo", goods_pic);
					info.put("goods_name", tv_good_name_hint.getText().toString());
					info.put("cart_num", tv_num.getText().toString());
					double goods_price = DialogUtils.attr_price + Double.parseDouble(price);
					info.put("goods_price", tv_price.getText() + "");
					info_list.add(info);
					
					Bundle bundle = new Bundle();
					String goods_info = JsonUtils.parseMapListToJson(goods_info_list);
					String info_lt = JsonUtils.parseMapListToJson(info_list);
					bundle.putString("goods_info", goods_info);
					bundle.putString("info", info_lt);
					
					
					// The order total is taken from the formatted price on screen times the
					// quantity, rounded to the cent. For example, 2 × "35.00" gives 70.0.
					double price_ = Math.round(Double.parseDouble(tv_num.getText().toString()) * Double.parseDouble(tv_price.getText().toString()) * 100) / 100.0;
					
					
					// The total goes into the bundle as a double's string, e.g. 70.0 rather than
					// "70.00".
					bundle.putString("price", price_ + "");
					bundle.putInt("type", 1);

					Log.i("RRL", "price:" + price_ + ",goods_info:" + goods_info + ",info：" + info_lt);
					
					context.startActivity(ConfirmOrderAty.class, bundle);
				}
			}
		});
		
		
		iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The quantity has no upper bound here, and the text must already hold an integer.
		iv_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(tv_num.getText().toString());
				num++;
				tv_num.setText(num + "");
			}
		});
		
		// The quantity never drops below 1: 3 becomes 2, and 1 stays 1.
		iv_reduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(tv_num.getText().toString());
				if (num - 1 > 0) {
					num--;
				} else {
					num = 1;
				}
				tv_num.setText(num + "");
			}
		});
	}
	
	/**
	 * One row per attribute group, showing a name and a grid of its options. The grid adapter is
	 * rebuilt on every getView, so the selection lives in the static selectList, not in the
	 * adapters.
	 */
	private static class GoodAttrsAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context context;
		private TextView tv_price;
		private TextView tv_name;
		private String price;
		public GoodAttrsAdapter(Context context, TextView tv_price, TextView tv_name, String price) {
			this.context = context;
			this.tv_price = tv_price;
			this.tv_name = tv_name;
			this.price = price;
		}
		
		public void refresh(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_product_attrs,
						parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, String> map = list.get(position);
			
			holder.tv_name.setText(map.get("attr_name"));
			
			// The group's options are parsed from JSON on each bind. Each option is tagged with
			// this row's position so its cell can find selectList.get(parent_position).
			List<Map<String, String>> attr_group = JsonUtils.parseJSONArrayToMapList(map.get("attr_group"));

			for (int i = 0; i < ListUtils.getSize(attr_group); i++) {
				attr_group.get(i).put("parent_position", position + "");
			}
			
			// The column count depends on the first option's label length: under 4 characters
			// gives 4 columns, 4 to 6 gives 3, 7 to 10 gives 2, and longer gives 1. E.g. "XL"
			// gives 4, and a 7-character label gives 2. An empty group keeps the grid's current
			// count.
			if (ListUtils.getSize(attr_group) != 0) {
				String attr_value = attr_group.get(0).get("attr_value");
				if (attr_value.length() < 4) {
					holder.gv_attrs.setNumColumns(4);
				} else if(attr_value.length() > 3 && attr_value.length() < 7) {
					holder.gv_attrs.setNumColumns(3);
				} else if(attr_value.length() > 6 && attr_value.length() < 11){
					holder.gv_attrs.setNumColumns(2);
				} else {
					holder.gv_attrs.setNumColumns(1);
				}
			}
			
			GoodAttrValuesAdapter valuesAdapter = new GoodAttrValuesAdapter(context, tv_price, tv_name, price);
			holder.gv_attrs.setAdapter(valuesAdapter);
			valuesAdapter.refresh(attr_group);
			return convertView;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.tv_name)
			private TextView tv_name;
			@ViewInject(R.id.gv_attrs)
			private MeasureGridView gv_attrs;

		}
	}
	
	/**
	 * Option cells for one attribute group. Selection is read from and written to the static
	 * selectList. A tap recomputes the summed surcharge, the chosen labels and the id string
	 * across all groups, then updates the sheet's price and hint views.
	 */
	private static class GoodAttrValuesAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context context;
		private TextView tv_price;
		private TextView tv_name;
		private String price;
		
		public GoodAttrValuesAdapter(Context context, TextView tv_price, TextView tv_name, String price) {
			this.context = context;
			this.tv_price = tv_price;
			this.tv_name = tv_name;
			this.price = price;
		}
		
		public void refresh(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_product_color,
						viewGroup, false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			Map<String, String> map = list.get(position);
			// parent_position was added by GoodAttrsAdapter. It picks this group's slot in
			// selectList, whose option order matches this list.
			final int parent_position = Integer.parseInt(map.get("parent_position"));
			
			Map<String, String> tmp = selectList.get(parent_position).get(position);
			
			holder.tv_name.setText(map.get("attr_value"));
			
			// The chosen option gets the selected background and pink text; the others get the
			// unselected background and dark grey text.
			holder.tv_name.setBackgroundResource(tmp.get("isSelected").equals("1") ? R.drawable.shape_round_5_product_color_select : R.drawable.shape_round_5_product_color_unselect);
			
			holder.tv_name.setTextColor(tmp.get("isSelected").equals("1") ? Color.parseColor("#F0189D") : Color.parseColor("#333333"));
			
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The total is rebuilt from zero rather than adjusted, so it always equals the
					// sum over the current selection.
					DialogUtils.attr_price = 0;
					String attr_value = "";
					// Clearing every option of this group first leaves exactly one chosen option
					// in the group after the tap.
					for (int i = 0; i < getCount(); i++) {
						DialogUtils.selectList.get(parent_position).get(i).put("isSelected", "0");
					}
					
					DialogUtils.selectList.get(parent_position).get(position).put("isSelected", "1");
					
					// The label and id are copied from the parsed option into its selection map.
					DialogUtils.selectList.get(parent_position).get(position).put("attr_value", list.get(position).get("attr_value"));
					DialogUtils.selectList.get(parent_position).get(position).put("goods_attr_id", list.get(position).get("goods_attr_id"));
					
					DialogUtils.goods_attr_id_str = "";
					
					// Groups are walked in order, so labels and ids come out in group order. E.g.
					// tapping an option costing +5 with id 13, while a +0 option with id 30 stays
					// chosen in the next group, gives attr_price 5 and ids "13||30||".
					for (int i = 0; i < ListUtils.getSize(DialogUtils.selectList); i++) {
						for (int j = 0; j < ListUtils.getSize(DialogUtils.selectList.get(i)); j++) {
							if (DialogUtils.selectList.get(i).get(j).get("isSelected").equals("1")) {
								DialogUtils.attr_price += Double.parseDouble(DialogUtils.selectList.get(i).get(j).get("attr_price"));
								attr_value += DialogUtils.selectList.get(i).get(j).get("attr_value") + " ";
								DialogUtils.goods_attr_id_str += DialogUtils.selectList.get(i).get(j).get("goods_attr_id") + "||";
							}
						}
					}

					// The label string here is local, so the static attr_value is not rebuilt. The
					// hint view carries the current labels, and the buy button reads them from
					// there.
					tv_name.setText("已选：" + attr_value);
					
					// Base plus surcharges with two decimals, e.g. base "30" and a total surcharge
					// of 5 give "35.00".
					double result_price = DialogUtils.attr_price + Double.parseDouble(price);
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					
					tv_price.setText(decimalFormat.format(result_price) + "");
					
					// Redraws this group's cells so the previous choice loses its highlight. Other
					// groups' selections do not change.
					notifyDataSetChanged();
					
				}
			});
			
			return view;
		}

		private class ViewHolder {
			@ViewInject(R.id.tv_name)
			private TextView tv_name;
		}
	}
	
	/**
	 * Callback for the gender filter dialog, which passes 0, 1 or 2 for its three options.
	 */
	public static interface OnDialogOnClickListener {
		void onClick(int position);
	}
	
	/**
	 * 附近的人页面选择性别弹窗
	 * @param context
	 * @param onDialogOnClickListener
	 */
	public static void showNearPeoplePageDialog(Context context, final OnDialogOnClickListener onDialogOnClickListener) {
		// Bottom sheet with three filter options. A tap dismisses it and reports 0, 1 or 2 to the
		// listener. With a null listener, taps do nothing and the sheet stays open.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_near_people, null);
		final TextView tv_girl = (TextView) view.findViewById(R.id.tv_girl);
		final TextView tv_boy = (TextView) view.findViewById(R.id.tv_boy);
		TextView tv_all = (TextView) view.findViewById(R.id.tv_all);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();

		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		dialog.show();
		
		tv_girl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (onDialogOnClickListener != null) {
					dialog.dismiss();
					onDialogOnClickListener.onClick(0);
				}
			}
		});
		
		tv_boy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onDialogOnClickListener != null) {
					dialog.dismiss();
					onDialogOnClickListener.onClick(1);
				}
				
			}
		});
		
		tv_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onDialogOnClickListener != null) {
					dialog.dismiss();
					onDialogOnClickListener.onClick(2);
				}
			}
		});
		
	}
	
	
	
	/**
	 * 打赏弹窗
	 * @param context
	 * @param info
	 */
	public static void showRewardDialog(final Context context, final Map<String, String> info) {
		// Reward dialog showing avatar, level, nickname and an age and sex badge from info, plus a
		// grid of reward amounts. info must carry "age" as an integer and a "sex" value, or the
		// parse and equals calls throw.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_reaward, null);
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		TextView tv_level = (TextView) view.findViewById(R.id.tv_level);
		TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		TextView tv_sex_age = (TextView) view.findViewById(R.id.tv_sex_age);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		GridView gv_reward = (GridView) view.findViewById(R.id.gv_reward);
		
		final String post_id = info.get("id");
		
		// The avatar is loaded asynchronously and cropped to a circle.
		Picasso.with(context).load(info.get("head_pic")).transform(new CircleTransform(0)).into(iv_head);
		
		tv_level.setText(info.get("degree"));
		tv_nickname.setText(info.get("nickname"));
		String addr = info.get("easemob_account");
		
		// Age is padded to two digits: 7 shows "07", and 25 shows "25".
		DecimalFormat decimalFormat = new DecimalFormat("00");
		tv_sex_age.setText(decimalFormat.format(Integer.parseInt(info.get("age"))));
		final String sex = info.get("sex");
		// Sex "1" and "2" pick the two badge backgrounds; any other value gets the unknown badge.
		if (sex.equals("1")) {
			tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
		} else if (sex.equals("2")){
			tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
		}else {
			tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
		}
		
		// The adapter receives the dialog so a tapped amount can close it, and the post id to send
		// with the reward.
		gv_reward.setAdapter(new RewardAdapter(context, dialog, post_id));
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.dialog_anim_zoom);
		dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.8), LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Grid of six fixed reward amounts. A tap closes the dialog and either opens the low-balance
	 * prompt or sends the reward.
	 */
	public static class RewardAdapter extends BaseAdapter {
		/**
		 * Amounts are kept as strings and copied into maps under "money" by the constructor.
		 */
		private String money[] = {"10", "50", "100", "150", "200", "666"};
		private Context context;
		private Dialog dialog;
		private List<Map<String, String>> list;
		private String post_id;
		
		public RewardAdapter(Context context, Dialog dialog, String post_id) {
			this.context = context;
			this.dialog = dialog;
			this.post_id = post_id;
			
			list = new ArrayList<>();
			for (int i = 0; i < money.length;i++) {
				Map<String, String> map = new HashMap<>();
				map.put("money", money[i]);
				list.add(map);
			}
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_reward, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each cell shows its amount followed by the 色币 suffix.
			holder.tv_color_money.setText(list.get(position).get("money") + "色币");
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog closes first, whatever the outcome.
					dialog.dismiss();
					Map<String, String> info = new DataUtils().getInfo(context);
					String gold_str = info.get("gold");
					// The balance comes from the locally stored "gold" and is compared as a long.
					// With gold 60, picking 100 opens the low-balance prompt, while picking 50
					// sends the reward.
					if (Long.parseLong(gold_str) < Long.parseLong(list.get(position).get("money"))) {
						showLackOfColorMoney(context);
					} else {
						Log.i("RRL", getClass().getSimpleName() + " RewardAdapter m_id:" + info.get("m_id") + ",gold:" + gold_str + ",post_id:" + post_id + ",money:" + list.get(position).get("money"));
						Post post = new Post();
						// Sends the member id, amount and post id. The reply's message is toasted
						// whatever the code.
						post.sendGold(info.get("m_id"), list.get(position).get("money"), post_id, new OnHttpListener() {

							@Override
							public void onHttpSucceed(Response response, String result) {
								Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
								String code = map.get("code");
								String message = map.get("message");
								if (code.equals("200")) {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onHttpFailure(Request request, String msg) {

							}
						});
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.tv_color_money)
			private TextView tv_color_money;
		}
	}
	
	/**
	 * 打赏色币不足弹窗
	 * @param context
	 */
	public static void showLackOfColorMoney(final Context context) {
		// Low-balance prompt: the left button only closes it; the right one closes it and opens
		// WebViewAty with a title and type "6".
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_lack_of_color_money, null);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.dialog_anim_zoom);
		dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.8), LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		tv_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		tv_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, WebViewAty.class);
				intent.putExtra("title", "赚取色币");
				intent.putExtra("type", "6");
				context.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 分享弹窗
	 * @param context
	 * @param shareInfo
	 */
	public static void showShareDialog(final Context context, final Map<String, String> shareInfo) {
		// Bottom sheet of three share targets. Each one closes the sheet and passes the title,
		// content, pic and url entries of shareInfo to ShareTools. They differ only in the
		// platform constant and the first flag, which only the third passes as true.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		TextView tv_wx = (TextView) view.findViewById(R.id.tv_wx);
		TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
		TextView tv_wb = (TextView) view.findViewById(R.id.tv_wb);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		tv_wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ShareTools shareTools = new ShareTools(context, "YOUR_SHARE_APP_KEY", "YOUR_SHARE_APP_SECRET");
				shareTools.share(false, PlatformName.WECHAT_PLATFORM, shareInfo.get("title"), shareInfo.get("content"), shareInfo.get("pic"), shareInfo.get("url"));
				
			}
		});
		
		tv_qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ShareTools shareTools = new ShareTools(context, "YOUR_SHARE_APP_KEY", "YOUR_SHARE_APP_SECRET");
				shareTools.share(false, PlatformName.QQ_PLATFORM, shareInfo.get("title"), shareInfo.get("content"), shareInfo.get("pic"), shareInfo.get("url"));
			}
		});
		
		tv_wb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ShareTools shareTools = new ShareTools(context, "YOUR_SHARE_APP_KEY", "YOUR_SHARE_APP_SECRET");
				shareTools.share(true, PlatformName.SINA_PLATFORM, shareInfo.get("title"), shareInfo.get("content"), shareInfo.get("pic"), shareInfo.get("url"));
			}
		});
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 评价成功页面
	 */
	public static void showCommentSuccessDialog(final Context context) {
		// Success popup without the dim cover, centred at 60% of the screen width, closed
		// automatically about one second after it shows.
		final Dialog dialog = new Dialog(context, R.style.dialog_no_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment_successfuly, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.dialog_anim_zoom);
		dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.6), LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		// A Handler built with no arguments binds to the calling thread's Looper, so this must run
		// on a thread that has one, normally the main thread. Message 1 arrives after 1000 ms and
		// closes the dialog.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			
		}.sendEmptyMessageDelayed(1, 1000);
	}
	
	/**
	 * 发布帖子
	 * @param context
	 */
	public static void showPublishPostDialog(final BaseActivity context, final CropParams cropParams) {
		// Bottom sheet of four ways to start a post. Results return to the caller's
		// onActivityResult under the request code each choice uses.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_publish_post, null);
		TextView tv_take = (TextView) view.findViewById(R.id.tv_take);
		TextView tv_photo = (TextView) view.findViewById(R.id.tv_photo);
		TextView tv_video = (TextView) view.findViewById(R.id.tv_video);
		TextView tv_video_list = (TextView) view.findViewById(R.id.tv_video_list);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		tv_take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The camera intent is built only after the params are set and refreshUri has run,
				// because CropHelper builds it from cropParams.
				cropParams.enable = true;
				cropParams.compress = true;
				cropParams.refreshUri();
				
				Intent intent = CropHelper.buildCameraIntent(cropParams);
				context.startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
				dialog.dismiss();
			}
		});
		
		tv_video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recording and the video list both use request code 222, so the result handler
				// cannot tell them apart by code alone.
				context.startActivityForResult(VideoRecordAty.class, null, 222);
				dialog.dismiss();
			}
		});
		
		tv_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Gallery picks here set enable to true, unlike showTakePhotoDialog, whose gallery
				// choice sets it to false.
				cropParams.enable = true;
				cropParams.compress = true;
				cropParams.refreshUri();
				
				Intent intent = CropHelper.buildGalleryIntent(cropParams);
				context.startActivityForResult(intent, CropHelper.REQUEST_CROP);
				dialog.dismiss();
			}
		});
		
		
		tv_video_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivityForResult(VideoListAty.class, null, 222);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 拍照或从相册选取照片
	 * @param context
	 * @param cropParams 
	 */
	public static void showTakePhotoDialog(final BaseActivity context, final CropParams cropParams) {
		// Photo source picker. Camera results return under CropHelper.REQUEST_CAMERA and gallery
		// results under CropHelper.REQUEST_CROP, both to the caller's onActivityResult.
		final Dialog dialog = new Dialog(context, R.style.dialog_cover);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_take_photo, null);
		TextView tv_take = (TextView) view.findViewById(R.id.tv_take);
		TextView tv_photo = (TextView) view.findViewById(R.id.tv_photo);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		tv_take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				cropParams.enable = true;
				cropParams.compress = true;
				cropParams.refreshUri();
				
				Intent intent = CropHelper.buildCameraIntent(cropParams);
				context.startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
				dialog.dismiss();
			}
		});
		tv_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Gallery picks set enable to false, while the camera choice above sets it to
				// true.
				cropParams.enable = false;
				cropParams.compress = true;
				cropParams.refreshUri();
				
				Intent intent = CropHelper.buildGalleryIntent(cropParams);
				context.startActivityForResult(intent, CropHelper.REQUEST_CROP);
				dialog.dismiss();
			}
		});
	}
	
	
    /**
     * Asks for confirmation, then places the call directly with ACTION_CALL, which needs the
     * CALL_PHONE permission. The confirm handler closes the dialog first.
     */
    public static void showDialTel(final Context context, final String tel) {
    	com.android.utils.DialogUtils.showDialog(context, "您确定要拨打电话订购吗？", "取消", "拨打", new com.android.utils.DialogUtils.OnCancelListener() {
    		@Override
    		public void onCancel(Dialog dialog, View v) {
    			dialog.dismiss();
    		}
    	}, new com.android.utils.DialogUtils.OnDismissListener() {
    		@Override
    		public void onDismiss(Dialog dialog, View v) {
    			dialog.dismiss();
    			// tel is inserted unchanged into a tel: URI.
    			Uri uri = Uri.parse("tel:" + tel);
    			Intent call = new Intent(Intent.ACTION_CALL, uri);
                // Without the granted permission, the call is not started and nothing else
                // happens; no permission request is made here.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) 
                {
                    context.startActivity(call);
                }
    			
    		}
    	});
    	
    	
    }
    
    /**
     * Asks for confirmation, then opens a messaging app addressed to tel with msg prefilled.
     * ACTION_SENDTO with an smsto URI needs no SMS permission, because the user sends the message
     * there.
     */
    public static void showSendMsg(final Context context, final String tel, final String msg) {
    	com.android.utils.DialogUtils.showDialog(context, "您确定要发送短信订购吗？", "取消", "发送", new com.android.utils.DialogUtils.OnCancelListener() {
    		@Override
    		public void onCancel(Dialog dialog, View v) {
    			dialog.dismiss();
    		}
    	}, new com.android.utils.DialogUtils.OnDismissListener() {
    		@Override
    		public void onDismiss(Dialog dialog, View v) {
    			dialog.dismiss();
    			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
    			// sms_body is the extra that messaging apps read as the prefilled text.
    			intent.putExtra("sms_body", msg);
    			context.startActivity(intent);
    		}
    	});
    }
}
