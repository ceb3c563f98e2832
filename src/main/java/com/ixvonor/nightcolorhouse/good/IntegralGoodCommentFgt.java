/*
 * Shows one goods item's reviews as a paged list, filtered by a four-button radio group, and sends
 * every list request through comment.commentList with goods_id, the page p and the filter type. A
 * filter change, a pull-to-refresh or the host calling onTransmitParameter resets p to 1, while
 * load-more raises p first. Each response reaches onHttpSucceed, which writes the four review
 * counts into the button labels. It then replaces comment_list when p is 1 and extends it
 * otherwise. CommentAdapter renders comment_list and gives each row its own CommentImageAdapter
 * over that review's pictures. The fields p, type and comment_list are shared by the listeners and
 * the response handler, so a response is read against whatever p holds when it arrives.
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
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 积分商品评价 */
public class IntegralGoodCommentFgt extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.rdogroup)
	private RadioGroup rdogroup;// 评价类型

	@ViewInject(R.id.rbtn_1)
	private RadioButton rbtn_1;// 全部评价
	@ViewInject(R.id.rbtn_2)
	private RadioButton rbtn_2;// 好评
	@ViewInject(R.id.rbtn_3)
	private RadioButton rbtn_3;// 中评
	@ViewInject(R.id.rbtn_4)
	private RadioButton rbtn_4;// 差评

	@ViewInject(R.id.ptr_lv)
	private PtrListView ptr_lv;

	@ViewInject(R.id.view_underline)
	private View view_underline;

	/**
	 * Starts as a quarter of the screen width and is overwritten with rbtn_1's measured width on
	 * every filter change; the underline moves in steps of this value.
	 */
	private int width;// 下划线移动宽度

	private String goods_id;
	/**
	 * Reset to 1 before each fresh query and incremented before a load-more; onHttpSucceed checks
	 * it to choose between replacing and appending rows.
	 */
	private int p = 1;// 页数
	private String type = "1";// 1-全部，2-好评，3-中评，4-差评
	private Comment comment;
	private CommentAdapter commentAdapter;

	@Override
	protected int setContentLayoutById() {
		return R.layout.fgt_normal_good_comment;
	}

	@Override
	protected void initialize() {
		super.initialize();

		hideTitleBar();

		// For example, a 1080 px wide screen gives 270 px per filter tab.
		width = ScreenUtils.getScreenWidth() / 4;

		rdogroup.setOnCheckedChangeListener(this);

		// Read from the host activity's intent extra "goods_id" and passed unchanged into every
		// list request.
		goods_id = getActivity().getIntent().getStringExtra("goods_id");

		comment = new Comment();

		commentAdapter = new CommentAdapter();
		ptr_lv.setAdapter(commentAdapter);
		// Pull-to-refresh keeps the current type and asks for page 1, so the response replaces the
		// list.
		ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PtrLayout ptrLayout) {
				// 下拉刷新，重新获取最新数据
				p = 1;
				comment.commentList(goods_id, p + "", type,
						IntegralGoodCommentFgt.this);
			}
		});
		// Load-more raises p before the request, so successive calls ask for pages 2, 3 and so on
		// with the same type.
		ptr_lv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore(PtrLayout ptrLayout) {
				// 上拉加载更多
				p++;
				comment.commentList(goods_id, p + "", type,
						IntegralGoodCommentFgt.this);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Offsets are whole multiples of the first button's current width; with width 270,
		// choosing rbtn_3 gives end 540 and rbtn_4 gives 810.
		width = rbtn_1.getWidth();
		int end = 0;
		// An unmatched id leaves end at 0 and type unchanged, so the underline returns to the
		// first slot and the previous filter is requested again.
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
			end = width * 2;
			type = "3";
			break;
		case R.id.rbtn_4:
			end = width * 3;
			type = "4";
			break;
		}
		Log.i("RLL", "end:" + end);
		// end is passed to AnimationUtils.startTranslate as the underline's target horizontal
		// offset.
		AnimationUtils.startTranslate(view_underline, end);

		// 切换评价类型后从第一页开始加载
		p = 1;
		// Requests page 1 with the new type, so the response replaces the rows of the old filter.
		comment.commentList(goods_id, p + "", type,
				IntegralGoodCommentFgt.this);
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();
	}

	@Override
	public void onTransmitParameter(Object parameter) {
		super.onTransmitParameter(parameter);

		// The goods id is read again from the host activity's intent every time the tab is shown,
		// and the list is refetched from the first page for the current type.
		goods_id = getActivity().getIntent().getStringExtra("goods_id");
		p = 1;
		comment.commentList(goods_id, p + "", type,
				IntegralGoodCommentFgt.this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);

		// The request URL routes the response: only URLs containing "commentList" update the
		// labels and the list.
		String url = response.request().urlString();

		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);

		String code = json.get("code");
		String message = json.get("message");
		// The status code is compared as the string "200"; any other code shows the server message
		// and leaves the labels and rows as they were.
		if (code.equals("200")) {
			if (url.contains("commentList")) {
				Map<String, String> info = JsonUtils.parseJSONObjectToMap(json
						.get("data"));
				String all_comment = info.get("all_comment");
				String good_comment = info.get("good_comment");
				String middle_comment = info.get("middle_comment");
				String bad_comment = info.get("bad_comment");

				// The counts are inserted as received, so a label reads like "全部(12)".
				rbtn_1.setText("全部(" + all_comment + ")");
				rbtn_2.setText("好评(" + good_comment + ")");
				rbtn_3.setText("中评(" + middle_comment + ")");
				rbtn_4.setText("差评(" + bad_comment + ")");

				// Page 1 replaces the list while later pages append to it.
				if (p == 1) {
					comment_list = JsonUtils.parseJSONArrayToMapList(info
							.get("comment_list"));
				} else {
					comment_list.addAll(JsonUtils.parseJSONArrayToMapList(info
							.get("comment_list")));
				}
				commentAdapter.notifyDataSetChanged();
			}
		} else {
			showToast(message);
		}

		// Runs after both success and error codes, so the pull-to-refresh or load-more indicator
		// stops either way.
		ptr_lv.onCompletedSucceed();
	}

	/**
	 * Empty until the first successful load, so the adapter shows no rows and a load-more after a
	 * failed first page appends to it.
	 */
	private List<Map<String, String>> comment_list = new ArrayList<Map<String, String>>();

	/**
	 * Row count comes from ListUtils.getSize(comment_list); getItem and getItemId return fixed
	 * placeholders because getView reads comment_list by position directly.
	 */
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
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// A holder is created and injected only for a freshly inflated row; a recycled row
			// reuses the holder stored in its tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_good_detail_comment, viewGroup, false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Map<String, String> map = comment_list.get(position);

			/* 头像 */
			ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head,
					R.drawable.ic_default);
			/* 昵称 */
			String nickname = map.get("nickname");
			StringUtils.showNickName(holder.tv_nickname, nickname);
			/* 等级 */
			if (map.get("degree") != null) {
				holder.tv_level.setText(map.get("degree"));
			}
			// Location is shown as "province-city", joining the two fields with a hyphen.
			holder.tv_location.setText(map.get("province_name") + "-"
					+ map.get("city_name"));
			/* 评价等级 */
			holder.rating_bar.setProgress(Integer.parseInt(map.get("com_score")));
			// The com_score value, parsed as an integer above, is applied as the bar's progress
			// rather than as a rating; passing false lets the user move the bar.
			holder.rating_bar.setIsIndicator(false);
			/* 评论内容 */
			holder.tv_comment_content.setText(map.get("com_content"));
			/* 评价晒图 */
			List<Map<String, String>> com_picture = JsonUtils
					.parseJSONArrayToMapList(map.get("com_picture"));
			// Every bind parses com_picture again and attaches a new image adapter, so a recycled
			// row shows only the current review's pictures.
			holder.mgv_comment_img
					.setAdapter(new CommentImageAdapter(com_picture));

			// Tapping a review row only logs its position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.i("RRL", "position:" + position);
				}
			});
			return view;
		}

		private class ViewHolder {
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
			@ViewInject(R.id.divider)
			private View divider;
			@ViewInject(R.id.tv_comment_content)
			private TextView tv_comment_content;
			@ViewInject(R.id.mgv_comment_img)
			private MeasureGridView mgv_comment_img;
		}
	}

	/**
	 * Backs the picture grid of a single review; each cell loads the map's "path" into its image
	 * view, with ic_default shown as the placeholder.
	 */
	private class CommentImageAdapter extends BaseAdapter {

		public CommentImageAdapter(List<Map<String, String>> com_picture) {
			this.com_picture = com_picture;
		}

		private List<Map<String, String>> com_picture;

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
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Same recycling scheme as the review rows: inflate and inject once, then reuse the
			// holder from the view's tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_img, viewGroup, false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String, String> map = com_picture.get(position);
			ImageLoader.show(getContext(), map.get("path"), holder.iv_img,
					R.drawable.ic_default);
			// A tap opens ShowPigImageAty with the review's whole picture list serialized as JSON
			// under "pics" and the tapped index under "position".
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.i("RRL", "position:" + position);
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
