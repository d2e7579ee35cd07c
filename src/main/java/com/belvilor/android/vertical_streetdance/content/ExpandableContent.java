/*
 * A tree node with a name and an id, an expanded flag, and a child list that starts empty.
 * Equality depends only on id, and toString shows the name.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.belvilor.android.framework.lib.data.DataContent;

import java.util.ArrayList;
import java.util.List;

public class ExpandableContent extends DataContent{
	public String name;
	public String id;
	public boolean expanded;
	/**
	 * The list starts empty instead of null, but it is public, so it can still be set to null.
	 * hasSubContent checks for both cases.
	 */
	public List<ExpandableContent> subContent = new ArrayList<>();

	public ExpandableContent(){

	}

	public ExpandableContent(String name, String id){
		this.name = name;
		this.id = id;
	}

	public ExpandableContent(String id){
		this.id = id;
	}


	/**
	 * This returns false for a null list as well as an empty one, so it is safe to call before
	 * children are added.
	 */
	public boolean hasSubContent(){
		return !(subContent == null || subContent.isEmpty());
	}

	/**
	 * Two nodes are equal only when they are the exact same class and both ids are non-null and
	 * equal. Names, flags and children are ignored. For example, two nodes with a null id are
	 * equal only if they are the same instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		ExpandableContent that = (ExpandableContent) o;
		return id != null && that.id != null && id.equals(that.id);
	}

	@Override
	public String toString() {
		return name;
	}
}
