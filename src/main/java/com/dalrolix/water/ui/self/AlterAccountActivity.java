/*
 * Lets the logged-in user change their password. initViews fills the phone and account labels from
 * WaterApp's login user. onClick checks the three inputs against the stored password and local
 * rules, and submitPasswordChange then posts the new password with the user's key and phone. On a
 * "success" result the in-memory login user is updated, and so is the "isautologin" preference if
 * it already holds a password, before the screen is removed through AppManager. onPause and
 * onResume forward lifecycle events to MobclickAgent.
 */
package com.dalrolix.water.ui.self;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.User;
import com.dalrolix.water.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AlterAccountActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton, alertButton;
    private EditText oldPasswordInput, newPasswordInput, rePasswordInput;
    private TextView phoneText, accountText;
    private User user = new User();
    /**
     * Filled by onClick just before submitPasswordChange runs, so the request and its success
     * callback both read the same newPassword and phone.
     */
    private String oldPassword, newPassword, rePassword, phone;
    private Intent intent;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alteraccount);
        // Registered with AppManager so that the back button and the success path can later remove
        // it through the same manager.
        AppManager.getInstance().pushActivity(this);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        alertButton = (LinearLayout) findViewById(R.id.bt_alert);
        backButton = (LinearLayout) findViewById(R.id.iv_alertgoback);
        oldPasswordInput = (EditText) findViewById(R.id.et_oldpassword);
        newPasswordInput = (EditText) findViewById(R.id.et_newpassword);
        rePasswordInput = (EditText) findViewById(R.id.et_repassword);
        accountText = (TextView) findViewById(R.id.tv_account);
        phoneText = (TextView) findViewById(R.id.et_phone);

        // The phone label's text is read back in onClick and sent as the request's phone
        // parameter.
        phoneText.setText(WaterApp.getLoginUser().getPhone());
        accountText.setText(WaterApp.getLoginUser().getUsername());
        backButton.setOnClickListener(this);
        alertButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_alert:
                oldPassword = oldPasswordInput.getText().toString().trim();
                newPassword = newPasswordInput.getText().toString().trim();
                rePassword = rePasswordInput.getText().toString().trim();
                phone = phoneText.getText().toString().trim();
                // Checks run in order and the first failure shows its toast and stops. Inputs are
                // trimmed first, so "  abc12 " becomes "abc12", whose length 5 passes the
                // minimum-length check, while "abcd" fails it.
                if (!oldPassword.equals(WaterApp.getLoginUser().getPassword())) {
                    Toasts.show(AlterAccountActivity.this, R.string.passord_olderror);
                } else if (newPassword == null || newPassword.equals("")) {
                    Toasts.show(AlterAccountActivity.this, R.string.password_isnull);
                } else if (newPassword.length() < 5) {
                    Toasts.show(AlterAccountActivity.this, getString(R.string.password_minlength_5), 1000);
                } else if (!newPassword.equals(rePassword)) {
                    Toasts.show(AlterAccountActivity.this, getString(R.string.password_notsame), 1000);
                } else {
                    submitPasswordChange();

                }
                break;
            case R.id.iv_alertgoback:
                // Back removes whatever activity AppManager reports as the top one, rather than
                // passing this.
                AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());
                break;
        }

    }

    /**
     * http 请求修改密码
     */
    private void submitPasswordChange() {
        // Shown before the request is sent; both the success and the failure callbacks dismiss it.
        progressDialog = Dialogs.createProgressDialog(this, R.string.password_alerting);
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The key identifies the logged-in user to the server; the old password is only checked
        // locally in onClick and is not sent.
        params.addBodyParameter("key", WaterApp.getLoginUser().getKey());
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", newPassword);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.1:9200/water-service/user/pwd"), params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body is parsed as a ResultOne<User>, but only its result and message fields
                // are read.
                ResultOne<User> res = ResultOne.fromJson(responseInfo.result, new TypeReference<ResultOne<User>>() {
                });
                progressDialog.dismiss();

                // Only the literal "success" counts. Any other result shows the server message if
                // it is non-empty; otherwise only the dialog closes.
                if ("success".equals(res.getResult())) {
                    WaterApp.getLoginUser().setPassword(newPassword);
                    SharedPreferences prefs = getSharedPreferences("isautologin", MODE_PRIVATE);
                    // The saved password is overwritten only when the preference file already has
                    // a "password" entry, and commit writes it synchronously.
                    if (prefs.contains("password")) prefs.edit().putString("password", newPassword).commit();
                    Toasts.show(AlterAccountActivity.this, R.string.passwrod_alertsuccess);
                    AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());
                } else if (!TextUtils.isEmpty(res.getMessage())) {
                    Toasts.show(AlterAccountActivity.this, res.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Any HTTP or network failure shows the generic "服务出错" (service error) toast.
                Toasts.show(AlterAccountActivity.this, "服务出错");
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
