/*
 * Shows a product's buyer comments page by page, filtered by four rating tabs. Nothing loads until
 * onTransmitParameter supplies the goods id. After that, refresh, load-more and a tab change each
 * call commentList with the current page p and type. Every reply goes to onHttpSucceed, which
 * replaces or extends comment_list and writes each tab's count into its label. The comment adapter
 * reads comment_list, and each comment row gets its own picture grid adapter. Tapping a picture
 * opens a full-image viewer over all of that comment's pictures, starting at the tapped one.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.http.Comment;
import com.ixvonor.nightcolorhouse.http.GroupBuy;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupBuyGoodCommentFgt extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
	@ViewInject(R.id.ptr_lv)
	private PtrListView ptr_lv;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	@ViewInject(R.id.view_underline)
	private View view_underline;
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
	 * Starts as a quarter of the screen width and is replaced by rbtn_1's measured width on each
	 * tab change. It is the step between underline positions.
	 */
	private int width;
	/**
	 * Page number, starting at 1. Refresh, a filter change and the tab shown again reset it to 1;
	 * load-more adds one.
	 */
	private int p = 1;
	/**
	 * The filter code sent with every request. It is "1" at start, and onCheckedChanged sets it to
	 * "1" through "4" for rbtn_1 through rbtn_4.
	 */
	private String type = "1";
	private GroupBuy groupBuy;
	private Comment comment;
	private String goods_id;
	private CommentAdapter commentAdapter;
	/**
	 * Starts empty rather than null, so the adapter and addAll can use it before any reply.
	 */
	private List<Map<String, String>> comment_list = new ArrayList<Map<String, String>>();
	@Override
	protected int setContentLayoutById() {
		return R.layout.fgt_group_buy_good_comment;
	}

	@Override
	protected void initialize() {
		super.initialize();
		hideTitleBar();
		width  = ScreenUtils.getScreenWidth()/4;
		groupBuy = new GroupBuy();
		comment = new Comment();
		rdogroup.setOnCheckedChangeListener(this);
		commentAdapter = new CommentAdapter();
		ptr_lv.setAdapter(commentAdapter);
		ptr_lv.setEmptyView(tv_empty);
		ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PtrLayout ptrLayout) {
				p =1;
				comment.commentList(goods_id,""+p,type,GroupBuyGoodCommentFgt.this);
			}
		});
		// p goes up before the request, so when the reply comes p is above 1 and onHttpSucceed
		// appends instead of replacing.
		ptr_lv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore(PtrLayout ptrLayout) {
				p++;
				comment.commentList(goods_id,""+p,type,GroupBuyGoodCommentFgt.this);
			}
		});
	}
	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();
	}
	@Override
	public void onTransmitParameter(Object parameter) {
		super.onTransmitParameter(parameter);
		// A null parameter is ignored. Otherwise it must be the goods id String, and page 1 is
		// loaded with the current type.
		if(parameter != null) {
			goods_id =  (String) parameter;
			p = 1;
			comment.commentList(goods_id,""+p,type,this);
		}
	}
	@Override
	public void onHttpSucceed(Response response, String value) {
		super.onHttpSucceed(response, value);
		// Only replies whose URL contains "commentList" change the list and labels.
		// onCompletedSucceed still runs for every reply, so the refresh or load-more always ends.
		String url = response.request().urlString();
		Map<String, String> container = JsonUtils.parseJSONObjectToMap(value);
		String code = container.get("code");
		String message = container.get("message");
		if (code.equals("200")) {
			if(url.contains("commentList")) {
				Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(container.get("data"));
				// Page 1 replaces the list; later pages append.
				if(p == 1) {
					comment_list = JsonUtils.parseJSONArrayToMapList(dataMap.get("comment_list"));
				}else {
					comment_list.addAll( JsonUtils.parseJSONArrayToMapList(dataMap.get("comment_list")));
				}
				// Each count goes into its tab label. For example, good_comment "12" makes rbtn_2
				// read "好评(12)".
				String all_comment = dataMap.get("all_comment");
				String good_comment = dataMap.get("good_comment");
				String middle_comment = dataMap.get("middle_comment");
				String bad_comment = dataMap.get("bad_comment");
				rbtn_1.setText("全部"+"("+all_comment + ")");
				rbtn_2.setText("好评"+"("+good_comment + ")");
				rbtn_3.setText("中评"+"("+middle_comment + ")");
				rbtn_4.setText("差评"+"("+bad_comment + ")");
				commentAdapter.notifyDataSetChanged();
			}
		} else {
			showToast(message);
		}
		ptr_lv.onCompletedSucceed();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The underline target is width times the tab's index. With width 270, choosing rbtn_3
		// gives end 540 and type "3". An id matching no case leaves end at 0 and type as it was.
		width = rbtn_1.getWidth();
		int end = 0;
		switch (checkedId) {
		case R.id.rbtn_1:
			end = 0;
			type = "1";
			break;
		case R.id.rbtn_2:
			end = width;
			type = "2";
			break;
		case R.id.rbtn_3:
			end = width*2;
			type = "3";
			break;
		case R.id.rbtn_4:
			end = width*3;
			type = "4";
			break;
		}
		Log.i("RLL", "end:"+end);
		AnimationUtils.startTranslate(view_underline, end);
		// a new filter starts again from the first page
		p = 1;
		comment.commentList(goods_id,""+p,type,this);
	}
	
	/*************************************outside adapter*************************/
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(comment_list);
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
		public View getView(final int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_good_detail_comment, viewgroup,
						false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Rows come from comment_list by position, so it must already hold the entries that
			// getCount reported.
			Map<String,String> map = comment_list.get(position);
			ImageLoader.show(getContext(), map.get("head_pic"),holder.iv_head,R.drawable.ic_default); 
			String nickname = map.get("nickname");
			StringUtils.showNickName(holder.tv_nickname, nickname);
			// tv_level is written only when degree is present. Otherwise the view keeps whatever
			// text it had.
			if(map.get("degree") != null) {
				holder.tv_level.setText(map.get("degree"));
			}
			// Location text is province and city joined by "-".
			holder.tv_location.setText(map.get("province_name")+"-"+map.get("city_name"));
			// com_score is parsed as an int and used directly as the rating bar's progress.
			holder.rating_bar.setProgress(Integer.parseInt(map.get("com_score")));
			holder.tv_comment_content.setText(map.get("com_content"));
			// Pictures are parsed from the comment's "com_picture" JSON text, and a new grid
			// adapter is built on every bind for this comment's pictures.
			List<Map<String, String>> com_picture =  JsonUtils.parseJSONArrayToMapList(map.get("com_picture"));
			holder.mgv_comment_img.setAdapter(new CommentImageAdapter(com_picture));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("RRL","position:"+position);
				}
			});
			return view;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.divider)
			private View divider;
			@ViewInject(R.id.iv_head)
			private ImageView iv_head; 
			@ViewInject(R.id.tv_nickname)
			private TextView tv_nickname; 
			@ViewInject(R.id.tv_level)
			private TextView tv_level; 
			@ViewInject(R.id.tv_location)
			private TextView tv_location; 
			@ViewInject(R.id.rating_bar)
			private RatingBar rating_bar; 
			@ViewInject(R.id.tv_comment_content)
			private TextView tv_comment_content; 
			@ViewInject(R.id.mgv_comment_img)
			private MeasureGridView mgv_comment_img; 
		}
	}
	/*************************************outside adapter*************************/
	/*************************************children adapter**********************************/
	private class CommentImageAdapter extends BaseAdapter{
		/**
		 * The pictures of one comment, set at construction and not changed afterwards.
		 */
		private List<Map<String, String>> com_picture ;
		
		public CommentImageAdapter(List<Map<String, String>> com_picture) {
			this.com_picture = com_picture;
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(com_picture);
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
		public View getView(final int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_img, viewgroup,
						false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String,String> map = com_picture.get(position);
			ImageLoader.show(getContext(), map.get("path"), holder.iv_img, R.drawable.ic_default);
			// Passes the whole picture list as JSON together with the tapped position, so the
			// viewer can open at that picture among all of them.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("RRL","position:"+position);
					Bundle bundle = new Bundle();
					bundle.putString("pics", JsonUtils.parseMapListToJson(com_picture));
					bundle.putInt("position", position);
					startActivity(ShowPigImageAty.class, bundle);
				}
			});
			return view;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.iv_img)
			private ImageView iv_img; 
		}
	}
}
