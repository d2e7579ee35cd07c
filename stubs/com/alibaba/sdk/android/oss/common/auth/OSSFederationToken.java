// Stand-in for the Alibaba OSS SDK (not available here): an STS token, with the time it expires (seconds since
// the epoch); the local store checks no key, but refuses a token that has expired.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {

    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;
    private final long expiration;

    public OSSFederationToken(String accessKeyId, String secretKeyId, String securityToken, long expiration) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }

    public long getExpiration() {
        return expiration;
    }
}
