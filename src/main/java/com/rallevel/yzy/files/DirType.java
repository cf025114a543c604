/*
 * value() is the ordinal, so reordering the constants renumbers every type.
 */
package com.rallevel.yzy.files;

/**
 * 目录类型，value() 是 Directory.setType 用的编号
 */
public enum DirType {
    log, crash, image, file, bundle, audio, cache, office, www;

    public int value() {
        return ordinal();
    }
}
