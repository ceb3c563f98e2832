/*
 * Shows a pull-to-refresh, load-more list of posts for the type_id passed to the hosting activity,
 * fetched page by page through Post.selectTypePost with the user's m_id and current location. The
 * initial load, refresh and load-more all send their responses to onHttpSucceed, which either
 * replaces post_list for page 1 or appends to it, then tells CommunityAdapter to redraw. The page
 * counter p is state shared by these paths: refresh resets it to 1, and load-more increments it
 * before the request. Rows with a video show a thumbnail that opens VideoPayAty; other rows show a
 * grid backed by ImageAdapter, whose cells open ShowPigImageAty.
 */
package com.ixvonor.nightcolorhouse.community.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.bumptech.glide.Glide;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.community.PostDetailAty;
import com.ixvonor.nightcolorhouse.community.PostPersonAty;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuEssenceFgt extends BaseFragment{
	
	@ViewInject(R.id.ptrlv_state)
	private PtrListView ptrlv_state;
	private CommunityAdapter communityAdapter;
	private Post post;
	/**
	 * Read once in initialize from the host activity's intent extra "type_id" and passed unchanged
	 * to every request.
	 */
	private String type_id;
	private List<Map<String, String>> post_list = new ArrayList<>();//帖子列表
	/**
	 * Page number sent with every request, starting at 1; onHttpSucceed reads it to choose between
	 * replacing and appending, so it must match the page the response belongs to.
	 */
	private int p=1;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	@Override
	protected int setContentLayoutById() {
		return R.layout.fgt_menu_essence;
	}

	@Override
	protected void initialize() {
		super.initialize();
		hideTitleBar();
		post=new Post();
		communityAdapter=new CommunityAdapter();
		ptrlv_state.setEmptyView(tv_empty);
		ptrlv_state.setAdapter(communityAdapter);
		type_id=getActivity().getIntent().getStringExtra("type_id");
		Log.i("RRL", "type_id:"+type_id);
		ptrlv_state.setOnRefreshListener( new PtrLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PtrLayout frame) {
				// Refresh restarts paging so the response replaces post_list instead of being
				// appended to it.
				p=1;
				Location location=Location.getInstance();
				post.selectTypePost(getUserInfo().get("m_id"), type_id, p+"", location.getLatitude()+"", location.getLongitude()+"", "3", MenuEssenceFgt.this);
			}
		});
		ptrlv_state.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(PtrLayout frame) {
				// Incremented before the request, so the response is handled as page p and
				// appended; after pages 1 and 2, this asks for page 3.
				p++;
				Location location=Location.getInstance();
				post.selectTypePost(getUserInfo().get("m_id"), type_id, p+"", location.getLatitude()+"", location.getLongitude()+"", "3", MenuEssenceFgt.this);
			}
		});
	}
			@Override
			protected void onHttpRequest() {
				super.onHttpRequest();
				showLoadingDialog(LoadingMode.CONTENT);
				Location location=Location.getInstance();
				post.selectTypePost(getUserInfo().get("m_id"), type_id,p+"", location.getLatitude()+"", location.getLongitude()+"", "3", this);
			}
		
		
		
		

		
		@Override
		public void onHttpSucceed(Response response, String result) {
			super.onHttpSucceed(response, result);
			Map<String, String> json=JsonUtils.parseJSONObjectToMap(result);
			String code=json.get("code");
			String message=json.get("message");
			if(code.equals("200")) {
				Map<String, String> dataMap=JsonUtils.parseJSONObjectToMap(json.get("data"));
				// Page 1 swaps in a new list instance, which the adapter picks up because it reads
				// post_list on every call.
				if(p==1) {
					post_list=JsonUtils.parseJSONArrayToMapList(dataMap.get("post_list"));
				}else {
					// A page after the first is appended to the list already shown, which starts
					// empty. A failed page leaves p already advanced, so the next load-more asks
					// for the page after it.
					post_list.addAll(JsonUtils.parseJSONArrayToMapList(dataMap.get("post_list")));
				}
				communityAdapter.notifyDataSetChanged();
			}else {
				showToast(message);
			}
			
			ptrlv_state.onCompletedSucceed();
		}
		
		
	/**
	 * Binds post_list entries by position; getItem and getItemId return fixed values, and the
	 * click handlers read the list directly.
	 */
	private class CommunityAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			return ListUtils.getSize(post_list);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		private class ViewHolder{
			@ViewInject(R.id.iv_head)
			private ImageView iv_head;
			@ViewInject(R.id.tv_sex_age)
			private TextView tv_sex_age;
			@ViewInject(R.id.tv_nickname)
			private TextView tv_nickname;
			@ViewInject(R.id.tv_level)
			private TextView tv_level;
			@ViewInject(R.id.tv_sign)
			private TextView tv_sign;
			@ViewInject(R.id.tv_comment_count)
			private TextView tv_comment_count;
			@ViewInject(R.id.tv_browse)
			private TextView tv_browse;
			@ViewInject(R.id.tv_money)
			private TextView tv_money;
			@ViewInject(R.id.mgv_pic)
			private MeasureGridView mgv_pic;
			@ViewInject(R.id.tv_address_time)
			private TextView tv_address_time;
			@ViewInject(R.id.tv_content)
			private TextView tv_content;
			@ViewInject(R.id.framlay_video)
			private FrameLayout framlay_video;
			@ViewInject(R.id.iv_video)
			private ImageView iv_video;
			@ViewInject(R.id.iv_pay)
			private ImageView iv_pay;
			@ViewInject(R.id.iv_post_type)
			private ImageView iv_post_type;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its annotated fields injected once, then the holder is
			// kept in the view's tag for recycled rows.
			ViewHolder holder=null;
			if(convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_community_normal_state, parent,false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			final Map<String, String> map=post_list.get(position);
             // When the pic field contains "gift", the avatar view loads pic as an animated GIF
             // through Glide; otherwise it loads head_pic through Picasso.
             if(map.get("pic").contains("gift")) {
            	 Glide.with(getContext()).load(map.get("pic")).asGif().into(holder.iv_head);
             }else {
            	 Picasso.with(getContext()).load(map.get("head_pic")).into(holder.iv_head); 
			}
			
			holder.tv_sex_age.setText(map.get("age"));
			holder.tv_nickname.setText(map.get("nickname"));
			/**
			 * 1男生，2女生 默认未知性别
			 */
			String sex=map.get("sex");
			if(sex.equals("1")) {
				holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
			}else if(sex.equals("2")){
				holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
			}else {
				holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
			}
			
			
			holder.tv_level.setText(map.get("degree"));
			holder.tv_sign.setText(map.get("title"));
			holder.tv_content.setText(map.get("content"));
			String s=map.get("pic_num");
			//含有视频的情况
			String video=map.get("video");
			Log.i("RRL", "video:"+map.get("video"));
			
			// Any non-empty video value selects the video layout and hides the picture grid.
			if(video.length()!=0){
				holder.mgv_pic.setVisibility(View.GONE);
				holder.framlay_video.setVisibility(View.VISIBLE);
				
				// pic is treated as an array string: brackets and quotes are stripped, so ["x"]
				// becomes x before ImageLoader shows it as the thumbnail.
				String pics=map.get("pic");
				if(pics.contains("[")) {
					pics=pics.replace("[", "");
				}
				if(pics.contains("]")) {
					pics=pics.replace("]", "");
				}
				pics=pics.replace("\"", "");
				if(pics.contains("\"")) {
					pics=pics.replace("\"", "");
				}

				ImageLoader.show(getContext(), pics, holder.iv_video, R.drawable.ic_default);
				// The listener is set again on every bind, so a recycled row plays the video of
				// the post now bound to it.
				holder.iv_pay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String path= map.get("video");
						Bundle bundle=new Bundle();
						bundle.putString("path", path);
						startActivity(VideoPayAty.class, bundle);
					}
				});
			
				//不含视频的情况
			}else{
				holder.mgv_pic.setVisibility(View.VISIBLE);
				holder.framlay_video.setVisibility(View.GONE);
			String pics=map.get("pic");
			Log.i("RRL", "pics:"+pics);
			
			// Only brackets are stripped here; ImageAdapter removes the quotes around each entry,
			// so ["a","b"] splits into "a" and "b" with their quotes still on.
			if(pics.contains("[")) {
				pics=pics.replace("[", "");
			}
			if(pics.contains("]")) {
				pics=pics.replace("]", "");
			}
			// An empty picture string hides the grid, so a recycled row shows no earlier post's
			// pictures.
			if(pics.length()!=0) {
				// A new ImageAdapter is built on every bind, so grid cells never keep entries from
				// a recycled row.
				holder.mgv_pic.setAdapter(new ImageAdapter(pics.split(",")));
			}else {
				holder.mgv_pic.setVisibility(View.GONE);
			}
			}
			holder.tv_address_time.setText(map.get("province_name")+"-"+map.get("city_name")+"  "+DateUtils.showTimeBefore(map.get("create_time")));
			holder.tv_browse.setText(map.get("view"));
			holder.tv_comment_count.setText(map.get("comment_num"));
			holder.tv_money.setText(map.get("send_num"));
			// is_recommend "1" takes priority and shows the essence badge; otherwise the new badge
			// appears when the relative time text set above contains 分钟. INVISIBLE rather than
			// GONE keeps the badge's space reserved.
			if(map.get("is_recommend").equals("1")) {
				holder.iv_post_type.setVisibility(View.VISIBLE);
				holder.iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);
			}else if(holder.tv_address_time.getText().toString().contains("分钟")) {
				holder.iv_post_type.setVisibility(View.VISIBLE);
				holder.iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);
			}else{
				holder.iv_post_type.setVisibility(View.INVISIBLE);
			}
			
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("to_mid", map.get("m_id"));
					startActivity(PostPersonAty.class, bundle);
				}
			});
			convertView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks the post up again by the captured position at click time instead of
					// using the map bound above.
					Map<String, String> map= post_list.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("post_id", map.get("id"));
					bundle.putString("m_id", map.get("m_id"));
					startActivity(PostDetailAty.class, bundle);
				}
			});
			
			return convertView;
		}
	}
		
		
		
		
	/**
	 * Backs the picture grid for one post, holding its own list of maps with a single "pic" entry
	 * each; the same list is serialized for the image viewer.
	 */
	private class ImageAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		/**
		 * Non-zero only when pictures were left out, and then holds the full count shown on the
		 * last cell.
		 */
		private int total = 0;

		
		public ImageAdapter(String[] pics) {
			list = new ArrayList<Map<String, String>>();
			if(pics==null) {
				total=0;
			}else {
				int len= pics.length;
				// only full rows of three are shown; the total is noted when pictures are left out
				int row = len / 3;
				int max = row * 3;
				if (row > 0) {
					if (len > max) {
						total = len;
					}
				} else {
					max = len;
				}
				Log.i("RRL", "ImageAdapter pics:"+pics+",show:"+max);
				for (int i = 0; i < len; i++) {
					if (i < max) {
						Map<String, String> map = new HashMap<String, String>();
						String img = pics[i];
						// Quotes are stripped here for each entry, since the caller removed only
						// the brackets.
						if (img.contains("\"")) {
							img = img.replace("\"", "");
						}
						
						map.put("pic", img);
						list.add(map);
						
					}
					
				}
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
		private class ViewHolder {
			@ViewInject(R.id.iv_pic)
			private ImageView iv_pic;
			@ViewInject(R.id.tv_total)
			private TextView tv_total;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_community_pic, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
            Log.i("RRL", "menu pic:"+map.get("pic"));
				ImageLoader.show(getContext(), map.get("pic"), holder.iv_pic, R.drawable.ic_default);

			// Visibility is set on every branch because a recycled cell may still carry the label
			// from an earlier position; only the last cell shows it, for example 共7张 for seven
			// pictures.
			if (total == 0) {
				holder.tv_total.setVisibility(View.GONE);
			} else {
				if (total != 0 && position == (getCount() - 1)) {
					holder.tv_total.setVisibility(View.VISIBLE);
					holder.tv_total.setText("共" + total + "张");
				} else {
					holder.tv_total.setVisibility(View.GONE);
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Passes the tapped index and the shown pictures as JSON, so the viewer
					// receives only the first max entries and none of the ones left out.
					bundle.putInt("position", position);
					bundle.putString("pics", JsonUtils.parseMapListToJson(list));
					startActivity(ShowPigImageAty.class, bundle);
				}
			});
			return convertView;
		}
	
	}

}
