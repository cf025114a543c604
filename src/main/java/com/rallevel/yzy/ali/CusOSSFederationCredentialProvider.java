/*
 * Supplies fixed temporary credentials to the OSS SDK: the four strings given to the constructor
 * are kept and turned into a federation token whenever the SDK asks. It never fetches fresh
 * credentials itself; AliOssFile and WeShopALiOSS install a new provider when new credentials
 * arrive.
 */
package com.rallevel.yzy.ali;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public class CusOSSFederationCredentialProvider extends OSSFederationCredentialProvider {

    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Expiration;

    public CusOSSFederationCredentialProvider(String accessId,String accessSecret,String token,String expireTime) {
        this.AccessKeyId = accessId;
        this.AccessKeySecret = accessSecret;
        this.SecurityToken = token;
        this.Expiration = expireTime;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        // A new token object is built on every call from the same stored strings.
        return new OSSFederationToken(AccessKeyId, AccessKeySecret, SecurityToken, Expiration);
    }

}
