/*
 * Gson response carrying the list of WaDiamond products offered for purchase; Gson leaves the list
 * null if the field is absent.
 */
package com.belvilor.android.vertical_streetdance.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.WaDiamond;

import java.util.List;

public class WaDiamondContent extends DataContent{

	@Expose
	public List<WaDiamond> productList;
}
