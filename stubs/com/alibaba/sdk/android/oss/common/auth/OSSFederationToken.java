// Stand-in for the Alibaba OSS SDK (not available here): an STS token; the local store checks no credentials.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {

    public OSSFederationToken(String accessKeyId, String secretKeyId, String securityToken, long expiration) {
    }
}
