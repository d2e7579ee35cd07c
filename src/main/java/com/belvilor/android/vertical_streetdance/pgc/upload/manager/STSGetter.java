/*
 * Gives the OSS SDK a federation token built from the access id, secret, signature and expiry
 * stored in STSData, each time the SDK asks for credentials.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belvilor.android.framework.store.model.STSData;

public class STSGetter extends OSSFederationCredentialProvider {
	private STSData stsData;
	
	public STSGetter(STSData stsData){
		this.stsData=stsData;
	}

	@Override
	public OSSFederationToken getFederationToken() {
		return new OSSFederationToken(stsData.accessid, stsData.secret, stsData.signature, stsData.expire);
	}



}
