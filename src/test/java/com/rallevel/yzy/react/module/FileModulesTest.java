/*
 * Robolectric tests that drive the file bridge modules WUFileManagerModule and
 * ImageFileDeleteModule through HostRunner step commands. Each test boots its own host and seeds
 * files under a directory from GlobeContext.getDirectoryPath with the make helper. It then issues
 * module calls and checks both the resolve and reject lines collected in host.out and the real
 * state of the disk afterwards. The expected messages are the modules' literal Chinese texts, so
 * any change to those strings must be mirrored here.
 */
package com.rallevel.yzy.react.module;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileModulesTest {

    /**
     * Creates missing parent folders first, so nested names such as "sub/b.bin" work, then writes
     * size zero bytes; the byte count matters because the size report is checked against the sum
     * of these lengths.
     */
    private static File make(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test
    public void cacheSizeIsReportedAndClearFileEmptiesTheCache() throws Exception {
        HostRunner host = new HostRunner().boot();
        File cache = new File(GlobeContext.getDirectoryPath(DirType.cache));
        make(cache, "a.bin", 1024);
        make(cache, "sub/b.bin", 2048);
        host.step("WUFileManagerModule.getFileSize []");
        host.step("WUFileManagerModule.clearFile []");
        host.step("WUFileManagerModule.getFileSize []");
        // The two files hold 1024 + 2048 = 3072 bytes, reported as 3.00KB; clearFile resolves with
        // empty text, and the second size query reports 0.00B.
        CommonModuleTest.has(host, "resolve: 3.00KB", "resolve: ", "resolve: 0.00B");
        // Clearing removes the contents, including the nested sub folder, but keeps the cache
        // directory itself.
        assertTrue(cache.isDirectory());
    }

    @Test
    public void clearOneFileDeletesOnlyARegularFile() throws Exception {
        HostRunner host = new HostRunner().boot();
        File dir = new File(GlobeContext.getDirectoryPath(DirType.file));
        File f = make(dir, "one.txt", 3);
        host.step("WUFileManagerModule.clearOneFile [{\"fileName\":\"" + f + "\"}]");
        // The second call passes the directory, which exists, yet clearOneFile rejects it with the
        // same "does not exist" message it uses for a missing file.
        host.step("WUFileManagerModule.clearOneFile [{\"fileName\":\"" + dir + "\"}]");
        CommonModuleTest.has(host, "resolve: 删除成功", "reject: -1 文件：" + dir + "不存在！");
        assertFalse(f.exists());
        assertTrue(dir.exists());
    }

    @Test
    public void clearFileDirEmptiesTheDirectoryAndRejectsAMissingOne() throws Exception {
        HostRunner host = new HostRunner().boot();
        File dir = new File(GlobeContext.getDirectoryPath(DirType.office), "old");
        make(dir, "x/y.txt", 5);
        host.step("WUFileManagerModule.clearFileDir [{\"dirName\":\"" + dir + "\"}]");
        // A path that does not exist; the expected rejection puts a slash after the path, unlike
        // the clearOneFile message.
        host.step("WUFileManagerModule.clearFileDir [{\"dirName\":\"" + dir + "/none\"}]");
        CommonModuleTest.has(host, "resolve: 删除成功", "reject: -1 文件：" + dir + "/none/不存在！");
        // The directory survives but is empty, so the nested x folder went with its file.
        assertArrayEquals(new String[0], dir.list());
    }

    @Test
    public void imagePathIsGivenOnceItExists() throws Exception {
        HostRunner host = new HostRunner().boot();
        // Asked before the image subfolder exists, so this first call rejects.
        host.step("ImageFileDeleteModule.getImagePath []");
        File images = new File(GlobeContext.getDirectoryPath(DirType.image), "image");
        images.mkdirs();
        host.step("ImageFileDeleteModule.getImagePath []");
        CommonModuleTest.has(host, "reject: -1 文件路劲不存在", "resolve: {\"ImagePath\":\"" + images + "\"}");
    }

    @Test
    public void imageFilesAndDirectoriesAreDeleted() throws Exception {
        HostRunner host = new HostRunner().boot();
        File dir = new File(GlobeContext.getDirectoryPath(DirType.image), "image");
        File single = make(dir, "p.jpg", 10);
        make(dir, "album/q.jpg", 10);
        host.step("ImageFileDeleteModule.deleteSingleFile [\"" + single + "\"]");
        // The same file again, now already gone, so this call rejects.
        host.step("ImageFileDeleteModule.deleteSingleFile [\"" + single + "\"]");
        host.step("ImageFileDeleteModule.deleteDirectory [\"" + dir + "\"]");
        CommonModuleTest.has(host, "resolve: 删除成功", "reject: -1 文件：" + single + "不存在！");
        // The directory delete is the last output and resolves even though the folder still held
        // the album subfolder.
        assertEquals("resolve: 删除成功", host.out.get(host.out.size() - 1));
        assertFalse(dir.exists());
    }

    @Test
    public void aFolderLeftNonEmptyRejectsThoughItsFilesWentFirst() throws Exception {
        HostRunner host = new HostRunner().boot();
        File dir = new File(GlobeContext.getDirectoryPath(DirType.image), "image");
        make(dir, "p.jpg", 10);
        // A dangling symbolic link: File.exists follows links and reports false, yet the entry
        // stays listed, so the folder is not empty after its regular files are removed.
        Files.createSymbolicLink(new File(dir, "gone.jpg").toPath(), Paths.get("/no/such/picture.jpg"));
        host.step("ImageFileDeleteModule.deleteDirectory [\"" + dir + "\"]");
        // The rejection names the folder with a trailing slash, and the folder itself is kept.
        assertEquals("reject: -1 文件：" + dir + "/不存在！", host.out.get(host.out.size() - 1));
        assertTrue(dir.exists());
    }

    @Test
    public void downloadMyAppRejectsWhenStorageIsRefused() throws Exception {
        HostRunner host = new HostRunner().boot();
        // Storage permissions are denied before the download starts, so the module has to ask for
        // them.
        host.step("deny android.permission.READ_EXTERNAL_STORAGE android.permission.WRITE_EXTERNAL_STORAGE");
        host.step("WUFileManagerModule.downloadMyApp [[{\"id\":\"1\",\"url\":\"{server}one.zip\",\"dirName\":\"one\",\"downloaded\":false}]]");
        // Confirming the explanation prompt leads to the system request, which the next step
        // refuses, giving the 0004 rejection.
        host.step("click tv_confirm");
        host.step("answer deny");
        assertEquals("reject: 0004 获取存储权限失败", host.out.get(host.out.size() - 1));
    }

    @Test
    public void deleteRemovesAFileOrAFolderAndRejectsAMissingPath() throws Exception {
        HostRunner host = new HostRunner().boot();
        File dir = new File(GlobeContext.getDirectoryPath(DirType.image), "image");
        File single = make(dir, "p.jpg", 10);
        File album = new File(dir, "album");
        make(album, "sub/q.jpg", 10);
        host.step("ImageFileDeleteModule.delete [\"" + single + "\"]");
        host.step("ImageFileDeleteModule.delete [\"" + album + "\"]");
        host.step("ImageFileDeleteModule.delete [\"" + single + "\"]");
        CommonModuleTest.has(host, "resolve: 删除成功", "reject: -1 文件：" + single + "不存在！");
        // The file and the nested album folder each resolve; the third call, on the already
        // removed file, gives the rejection.
        assertEquals(2, host.out.stream().filter("resolve: 删除成功"::equals).count());
        assertFalse(album.exists());
    }
}
