/*
 * One node of the tree that DirectoryContext creates. A type of -1 means no path is recorded for
 * it. A cache node is cleaned of expired files only when expiredTime is positive.
 */
package com.rallevel.yzy.files;

import java.util.Collection;

/**
 * 一个目录：名称、子目录、类型，缓存目录带过期时间(ms)
 */
public class Directory {
    final String name;
    final Collection<Directory> children;
    int type = -1;
    boolean cache;
    long expiredTime;

    public Directory(String name, Collection<Directory> children) {
        this.name = name;
        this.children = children;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
