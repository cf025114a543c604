/*
 * Collects fixed string values in one class: the bundle file and directory names, an agent
 * identifier, an event name, an app ID, a JSON media type, a URL scheme and the permission
 * rationale messages shown to users. All are public static final Strings, so they are compile-time
 * constants that other classes read directly.
 */
package com.rallevel.yzy.common;

/**
 * Has only static members, so no instance is needed to read them.
 */
public class Constant {
    /**
     * The bundle file, its directory, the assets folder, the zip archive and the image folder are
     * plain names, not paths.
     */
    public static final String RN_BUNDLE = "index.android.bundle";
    public static final String RN_BUNDLE_DIR = "bundle";
    public static final String RN_ASSETS = "assets";
    public static final String RN_BUNDLE_ZIP = "bundle.zip";
    public static final String RN_IMAGE_DIR = "image";

    // 应用AgentId
    public static final String AGENTID ="1000004";
    // 分享文章事件名
    public static final String WESHOP_SHARE_ARTICLE_EVENT ="WESHOP_SHARE_ARTICLE_EVENT";
    // wx的appID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // 接口传输数据格式
    public static final String HTTP_POST_TYPE = "application/json; charset=utf-8";
    // 跳转scheme
    public static final String SCHEMA = "YOUR_WWAUTH_SCHEMA";
    // 存储权限开启提示
    public static final String STORAGE_MESSAGE = "将在您下载更新安装包、应用资源、上传文件、下载文件、保存图片到本地、读取本地相册时使用您的存储权限";
    // 定位权限
    public static final String LOCATION_MESSAGE = "将在您考勤打卡时使用您的定位权限，以方便您进行打卡签到";
    // 联系人权限
    public static final String CONTACT_MESSAGE = "将在您添加客户时使用您的联系人权限，以方便您快速添加姓名和联系电话";
    // 手机权限
    public static final String PHONE_MESSAGE = "将在您联系客户时使用您的手机状态权限，以判断您是否安装有sim卡";
    // 拨号权限
    public static final String CALL_MESSAGE = "将在您联系客户时使用您的拨号权限，以方便您快速进行拨号通话";
    // 拨号and读取电话状态权限
    public static final String CALL_STATE_MESSAGE = "将在您进行虚拟拨号时使用您的拨号和读取电话状态权限，以方便您快速进行拨号通话";
    // 相机权限
    public static final String CAMERA_MESSAGE = "将在您上传头像使用系统拍照功能时使用您的相机权限";
    // 短信权限
    public static final String SMS_MESSAGE = "将在您发送短信时使用发送短信权限，以方便您快速给客户发送信息";
    // 录音权限
    public static final String AUDIO_MESSAGE = "将在您进行录音时使用麦克风权限，以记录您的声音";
    // 拍摄照片
    public static final String TAKE_PHOTO_MESSAGE = "将在您拍摄照片时使用相机、存储权限，以让你成功拍摄照片";
    //录制视频
    public static final String RECORD_VIDEO_MESSAGE = "将在您录制视频时使用相机、麦克风、写入外部存储权限，以让你成功录制视频";
}
