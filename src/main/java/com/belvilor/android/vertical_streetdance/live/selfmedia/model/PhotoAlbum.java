/*
 * One entry of a user's photo album. Its type is a real photo, an avatar, or the placeholder "add"
 * slot. It is Serializable with a fixed serialVersionUID, so serialized forms stay compatible.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PhotoAlbum implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    public static final String TYPE_PHOTO_ADD = "add";
    public static final String TYPE_PHOTO_AVATAR = "avatar";
    public static final String TYPE_PHOTO_PHOTO = "photo";

    public static final int PHOTO_ALIBUM_SIZE = 4;

    @Expose
    public String id;
    @Expose
    public String type;
    @Expose
    public String smallUrl;
    @Expose
    public String bigUrl;
    @Expose
    public long seq;

    public PhotoAlbum() {

    }

    /**
     * Builds a bare entry that has only a type, as PhotoAlbumTask does for the add placeholder; id
     * and URLs stay null.
     */
    public PhotoAlbum(String type) {
        this.type = type;
    }

}
