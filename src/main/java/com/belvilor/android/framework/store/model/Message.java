/*
 * Describes a web page to open, together with the refer and source it is logged under; all fields
 * are public and are set one by one.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A page to open in the app's web view, with the refer and source it is logged under.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String title;

    public String url;

    /** Extra text logged with the page, such as "uid!123". */
    public String info;

    public String refer;

    public String source;

    /** Text the page needs, such as the Referer url of a pay page. */
    public String content;
}
