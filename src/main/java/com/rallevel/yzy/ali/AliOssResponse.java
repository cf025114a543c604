/*
 * Serializable holder for a credential reply: a status code, a temporary access key pair, a
 * security token and its expiry, plus an OSS region and URL. Only region and URL have setters
 * here; the other fields start null and are only read through getters.
 */
package com.rallevel.yzy.ali;

import java.io.Serializable;

public class AliOssResponse implements Serializable{

    /**
     * A fixed id keeps earlier serialized forms readable as long as it stays unchanged.
     */
    private static final long serialVersionUID = -6618476194188481235L;
    private String StatusCode;
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Expiration;
    private String OssRegion;
    private String OssUrl;
    public String getOssRegion() {
        return OssRegion;
    }

    public void setOssRegion(String ossRegion) {
        OssRegion = ossRegion;
    }

    /**
     * Region and URL start as empty strings rather than null; every other field starts null.
     */
    public AliOssResponse() {
        OssRegion = "";
        OssUrl = "";
    }

    public String getOssUrl() {
        return OssUrl;
    }

    public void setOssUrl(String ossUrl) {
        OssUrl = ossUrl;
    }

    public String getStatusCode() {
        return StatusCode;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public String getExpiration() {
        return Expiration;
    }


    @Override
    public String toString() {
        // Every field is listed, null ones printed as "null".
        return "AliOssResponse{" +
                "StatusCode='" + StatusCode + '\'' +
                ", AccessKeyId='" + AccessKeyId + '\'' +
                ", AccessKeySecret='" + AccessKeySecret + '\'' +
                ", SecurityToken='" + SecurityToken + '\'' +
                ", Expiration='" + Expiration + '\'' +
                ", OssRegion='" + OssRegion + '\'' +
                ", OssUrl='" + OssUrl + '\'' +
                '}';
    }
}
