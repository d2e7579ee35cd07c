/*
 * Describes show and AR assets from the server and turns them into download jobs.
 * generalDataContent walks action, dress and role, keeping each XiuContent that has a download URL
 * and whose local copy is missing or has a different config version. generalArDownloadContents
 * does the same for ar entries, judging by a versioned zip file name, and deletes files with the
 * same arId before queueing the new one. Both methods only read and delete local files; running
 * the returned DownloadContent lists is left to the caller.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.live.helper.WaquShowDownLoadHelper;
import com.belvilor.android.vertical_streetdance.live.model.WaquAr;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaquShowContent extends DataContent implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from deriving a new id when the class
     * changes.
     */
    private static final long serialVersionUID = 2055321063521756310L;

    /**
     * xiuList and xiu are mapped from JSON but are not read by the download methods below.
     */
    @Expose
    public List<XiuContent> xiuList;

    @Expose
    public List<WaquAr> ar;

    @Expose
    public XiuContent xiu;

    @Expose
    public List<XiuContent> action;

    @Expose
    public List<XiuContent> dress;

    @Expose
    public List<XiuContent> role;

    @Expose
    public boolean success;

    @Expose
    public String msg;

    public List<DownloadContent> generalDataContent(){
        // Items are added in the order action, dress, role, and each goes to a folder named after
        // its list; e.g. dress items target getWaquShowDir() + "dress". Empty lists, null items
        // and items without a downloadUrl are skipped.
        List<DownloadContent> list = new ArrayList<>();
        if(!CommonUtil.isEmpty(action)){
            for(XiuContent xiuContent : action){
                // The same folder path goes to both isNeedDownload and DownloadContent, so the
                // version check and the download target agree.
                if(xiuContent != null && StringUtil.isNotNull(xiuContent.downloadUrl) && isNeedDownload(xiuContent,FileHelper.getWaquShowDir() + "action")){
                    DownloadContent downloadContent = new DownloadContent(xiuContent.downloadUrl,FileHelper.getWaquShowDir() + "action");
                    list.add(downloadContent);
                }
            }
        }
        if(!CommonUtil.isEmpty(dress)){
            for(XiuContent xiuContent : dress){
                if(xiuContent != null && StringUtil.isNotNull(xiuContent.downloadUrl) && isNeedDownload(xiuContent,FileHelper.getWaquShowDir() + "dress")){
                    DownloadContent downloadContent = new DownloadContent(xiuContent.downloadUrl,FileHelper.getWaquShowDir() + "dress");
                    list.add(downloadContent);
                }
            }
        }
        if(!CommonUtil.isEmpty(role)){
            for(XiuContent xiuContent : role){
                if(xiuContent != null && StringUtil.isNotNull(xiuContent.downloadUrl) && isNeedDownload(xiuContent,FileHelper.getWaquShowDir() + "role")){
                    DownloadContent downloadContent = new DownloadContent(xiuContent.downloadUrl,FileHelper.getWaquShowDir() + "role");
                    list.add(downloadContent);
                }
            }
        }
        return list;
    }

    public List<DownloadContent> generalArDownloadContents() {
        List<DownloadContent> list = new ArrayList<>();
        if (!CommonUtil.isEmpty(ar)) {
            for (WaquAr waquAr : ar) {
                // deleteOldArZip runs only after isNeedDownloadAr returned true, which means the
                // zip for the current version is missing.
                if (waquAr != null && StringUtil.isNotNull(waquAr.downloadUrl) && isNeedDownloadAr(waquAr, FileHelper.getArDir())) {
                    //之前老版本的ar需要删除
                    deleteOldArZip(waquAr,FileHelper.getArDir());
                    // AR jobs also pass the version and the int 1, using the four-argument
                    // DownloadContent constructor.
                    DownloadContent downloadContent = new DownloadContent(waquAr.downloadUrl, FileHelper.getArDir(), waquAr.version, 1);
                    list.add(downloadContent);
                }
            }
        }
        return list;
    }
    private void deleteOldArZip(final WaquAr waquAr,String filePath){
        // Drops the last character of the path, so when getArDir() ends with a separator, the
        // listing is of the directory itself.
        String dir = filePath.substring(0,filePath.length()-1);
        File file = new File(dir);
        String oldArNames[] = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matches by substring, so any file whose name contains the arId is selected,
                // including older versioned zips such as a1_2.zip for arId a1.
                return filename.contains(waquAr.arId);
            }
        });
        if(!CommonUtil.isEmpty(oldArNames)){
            for(String s:oldArNames){
                // Deletes by getArDir() plus the bare file name, the same base directory the
                // listing used.
                FileHelper.delete(FileHelper.getArDir() + s);
            }
        }
    }
    private boolean isNeedDownload(XiuContent xiuContent,String filePath){
        // Starts as true, so a missing show folder, a missing item folder or an empty config.json
        // all mean download.
        boolean flag = true;
        File file = new File(filePath);
        if(file.exists()){
            File itemDir = new File(filePath + "/" + xiuContent.xiuId);
            if(itemDir.exists()){
                // The item folder is filePath/xiuId, and its config.json holds a numeric version.
                String configJson = WaquShowDownLoadHelper.readJsonFile(itemDir.getAbsolutePath()+"/config.json");
                if(!StringUtil.isNull(configJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(configJson);
                        // The version is read as a long and turned into text before comparing;
                        // e.g. 12 becomes "12", which matches a server version "12" but not "012"
                        // or "12.0".
                        String version = String.valueOf(jsonObject.getLong("version"));
                        if (version.equals(xiuContent.version)) {
                            flag = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On malformed JSON or a missing version key, the method returns false, so
                        // the item is not downloaded.
                        flag = false;
                    }
                }
            }
        }
        return flag;
    }

    private boolean isNeedDownloadAr(WaquAr waquAr,String filePath){
        boolean flag = true;
        // Trims the last character in the same way as deleteOldArZip, so the existence test runs
        // on the folder path.
        File file = new File(filePath.substring(0,filePath.length()-1));
        if(file.exists()){
            // The expected name is arId, an underscore, the version and .zip; e.g. arId "a1" with
            // version 3 gives a1_3.zip, and if that file exists, nothing is downloaded.
            File zipFile = new File(filePath + waquAr.arId + "_" + waquAr.version + ".zip");
            if(zipFile != null && zipFile.exists()){
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Private nested holder for one action, dress or role item; only version, xiuId and
     * downloadUrl are mapped.
     */
    private class XiuContent{

        @Expose
        public String version;

        @Expose
        String xiuId;

        @Expose
        String downloadUrl;

    }
}
