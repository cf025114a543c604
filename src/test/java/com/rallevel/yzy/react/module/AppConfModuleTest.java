/*
 * Checks the app-config module: stored version values, the install intent built for an APK file,
 * and reloadApp. The reload test swaps in a Process shadow that first runs HostRunner's own kill
 * handling and then throws. The step therefore ends with an error line and the test JVM keeps
 * running.
 */
package com.rallevel.yzy.react.module;

import android.os.Process;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.preference.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppConfModuleTest {

    @Test
    public void versionsAreStoredAndGiven() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUAppConfModule.setLocalRnFileVersion [\"12\"]");
        host.step("WUAppConfModule.getDBVersion [\"1\"]");
        assertEquals("12", PreferencesHelper.getInstance().getLocalRnFileVersion());
        CommonModuleTest.has(host, "resolve: 110");
    }

    @Test
    public void installApkOpensTheSystemInstallerOnTheFile() throws Exception {
        HostRunner host = new HostRunner().boot();
        File apk = new File(GlobeContext.getDirectoryPath(DirType.file), "app.apk");
        // Four zero bytes, because only the file's existence and path matter here.
        Files.write(apk.toPath(), new byte[4]);
        host.step("WUAppConfModule.installApk [\"" + apk + "\"]");
        // the installer gets the file through the provider blankj names (<package>.utilcode.fileprovider)
        CommonModuleTest.has(host, "start activity: android.intent.action.VIEW content://com.rallevel.yzy.utilcode.fileprovider/external_files_path/file/app.apk");
    }

    /** relaunchApp(true) kills the process and calls System.exit: after the runner's kill, the exit is stopped here so the JVM lives. */
    @Implements(Process.class)
    public static class ProcessEnd extends HostRunner.ProcessEnd {
        @Implementation
        protected static void killProcess(int pid) {
            HostRunner.ProcessEnd.killProcess(pid);
            // The pid goes into the message so the test can match the error line against
            // Process.myPid().
            throw new IllegalStateException("killProcess " + pid);
        }
    }

    @Test
    @Config(shadows = ProcessEnd.class)
    public void reloadAppRelaunchesTheLauncherScreenThenEndsTheProcess() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUAppConfModule.reloadApp [\"/bundle/index.bundle\"]");
        // The kill's error line must be the very next output line after the MainActivity start
        // line.
        assertEquals(host.out.indexOf("start activity: .MainActivity") + 1,
                host.out.indexOf("error: java.lang.IllegalStateException: killProcess " + Process.myPid())); // printed before the process ends
    }
}
