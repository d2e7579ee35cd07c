/*
 * Serializable gift record with public id, name, icon, price, exp, tag, image and type, none
 * marked @Expose; toString prints every field.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import java.io.Serializable;

public class GiftModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String icon;
	public int price;
	public int exp;
	public String tag;
	public String image;
	public int type;
	

	@Override
	public String toString() {
		return "GiftModel [id=" + id + ", name=" + name + ", icon=" + icon
				+ ", price=" + price + ", exp=" + exp + ", tag=" + tag
				+ ", image=" + image + ", type=" + type + "]";
	}
	
	
}
