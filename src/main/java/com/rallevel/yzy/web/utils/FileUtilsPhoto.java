package com.rallevel.yzy.web.utils;

import java.io.File;

/**
 * 照片文件工具
 */
public class FileUtilsPhoto {

    /**
     * 删除文件，不存在时什么也不做
     */
    public static boolean delFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
