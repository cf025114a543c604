/*
 * Defines the concrete set of directories a DirectoryContext manages under a base directory. It
 * overrides initDirectories to return one Directory per listed DirType, each built through
 * newDirectory, and only the cache directory is marked as cache with an expiry.
 */
package com.rallevel.yzy.common;

import android.content.Context;

import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.files.Directory;
import com.rallevel.yzy.files.DirectoryContext;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 文件类型上下文
 */
public class FileContext extends DirectoryContext {

    // 一天的毫秒
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;

    /**
     * Package-private, so only classes in com.rallevel.yzy.common can create it.
     */
    FileContext(Context context, String baseDir) {
        super(context, baseDir);
    }

    /**
     * 初始化文件目录
     */
    @Override
    protected Collection<Directory> initDirectories() {
        ArrayList<Directory> list = new ArrayList<>();
        // Nine directories in a fixed order; a DirType not added here is not part of the returned
        // list.
        list.add(newDirectory(DirType.log));
        list.add(newDirectory(DirType.crash));
        list.add(newDirectory(DirType.image));
        list.add(newDirectory(DirType.file));
        list.add(newDirectory(DirType.bundle));
        list.add(newDirectory(DirType.audio));
        list.add(newDirectory(DirType.cache));
        list.add(newDirectory(DirType.office));
        list.add(newDirectory(DirType.www));
        return list;
    }

    /**
     * 构造文件目录，缓存目录一天后过期
     */
    private Directory newDirectory(DirType type) {
        // Uses the enum constant's name as the directory name, so DirType.cache gives "cache".
        Directory directory = new Directory(type.name(), null);

        directory.setType(type.value());
        if (type.equals(DirType.cache)) {
            directory.setCache(true);
            // ONE_DAY_MS is 24*60*60*1000 = 86,400,000 ms, which fits in int arithmetic before
            // widening to long.
            directory.setExpiredTime(ONE_DAY_MS);
        }

        return directory;
    }
}
