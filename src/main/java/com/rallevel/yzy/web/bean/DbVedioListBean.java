/*
 * Carries one item of a video list: text, media addresses, publisher data and counters, each read
 * and written through a getter and setter pair with no checks or conversions. It is Serializable,
 * so it can travel in a Bundle or Intent extra. No serialVersionUID is declared, so the default
 * one depends on the class shape, and adding, removing or retyping fields makes older serialized
 * forms unreadable. visebleTag is the only field with an initializer.
 */
package com.rallevel.yzy.web.bean;

import java.io.Serializable;

/**
 * 名字：DbVedioListBean
 */
public class DbVedioListBean implements Serializable {

    private String description;        // 描述
    private String jumpObject;         // 跳转对象
    private String tag;                // 标签
    private String jumpType;           // 跳转方式
    private String picturePath;        // 宣传图片
    /**
     * Display order is held as a String, so ordering by it directly compares text, and "10" sorts
     * before "9".
     */
    private String weights;            // 显示顺序
    private String relmodule;          // 关联对象
    private String creationDate;       // 创建时间
    /**
     * Kept as a String rather than a boolean, so callers compare it against whatever text the
     * source sends.
     */
    private String isLiked;            // 当前用户是否点赞
    private int likeCount;             // 点赞人数
    private String userPhoto;          // 发布者头像
    /**
     * id and vedioId are two separate identifiers; neither is checked for null or uniqueness here.
     */
    private String id;
    private String vedioId;
    private String title;  // 标题
    private String vedioUrl;  // 视频地址
    private String coverImg;  // 封面Url
    private String channelId;  // 频道
    /**
     * A float whose unit this class does not fix.
     */
    private float duration;  // 时长
    private int commentCount;  // 评论人数
    /**
     * Unlike likeCount and commentCount, which are ints, the view count is a String and must be
     * parsed before any arithmetic.
     */
    private String visitCount;  // 查看次数
    private String userName;   // 发布者
    private String shareType;   // 分享code
    private String publisherCode;   // 发布者code
    /**
     * Starts false for every new instance, which the primitive default would give anyway; its
     * accessor follows the boolean is-prefix form.
     */
    private boolean visebleTag = false;

    public boolean isVisebleTag() {
        return visebleTag;
    }

    public void setVisebleTag(boolean visebleTag) {
        this.visebleTag = visebleTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJumpObject() {
        return jumpObject;
    }

    public void setJumpObject(String jumpObject) {
        this.jumpObject = jumpObject;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getWeights() {
        return weights;
    }

    public void setWeights(String weights) {
        this.weights = weights;
    }

    public String getRelmodule() {
        return relmodule;
    }

    public void setRelmodule(String relmodule) {
        this.relmodule = relmodule;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * The accessors are getIsLiked and setIsLiked, since the field is a String and takes no
     * is-prefixed getter.
     */
    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * Defaults to 0 when never set, as do commentCount and duration.
     */
    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVedioId() {
        return vedioId;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setVedioUrl(String vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(String visitCount) {
        this.visitCount = visitCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getPublisherCode() {
        return publisherCode;
    }

    public void setPublisherCode(String publisherCode) {
        this.publisherCode = publisherCode;
    }
}
