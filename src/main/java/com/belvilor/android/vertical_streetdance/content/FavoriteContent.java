/*
 * Holds a playlist favourite reply: a success flag and the PlayList it refers to.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.PlayList;

/**
 * 趣单收藏情况
 *
 */
public class FavoriteContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public PlayList qudan;
}
