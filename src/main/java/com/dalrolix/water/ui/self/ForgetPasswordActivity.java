/*
 * Takes a user through resetting a forgotten password in two panels. Typing a phone number enables
 * the code button. requestAuthCode fetches a code from the server and starts a 60-second resend
 * countdown. verifyAuthCode compares the MD5 of the typed code with the stored value and slides in
 * the password panel, and resetPassword posts the hashed code, the phone and the new password. The
 * phone and authCode fields are shared between these steps, and a code must be fetched
 * successfully before verification can pass, because a null authCode always fails.
 */
package com.dalrolix.water.ui.self;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.ui.BaseActivity;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout codeLayout;
    private RelativeLayout passwordLayout;
    private Button getCodeButton;
    private LinearLayout backButton;
    private ImageView loadingView;
    private EditText phoneInput, codeInput, newPasswordInput, confirmPasswordInput;
    /**
     * phone is rewritten by the text watcher on every edit and by the submit branch of onClick.
     * authCode holds the data returned by a successful code request and stays null until then.
     */
    private String phone, authCode;

    /**
     * Countdown length in milliseconds. With a 1000 ms tick, the button label counts down in whole
     * seconds from about 60 towards 1.
     */
    private int countdownMillis = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgetpassword);
        AppManager.getInstance().pushActivity(this);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        codeLayout = (RelativeLayout) findViewById(R.id.rl_code);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        getCodeButton = (Button) findViewById(R.id.bt_getcode);
        loadingView = (ImageView) findViewById(R.id.iv_loading);

        backButton = (LinearLayout) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_phonenumber);
        // onClick has no case for this view's id, so clicks on the phone input reach the default
        // branch and do nothing.
        phoneInput.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because phone updates on every keystroke, requestAuthCode sends the current text
                // even if submit was never pressed.
                phone = phoneInput.getText().toString();

                // Empty text disables the code button and greys it out, and any non-empty text
                // enables it. The number format is not checked here, only in onClick's submit
                // branch via isValidPhone.
                if (phone == null || "".equals(phone)) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(getResources().getColor(R.color.subpassword));
                    getCodeButton.setBackgroundResource(R.drawable.bt_submit);
                } else {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(getResources().getColor(android.R.color.white));
                    getCodeButton.setBackgroundResource(R.drawable.regin_sure_bt);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput = (EditText) findViewById(R.id.et_authcode);

        newPasswordInput = (EditText) findViewById(R.id.edt_password0);

        confirmPasswordInput = (EditText) findViewById(R.id.edt_password1);
    }

    /**
     * The match must cover the whole string: "13812345678" passes ("138" plus 8 digits),
     * "15412345678" fails, and a 12-digit number fails. The pattern is compiled again on every
     * call.
     */
    public boolean isValidPhone(String phoneNumber) {
        // 13x, 14x, 15x (except 154), 17x or 18x, followed by 8 digits
        String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(telRegex);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    /**
     * 获取验证码
     */
    private void requestAuthCode() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phone);
        // The phone goes in as a query parameter. Both callbacks hide the loading image and show
        // the code button again, undoing what onClick did.
        httpUtils.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.1:9200/water-service/user/code"), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingView.setVisibility(View.GONE);
                        getCodeButton.setVisibility(View.VISIBLE);
                        ResultOne<String> result = ResultOne.fromJson(responseInfo.result,
                                new TypeReference<ResultOne<String>>() {});

                        if ("success".equals(result.getResult())) {
                            // The returned data is kept for verifyAuthCode. The countdown starts
                            // only on success, so after a failed request the button stays usable
                            // at once.
                            authCode = result.getData();

                            new ResendCodeTimer(countdownMillis, 1000).start();
                        } else {
                            Toasts.show(ForgetPasswordActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toasts.show(ForgetPasswordActivity.this, R.string.msg_network_error);
                        loadingView.setVisibility(View.GONE);
                        getCodeButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Keeps the code button disabled with a countdown label for the resend window, then re-enables
     * it with the R.string.code_get text.
     */
    class ResendCodeTimer extends CountDownTimer {

        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Integer division drops the remainder; for example, 42300 ms left shows "42s后重新发送"
            // (resend after 42s).
            getCodeButton.setText(millisUntilFinished / 1000 + "s后重新发送");
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.code_get);
        }

    }

    /**
     * 校验授权码
     */
    private void verifyAuthCode() {
        String code = String.valueOf(codeInput.getText());
        if (TextUtils.isEmpty(code)) {
            Toasts.show(ForgetPasswordActivity.this, R.string.code_isnull);
        } else {
            // The typed code is hashed before comparing. If no code has been fetched, authCode is
            // null and the branch always shows code_error.
            if (authCode != null && authCode.equals(md5(code))) {
                showPasswordLayout();
            } else {
                Toasts.show(ForgetPasswordActivity.this, R.string.code_error);
            }
        }
    }

    /**
     * 填写新密码部分
     */
    private void showPasswordLayout() {
        // The code panel is hidden while it plays the out-to-left animation, and the password
        // panel becomes visible while sliding in from the right.
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.out_from_left);
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        codeLayout.setVisibility(View.GONE);
        codeLayout.startAnimation(outAnim);
        passwordLayout.startAnimation(inAnim);
        passwordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each digest byte is masked to 0–255 and values below 0x10 get a leading '0', so a successful
     * result is always 32 lowercase hex characters; for example, byte 0x0A gives "0a". If hashing
     * or UTF-8 encoding throws, the method returns null, and verifyAuthCode's equals check then
     * fails.
     */
    public static String md5(String string) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                int i = (b & 0xFF);
                if (i < 0x10)
                    hex.append('0');
                hex.append(Integer.toHexString(i));
            }

            hash = hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            hash = null;
        }

        return hash;
    }

    /**
     * 重设密码
     */
    private void resetPassword() {

        // The dialog is shown before validation, so each rejecting branch must dismiss it itself.
        final Dialog dialog = Dialogs.createProgressDialog(this, "修改密码");
        dialog.show();
        String newPassword = String.valueOf(newPasswordInput.getText());
        String confirmPassword = String.valueOf(confirmPasswordInput.getText());

        // Checks run in the order empty, mismatch, then length. For example, "abc12" typed twice
        // passes the first two checks but fails here because 5 < 6.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            dialog.dismiss();
            Toasts.show(app, "请输入新密码");
        } else if (!newPassword.equals(confirmPassword)) {
            dialog.dismiss();
            Toasts.show(app, "两次输入的密码不一致");
        } else if (newPassword.length() < 6) {
            dialog.dismiss();
            Toasts.show(app, "密码长度必须大于等于6");
        } else {
            RequestParams params = new RequestParams();
            // The code is hashed again from the current input, so the server receives the same
            // hash that verifyAuthCode compared, never the plain code.
            params.addBodyParameter("code", md5(String.valueOf(codeInput.getText())));
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("password", newPassword);
            httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.1:9200/water-service/user/pwd"), params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            ResultOne<String> result = ResultOne.fromJson(
                                    responseInfo.result, new TypeReference<ResultOne<String>>() {});
                            dialog.dismiss();

                            if ("success".equals(result.getResult())) {
                                Toasts.show(app, "修改密码成功!");
                                // On success this activity is removed explicitly rather than
                                // whatever is at the top of the stack.
                                AppManager.getInstance().removeActivity(ForgetPasswordActivity.this);
                            } else {
                                Toasts.show(app, result.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toasts.show(app, R.string.msg_network_error);
                            dialog.dismiss();
                        }
                    });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The code button is hidden and a loading image with the tip animation is shown until
            // a request callback restores the button.
            case R.id.bt_getcode:
                getCodeButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                Animation tip = AnimationUtils.loadAnimation(this, R.anim.tip);
                loadingView.setAnimation(tip);
                requestAuthCode();
                break;
            // The phone is re-read and must be non-empty and match isValidPhone before the code is
            // verified; either failure shows a toast and returns early.
            case R.id.bt_submit:
                phone = String.valueOf(phoneInput.getText());
                if (TextUtils.isEmpty(phone)) {
                    Toasts.show(ForgetPasswordActivity.this, R.string.user_phone_null);
                    return;
                } else if (!isValidPhone(phone)) {
                    Toasts.show(ForgetPasswordActivity.this, "手机格式不对");
                    return;
                }
                verifyAuthCode();
                codeInput.requestFocus();
                break;
            case R.id.btn_pwd:
                resetPassword();
                break;
            // Removes this activity, then falls into default, which only breaks.
            case R.id.ibtn_back:
                AppManager.getInstance().removeActivity(this);
            default:
                break;
        }

    }
}
