/*
 * Downloads a remote video to a local .mp4 and plays it, showing a loading animation until
 * playback is prepared. The source comes from the "path" intent extra. When playback completes, a
 * replay image appears; tapping it hides the image and plays the video again from the start. The
 * lifecycle hooks start, pause and stop the VideoView.
 */
package com.ixvonor.nightcolorhouse.video;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.io.DownloadUtils;
import com.android.io.OnDownloadListener;
import com.android.utils.ScreenUtils;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.io.File;
import java.util.Date;

public class VideoPayAty extends BaseAty {

    @ViewInject(R.id.iv_pay)
    private ImageView iv_pay;
    @ViewInject(R.id.video_view)
    private VideoView video_view;
    @ViewInject(R.id.iv_loading)
    private ImageView iv_loading;
    @ViewInject(R.id.linlay_loading)
    private LinearLayout linlay_loading;
    private String path;

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    private AnimationDrawable drawable;
    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_video_pay;
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    /**
     * The first time this runs, the download has not finished and no video path is set; later
     * calls resume playback when the screen comes back to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        video_view.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video_view.pause();
    }


    /**
     * Stopping playback on destroy releases the VideoView's media player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        video_view.stopPlayback();
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        //下载视频到本地
        linlay_loading.setVisibility(View.VISIBLE);
        // Makes the loading overlay at least as wide as the screen.
        linlay_loading.setMinimumWidth(ScreenUtils.getScreenWidth());
        // The iv_loading background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        drawable = (AnimationDrawable) iv_loading.getBackground();
        drawable.start();
        // The local file is named by the current millisecond timestamp plus ".mp4", so each visit
        // downloads to a new name.
        Date d = new Date();
        new DownloadUtils().download(path, d.getTime() + ".mp4", new OnDownloadListener() {
            @Override
            public void onDownloadSucceed(File file) {
                // Start is requested before the listeners are attached. Because preparation
                // happens asynchronously, the prepared listener is in place in time to stop the
                // animation and hide the overlay.
                video_view.setVideoPath(file.getAbsolutePath());
                video_view.start();
                video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        drawable.stop();
                        linlay_loading.setVisibility(View.GONE);

                    }
                });
                // Each completion shows iv_pay as a replay button and sets a new click listener.
                // That listener hides the button, rewinds the MediaPlayer with seekTo(0) and
                // starts it again.
                video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        iv_pay.setVisibility(View.VISIBLE);
                        iv_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iv_pay.setVisibility(View.GONE);
                                mp.seekTo(0);
                                mp.start();

                            }
                        });
                    }
                });

            }

            @Override
            public void onDownloadFailure(String msg) {

            }

            @Override
            public void onDownloading(long current, long total) {

            }
        });
    }

}
