/*
 * Scans the device's external video store for local .mp4 files that can be offered for upload, and
 * groups them into per-day lists. getLocalVideos queries MediaStore and filters each row by path,
 * existence, size, duration and the chooser type. For each accepted row it builds an
 * UploadingVideo and looks up the thumbnail with one more query. dispatchUploadingVideos then asks
 * getUploadingVideosDates for the distinct day strings and collects each day's videos into its own
 * list. TimeComparator orders videos newest first by create time.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.choosevideo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地视频获取
 */
public class LocalVideoProvider {


    private Context context;
    /**
     * Chooser mode, compared against ChooseVideoActivity constants; it decides whether the
     * minimum-duration rule applies and whether any video is accepted at all.
     */
    private int type;

    public LocalVideoProvider(Context context, int type) {
        this.context = context;
        this.type = type;
    }



    /**
     * Returns one list per day, or null when nothing is found, when context is null or when the
     * query gives no cursor, because dispatchUploadingVideos yields null for an empty input.
     */
    public List<List<UploadingVideo>> getLocalVideos() {

        List<UploadingVideo> uploadingVideos = new ArrayList<UploadingVideo>();

        if (context == null) {
            return dispatchUploadingVideos(uploadingVideos);
        }
        String[] proj = {Media._ID,
                Media.TITLE,
                Media.DATA,
                Media.DURATION,
                Media.SIZE,
                Media.DATE_TAKEN,
                Media.DATE_MODIFIED};

        //按照日期降序排列
        final String orderBy = Media.DATE_MODIFIED + " DESC";
        // Rows come newest-modified first, but days are grouped by DATE_TAKEN, so each day's group
        // is placed where that day first appears.
        Cursor c = context.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                orderBy);
        if (c == null) {
            return dispatchUploadingVideos(uploadingVideos);
        }
        UploadingVideo uploadingVideo = null;
        try {

            String wuquRoot = Session.getInstance().getRootPath();
            // Minimum length in milliseconds, matching MediaStore's DURATION unit; with the
            // default of 3 the limit is 3000 ms, so a 2500 ms clip is dropped in CREATE_SNAP mode.
            int minRecord = PrefsUtil.getCommonIntPrefs("sp_record_min", 3) * 1000;
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow(Media.DATA));
                // Skips rows with no path and files under the session root path, the same root
                // under which BaseResuambleUpload keeps its record directory.
                if (TextUtils.isEmpty(path) || path.startsWith(wuquRoot)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                // 文件类型，不是mp4的都不要
                if (!path.endsWith(".mp4")) {
                    continue;
                }

                long id = c.getLong(c.getColumnIndex(Media._ID));
                if (id == -1L) {
                    continue;
                }

                String name = c.getString(c.getColumnIndexOrThrow(Media.TITLE));
                long duration = c.getInt(c.getColumnIndexOrThrow(Media.DURATION));
                // SIZE is in bytes, so the check below leaves out files above 500,000,000 bytes.
                long size = c.getLong(c.getColumnIndexOrThrow(Media.SIZE));
                // DATE_TAKEN is milliseconds since the epoch; it is stored as a string and parsed
                // back by the day grouping.
                long createTime = c.getLong(c.getColumnIndexOrThrow(Media.DATE_TAKEN));
                // One thumbnail query per row that reaches this point; the path is null when the
                // store has no thumbnail row for the video.
                String videoImagePath = queryVideoThumbnailByPath(context, id);

                String uid = Session.getInstance().getUserInfo().uid;

                // 文件大小上限
                if (size > 500000000L) {
                    continue;
                }
                // 类型2需满足最短时长
                if (type == ChooseVideoActivity.CREATE_SNAP && duration < minRecord) {
                    continue;
                }
                if (size <= 0 || duration <= 0) {
                    continue;
                }

                // 只接受类型0、1、2
                if (type != ChooseVideoActivity.CREATE_SNAP && type != ChooseVideoActivity.UPLOAD_TYPE && type != ChooseVideoActivity.LIVE_TYPE) {
                    // This type check comes after every other filter, so with a type outside the
                    // three every row is skipped and getLocalVideos returns null.
                    continue;
                }


                // The current time and the taken time are passed as strings; watch and favourite
                // counts start at zero.
                uploadingVideo = new UploadingVideo(uid, name, path, videoImagePath, size, duration, String.valueOf(System.currentTimeMillis()), String.valueOf(createTime), 0, true);
                uploadingVideo.watchCount = 0;
                uploadingVideo.favCount = 0;
                uploadingVideos.add(uploadingVideo);
            }
        } catch (Exception e) {
            // Any exception stops the scan, but the videos gathered so far are still grouped and
            // returned.
            c.close();
            LogUtil.e(e);
        } finally {
            c.close();
        }
        return dispatchUploadingVideos(uploadingVideos);
    }

    /**
     * For each day string, scans the whole list and copies the videos whose formatted createTime
     * matches, keeping cursor order within a day; the work grows as days times videos.
     */
    private List<List<UploadingVideo>> dispatchUploadingVideos(List<UploadingVideo> uploadingVideos) {
        List<String> date = getUploadingVideosDates(uploadingVideos);
        List<List<UploadingVideo>> videos = null;
        if (date != null && date.size() > 0) {
            videos = new LinkedList<List<UploadingVideo>>();

            for (int i = 0; i < date.size(); i++) {

                List<UploadingVideo> uploadVideo = new LinkedList<UploadingVideo>();
                for (int j = 0; j < uploadingVideos.size(); j++) {
                    // Matching uses the same day-level pattern as getUploadingVideosDates, and
                    // every video's day is in that list, so each video lands in exactly one group.
                    if (date.get(i).equals(DateHelper.formatCreateTime(Long.valueOf(uploadingVideos.get(j).createTime), "yyyy年MM月dd日"))) {
                        uploadVideo.add(uploadingVideos.get(j));
                    }
                }
                videos.add(i, uploadVideo);
            }
        }
        return videos;
    }

    /**
     * Records a new date only when it differs from the previous one and is not recorded yet. A day
     * that comes back after a different day is not added again, so date strings are unique.
     * Example: days A, B, A give [A, B].
     */
    private List<String> getUploadingVideosDates(List<UploadingVideo> uploadingVideos) {

        List<String> times = new LinkedList<String>();

        if (uploadingVideos != null && uploadingVideos.size() > 0) {

            // The first video's day seeds both the list and the day last added.
            String strCurrentTime = DateHelper.formatCreateTime(Long.valueOf(uploadingVideos.get(0).createTime), "yyyy年MM月dd日");

            times.add(strCurrentTime);
            for (int i = 0; i < uploadingVideos.size(); i++) {
                // 与当前日期不一致
                if (!strCurrentTime.equals(DateHelper.formatCreateTime(Long.valueOf(uploadingVideos.get(i).createTime), "yyyy年MM月dd日"))
                        && !times.contains(DateHelper.formatCreateTime(Long.valueOf(uploadingVideos.get(i).createTime), "yyyy年MM月dd日"))) {
                    times.add(DateHelper.formatCreateTime(Long.valueOf(uploadingVideos.get(i).createTime), "yyyy年MM月dd日"));
                    strCurrentTime = DateHelper.formatCreateTime(Long.valueOf(uploadingVideos.get(i).createTime), "yyyy年MM月dd日");
                }
            }
        }
        return times;
    }


    /**
     * Orders by createTime descending, so a time of 2000 sorts before 1000; as an inner class it
     * needs an enclosing LocalVideoProvider instance.
     */
    public class TimeComparator implements Comparator<UploadingVideo> {

        @Override
        public int compare(final UploadingVideo time1, final UploadingVideo time2) {

            Calendar cTime1 = Calendar.getInstance();
            cTime1.setTimeInMillis(Long.valueOf(time1.createTime));

            Calendar cTime2 = Calendar.getInstance();
            cTime2.setTimeInMillis(Long.valueOf(time2.createTime));

            return cTime2.compareTo(cTime1);
        }
    }


    /**
     * Returns the file path from the first thumbnail row whose VIDEO_ID equals the id, or null
     * when there is no cursor, no row, or an exception while reading.
     */
    private static String queryVideoThumbnailByPath(Context context, long id) {
        String path = null;
        String[] projection = new String[]{
                Thumbnails.DATA
        };
        String selection = Thumbnails.VIDEO_ID+" =  ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(id)
        };
        Cursor c = context.getContentResolver().query(
                Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    path = c.getString(c.getColumnIndex(Thumbnails.DATA));
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }finally {
                c.close();
            }
        }
        return path;
    }
}
