package com.ixvonor.nightcolorhouse;

import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvonor.nightcolorhouse.bean.VideoInfo;
import com.ixvonor.nightcolorhouse.ease.EaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The application; it also lists the videos on the device for VideoListAty.
 */
public class NCHApplication extends EaseApplication {

    /**
     * The device's videos, newest first, read from the media store on each call; empty without the
     * storage permission.
     */
    public List<VideoInfo> getList() {
        List<VideoInfo> list = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
        Cursor cursor;
        try {
            // Newest first by DATE_ADDED. With no selection, every video on external storage is
            // listed.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // Without the permission the query throws, and the empty list stands for no videos.
            return list;
        }
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // Indices follow the columns array: 0 id, 1 name, 2 path. One mini thumbnail is
            // fetched per row.
            list.add(new VideoInfo(cursor.getString(1), cursor.getString(2), MediaStore.Video.Thumbnails.getThumbnail(
                    getContentResolver(), cursor.getLong(0), MediaStore.Video.Thumbnails.MINI_KIND, null)));
        }
        cursor.close();
        return list;
    }
}
