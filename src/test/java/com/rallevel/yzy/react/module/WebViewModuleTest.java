/*
 * Tests for WUWebViewModule.startMyAppWeb: a url opens WebViewActivity directly, while a path is
 * resolved under the www directory and must name an existing file. The takesee page opens
 * RecordWebViewActivity instead, and the missing, outside, empty and absent cases all reject with
 * code 0004.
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebViewModuleTest {

    /**
     * Appends the path to the www directory as a plain string, so "/../outside.html" lands beside
     * www rather than inside it.
     */
    private static void page(String path) throws Exception {
        File f = new File(GlobeContext.getDirectoryPath(DirType.www) + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "<html><body>page</body></html>".getBytes());
    }

    @Test
    public void urlOpensTheWebScreen() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"http://127.0.0.1:1/x.html\"}]");
        // The url is passed on unchanged as linkURL.
        CommonModuleTest.has(host, "resolve: 成功", "start activity: .web.activity.WebViewActivity linkURL=http://127.0.0.1:1/x.html");
    }

    @Test
    public void localPageOpensWithItsQueryAndTakeLookPagesInTheRecordingScreen() throws Exception {
        HostRunner host = new HostRunner().boot();
        // Local pages are expected as file URLs built on the www directory path.
        String www = "file://" + GlobeContext.getDirectoryPath(DirType.www);
        page("/app/index.html");
        page("/takesee/dist/index.html");
        // The query and the fragment are kept in linkURL, though only the bare file exists on
        // disk.
        host.step("WUWebViewModule.startMyAppWeb [{\"path\":\"/app/index.html?id=3#top\"}]");
        // Leaves the first web screen before opening the second.
        host.step("back");
        host.step("WUWebViewModule.startMyAppWeb [{\"path\":\"/takesee/dist/index.html\"}]");
        CommonModuleTest.has(host, "start activity: .web.activity.WebViewActivity linkURL=" + www + "/app/index.html?id=3#top",
                "start activity: .record.RecordWebViewActivity linkURL=" + www + "/takesee/dist/index.html");
        assertEquals(2, host.out.stream().filter("resolve: 成功"::equals).count());
    }

    @Test
    public void missingEmptyOrOutsidePagesReject0004() throws Exception {
        HostRunner host = new HostRunner().boot();
        // This file exists but lies outside www, and the call with its path still rejects.
        page("/../outside.html");
        host.step("WUWebViewModule.startMyAppWeb [{\"path\":\"/none/index.html\"}]");
        host.step("WUWebViewModule.startMyAppWeb [{\"path\":\"/../outside.html\"}]");
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"\",\"path\":\"/app/index.html\"}]");
        host.step("WUWebViewModule.startMyAppWeb [{\"path\":\"\"}]");
        host.step("WUWebViewModule.startMyAppWeb [{}]");
        // Five calls print two lines each, the rejection being the second line.
        assertEquals(10, host.out.size());
        CommonModuleTest.has(host, "reject: 0004 应用未下载，请下载后重新打开。", "reject: 0004 页面不存在");
        // Odd indexes 5, 7 and 9 are the third to fifth calls: an empty url with a missing page,
        // an empty path, and no keys at all each give the page-missing text.
        for (int i : new int[]{5, 7, 9}) assertEquals("reject: 0004 页面不存在", host.out.get(i));
    }
}
