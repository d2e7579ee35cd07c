/*
 * As a guest who never logs in, the user favours and praises a video and finds it in the
 * favourites and on the likes page. The user then removes it in the favourites' edit mode, and
 * reopening the favourites shows that the server no longer has it.
 */
package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.vertical_streetdance.start.AppHost;
import com.belvilor.android.vertical_streetdance.ui.MyPraiseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavJobTest {

    @Test
    public void aFavouredAndLikedVideoIsInMyFavouritesAndLikesUntilRemoved() {
        AppHost host = new AppHost();
        host.launch(8000);
        host.tap(null, "Popping", 3000);
        host.tap("video_title", "Popping basics: the hit", 5000);
        Activity play = host.top();
        host.click("btn_favor", 3000);
        host.until(() -> host.toasts.contains("收藏成功"));
        host.click("imgbtn_praise_comment", 3000);
        // The praise count moves straight to 1 on the player.
        assertTrue(screen(play), screen(play).contains("#tv_praise_count \"1\""));

        host.back(2000);
        host.click("rb_user_center_bar", 3000);
        host.click("tv_my_fav", 4000);
        Activity fav = host.top();
        // The play-count line must end with one favour; the quote after "收藏" is left open, so the
        // check matches that prefix.
        host.until(() -> screen(fav).contains("#video_title \"Popping basics: the hit\"") && screen(fav).contains("#tv_play_count \"5400播放 · 1收藏"));
        // nothing in the app opens the likes: by name, as am start would
        Activity liked = host.start(new Intent().setClassName(host.app, MyPraiseActivity.class.getName()).putExtra("tab", 1), 4000);
        host.until(() -> screen(liked).contains("#video_title \"Popping basics: the hit\""));
        // A back from the likes page returns to the favourites held in fav.
        host.back(500);

        // The edit, select and delete controls must be pressed in this order.
        host.click("btn_action", 1000);
        host.click("tv_select", 1000);
        host.click("tv_delete", 3000);
        // The removal is seen on the same favourites page without reopening it.
        host.until(() -> !screen(fav).contains("Popping basics"));
        host.back(500);
        host.click("tv_my_fav", 4000);
        // Opening the favourites again reloads them; two "暂无内容" views, one for videos and one for
        // articles, show that the server dropped the favourite.
        host.until(() -> AppHost.shown(host.top().getWindow().getDecorView(), "暂无内容").size() == 2);   // no videos nor articles: the server forgot the favourite
        host.stop();
    }
}
