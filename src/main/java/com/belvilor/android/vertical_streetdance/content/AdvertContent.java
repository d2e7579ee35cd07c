/*
 * Holds the reply for one advert request. It has a success flag and message, the ad id and image
 * URL, and two payload objects: a Live and a WaquAdvertisement. Each field is a public Gson
 * @Expose field with no logic.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;

public class AdvertContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public String adid;
    @Expose
    public String imgUrl;
    @Expose
    public Live live;
    @Expose
    public WaquAdvertisement waquAdvert;
}
