/*
 * Gives the tab classes empty shadows so the framework's own TabActivity, TabHost and TabSpec code
 * runs, and replaces LocalActivityManager with a map of Robolectric ActivityControllers keyed by
 * tab id. When a tab is chosen, TabHost calls startActivity; the manager builds that activity
 * once, pauses the previous tab, resumes the chosen one and returns its window for TabHost to
 * show. The parent's resume, pause and stop then reach only the current tab, while destroy ends
 * every tab.
 */
package com.belvilor.android.vertical_streetdance.start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets Android's own tabs run, as on a device: TabActivity finds the TabHost of its layout and
 * each tab shows its activity, where Robolectric's shadows keep a TabHost of their own and a list
 * of tabs that starts nothing. The tab activities are started here, as the LocalActivityManager
 * does on a device, since Robolectric has no ActivityThread for it.
 */
public final class RealTabs {

    /**
     * Extends Back, so a back press in a group runs the group's own finish().
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends Back {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /**
     * These shadows add no implementations, so calls on these classes run the framework code.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        @RealObject
        private LocalActivityManager manager;
        /**
         * The LinkedHashMap keeps tabs in creation order, so destroy ends them in that order.
         */
        private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> tab = tabs.get(id);
            // A tab's activity is built only the first time its id is started; later starts reuse
            // the controller.
            if (tab == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                tab = Robolectric.buildActivity(cls, intent);
                // The tab's parent is the manager's mParent, so getParent() in the tab returns the
                // hosting activity.
                Shadows.shadowOf(tab.get()).setParent(ReflectionHelpers.getField(manager, "mParent"));
                // The build steps run here, and resume comes below so that first and later starts
                // share it.
                tab.create().start().postCreate(null);
                tabs.put(id, tab);
            }
            // Choosing the current id again pauses nothing; the previous tab is paused but never
            // stopped.
            if (currentId != null && !currentId.equals(id)) tabs.get(currentId).pause();
            currentId = id;
            tab.resume();
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // This is null before any tab starts and after destroy.
            return currentId == null ? null : tabs.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return tabs.containsKey(id) ? tabs.get(id).get() : null;
        }

        @Implementation
        protected void dispatchResume() {
            // Only the current tab follows the parent's resume, pause and stop; the other tabs
            // stay paused.
            if (currentId != null) tabs.get(currentId).resume();
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (currentId != null) tabs.get(currentId).pause();
        }

        @Implementation
        protected void dispatchStop() {
            if (currentId != null) tabs.get(currentId).stop();
        }

        @Implementation
        protected void removeAllActivities() {
            // This destroys every tab and clears the current id, the same as a finishing destroy.
            dispatchDestroy(true);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Every built tab is destroyed, current or not, and the map is emptied, so a later
            // startActivity builds fresh activities.
            for (ActivityController<? extends Activity> tab : tabs.values()) tab.destroy();
            tabs.clear();
            currentId = null;
        }
    }
}
