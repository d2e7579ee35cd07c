// Stand-in for the Alibaba OSS SDK (not available here): credentials given as an STS token.
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider implements OSSCredentialProvider {
}
