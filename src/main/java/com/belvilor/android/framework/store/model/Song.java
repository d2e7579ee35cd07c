/*
 * A serializable record of one song file: its path, title and singer.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A song file on the device.
 */
public class Song implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String path;

    public String title;

    public String singer;
}
