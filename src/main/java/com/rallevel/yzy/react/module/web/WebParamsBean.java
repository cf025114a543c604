/*
 * A data holder for one web page: the URL RNWebView loads and takes the cookie host from, plus the
 * title, content, image and IDs that sharePress passes to the share dialog. Values are set only
 * through the constructors and read through getters, because the class has no setters. The
 * constructors set growing subsets of the fields: the URL only; eight fields; those eight plus the
 * share flag; and all twelve. Fields a constructor skips stay null, or false for loadSharetag.
 * toString prints every field for the log lines in RNWebView.
 */
package com.rallevel.yzy.react.module.web;

public class WebParamsBean {

    private String loadurl;
    private String loadTitle;
    private String loadImagurl;
    private String shareUrl;
    private String shareTitle;
    private String shareArticleId;
    private String cmsContentId;
    /**
     * This flag is false unless the nine- or twelve-argument constructor sets it. When false,
     * sharePress shows a toast instead of the share dialog.
     */
    private boolean loadSharetag;
    private String loadContent;
    private String agentId;
    private String corpId;
    private String schema;

    /**
     * Enough for load and loadDelay. Every share field stays null and sharing is refused.
     */
    public WebParamsBean(String loadurl) {
        this.loadurl = loadurl;
    }

    /**
     * The parameter order differs from the field order: loadContent comes before loadImagurl, so
     * arguments must follow this signature.
     */
    public WebParamsBean(String loadurl, String loadTitle, String loadContent, String loadImagurl,
                         String shareUrl, String shareTitle, String shareArticleId, String cmsContentId, boolean loadSharetag,
                         String agentId, String corpId, String schema) {
        this.loadurl = loadurl;
        this.loadTitle = loadTitle;
        this.loadContent = loadContent;
        this.loadImagurl = loadImagurl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareArticleId = shareArticleId;
        this.cmsContentId = cmsContentId;
        this.loadSharetag = loadSharetag;
        this.agentId = agentId;
        this.corpId = corpId;
        this.schema = schema;
    }

    /**
     * agentId, corpId and schema stay null, and sharePress passes those nulls to the share dialog.
     */
    public WebParamsBean(String loadurl, String loadTitle, String loadContent, String loadImagurl,
                         String shareUrl, String shareTitle, String shareArticleId, String cmsContentId, boolean loadSharetag) {
        this.loadurl = loadurl;
        this.loadTitle = loadTitle;
        this.loadContent = loadContent;
        this.loadImagurl = loadImagurl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareArticleId = shareArticleId;
        this.cmsContentId = cmsContentId;
        this.loadSharetag = loadSharetag;
    }

    /**
     * loadSharetag stays false, so a bean built this way cannot be shared.
     */
    public WebParamsBean(String loadurl, String loadTitle, String loadContent, String loadImagurl,
                         String shareUrl, String shareTitle, String shareArticleId, String cmsContentId) {
        this.loadurl = loadurl;
        this.loadTitle = loadTitle;
        this.loadContent = loadContent;
        this.loadImagurl = loadImagurl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareArticleId = shareArticleId;
        this.cmsContentId = cmsContentId;
    }

    public String getLoadurl() {
        return loadurl;
    }

    public String getLoadTitle() {
        return loadTitle;
    }

    public String getLoadImagurl() {
        return loadImagurl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareArticleId() {
        return shareArticleId;
    }

    public String getCmsContentId() {
        return cmsContentId;
    }

    public boolean isLoadSharetag() {
        return loadSharetag;
    }

    public String getLoadContent() {
        return loadContent;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public String toString() {
        // Missing fields print as the text null, and loadSharetag prints as true or false.
        return "WebParamsBean{" +
                "loadurl='" + loadurl + '\'' +
                ", loadTitle='" + loadTitle + '\'' +
                ", loadContent='" + loadContent + '\'' +
                ", loadImagurl='" + loadImagurl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareArticleId='" + shareArticleId + '\'' +
                ", cmsContentId='" + cmsContentId + '\'' +
                ", loadSharetag=" + loadSharetag +
                ", agentId='" + agentId + '\'' +
                ", corpId='" + corpId + '\'' +
                ", schema='" + schema + '\'' +
                '}';
    }
}
