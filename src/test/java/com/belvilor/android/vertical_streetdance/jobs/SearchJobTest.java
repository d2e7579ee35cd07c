package com.belvilor.android.vertical_streetdance.jobs;

import static com.belvilor.android.vertical_streetdance.start.AppHost.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /** The home feed's search box. */
    static Activity openSearch(AppHost host) {
        host.click("ll_recom_search", 4000);
        return host.top();
    }

    @Test
    public void hotWordsTipsResultsThenTheWordIsInTheHistoryUntilCleared() {
        AppHost host = new AppHost();
        host.launch(8000);
        Activity search = openSearch(host);
        // the server's hot words, no history yet
        assertTrue(screen(search), screen(search).contains("#flayout_guess_search\n") && screen(search).contains("\"jazz funk\""));
        assertFalse(screen(search).contains("#v_history_area"));

        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("hip");
        host.settle(3000);
        assertTrue(screen(search), screen(search).contains("#tv_history_keyword \"Hip-hop freestyle session\""));

        host.click("tv_search_action", 4000);
        Activity result = host.top();
        assertTrue(result instanceof SearchResultActivity);
        String shown = screen(result);
        assertTrue(shown, shown.contains("#video_title \"Hip-hop groove drills\""));
        assertTrue(shown.contains("#video_title \"Hip-hop freestyle session\""));
        assertFalse(shown.contains("Popping basics"));

        result.finish();
        search.finish();
        host.settle(1000);
        search = openSearch(host);
        assertTrue(screen(search), screen(search).contains("#flayout_search_history\n") && screen(search).contains("TextView \"hip\""));
        host.click("tv_clear_history", 2000);
        assertFalse(screen(search).contains("#v_history_area"));
        host.stop();
    }

    @Test
    public void aBlankKeywordClosesTheSearchWithoutResults() {
        AppHost host = new AppHost();
        host.launch(8000);
        Activity search = openSearch(host);
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("   ");
        host.click("tv_search_action", 2000);
        assertFalse(host.started.contains("SearchResultActivity"));
        assertTrue(search.isFinishing());
        host.stop();
    }
}
