/*
 * Describes one app package handed over from React Native: id, name, version, logo, download URL,
 * local path, directory name and type. These values are all fixed at construction. Only the
 * downloaded state can change later, through setDownloaded.
 */
package com.rallevel.yzy.bean;

/**
 * RN传入的应用（H5离线包）信息
 */
public class MyAppInfoBean {
    private final String id;
    private final String name;
    private final String ver;
    private final String logo;
    private final String url;
    private final String path;
    private final String dirName;
    private final String type;
    private Boolean downloaded;

    public MyAppInfoBean(String id, String name, String ver, String logo, String url, String path,
                         String dirName, String type, Boolean downloaded) {
        this.id = id;
        this.name = name;
        this.ver = ver;
        this.logo = logo;
        this.url = url;
        this.path = path;
        this.dirName = dirName;
        this.type = type;
        this.downloaded = downloaded;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVer() {
        return ver;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getDirName() {
        return dirName;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the boxed value as stored, which can be null. Using it directly in a condition
     * unboxes it and then throws a NullPointerException.
     */
    public Boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }
}
