/*
 * Screen that lists the videos held by the application object and lets the user pick one to send
 * back to the caller. initialize reads the list from NCHApplication. The inner adapter draws each
 * entry's thumbnail, name and file size from that list. Tapping a row sets RESULT_OK with the
 * chosen path in a "path" extra and closes the screen. The empty view shows when the list has no
 * items.
 */
package com.ixvonor.nightcolorhouse.video;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.utils.ListUtils;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.NCHApplication;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.VideoInfo;
import com.ixvonor.nightcolorhouse.community.PublishPostSecondStepAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAty extends BaseAty {

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.lv_video)
    private ListView lv_video;

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    private List<VideoInfo> list;
    private VideoAdapter adapter;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_video_list;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        // This new ArrayList is overwritten two lines later by application.getList(), so the
        // adapter reads whatever list the application returns.
        list = new ArrayList<>();
        //从application里面拿list
        NCHApplication application = (NCHApplication) getApplication();
        list = application.getList();
        adapter = new VideoAdapter();
        // The empty view must be attached before the adapter so tv_empty shows whenever getCount
        // returns 0.
        lv_video.setEmptyView(tv_empty);
        lv_video.setAdapter(adapter);
    }

    /**
     * Only the back button has a case in the switch; it finishes without setting a result.
     */
    @OnClick({R.id.imgv_back, R.id
            .tv_empty})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    /**
     * Binds rows from the activity's list field by position alone: getItem returns null and
     * getItemId returns 0.
     */
    private class VideoAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup
                parent) {
            ViewHolder holder;
            // A ViewHolder is inflated and injected only for new rows; recycled rows reuse the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(VideoListAty.this).inflate
                        (R.layout.item_video, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoInfo info = list.get(position);
            holder.tv_video_name.setText(info.getName());
            String path = info.getPath();
            File file = new File(path);

            holder.iv_ico.setImageBitmap(info.getBitmap());
            // Integer division truncates. A 2,500,000-byte file gives 2,500,000/1024/1024 = 2,
            // shown as "2M". A 500,000-byte file gives 0 MB, so the else branch shows 500,000/1024
            // = 488 and "488KB".
            long size = file.length() / 1024 / 1024;
            if (size > 0) {
                holder.tv_size.setText(size + "M");
            } else {
                holder.tv_size.setText(file.length() / 1024 + "KB");
            }
            // A fresh listener is set on every bind so that a recycled row captures its current
            // position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent serves as result data, carrying the "path" extra back to
                    // whichever activity started this one for a result.
                    Intent intent = new Intent(VideoListAty.this, PublishPostSecondStepAty.class);
                    intent.putExtra("path", list.get(position).getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }

        /**
         * ViewUtils.inject fills these fields from the item_video layout ids.
         */
        private class ViewHolder {

            @ViewInject(R.id.iv_ico)
            private ImageView iv_ico;
            @ViewInject(R.id.tv_video_name)
            private TextView tv_video_name;
            @ViewInject(R.id.tv_size)
            private TextView tv_size;
        }
    }
}
