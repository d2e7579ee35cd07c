/*
 * Keeps the session's storage root path on a usable storage card by comparing it with a remembered
 * default under "pre_root_file_path" and with the card list from SDCardManager. isRootPathChanged
 * and isPathCachDir are read-only checks, and isRootPathCorrect combines them. checkUserRootPath
 * does the repair: a root inside the app cache dir is moved to a card, and a root elsewhere may be
 * moved back to the default if that directory still exists. Most root changes go through
 * Session.saveRootPath, followed by FileHelper.init() and an "rpch" analytics event.
 * checkUserOtherPath separately records internal and external card paths once.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.List;

public class SdChangeUtil {

    /**
     * path不在cach目录下，且与default一致
     */
    public static boolean isRootPathCorrect(){
        // An empty root also passes, since it does not start with the cache path and
        // isRootPathChanged treats an empty value as unchanged.
        return !Session.getInstance().getRootPath().startsWith(Application.getInstance().getCacheDir().getAbsolutePath())
                && !isRootPathChanged();
    }

    /**
     * 自用判断path和default是否一致
     * false:两者一致或者者两者中有一个为空都为正常
     * true:不一致
     */
    public static boolean isRootPathChanged(){
        String path = Session.getInstance().getRootPath();
        String defaultPath = PrefsUtil.getCommonStringPrefs("pre_root_file_path", "");
        // Example: root "/a" and default "/b" give true; root "/a" and default "" give false.
        return (StringUtil.isNotNull(path) && StringUtil.isNotNull(defaultPath) && !path.equals(defaultPath));
    }

    /**
     * path是否为空或为cach目录
     */
    public static boolean isPathCachDir(){
        // The empty check comes first, so an empty root is handled the same way as a root inside
        // the cache dir.
        return (StringUtil.isNull(Session.getInstance().getRootPath()) || Session.getInstance().getRootPath().startsWith(Application.getInstance().getCacheDir().getAbsolutePath()));
    }

    /**
     * 检查用户取值。
     * 在之前没有存过这两个值时保存内部和外部路径
     */
    public static void checkUserOtherPath(){
        try {
            // Once both keys hold values the method returns at once, so the stored paths are never
            // rewritten here.
            if(StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("internal_root_file_path","")) && StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("external_root_file_path",""))){
                return;
            }
            String path = Session.getInstance().getRootPath();
            List<SDCardManager.SDCardInfo> sds = SDCardManager.getExternalStorageDirectory();
            if(!CommonUtil.isEmpty(sds)){
                for(SDCardManager.SDCardInfo info : sds){
                    // Cards inside the cache dir are skipped, so neither stored key points into
                    // the cache.
                    if(info.path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())){
                        continue;
                    }
                    // The card matching the current root is stored as internal, and every other
                    // card overwrites the external key, so with several such cards the last one
                    // listed wins.
                    if(path.equals(info.path)){
                        PrefsUtil.saveCommonStringPrefs("internal_root_file_path",info.path);
                    }
                    else{
                        PrefsUtil.saveCommonStringPrefs("external_root_file_path",info.path);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    /**
     * 移动存储卡位置变更处理
     */
    public static void checkUserRootPath() {

        //已经为正确的路径则不检查
        if(isRootPathCorrect()){
            return;
        }

        //前期条件判断
        boolean isChange = isRootPathChanged();
        List<SDCardManager.SDCardInfo> sds = SDCardManager.getExternalStorageDirectory();
        String path = Session.getInstance().getRootPath();
        String defaultPath = PrefsUtil.getCommonStringPrefs("pre_root_file_path", "");
        // Root inside the cache dir: the branches below try to move it onto a card, and this
        // branch always returns.
        if(path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())){
            //内存根目录切换到其他路径
            if(sds.size() == 1){
                //设置为默认路径，已备检查
                PrefsUtil.saveCommonStringPrefs("pre_root_file_path", sds.get(0).path);
                //检测是否需要再转换到归属路径
                if(!sds.get(0).path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())){
                    // The default was already set to this card, so after the root moves here a
                    // later isRootPathCorrect call sees root equal to the default and outside the
                    // cache, and returns true.
                    PrefsUtil.saveCommonStringPrefs("internal_root_file_path",sds.get(0).path);
                    Session.getInstance().saveRootPath(sds.get(0).path);
                    FileHelper.init();
                    Analytics.getInstance().event("rpch", "type:path_cache_to_in", "pre:"+defaultPath, "cur:"+Session.getInstance().getRootPath());
                }else{
                    // The only card is itself inside the cache, so the root stays where it is and
                    // only the event is sent.
                    Analytics.getInstance().event("rpch", "type:path_cache", "pre:"+defaultPath, "cur:"+Session.getInstance().getRootPath());
                }
            }else{
                // With two or more entries, the first is treated as the inner card and the second
                // as the outer card; any others are ignored.
                SDCardManager.SDCardInfo inSdcard = sds.get(0);
                SDCardManager.SDCardInfo exSdcard = sds.get(1);
                //如果上一次的路径还存在，就还是使用那个
                if(isChange){
                    // The default is restored only if it matches one of the two cards and exists
                    // on disk; otherwise the root stays in the cache.
                    if((defaultPath.equals(exSdcard.path) || defaultPath.equals(inSdcard.path)) && (new File(defaultPath).exists())){
                        Session.getInstance().saveRootPath(defaultPath);
                        FileHelper.init();
                        Analytics.getInstance().event("rpch", "type:path_cache_to_pre", "pre:"+defaultPath, "cur:"+Session.getInstance().getRootPath());
                    }
                }else{//未变更，取剩余空间较大的卡
                    // Example: free sizes of 5 and 3 pick the first card. Because the comparison
                    // is strict, equal sizes pick the second card.
                    if(inSdcard.freeSize > exSdcard.freeSize){//取第一张卡
                        Session.getInstance().saveRootPath(inSdcard.path);
                        Analytics.getInstance().event("rpch", "type:path_cache_default0", "pre:"+defaultPath, "cur:"+Session.getInstance().getRootPath());
                        // Fills an empty default, or one in the cache dir that the root has just
                        // left, which would keep the root reported as changed on the card.
                        if(StringUtil.isNull(PrefsUtil.getCommonStringPrefs("pre_root_file_path","")) || defaultPath.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())){
                            PrefsUtil.saveCommonStringPrefs("pre_root_file_path", inSdcard.path);
                        }
                    }else{//取第二张卡
                        Session.getInstance().saveRootPath(exSdcard.path);
                        Analytics.getInstance().event("rpch", "type:path_cache_default1", "pre:"+defaultPath, "cur:"+Session.getInstance().getRootPath());
                        if(StringUtil.isNull(PrefsUtil.getCommonStringPrefs("pre_root_file_path","")) || defaultPath.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())){
                            PrefsUtil.saveCommonStringPrefs("pre_root_file_path", exSdcard.path);
                        }
                    }
                }
            }
            return;
        }

        // Root outside the cache dir with a single card: an empty list skips this block and falls
        // through to the loop below, which then does nothing.
        if(sds.size() == 1){
            if(sds.get(0).path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())){
                return;
            }
            // Recording the current root as the default makes isRootPathChanged return false on
            // the next check.
            if(path.equals(sds.get(0).path)){
                PrefsUtil.saveCommonStringPrefs("pre_root_file_path", path);
            }else if(defaultPath.equals(sds.get(0).path) && new File(defaultPath).exists()){
                // The root differs from the only card, but the default matches that card and still
                // exists, so the root returns to it.
                Session.getInstance().saveRootPath(sds.get(0).path);
                FileHelper.init();
                Analytics.getInstance().event("rpch", "type:path_change_to_pre1", "pre:"+defaultPath, "cur:"+Session.getInstance().getRootPath());
            }
            return;
        }

        // With two or more cards, the root returns to the default only when it had changed and the
        // default is one of the listed cards that still exists.
        for(SDCardManager.SDCardInfo info : sds){
            //如果上一次的路径还存在，就还是使用那个
            if(isChange && defaultPath.equals(info.path) && (new File(defaultPath).exists())){
                Session.getInstance().saveRootPath(defaultPath);
                FileHelper.init();
                // Unlike the other events, "cur:" here holds the root from before the change, not
                // the newly saved one.
                Analytics.getInstance().event("rpch", "type:path_change_to_pre2", "pre:"+defaultPath, "cur:"+path);
            }
        }
    }
}
