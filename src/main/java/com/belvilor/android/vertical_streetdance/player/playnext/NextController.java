/*
 * Picks the next-video strategy by network type: types 0 and 1 read the related-video fragment,
 * and any other type reads the local-video fragment. Each call looks the fragment up again in the
 * activity's fragment manager. A missing fragment therefore yields a context with no video rather
 * than an error.
 */
package com.belvilor.android.vertical_streetdance.player.playnext;

import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.fragments.BasePlayFragment;

public class NextController {
    private PlayActivity mActivity;
    private AbstractNexter localNexter = new LocalVideoNexter();
    private AbstractNexter relateVideoNexter = new RelateVideoNexter();

    public NextController(PlayActivity playActiviy) {
        this.mActivity = playActiviy;
    }

    public VideoContext getNextVideo() {
        VideoContext mVideoContext = null;
        switch (NetworkUtil.getNetType()) {
            case 0:
            case 1:
                BasePlayFragment relateVideoPlayFragment = (BasePlayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
                // The related strategy sets showTab 1 whenever the fragment exists, even if it has
                // no next video.
                mVideoContext = relateVideoNexter.analyticsNexter(relateVideoPlayFragment);
                break;
            default:
                BasePlayFragment localVideoPlayFragment = (BasePlayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_local_video);
                mVideoContext = localNexter.analyticsNexter(localVideoPlayFragment);
                break;
        }
        return mVideoContext;
    }

    public VideoContext getRecommVideoList() {
        VideoContext mVideoContext = null;
        switch (NetworkUtil.getNetType()) {
            case 0:
            case 1:
                BasePlayFragment relateVideoPlayFragment = (BasePlayFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
                mVideoContext = relateVideoNexter.analyticRecommCard(relateVideoPlayFragment);
                break;
            // Recommendations exist only for network types 0 and 1; any other type returns null,
            // so callers must check for null.
            default:
                break;
        }
        return mVideoContext;
    }
}
