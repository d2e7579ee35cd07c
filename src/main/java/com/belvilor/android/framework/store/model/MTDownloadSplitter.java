/*
 * One byte range of a multi-connection video download: the part's id, the video it belongs to, its
 * start and end positions, and how much has completed.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * One part of a video downloaded over several connections.
 */
public class MTDownloadSplitter implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String id;

    public String wid;

    public long startPos;

    public long endPos;

    public long completeSize;
}
