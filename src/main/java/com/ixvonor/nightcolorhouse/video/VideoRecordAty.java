/*
 * Records a short video with a start/stop toggle on a round progress bar, capped at ten seconds.
 * Afterwards it shows a frame from the recording, with options to discard it or send it back. A
 * Handler drives the timer: message 1 ticks once per second and advances the bar, and message 2
 * stops the recorder and swaps the recording panel for the preview. Confirming returns RESULT_OK
 * with the file path in a "path" extra, and cancelling deletes the file.
 */
package com.ixvonor.nightcolorhouse.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.PublishPostSecondStepAty;
import com.ixvonor.nightcolorhouse.permission.PermissionsManager;
import com.ixvonor.nightcolorhouse.view.MovieRecorderView;
import com.ixvonor.nightcolorhouse.view.RoundProgressBar;

import java.io.File;
import java.io.IOException;

public class VideoRecordAty extends BaseAty {

    @ViewInject(R.id.videorecord)
    private MovieRecorderView videorecord;
    @ViewInject(R.id.round_progress_bar)
    private RoundProgressBar round_progress_bar;


    @ViewInject(R.id.linlay_finish)
    private LinearLayout linlay_finish;

    @ViewInject(R.id.iv_video_pic)
    private ImageView iv_video_pic;
    @ViewInject(R.id.framlay_record)
    private FrameLayout framlay_record;

    private AudioManager audiomanage;

    /**
     * isFront chooses the record type passed to the recorder, isStart flips on each tap of the
     * progress bar, and progress counts elapsed one-second ticks.
     */
    private boolean isFront;
    private boolean isStart;
    private int progress = 0;
    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_video_record;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // A max of 10 matches the ten one-second ticks the handler allows before it stops
        // recording.
        VideoRecordAty.this.round_progress_bar.setMax(10);
        try {
            videorecord.initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The translucent status and navigation flags exist only from API 19 (KITKAT), hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @OnClick({R.id.round_progress_bar, R.id.iv_switch, R.id.iv_cancel, R.id.iv_ok,R.id.iv_finish})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.round_progress_bar:
                // The first tap starts recording and schedules the first tick one second later.
                // The next tap schedules the stop message 200 ms later instead of stopping at
                // once.
                isStart = !isStart;
                if (isStart) {
                    videorecord.record(new MovieRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {

                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(2, 200);
                }

                break;
            case R.id.iv_switch:
                isFront = !isFront;
                if (isFront) {
                    // Record type 1 is used when isFront is true and 0 otherwise; initCamera runs
                    // again so the new type takes effect.
                    videorecord.setRecordType(1);

                } else {
                    videorecord.setRecordType(0);
                }
                try {
                    videorecord.initCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_finish:
                // Stops recording and leaves without setting a result.
                videorecord.stop();
                finish();
                break;
            case R.id.iv_cancel:
                // Discards the recording by deleting its file, then leaves without a result.
                videorecord.getRecordFile().delete();
                finish();
                break;
            case R.id.iv_ok:
                // Stops the recorder first, then returns the file's absolute path as the "path"
                // extra with RESULT_OK.
                videorecord.stop();
                Intent intent=new Intent(this,PublishPostSecondStepAty.class);
                intent.putExtra("path",videorecord.getRecordFile().getAbsolutePath());
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    /**
     * The Handler is built during construction on the main thread, so its messages run there and
     * can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Trace of the ticks: ticks 1 to 10 each set the bar and schedule the next
                    // tick. At progress 10 the bar is set again and message 2 is sent at once to
                    // stop recording. Tick 11 is already scheduled, but it fails both checks,
                    // which ends the chain.
                    progress++;
                    if (progress < 11) {
                        VideoRecordAty.this.round_progress_bar.setProgress(progress);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    if (progress == 10) {
                        VideoRecordAty.this.round_progress_bar.setProgress(progress);
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    videorecord.stop();
                    // showVideoImage returns early for an empty file, so the recording panel stays
                    // visible.
                    File file=videorecord.getRecordFile();
                    showVideoImage(file);

                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the shared PermissionsManager instance.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Recording is stopped whenever the system saves this activity's state.
        videorecord.stop();
    }

    private void showVideoImage(File file){
        if (file.length() == 0) {
            return;
        }
        // getFrameAtTime() with no argument returns a representative frame, which is used as the
        // preview image.
        MediaMetadataRetriever media = new MediaMetadataRetriever();   /*实例化MediaMetadataRetriever对象*/
        media.setDataSource(file.getAbsolutePath());   /*file文件就是你要获取缩略图的文件*/
        final Bitmap bitmap=media.getFrameAtTime();/*获取缩略图*/
        // 显示视频关键帧
        iv_video_pic.setImageBitmap(bitmap);
        // Hides the recording controls and shows the confirm/cancel panel over the preview.
        framlay_record.setVisibility(View.GONE);
        linlay_finish.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videorecord.stop();
    }

}
