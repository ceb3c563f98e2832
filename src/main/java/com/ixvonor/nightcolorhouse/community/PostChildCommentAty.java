/*
 * Shows one comment on a community post with its paged replies, and lets a logged-in user post a
 * new reply to it. The comment id comes from an intent extra. onHttpRequest, pull-to-refresh and
 * load-more all call commentInfo with that id and the page counter, and onHttpSucceed sorts each
 * response by its request URL. A commentInfo result fills the header views and replaces or extends
 * reply_list, which CommentAdapter reads for its rows. A successful addReply resets to page 1 and
 * fetches commentInfo again so the new reply shows.
 */
package com.ixvonor.nightcolorhouse.community;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AndroidBug5497Workaround;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//帖子评论的回复
public class PostChildCommentAty extends BaseAty {
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;// 标题
	@ViewInject(R.id.etxt_inpu)
	private EditText etxt_inpu;
	@ViewInject(R.id.ptr_sv)
	private PtrScrollView ptr_sv;

	@ViewInject(R.id.iv_head)
	private ImageView iv_head;// 头像
	@ViewInject(R.id.tv_level)
	private TextView tv_level;// 等级
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;// 昵称
	@ViewInject(R.id.tv_sex_age)
	private TextView tv_sex_age;// 性别 年龄
	@ViewInject(R.id.tv_address_time)
	private TextView tv_address_time;// 地址 评论时间
	@ViewInject(R.id.tv_comment)
	private TextView tv_comment;// 评论内容
	@ViewInject(R.id.iv_old)
	private ImageView iv_old;// 旧的图片
	@ViewInject(R.id.tv_tow_comment)
	private TextView tv_tow_comment;// 二层的评论
	@ViewInject(R.id.tv_comment_count)
	private TextView tv_comment_count;// 评论个数

	@ViewInject(R.id.llv_comment)
	private LinearListView llv_comment;

	/**
	 * Built on reply_list through the outer field, so when page 1 swaps in a new list,
	 * notifyDataSetChanged alone is enough.
	 */
	private CommentAdapter commentAdapter;

	/**
	 * Requests pass this activity as the callback, so their results come back through
	 * onHttpSucceed.
	 */
	private Post post;
	/**
	 * Decoded data object of the latest successful commentInfo response, null before the first
	 * one.
	 */
	private Map<String, String> data;
	/**
	 * Reply rows from all loaded pages: page 1 replaces it and later pages append to it.
	 */
	private List<Map<String, String>> reply_list = new ArrayList<>();

