package com.belvilor.android.framework.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报本机媒体库中的歌曲（歌名-歌手），事件 "lsongs"
 */
public class LocalSongs {

	public static void uploadLocalSongs(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
							MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] { "0" }, null);
					if (cursor == null) {
						return;
					}
					List<String> songs = new ArrayList<String>();
					while (cursor.moveToNext()) {
						songs.add(cursor.getString(0) + "-" + cursor.getString(1));
					}
					Analytics.getInstance().event("lsongs", "songs:" + StringUtil.join(songs, "~"));
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}
}
