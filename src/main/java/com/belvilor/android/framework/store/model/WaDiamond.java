/*
 * An empty serializable type with no fields, holding only a serialVersionUID.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 蛙钻 product of the purchase list.
 */
public class WaDiamond implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
}
