/*
 * Data holder for a friend-list response, in which Gson fills the success flag and the ImFriend
 * entries from the exposed fields.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.ImFriend;

import java.util.List;

public class ImFriendContent extends DataContent{
	
	@Expose
	public boolean success;
	
	@Expose
    public List<ImFriend> friends;
}
