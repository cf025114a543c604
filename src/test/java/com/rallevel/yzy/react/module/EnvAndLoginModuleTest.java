/*
 * Tests for the environment and login modules. The server host reads back a default until
 * setServerUrlHost stores one. User info given to setUserInfo is posted as one login event and
 * handed to web pages; empty user info is refused, and clearUserInfo wipes the stored token.
 */
package com.rallevel.yzy.react.module;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.rxjava.RxBusUtils;
import com.rallevel.yzy.rxjava.event.LoginEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnvAndLoginModuleTest {

    @Test
    public void serverHostIsTheDefaultUntilOneIsStored() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUEnviConfigurationModule.getServerUrlHost []");
        host.step("WUEnviConfigurationModule.setServerUrlHost [\"http://127.0.0.1:8080/\"]");
        host.step("WUEnviConfigurationModule.getServerUrlHost []");
        // Only urlHost changes while WS_BASE_URL stays fixed. Setting the host resolves the saved
        // value after a fixed prefix.
        CommonModuleTest.has(host,
                "resolve: {\"urlHost\":\"https://backend.service.example/\",\"WS_BASE_URL\":\"https://socketservice.example\"}",
                "resolve: 保存成功http://127.0.0.1:8080/",
                "resolve: {\"urlHost\":\"http://127.0.0.1:8080/\",\"WS_BASE_URL\":\"https://socketservice.example\"}");
    }

    @Test
    public void userInfoIsStoredForThePagesEmptyIsRejectedAndClearEmptiesIt() throws Exception {
        HostRunner host = new HostRunner().boot();
        List<Object> logins = new ArrayList<>();
        // Collects LoginEvents only around the setUserInfo step; exactly one must arrive.
        Disposable d = RxBusUtils.getDefault().toObservable(LoginEvent.class).subscribe(logins::add);
        host.step("WULoginModule.setUserInfo [{\"dataDicJson\":\"{\\\"userName\\\":\\\"张三\\\",\\\"token\\\":\\\"t1\\\"}\"}]");
        d.dispose();
        CommonModuleTest.has(host, "resolve: success");
        assertEquals(1, logins.size());
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"http://127.0.0.1:1/p.html\"}]");
        // onUser is the callback name. The reply is run as javascript:onUser(...) and must carry
        // the stored name and token.
        host.step("android.getUserInfo [\"\", \"onUser\"]");
        // Falls back to the whole output so that a failed assertion prints everything that was
        // seen.
        String js = host.out.stream().filter(l -> l.startsWith("js: javascript:onUser(")).findFirst().orElse(host.out.toString());
        assertTrue(js, js.contains("张三") && js.contains("t1"));
        host.step("WULoginModule.setUserInfo [{\"dataDicJson\":\"\"}]");
        CommonModuleTest.has(host, "reject: EUNSPECIFIED fail");
        host.step("WULoginModule.clearUserInfo []");
        // After clearing, a user bean is still returned, but its token is null.
        assertNull(PreferencesHelper.getInstance().getUserBean().getToken());
    }
}
