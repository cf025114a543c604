/*
 * Builds the directory tree described by the subclass once, inside the constructor, walking it
 * depth-first under baseDir. Each node is created on disk and its path is recorded under its type
 * number. Expired files in cache nodes are purged before that node's children are visited.
 */
package com.rallevel.yzy.files;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 目录上下文：在 baseDir 下建好子类给出的目录，记录每种类型的路径，并清理缓存目录里的过期文件
 */
public abstract class DirectoryContext {
    private final Map<Integer, String> paths = new HashMap<>();

    public DirectoryContext(Context context, String baseDir) {
        // initDirectories runs from the superclass constructor, so subclass fields are still unset
        // when it executes.
        create(new File(baseDir), initDirectories());
    }

    protected abstract Collection<Directory> initDirectories();

    private void create(File parent, Collection<Directory> dirs) {
        if (dirs == null) {
            return;
        }
        for (Directory dir : dirs) {
            File file = new File(parent, dir.name);
            file.mkdirs();
            if (dir.type >= 0) {
                paths.put(dir.type, file.getAbsolutePath());
            }
            if (dir.cache && dir.expiredTime > 0) {
                // Cutoff is now minus the expiry. For example, 86400000 ms removes files last
                // modified over a day ago.
                clearExpired(file, System.currentTimeMillis() - dir.expiredTime);
            }
            create(file, dir.children);
        }
    }

    private static void clearExpired(File dir, long before) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearExpired(f, before);
            } else if (f.lastModified() < before) {
                f.delete();
            }
        }
    }

    /**
     * 某类型目录的绝对路径，末尾不带 "/"
     */
    public String getPath(DirType type) {
        // Returns null for a type that no declared directory carries.
        return paths.get(type.value());
    }
}
