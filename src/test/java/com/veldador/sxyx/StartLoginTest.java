/*
 * Checks where a start lands with and without a saved token, and the Back sequence on the main
 * screen. It also checks what a successful login stores and that login errors keep the user on
 * LoginActivity.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldador.sxyx.Activity.LoginActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Untils.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

public class StartLoginTest extends AppTestBase {

    @Test
    public void startWithoutTokenLandsOnLogin() {
        // Starts the launcher activity on a fresh host; with no token saved, the app routes to
        // LoginActivity.
        host = AppHost.boot(0);
        waitFor(LoginActivity.class);
    }

    @Test
    public void startWithValidTokenLandsOnMain() {
        Preferences.saveToken(server.tokenOf("13800000001"));
        host = AppHost.boot(0);
        waitFor(MainActivity2.class);
    }

    @Test
    public void backClosesTheUpdateDialogThenAsksOnceBeforeExiting() {
        Preferences.saveToken(server.tokenOf("13800000001"));
        host = AppHost.boot(0);
        waitFor(MainActivity2.class);
        // The first Back closes the update dialog and the second only shows the exit toast. The
        // third closes the app, leaving no screen on top.
        waitUntil("update dialog", () -> !host.views("tv_ok").isEmpty());
        host.back();
        assertTrue(host.views("tv_ok").isEmpty());
        assertTrue(host.top() instanceof MainActivity2);
        host.back();
        assertEquals("再按一次退出软件", AppHost.lastToast());
        assertTrue(host.top() instanceof MainActivity2);
        host.back();
        assertNull(host.top());
    }

    @Test
    public void loginSavesAccountAndOpensMain() {
        loginAs("13800000002");
        assertEquals("13800000002", Preferences.getUserAccount());
        assertEquals("巡考", Preferences.getDuty());
        assertEquals(server.tokenOf("13800000002"), Preferences.getToken());
        // Scans every value in the config preferences for the password string used at login.
        assertFalse("the password is not kept", RuntimeEnvironment.getApplication()
                .getSharedPreferences("config", 0).getAll().containsValue("secret"));
    }

    @Test
    public void loginErrorsStayOnLogin() {
        host = AppHost.boot(0);
        waitFor(LoginActivity.class);
        host.type("et_login_username", "13800000001");
        host.type("et_login_password", "");
        host.click("bt_login");
        // The first press stops at the permission check. The second gets past it to the
        // empty-password check.
        assertEquals("请同意所有权限！", AppHost.lastToast());
        host.click("bt_login");
        assertEquals("请输入密码！", AppHost.lastToast());
        host.type("et_login_username", "13900000000");
        host.type("et_login_password", "secret");
        host.click("bt_login");
        // The server refuses the unknown account asynchronously, so the toast is polled.
        waitUntil("wrong credentials refused", () -> "账号密码错误".equals(AppHost.lastToast()));
        assertTrue(host.top() instanceof LoginActivity);
    }
}
