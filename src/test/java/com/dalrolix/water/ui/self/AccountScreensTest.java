/*
 * Drives the account screens under Robolectric against the test server: registration, password
 * reset, user info with logout, and password change. Each field check is set off by a click and
 * read back as the latest toast, so each assertion depends on the click just before it. Successful
 * paths wait for the screen to finish or for a success toast. They then confirm the effect by
 * logging in again, querying the server or reading the "isautologin" preferences. Before a request
 * that carries a password, the recorded URLs in opened are cleared, and afterwards no query string
 * may contain the password.
 */
package com.dalrolix.water.ui.self;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestBase {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the three fields, clicks confirm and returns the latest toast, which may be an older
     * one if this submit shows none.
     */
    private static String submitRegister(RegisterActivity a, String name, String phone, String password) {
        type(a, R.id.regin_userEt, name);
        type(a, R.id.regin_phoneEt, phone);
        type(a, R.id.regin_passEt, password);
        a.findViewById(R.id.rl_regin_sure).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerChecksEachFieldThenRegistersAndLogsIn() throws Exception {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        // Each case breaks one rule and keeps the other fields valid, so each toast names that
        // rule.
        assertEquals("用户名长度大于0", submitRegister(a, "", "13912345678", "123456"));
        assertEquals("手机号码格式不对", submitRegister(a, "李四", "12345678901", "123456"));
        assertEquals("密码不能为空且长度必须大于5位数", submitRegister(a, "李四", "13912345678", "1234"));
        // The surrogate pair puts an emoji in the name, which the form refuses.
        assertEquals("账号或密码不能使用表情符号", submitRegister(a, "李四\uD83D\uDE00", "13912345678", "123456"));
        // The first click unchecks the agreement box, which blocks registration; the second click
        // checks it again.
        a.findViewById(R.id.regin_chBox_id).performClick();
        assertEquals("请阅读相关文档", submitRegister(a, "李四", "13912345678", "123456"));
        a.findViewById(R.id.regin_chBox_id).performClick();

        // Takes a fresh number from newPhone and replaces its first two digits with 17, so the
        // account is new and passes the phone format check.
        String phone = "17" + newPhone().substring(2);
        opened.clear();
        submitRegister(a, "李四", phone, "123456");
        waitFor(a::isFinishing);
        assertTrue(opened.stream().noneMatch(u -> String.valueOf(u.getQuery()).contains("password")));
        assertEquals("李四", WaterApp.getLoginUser().getUsername());
        assertEquals(phone, a.getSharedPreferences("isautologin", 0).getString("account", null));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = registerOnServer("111111");
        ForgetPasswordActivity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        Button getCode = a.findViewById(R.id.bt_getcode);
        // The get-code button stays disabled until a phone number is typed.
        assertFalse(getCode.isEnabled());
        type(a, R.id.et_phonenumber, phone);
        getCode.performClick();
        // The button's countdown text shows that the code was sent.
        waitFor(() -> getCode.getText().toString().endsWith("s后重新发送"));
        // Reads the last code sent to this phone from the server's SMS outbox, keeping only the
        // digits in its data field.
        String sms = server("/sms/outbox?phone=" + phone, null).replaceAll(".*\"data\":\"(\\d+)\".*", "$1");

        // Types a code that surely differs from the sent one, so the error toast is certain.
        type(a, R.id.et_authcode, "000000".equals(sms) ? "111111" : "000000");
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals(a.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_authcode, sms);
        a.findViewById(R.id.bt_submit).performClick();
        // Only a correct code reveals the new-password fields.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_password).getVisibility());

        type(a, R.id.edt_password0, "2222");
        type(a, R.id.edt_password1, "2222");
        a.findViewById(R.id.btn_pwd).performClick();
        assertEquals("密码长度必须大于等于6", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_password0, "222222");
        type(a, R.id.edt_password1, "222223");
        a.findViewById(R.id.btn_pwd).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_password1, "222222");
        a.findViewById(R.id.btn_pwd).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows that the reset reached the server.
        assertEquals(phone, loginAs(phone, "222222").getAccount());
    }

    @Test
    public void myInfoShowsTheUserAndLogoutEndsTheSession() throws Exception {
        User user = loginAs("13812345678", "123456");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("isautologin", Context.MODE_PRIVATE);
        // A stored password and autologin flag let the test see logout's cleanup.
        prefs.edit().putString("password", "123456").putBoolean("autologin", true).commit();
        SelfMessageActivity a = Robolectric.buildActivity(SelfMessageActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        assertEquals("张河长", ((android.widget.TextView) a.findViewById(R.id.tv_selfaccount)).getText().toString());
        assertEquals("13812345678", ((android.widget.TextView) a.findViewById(R.id.tv_selftel)).getText().toString());

        a.findViewById(R.id.bt_logout).performClick();
        assertNull(WaterApp.getLoginUser());
        assertFalse(prefs.contains("password"));
        assertTrue(a.isFinishing());
        // The server then refuses the old key with a session-expired message.
        waitFor(() -> server("/water-service/user/pwd?key=" + user.getKey(), "").contains("会话过期"));
    }

    @Test
    public void changePasswordChecksTheFieldsThenChangesIt() throws Exception {
        String phone = registerOnServer("333333");
        loginAs(phone, "333333");
        AlterAccountActivity a = Robolectric.setupActivity(AlterAccountActivity.class);
        // Each row holds the old password, the new one, the repeat and the expected toast: wrong
        // old password, empty new one, too short, mismatched.
        String[][] cases = {
                {"x", "444444", "444444", a.getString(R.string.passord_olderror)},
                {"333333", "", "", a.getString(R.string.password_isnull)},
                {"333333", "4444", "4444", a.getString(R.string.password_minlength_5)},
                {"333333", "444444", "444445", a.getString(R.string.password_notsame)},
        };
        for (String[] c : cases) {
            type(a, R.id.et_oldpassword, c[0]);
            type(a, R.id.et_newpassword, c[1]);
            type(a, R.id.et_repassword, c[2]);
            a.findViewById(R.id.bt_alert).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Stores the old password so the test can check that a successful change replaces it with
        // the new one.
        a.getSharedPreferences("isautologin", 0).edit().putString("password", "333333").commit();
        type(a, R.id.et_oldpassword, "333333");
        type(a, R.id.et_newpassword, "444444");
        type(a, R.id.et_repassword, "444444");
        opened.clear();
        a.findViewById(R.id.bt_alert).performClick();
        waitFor(() -> a.getString(R.string.passwrod_alertsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(opened.stream().noneMatch(u -> String.valueOf(u.getQuery()).contains("password")));
        assertEquals("444444", a.getSharedPreferences("isautologin", 0).getString("password", null));
        assertEquals(phone, loginAs(phone, "444444").getAccount());
    }
}
