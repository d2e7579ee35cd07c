/*
 * Chooses the header controller for the play screen from the "from" flag. Kept, playlist and
 * search origins map to their own controllers. Any other value, including the relate and attend
 * flags or null, falls back to a playlist controller when the video carries a playlist id, and
 * otherwise to the empty controller.
 */
package com.belvilor.android.vertical_streetdance.player.controller;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

public class PlayCardControllerManager {

    public static BasePlayCardController getHeaderController(PlayActivity activity, Video video, String from) {
        BasePlayCardController headerController;
        if (BasePlayCardController.FLAG_FROM_KEPT_VIDEO.equals(from)) {
            headerController = new KeptCardController(activity, from);
        } else if (BasePlayCardController.FLAG_FROM_PLAYLIST_VIDEO.equals(from)) {
            headerController = new PlayListCardController(activity, from);
        } else if (BasePlayCardController.FLAG_FROM_SEARCH_VIDEO.equals(from)) {
            headerController = new SearchVideoCardController(activity, from);
        } else {
            // Example: a video opened from a related list with a non-empty playlist id still gets
            // a PlayListCardController, while the same video with no playlist id gets an
            // EmptyCardController.
            if (video != null && StringUtil.isNotNull(video.playlist)) {
                headerController = new PlayListCardController(activity, from);
            } else {
                headerController = new EmptyCardController(activity, from);
            }
        }
        return headerController;
    }
}
