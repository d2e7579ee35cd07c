// Stand-in for the Alibaba OSS SDK (not available here): an STS token, with the time it expires (seconds since
// the epoch); the local store checks no key, but refuses a token that has expired.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {

    private final long expiration;

    /**
     * The three keys are dropped; only the expiry is kept.
     */
    public OSSFederationToken(String accessKeyId, String secretKeyId, String securityToken, long expiration) {
        this.expiration = expiration;
    }

    public long getExpiration() {
        return expiration;
    }
}
