package com.rallevel.yzy.ali;

/**
 * A local file to upload to OSS and the folder (with trailing "/") it goes into.
 */
public class UploadFileBean {

    private String path;
    private String folderName;

    public UploadFileBean(String path, String folderName) {
        this.path = path;
        this.folderName = folderName;
    }

    public String getPath() {
        return path;
    }

    public String getFolderName() {
        return folderName;
    }
}
