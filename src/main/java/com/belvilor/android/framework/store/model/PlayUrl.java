/*
 * Holds one playable address for a video, with its type and a hasSelfMark flag; Video keeps lists
 * of these and their JSON strings.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlayUrl implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int type;
	
	@Expose
	public String url;
	
	@Expose
	public boolean hasSelfMark;
}
