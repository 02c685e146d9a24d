/*
 * Checks the login screen's local field checks, a failure reported by the server, a successful
 * login that remembers the account, and QQ login, under Robolectric. login() builds a fresh
 * LoginActivity, fills the fields and clicks sign in, and each test then reads the latest toast,
 * the logged-in user or the "isautologin" preferences. Results that depend on a server reply
 * arrive later, so they are polled with waitFor.
 */
package com.dalrolix.water.ui.self;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    /**
     * Returns the activity right after the click, before any server reply.
     */
    private LoginActivity login(String account, String password, boolean autoLogin) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_accountET)).setText(account);
        ((EditText) activity.findViewById(R.id.login_passwordET)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_autologin)).setChecked(autoLogin);
        activity.findViewById(R.id.rl_login_sure).performClick();
        return activity;
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Each empty-field toast appears at once, so it is read without waiting.
        login("", "x", false);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        login("13812345678", "", false);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("13812345678", "wrong", false);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves no user set.
        assertEquals(null, WaterApp.getLoginUser());
    }

    @Test
    public void rightPasswordLogsInAndRemembersTheAccount() throws Exception {
        LoginActivity activity = login("13812345678", "123456", true);
        waitFor(activity::isFinishing);
        assertEquals("张河长", WaterApp.getLoginUser().getUsername());
        assertTrue(WaterApp.getLoginUser().getKey().length() > 0);
        SharedPreferences prefs = activity.getSharedPreferences("isautologin", 0);
        assertEquals("13812345678", prefs.getString("account", null));
        // Because auto-login was checked, its flag is stored along with the account.
        assertTrue(prefs.getBoolean("autologin", false));
    }

    @Test
    public void qqLoginEndsInTheSignInServicesError() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.qq).performClick();
        // The QQ flow ends in a toast ending with 错误信息; String.valueOf keeps the check from
        // failing while no toast exists yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("错误信息"));
    }
}
