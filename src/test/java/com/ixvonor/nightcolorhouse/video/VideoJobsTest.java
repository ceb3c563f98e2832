/*
 * Drives the app's video activities under Robolectric against the in-process server that Host
 * reaches, checking what each screen shows and what the server stores. Robolectric starts no
 * activity by itself, so the first test chains four screens by hand. The publish screen's
 * started-for-result intent builds the recorder, and the recorder's result intent goes back to the
 * publish screen through receiveResult. The feed row's started intent then builds the player.
 * Steps that finish on other threads are awaited with Host.until, which takes a condition and a
 * limit in milliseconds; the test asserts it returned true.
 */
package com.ixvonor.nightcolorhouse.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.widget.listview.LinearListView;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.CommunityJobsTest;
import com.ixvonor.nightcolorhouse.community.PublishPostSecondStepAty;
import com.ixvonor.nightcolorhouse.view.MovieRecorderView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** The video jobs: record or pick a video, publish it, play it from the feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * The recorder must request exactly these two permissions, in this order, because
     * assertArrayEquals compares element by element.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void aRecordedVideoIsPublishedAndPlaysFromTheFeed() throws Exception {
        // The logged-in account's m_id, compared later with the owner of the stored post.
        String m = Host.login("13500000020", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        PublishPostSecondStepAty publish = Robolectric.buildActivity(PublishPostSecondStepAty.class,
                new Intent().putExtra("type_id", "4").putExtra("name", "视频")).setup().get();
        GridView grid = (GridView) publish.findViewById(R.id.gv_pic);
        // Position 0 of the grid's adapter is taken as the add tile; getView with a null
        // convertView inflates a fresh row to click.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video).performClick();
        // The intent the publish screen started for a result; it launches the recorder and is
        // passed back to receiveResult below.
        Intent forResult = shadowOf(publish).getNextStartedActivityForResult().intent;

        VideoRecordAty record = Robolectric.buildActivity(VideoRecordAty.class, forResult).setup().get();
        assertArrayEquals(CAMERA, shadowOf(record).getLastRequestedPermission().requestedPermissions);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CAMERA);
        // Granting through the shadow application does not call the activity back, so the result
        // is delivered by hand: request code 0 and both results 0, which is
        // PackageManager.PERMISSION_GRANTED.
        record.onRequestPermissionsResult(0, CAMERA, new int[]{0, 0});
        // The first click on the progress bar starts recording; the second click below stops it.
        record.findViewById(R.id.round_progress_bar).performClick();
        // mediaRecorder is private to MovieRecorderView, so reflection reads it to get its
        // shadow's state and output path.
        Field field = MovieRecorderView.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = Shadow.extract(field.get(record.findViewById(R.id.videorecord)));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Robolectric's recorder writes nothing: write what the camera would have recorded, and its first frame
        byte[] clip = new byte[3000];
        // A non-zero first byte makes the final byte comparison tell this clip apart from an empty
        // or zeroed file.
        clip[0] = 7;
        Files.write(new File(recorder.getOutputPath()).toPath(), clip);
        // Registers a 16×9 bitmap as the frame at time 1 of the output file, so a thumbnail lookup
        // on that path finds an image.
        ShadowMediaMetadataRetriever.addFrame(recorder.getOutputPath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        record.findViewById(R.id.round_progress_bar).performClick();
        assertTrue(Host.until(() -> record.findViewById(R.id.linlay_finish).getVisibility() == View.VISIBLE, 2000));
        record.findViewById(R.id.iv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        // Delivers the recorder's result to the publish screen as if the recorder had finished;
        // iv_video turning visible shows the clip was accepted.
        shadowOf(publish).receiveResult(forResult, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.iv_video).getVisibility());

        ((EditText) publish.findViewById(R.id.etxt_title)).setText("my clip");
        ((EditText) publish.findViewById(R.id.etxt_content)).setText("recorded");
        publish.findViewById(R.id.tv_publish).performClick();
        // The success toast is the only sign the publish finished, so the test waits up to 5000 ms
        // for its text.
        assertTrue(Host.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Map<String, Object> row = Host.server().state().find("post", "title", "my clip");
        assertEquals(m, row.get("m_id"));
        // The video column holds an http URL rather than a local path, so the recorded file was
        // uploaded before the post was stored.
        assertTrue(String.valueOf(row.get("video")).startsWith("http://"));

        MainAty main = CommunityJobsTest.communityTab();
        LinearListView posts = (LinearListView) main.findViewById(R.id.llv_state);
        // Waits until the first feed row shows the new post's title.
        assertTrue(Host.until(() -> posts.getChildCount() > 0 && Host.texts(posts.getChildAt(0)).contains("my clip"), 5000));
        posts.getChildAt(0).findViewById(R.id.iv_pay).performClick();
        VideoPayAty play = Robolectric.buildActivity(VideoPayAty.class, shadowOf(main).getNextStartedActivity()).setup().get();
        VideoView video = (VideoView) play.findViewById(R.id.video_view);
        assertTrue(Host.until(() -> shadowOf(video).getVideoPath() != null, 5000));
        // The player was given a local file whose bytes equal clip, so the recorded bytes passed
        // through the upload and back to playback unchanged.
        assertArrayEquals(clip, Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath()));
    }

    @Test
    public void aVideoOfTheDeviceIsPickedFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // Inserts a 2048-byte video into the MediaStore so the list activity finds exactly one
        // device video.
        OutputStream out = app.getContentResolver().openOutputStream(
                app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video));
        out.write(new byte[2048]);
        out.close();
        VideoListAty list = Robolectric.buildActivity(VideoListAty.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_video);
        assertTrue(Host.until(() -> rows.getChildCount() == 1, 3000));
        // 2048 bytes / 1024 = 2, shown as "2KB".
        assertTrue(Host.texts(rows).contains("clip.mp4") && Host.texts(rows).contains("2KB"));
        rows.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The row click returns RESULT_OK with a "path" extra naming a file of the inserted 2048
        // bytes, and finishes the list.
        assertEquals(2048, new File(shadowOf(list).getResultIntent().getStringExtra("path")).length());
        assertTrue(list.isFinishing());
    }
}
