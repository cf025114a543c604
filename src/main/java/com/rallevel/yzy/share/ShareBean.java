/*
 * Content to share from an H5 page: title, text, image URL and link are fixed when it is built.
 * shareImg and imagePath select image sharing from a local file.
 */
package com.rallevel.yzy.share;

/**
 * H5页面分享内容
 */
public class ShareBean {
    private final String title;
    private final String content;
    private final String imageUrl;
    private final String url;
    // 图片分享（本地图片路径）
    private boolean shareImg;
    private String imagePath;

    public ShareBean(String title, String content, String imageUrl, String url) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShareImg() {
        return shareImg;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public String toString() {
        // Lists only the four constructor fields; shareImg and imagePath are left out.
        return "ShareBean{title='" + title + "', content='" + content + "', imageUrl='" + imageUrl + "', url='" + url + "'}";
    }
}
