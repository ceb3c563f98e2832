package com.ixvonor.nightcolorhouse.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records an MP4 with sound into the cache folder "video".
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File recordFile;
    private OnRecordFinishListener onRecordFinishListener;
    /**
     * 1 front camera, 0 back camera
     */
    private int recordType;

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /**
     * Opens the camera of the record type and starts the preview; without the camera and
     * microphone permissions it asks for them instead.
     */
    public void initCamera() throws IOException {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                if (getContext() instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) getContext(), PERMISSIONS, 0);
                }
                return;
            }
        }
        freeCamera();
        int facing = recordType == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            throw new IOException("camera unavailable", e);
        }
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setDisplayOrientation(90);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            camera.setPreviewDisplay(holder);
        }
        camera.startPreview();
    }

    public void record(OnRecordFinishListener listener) {
        onRecordFinishListener = listener;
        File dir = new File(getContext().getCacheDir(), "video");
        dir.mkdirs();
        recordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            if (camera == null) {
                // the permissions may have been granted since the screen opened
                initCamera();
            }
            if (camera == null) {
                return;
            }
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setOrientationHint(recordType == 1 ? 270 : 90);
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("RRL", "record failed", e);
            freeRecorder();
        }
    }

    /**
     * Ends a recording in progress and frees the camera; safe to call again.
     */
    public void stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped right after start: nothing was written
                Log.e("RRL", "stop failed", e);
            }
            freeRecorder();
            if (onRecordFinishListener != null) {
                onRecordFinishListener.onRecordFinish();
            }
        }
        freeCamera();
    }

    public File getRecordFile() {
        return recordFile;
    }

    private void freeRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void freeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e("RRL", "preview failed", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stop();
    }
}
