/*
 * Shows a paged list of goods for a category or keyword, with sort buttons, a brand and video
 * filter dialog, and a grid of sibling sub-types. Every query goes through index.goodsList with
 * the same fields (member id, type ids, keywords, sort, brand_id, is_movie, page), and each reply
 * arrives in onHttpSucceed. That handler refills the shared goodsList, typeList and brandList,
 * then calls change to redraw whichever of the list or grid view is showing. Sorting, the dialog's
 * finish button, pull-to-refresh and onResume all reset pageNum to 1 before querying, while
 * load-more advances it and onHttpSucceed steps it back when that page is empty or fails.
 */
package com.ixvonor.nightcolorhouse.classify;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.FButton;
import com.android.widget.MeasureGridView;
import com.android.widget.MeasureListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.good.CartAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.index.SearchGoodAty;
import com.ixvonor.nightcolorhouse.utils.NoDoubleClickUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the callback to every Index request, and listens to the sort radio group and
 * the pull-to-refresh scroll view.
 */
public class ScreenGoodsAty extends BaseAty implements
		RadioGroup.OnCheckedChangeListener , PtrLayout.OnRefreshListener , PtrLayout.OnLoadMoreListener {

	@ViewInject(R.id.mlv_good)
	private MeasureListView mlv_good;

	@ViewInject(R.id.mgv_good)
	private MeasureGridView mgv_good;

	@ViewInject(R.id.ckbox_switch)
	private CheckBox ckbox_switch;

	@ViewInject(R.id.tvCartNum)
	private TextView tvCartNum;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;

	@ViewInject(R.id.radio3)
	private RadioButton radio3;

	@ViewInject(R.id.mgv_header)
	private MeasureGridView mgv_header;

	@ViewInject(R.id.ptrsv)
	private PtrScrollView ptrsv;

	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;

	@ViewInject(R.id.tv_search_copy)
	private TextView tv_search_copy;

	/**
	 * Pages of goods added one after another; cleared only when a page-1 reply arrives. The list
	 * and grid adapters both read this same list.
	 */
	List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();
	/**
	 * Sub-types from the reply's sec_g_t_list, shown in the header grid.
	 */
	List<Map<String,String>> typeList = new ArrayList<Map<String,String>>();
	/**
	 * Brands from the reply's brand_list, shown in the filter dialog; choice indexes into it.
	 */
	List<Map<String, String>> brandList = new ArrayList<Map<String, String>>();

	private TypeAdapter typeAdapter;
	private ScreenGoodsAdapter screenGoodsAdapter;
	private ScreenGoodsGridAdapter screenGoodsGridAdapter;
	/**
	 * Stays null until the dialog is first opened, so onHttpSucceed checks it before notifying.
	 */
	private BrandAdapter brandAdapter;



	/**
	 * Views of the filter dialog, injected once when the dialog is built.
	 */
	private Holder holder;
	/**
	 * Built on first open and reused, so checkbox states survive between openings.
	 */
	private Dialog dialog;
	private int pageNum;//当前页面数
	/**
	 * Empty string when not logged in; recomputed on every onResume so a login elsewhere applies
	 * on return.
	 */
	private String m_id;
	private String fir_g_t_id;
	private String sec_g_t_id;
	private String keywords;
	/**
	 * Sent as given: radio1 sets "1", radio2 sets "4", and radio3 switches between "2" and "3".
	 */
	private String sort;
	/**
	 * Written only by the dialog's finish button; an empty string means no brand.
	 */
	private String brand_id;
	/**
	 * "1" or "0" from the video checkbox when finish is tapped; null before that.
	 */
	private String is_movie;
	private Index index;

	/**
	 * true shows the list view, false the grid view; flipped by ckbox_switch.
	 */
	private boolean isList = true;

	/**
	 * Position in brandList of the selected brand, or -1 for none.
	 */
	private int choice = -1;
	/**
	 * Mirrors cbox_fenlei; while false the brand grid shows at most nine brands.
	 */
	private boolean isAll = false;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_screen_goods;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
		StatusBarUtils.setStatusBarFontColor(this,true);

		index = new Index();

		typeAdapter = new TypeAdapter();
		screenGoodsAdapter = new ScreenGoodsAdapter();
		screenGoodsGridAdapter = new ScreenGoodsGridAdapter();
		mlv_good.setAdapter(screenGoodsAdapter);
		mgv_good.setAdapter(screenGoodsGridAdapter);

		fir_g_t_id = getIntent().getStringExtra("fir_g_t_id");
		sec_g_t_id = getIntent().getStringExtra("sec_g_t_id");
		keywords = getIntent().getStringExtra("keywords");

		tv_search_copy.setText(keywords != null ? keywords : "");

		// The listener is attached before the first button is checked, so that check runs
		// onCheckedChanged, which sets sort and requests page 1 when the child is radio1 or
		// radio2.
		radioGroup.setOnCheckedChangeListener(this);

		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

		mgv_header.setAdapter(typeAdapter);
		// Opens the next screen with the tapped sub-type as sec_g_t_id, keeping the first-level id
		// and keywords.
		mgv_header.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (!NoDoubleClickUtils.isDoubleClick())
				{
					Bundle bundle = new Bundle();
					bundle.putString("fir_g_t_id",fir_g_t_id);
					bundle.putString("sec_g_t_id",typeList.get(position).get("g_t_id"));
					bundle.putString("keywords",keywords);
					startActivity(ScreenGoodsNextAty.class,bundle);
				}
			}
		});

		// Adapters are already set, so this shows the list view (isList starts true) with no rows
		// until a reply arrives.
		change();
		ptrsv.setOnRefreshListener(this);
		ptrsv.setOnLoadMoreListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		getM_id();
		showLoadingDialog(LoadingMode.DIALOG);
		pageNum = 1;
		index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),this);
	}

	private void getM_id()
	{
		if(isLogin())
		{
			m_id = getUserInfo().get("m_id");
		}else{
			m_id = "";
		}

	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		Map<String,String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");

		// code is a string; any value other than "200" goes to the else branch and shows the
		// server message.
		if (code.equals("200"))
		{
			Map<String,String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
			ArrayList<Map<String,String>> dataList = JsonUtils.parseJSONArrayToMapList(data.get("goods_list"));

			// The badge shows the count only when cart_num parses above zero, for example "3"; "0"
			// hides it.
			if(Integer.parseInt(data.get("cart_num")) > 0)
			{
				tvCartNum.setVisibility(View.VISIBLE);
				tvCartNum.setText(data.get("cart_num"));
			}else{
				tvCartNum.setVisibility(View.GONE);
			}

			//筛选
			Map<String,String> chosen = choice >= 0 ? brandList.get(choice) : null;
			brandList.clear();
			// The brand and type lists are replaced on every successful response, including later
			// pages, so they always follow the last reply. choice follows the chosen brand to its
			// new position, or is cleared when the brand is gone, and an open filter dialog redraws.
			brandList.addAll(JsonUtils.parseJSONArrayToMapList(data.get("brand_list")));
			choice = brandList.indexOf(chosen);
			if (brandAdapter != null) brandAdapter.notifyDataSetChanged();

			//同类商品推荐
			typeList.clear();
			typeList.addAll(JsonUtils.parseJSONArrayToMapList(data.get("sec_g_t_list")));
			typeAdapter.notifyDataSetChanged();

			// Page 1 replaces the rows. An empty later page rolls pageNum back, so with page 3
			// empty pageNum returns to 2 and the next load-more asks for page 3 again; adding the
			// empty list below changes nothing.
			if (pageNum == 1)
			{
				goodsList.clear();
			}else{
				if (ListUtils.getSize(dataList)<=0){
					pageNum--;
					showToast("暂无更多数据");
				}
			}

			goodsList.addAll(dataList);
			change();
		}else{
			showToast(message);
			// A failed load-more rolls the page back the same way, while a failed page 1 keeps
			// pageNum at 1.
			if(pageNum > 1)pageNum--;
		}

		// Ends the refresh or load-more animation on both branches.
		ptrsv.onCompletedSucceed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId)
		{
			case R.id.radio1:
				sort = "1";
				// Resets radio3 to its neutral icon, since price order no longer applies.
				radio3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_fenlei_jiage,0);

				showLoadingDialog(LoadingMode.DIALOG);
				pageNum = 1;
				index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),this);
				break;

			case R.id.radio2:
				sort = "4";
				radio3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_fenlei_jiage,0);

				showLoadingDialog(LoadingMode.DIALOG);
				pageNum = 1;
				index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),this);
				break;
		}
	}

	@OnClick({R.id.imgv_back , R.id.framlay_cart , R.id.radio3,R.id.tv_search_copy , R.id.ckbox_switch,
			  R.id.tv_screen})
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgv_back:
				finish();
				break;

			case R.id.framlay_cart:
				startActivity(CartAty.class,null);
				break;

			case R.id.radio3:
				// Alternates price order: from any other sort the first tap gives "2" with the up
				// icon, the next gives "3" with the down icon, then "2" again.
				if (!sort.equals("2"))
				{
					sort = "2";
					radio3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_fenlei_jiage_shang,0);
				}else{
					sort = "3";
					radio3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_fenlei_jiage_xia,0);
				}

				showLoadingDialog(LoadingMode.DIALOG);
				pageNum = 1;
				index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),this);
				break;

			case R.id.tv_search_copy:
				startActivity(SearchGoodAty.class,null);
				break;

			case R.id.ckbox_switch:
				// The box is set to match the flag, so checked always means list mode.
				isList = !isList;
				ckbox_switch.setChecked(isList);
				change();
				break;

			case R.id.tv_screen:
				showScreenDialog();
				break;

		}
	}

	/**
	 * Notifies only the visible adapter; the hidden one is notified when a later call swaps it in.
	 */
	public void change(){
		if (isList)
		{
			mgv_good.setVisibility(View.GONE);
			mlv_good.setVisibility(View.VISIBLE);
			screenGoodsAdapter.notifyDataSetChanged();
		}else{
			mlv_good.setVisibility(View.GONE);
			mgv_good.setVisibility(View.VISIBLE);
			screenGoodsGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the right-side filter dialog once, then on each call refreshes the brand grid and
	 * shows it.
	 */
	private void showScreenDialog() {
		if (dialog == null) {
			holder = new Holder();

			dialog = new Dialog(ScreenGoodsAty.this ,R.style.dialog_cover);
			View view = LayoutInflater.from(ScreenGoodsAty.this).inflate(
					R.layout.dialog_screen_goods, null);
			ViewUtils.inject(holder, view);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.RIGHT);

			// Width is 80% of the screen, for example 1080 px gives 864 px, at full height.
			dialogWindow.setLayout((int)(ScreenUtils.getScreenWidth() * 0.8), LayoutParams.MATCH_PARENT);

			brandAdapter = new BrandAdapter();
			holder.mgv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Tapping only marks the brand; nothing is queried until finish.
					ScreenGoodsAty.this.choice = position;
					brandAdapter.notifyDataSetChanged();
				}
			});
			holder.mgv_brand.setAdapter(brandAdapter);

			holder.fbtn_reset.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clears the brand mark and video box on screen only; brand_id and is_movie
					// keep their values until finish.
					ScreenGoodsAty.this.choice = -1;
					brandAdapter.notifyDataSetChanged();

					holder.cbox_video.setChecked(false);
				}
			});

			holder.cbox_fenlei.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// Notifying makes the grid call getCount again, which applies the new limit.
					isAll = holder.cbox_fenlei.isChecked();
					brandAdapter.notifyDataSetChanged();
				}
			});

			holder.linlay_finish.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads both filters, closes the dialog and starts again from page 1 with the
					// current sort.
					is_movie = holder.cbox_video.isChecked()?"1":"0";
					if (choice>=0)
					{
						// choice is a valid position in brandList: a response that replaces the
						// list moves it along with the brand.
						brand_id = brandList.get(choice).get("brand_id");
					}else{
						brand_id = "";
					}

					dialog.dismiss();

					showLoadingDialog(LoadingMode.DIALOG);
					pageNum = 1;
					index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),ScreenGoodsAty.this);
				}
			});

		}

		// Runs on every open so brands from the latest reply are shown.
		brandAdapter.notifyDataSetChanged();
		dialog.show();
	}

	@Override
	public void onRefresh(PtrLayout ptrLayout) {
		pageNum = 1;
		index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),this);
	}

	@Override
	public void onLoadMore(PtrLayout ptrLayout) {
		pageNum++;
		index.goodsList(m_id,fir_g_t_id,sec_g_t_id,keywords,sort,brand_id,is_movie,String.valueOf(pageNum),this);
	}

	/**
	 * Feeds the header grid from typeList; getItemId always returns 0, so clicks rely on position.
	 */
	private class TypeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return ListUtils.getSize(typeList);
		}

		@Override
		public Map<String,String> getItem(int position)
		{
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(ScreenGoodsAty.this).inflate(
						R.layout.item_screen_goods_type, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			// Shows goods_type_name of the sub-type at this position.
			holder.tv_type.setText(getItem(position).get("goods_type_name"));

			return convertView;
		}

		class Holder
		{
			@ViewInject(R.id.tv_type)
			private TextView tv_type;
		}
	}

	/**
	 * Grid form of goodsList, used when isList is false.
	 */
	private class ScreenGoodsGridAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return ListUtils.getSize(goodsList);
		}

		@Override
		public Map<String,String> getItem(int position)
		{
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			ViewHolder holder = null;
			if (view == null)
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(ScreenGoodsAty.this).inflate(
						R.layout.item_new_good_add_grid, viewGroup, false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}

			final Map<String,String> data = getItem(position);
			// The listener is set again on every bind so a recycled cell opens the goods it now
			// shows.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!NoDoubleClickUtils.isDoubleClick())
					{
						Bundle bundle = new Bundle();
						bundle.putString("goods_id",data.get("goods_id"));
						startActivity(NormalGoodDetailAty.class,bundle);
					}
				}
			});

			// A logo that fails to load is replaced by the default image.
			Picasso.with(ScreenGoodsAty.this).load(data.get("goods_logo"))
					.error(R.drawable.ic_default)
					.into(holder.imgv_ico);
			holder.tv_name.setText(data.get("goods_name"));
			holder.tv_price.setText("¥" + data.get("goods_price"));
			// Combines sale and comment_num into one line, for example sale "12" and comment_num
			// "3" give "销量：12笔 | 评价3条".
			holder.tv_comment_sale.setText("销量：" + data.get("sale") + "笔 | 评价" + data.get("comment_num") + "条");

			return view;
		}

		private class ViewHolder
		{
			@ViewInject(R.id.imgv_ico)
			private ImageView imgv_ico;

			@ViewInject(R.id.tv_name)
			private TextView tv_name;

			@ViewInject(R.id.tv_price)
			private TextView tv_price;

			@ViewInject(R.id.tv_comment_sale)
			private TextView tv_comment_sale;

			@ViewInject(R.id.imgv_cart)
			private ImageView imgv_cart;

		}

	}


	/**
	 * List form of goodsList, used when isList is true; its rows also carry flag labels.
	 */
	private class ScreenGoodsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return ListUtils.getSize(goodsList);
		}

		@Override
		public Map<String,String> getItem(int position)
		{
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(ScreenGoodsAty.this).inflate(
						R.layout.item_screen_goods, parent , false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			final Map<String,String> data = getItem(position);

			// Only linlay_goods opens the detail screen, and like the grid the listener is rebound
			// on every bind.
			holder.linlay_goods.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!NoDoubleClickUtils.isDoubleClick())
					{
						Bundle bundle = new Bundle();
						bundle.putString("goods_id",data.get("goods_id"));
						startActivity(NormalGoodDetailAty.class,bundle);
					}
				}
			});

			Picasso.with(ScreenGoodsAty.this).load(data.get("goods_logo"))
					.error(R.drawable.ic_default)
					.into(holder.imgv_left);

			holder.tv_good_name.setText(data.get("goods_name"));
			holder.tv_now_price.setText("¥" + data.get("goods_price"));
			holder.tv_sale_num.setText("销量：" + data.get("sale") + "笔 | 评价" + data.get("comment_num") + "条");


			// Each flag shows its label only when the value equals "1"; any other value hides it.
			holder.tv_new.setVisibility(data.get("is_new").equals("1")?View.VISIBLE:View.GONE);
			holder.tv_hot.setVisibility(data.get("is_hot").equals("1")?View.VISIBLE:View.GONE);
			holder.tv_great.setVisibility(data.get("is_best").equals("1")?View.VISIBLE:View.GONE);
			holder.tv_media.setVisibility(data.get("is_movie").equals("1")?View.VISIBLE:View.GONE);
			holder.tv_send.setVisibility(data.get("is_postage").equals("1")?View.VISIBLE:View.GONE);

			return convertView;
		}

		class Holder
		{
			//左侧图标
			@ViewInject(R.id.imgv_left)
			private ImageView imgv_left;

			//商品名称
			@ViewInject(R.id.tv_good_name)
			private TextView tv_good_name;

			//现价
			@ViewInject(R.id.tv_now_price)
			private TextView tv_now_price;

			//售量  评价
			@ViewInject(R.id.tv_sale_num)
			private TextView tv_sale_num;

			//上新标识
			@ViewInject(R.id.tv_new)
			private TextView tv_new;

			//热销标识
			@ViewInject(R.id.tv_hot)
			private TextView tv_hot;


			//包邮标识
			@ViewInject(R.id.tv_send)
			private TextView tv_send;

			//媒体库标识
			@ViewInject(R.id.tv_media)
			private TextView tv_media;

			//店铺最好的标识
			@ViewInject(R.id.tv_great)
			private TextView tv_great;

			@ViewInject(R.id.linlay_goods)
			private LinearLayout linlay_goods;

		}
	}

	/**
	 * Feeds the dialog's brand grid from brandList, limited by isAll.
	 */
	private class BrandAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int count;
			if (!isAll){
				// show at most 9 brands unless all are requested
				count = ListUtils.getSize(brandList)<9?ListUtils.getSize(brandList):9;
				// A choice past the ninth brand is cleared while the grid is collapsed. getCount runs
				// on every notify, so this check runs then as well.
				if (choice>=9){
					choice = -1;
				}
			}else{
				// With isAll set every brand shows and choice is left as it is.
				count = ListUtils.getSize(brandList);
			}
			return count;
		}

		@Override
		public Map<String, String> getItem(int position) {
			return brandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.item_brand, parent,
						false);
				ViewUtils.inject(holder , convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}

			holder.cbox_brand.setText(getItem(position).get("brand_name"));
			// The checked state is derived from choice on every bind, so at most one brand box is
			// checked.
			holder.cbox_brand.setChecked(position == choice);

			return convertView;
		}

		class Holder {

			@ViewInject(R.id.cbox_brand)
			private CheckBox cbox_brand;
		}
	}

	/**
	 * Views of the filter dialog, separate from the row holders nested in each adapter.
	 */
	private class Holder {

		@ViewInject(R.id.mgv_brand)
		private MeasureGridView mgv_brand;

		@ViewInject(R.id.cbox_video)
		private CheckBox cbox_video;

		@ViewInject(R.id.cbox_fenlei)
		private CheckBox cbox_fenlei;

		@ViewInject(R.id.fbtn_reset)
		private FButton fbtn_reset;

		@ViewInject(R.id.linlay_finish)
		private LinearLayout linlay_finish;


		@ViewInject(R.id.tv_goods_num)
		private TextView tv_goods_num;
	}
}
