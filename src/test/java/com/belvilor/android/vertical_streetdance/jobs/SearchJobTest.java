/*
 * Drives the search screen opened from the home feed's search box. The first test walks through
 * the server's hot words, tips while typing, results, and a history that lasts until it is
 * cleared. The second checks a blank keyword. Screen dumps show views as "#id" followed by text,
 * and the assertions match on that form.
 */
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
        // Opens search from the home feed and returns the activity left on top.
        host.click("ll_recom_search", 4000);
        return host.top();
    }

    @Test
    public void hotWordsTipsResultsThenTheWordIsInTheHistoryUntilCleared() {
        AppHost host = new AppHost();
        host.launch(8000);
        Activity search = openSearch(host);
        // the server's hot words, no history yet
        host.until(() -> screen(search).contains("#flayout_guess_search\n") && screen(search).contains("\"jazz funk\""));
        // Before any search there is no history area at all.
        assertFalse(screen(search).contains("#v_history_area"));

        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("hip");
        // Typing "hip" brings a tip whose text holds the word, before any search is run.
        host.until(() -> screen(search).contains("#tv_history_keyword \"Hip-hop freestyle session\""));

        host.click("tv_search_action", 4000);
        Activity result = host.top();
        assertTrue(result instanceof SearchResultActivity);
        host.until(() -> screen(result).contains("#video_title \"Hip-hop groove drills\"") && screen(result).contains("#video_title \"Hip-hop freestyle session\""));
        // Results hold only matching videos; Popping basics must not appear.
        assertFalse(screen(result).contains("Popping basics"));

        host.back(1000);
        host.back(1000);
        openSearch(host);
        // After two backs and a new search screen, the history lists the typed word "hip" itself,
        // not the tip that was shown.
        assertTrue(host.screen(), host.screen().contains("#flayout_search_history\n") && host.screen().contains("TextView \"hip\""));
        host.click("tv_clear_history", 2000);
        // Clearing removes the whole history area, not only its entries.
        assertFalse(host.screen().contains("#v_history_area"));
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