	/**
	 * One-based page sent to commentInfo; refresh sets it back to 1 and load-more raises it before
	 * the request.
	 */
	private int page = 1;
	/**
	 * Read from the "comment_id" extra and used both to fetch the comment and as the target of
	 * addReply.
	 */
	private String comment_id;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_post_child_comment;
	}

	@Override
	protected void initialize() {
		// The activity's own title bar is hidden, and linlay_title is set against a translucent
		// status bar instead.
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, false);
		AndroidBug5497Workaround.assistActivity(this);
		post = new Post();
		comment_id = getIntent().getStringExtra("comment_id");
		Log.i("RRL", "comment_id:" + comment_id);
		commentAdapter = new CommentAdapter();
		llv_comment.setAdapter(commentAdapter);
		ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PtrLayout view) {
				// Starting again at page 1 makes the response replace the list instead of
				// appending to it.
				page = 1;
				post.commentInfo(comment_id, "" + page, PostChildCommentAty.this);
			}
		});

		ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore(PtrLayout view) {
				// Raised before the request, so the response is handled as a later page and
				// appended.
				page++;
				post.commentInfo(comment_id, "" + page, PostChildCommentAty.this);
			}
		});

	}

	@OnClick({ R.id.imgv_back, R.id.tv_btn_comment, R.id.tv_comment })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.tv_comment:
			break;
		case R.id.tv_btn_comment:
			// Posting needs a login; a guest is sent to LoginAty and no request is made.
			if (!isLogin()) {
				startActivity(LoginAty.class, null);
				return;
			}
			// Trimmed first, so text made only of spaces counts as empty and gets the toast.
			String comment = etxt_inpu.getText().toString().trim();
			if (comment.length() == 0) {
				showToast("评论内容为空！");
				return;
			}
			showLoadingDialog(LoadingMode.DIALOG);
			// The author is the stored user's m_id and the target is this comment; the outcome is
			// handled in the addReply branch of onHttpSucceed.
			post.addReply(getUserInfo().get("m_id"), comment, comment_id, this);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();
		// First load at the current page, which is 1 when the screen opens.
		showLoadingDialog(LoadingMode.CONTENT);
		post.commentInfo(comment_id, "" + page, this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		// The URL decides which request this response answers, by the substrings "commentInfo" and
		// "addReply".
		String url = response.request().urlString();
		Map<String, String> info_map = JsonUtils.parseJSONObjectToMap(result);
		String code = info_map.get("code");
		String message = info_map.get("message");
		// Any code other than "200" only shows the server message and leaves the views and list as
		// they are.
		if (code.equals("200")) {
			if (url.contains("commentInfo")) {
				data = JsonUtils.parseJSONObjectToMap(info_map.get("data"));
				String head_pic = data.get("head_pic");
				ImageLoader.show(this, head_pic, iv_head, R.drawable.ic_default);
				tv_level.setText(data.get("degree"));
				String nickname = data.get("nickname");
				tv_nickname.setText(nickname);
				etxt_inpu.setHint("对" + nickname + "评论：");
				DecimalFormat df = new DecimalFormat("00");
				// Age is parsed as an int and padded to at least two digits: "7" shows as "07" and
				// "25" stays "25".
				tv_sex_age.setText(df.format(Integer.parseInt(data.get("age"))));
				String sex = data.get("sex");
				// Any value other than "1" or "2", including an empty one, gets the unknown badge.
				if (sex.equals("1")) {
					tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
				} else if (sex.equals("2")) {
					tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
				} else {// 1男 2女
					tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
				}
				// Shows "province-city", two spaces, then the relative time that
				// DateUtils.showTimeBefore makes from create_time.
				tv_address_time
						.setText(data.get("province_name") + "-" + data.get("city_name") + "  " + DateUtils.showTimeBefore(data.get("create_time")));
				tv_comment.setText(data.get("comment"));
				// Picasso loads the comment's picture into iv_old and falls back to ic_default if
				// the load fails.
				Picasso.with(this).load(data.get("pic")).error(R.drawable.ic_default).into(iv_old);
				tv_tow_comment.setText(data.get("title"));
				// On page 1 the whole list is replaced, so a refresh drops any pages loaded before
				// it.
				if (page == 1) {
					reply_list = JsonUtils.parseJSONArrayToMapList(data.get("reply_list"));
				} else {
					// reply_list starts empty, so a later page arriving first is appended to an
					// empty list.
					reply_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("reply_list")));
				}
				// The count shown is the comment's reply total from the server, not the replies
				// loaded so far.
				tv_comment_count.setText(data.get("reply_num") + "条评论");
				commentAdapter.notifyDataSetChanged();
			} else if (url.contains("addReply")) {
				// Reloading page 1 rebuilds the list from the start so it includes the reply just
				// posted, then the input is cleared.
				page = 1;
				post.commentInfo(comment_id, "" + page, this);
				DialogUtils.showCommentSuccessDialog(this);
				etxt_inpu.setText("");
			}

		} else {
			showToast(message);
		}
		// Ends the refresh or load-more indicator after every response, whatever its code.
		ptr_sv.onCompletedSucceed();
	}

	/**
	 * Builds one row per entry of reply_list, reading the outer field on each call so it sees the
	 * current list.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(reply_list);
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
			ViewHolder holder = null;

			// A row view is inflated and injected only when none is recycled; its holder is kept
			// in the view's tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PostChildCommentAty.this).inflate(R.layout.item_community_single_peoplel_comment, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the last row hides its divider: with three replies, rows 0 and 1 show it and
			// row 2 hides it.
			holder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			Map<String, String> item = reply_list.get(position);
			String head_pic = item.get("head_pic");
			ImageLoader.show(PostChildCommentAty.this, head_pic, holder.iv_head, R.drawable.ic_default);
			holder.tv_level.setText(item.get("degree"));
			String nickName = item.get("nickname");
			holder.tv_nickname.setText(nickName);
			DecimalFormat df = new DecimalFormat("00");
			// Same two-digit age format as the header, so "7" shows as "07".
			holder.tv_sex_age.setText(df.format(Integer.parseInt(item.get("age"))));
			String sex = item.get("sex");
			if (sex.equals("1")) {
				holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
			} else if (sex.equals("2")) {
				holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
			} else {// 1男 2女
				holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
			}
			holder.tv_address_time
					.setText(item.get("province_name") + "-" + item.get("city_name") + "  " + DateUtils.showTimeBefore(item.get("create_time")));
			// Rows show reply_content, while the header shows the comment's own comment field.
			holder.tv_comment.setText(item.get("reply_content"));

			// Tapping the avatar opens the replier's profile, keyed by the reply's m_id.
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The replier's m_id is passed as "to_mid" so PostPersonAty opens that
					// member's profile.
					bundle.putString("to_mid", item.get("m_id"));
					startActivity(PostPersonAty.class, bundle);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		/**
		 * Fields are filled by ViewUtils.inject from the ids in
		 * item_community_single_peoplel_comment.
		 */
		private class ViewHolder {
			@ViewInject(R.id.iv_head)
			private ImageView iv_head;// 头像
			@ViewInject(R.id.tv_level)
			private TextView tv_level;// 等级
			@ViewInject(R.id.tv_nickname)
			private TextView tv_nickname;// 昵称
			@ViewInject(R.id.tv_sex_age)
			private TextView tv_sex_age;// 性别 年龄
			@ViewInject(R.id.tv_address_time)
			private TextView tv_address_time;// 地址 时间
			@ViewInject(R.id.tv_comment)
			private TextView tv_comment;// 评论内容
			@ViewInject(R.id.view_divider)
			private View view_divider;// 分割线

			@ViewInject(R.id.tv_content)
			private TextView tv_content;

		}

	}

}
