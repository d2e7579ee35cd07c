package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.MyFavActivity;
import com.belvilor.android.vertical_streetdance.ui.MyPraiseActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavJobTest {

    @Test
    public void aFavouredAndLikedVideoIsInMyFavouritesAndLikesUntilRemoved() {
        AppHost host = new AppHost();
        Activity play = host.start(new Intent(host.app, PlayActivity.class).putExtra("wid", "v1").putExtra("refer", "test"), 5000);
        host.click("btn_favor", 3000);
        assertTrue(host.toasts.toString(), host.toasts.contains("收藏成功"));
        host.click("imgbtn_praise_comment", 3000);
        assertTrue(screen(play), screen(play).contains("#tv_praise_count \"1\""));

        Activity fav = host.start(new Intent(host.app, MyFavActivity.class).putExtra("source_refer", "pmy"), 4000);
        String favs = screen(fav);
        assertTrue(favs, favs.contains("#video_title \"Popping basics: the hit\""));
        assertTrue(favs.contains("#tv_play_count \"5400播放 · 1收藏"));
        Activity liked = host.start(new Intent(host.app, MyPraiseActivity.class).putExtra("tab", 1), 4000);
        assertTrue(screen(liked), screen(liked).contains("#video_title \"Popping basics: the hit\""));
        liked.finish();
        host.settle(500);

        host.click("btn_action", 1000);
        host.click("tv_select", 1000);
        host.click("tv_delete", 3000);
        assertFalse(screen(fav), screen(fav).contains("Popping basics"));
        fav.finish();
        host.settle(500);
        fav = host.start(new Intent(host.app, MyFavActivity.class).putExtra("source_refer", "pmy"), 4000);
        assertFalse("the server forgot the favourite", screen(fav).contains("Popping basics"));
        host.stop();
    }
}
