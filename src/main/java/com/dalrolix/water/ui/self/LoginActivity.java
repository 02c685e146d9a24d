/*
 * Lets a user sign in with an account and password through the water-service login endpoint, or
 * through QQ, and hands the outcome back to the calling activity as result code 1. The login
 * button runs checkInput, which validates the fields and calls requestLogin. Its callback stores
 * the user in WaterApp, saves the credentials to the isautologin preferences when the checkbox is
 * ticked, and sets the result. QQ sign-in goes through toggleQqLogin, fetchQqUserInfo and
 * messageHandler, which return the nickname and avatar bytes. onStart must run before any QQ
 * click, because it creates the static qqAuth and the Tencent instance those paths use.
 */
package com.dalrolix.water.ui.self;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;
import com.dalrolix.water.ui.BaseActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = LoginActivity.class.getName();
    /**
     * This field is static, like loginPrefs, account, password and loginDialog below, so every
     * instance of the activity shares them. The login callback reads them when the response
     * arrives, not when the request was sent.
     */
    static CheckBox autoLoginCheckBox;
    static SharedPreferences loginPrefs;
    private AppManager appManager;
    private EditText accountEditText, passwordEditText;
    private Button loginButton;
    /**
     * Holds the trimmed field values captured by checkInput, or the credentials returned by the
     * register screen in onActivityResult. requestLogin posts whatever is held here.
     */
    private static String account, password;
    private TextView registerTextView, forgetPasswordTextView;
    private static Dialog loginDialog;
    private static final HttpUtils sharedHttpUtils = WaterApp.getHttpUtils();
    private ImageView qqImageView;
    private UserInfo qqUserInfo;
    private String qqNickname;
    private Tencent tencent;
    /**
     * Passed as the app id to both QQAuth and Tencent in onStart.
     */
    private final String defaultAppId = "222222";
    /**
     * Avatar bytes returned in the qqbitmap extra. They are replaced by the PNG encoding only when
     * an avatar bitmap was downloaded; otherwise the preallocated array is sent unchanged.
     */
    byte[] avatarBytes = new byte[31250];

    /**
     * Created on the thread that constructs the activity, which is the main thread, so
     * handleMessage runs there even though fetchQqUserInfo posts from a worker thread. what 1
     * carries a Bitmap in obj; what 0 means no bitmap was obtained and only the nickname is filled
     * in.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                LoginActivity.this.avatarBytes = LoginActivity.this.bitmapToBytes(bitmap);
            }
            // Reuses the intent that started this activity as the result data, so its original
            // extras travel back along with qqname and qqbitmap.
            Intent intent = getIntent();
            intent.putExtra("qqname", LoginActivity.this.qqNickname);
            intent.putExtra("qqbitmap", LoginActivity.this.avatarBytes);
            setResult(1, intent);
            // Announces the login with the login_success_broadcast action before the activity is
            // removed from AppManager's stack.
            sendBroadcast(new Intent("login_success_broadcast"));
            appManager.removeActivity(LoginActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        appManager = AppManager.getInstance();
        appManager.pushActivity(this);
        initViews();
    }

    private void initViews() {
        // Restores both the checkbox state and the last saved account from the isautologin
        // preferences. The password field stays empty even when a password was saved.
        loginPrefs = getSharedPreferences("isautologin", MODE_PRIVATE);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.cb_autologin);
        if (loginPrefs.getBoolean("autologin", false)) {
            autoLoginCheckBox.setChecked(true);
        } else {
            autoLoginCheckBox.setChecked(false);
        }
        accountEditText = (EditText) findViewById(R.id.login_accountET);
        if (loginPrefs.getString("account", null) != null) {
            String acc = loginPrefs.getString("account", null);
            accountEditText.setText(acc);
        }
        passwordEditText = (EditText) findViewById(R.id.login_passwordET);
        loginButton = (Button) findViewById(R.id.rl_login_sure);
        registerTextView = (TextView) findViewById(R.id.tv_registernew);
        forgetPasswordTextView = (TextView) findViewById(R.id.tv_forgetpassword);
        qqImageView = (ImageView) findViewById(R.id.qq);
        qqImageView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        // Persists the autologin flag on every toggle with a synchronous commit, whether or not a
        // login later succeeds.
        autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (autoLoginCheckBox.isChecked()) {
                    loginPrefs.edit().putBoolean("autologin", true).commit();
                } else {
                    loginPrefs.edit().putBoolean("autologin", false).commit();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_login_sure:
                checkInput();
                break;
            case R.id.tv_registernew:
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                // Uses request code 1. When RegisterActivity returns data, onActivityResult logs
                // in straight away with the user it carries.
                startActivityForResult(intentRegister, 1);
                break;
            case R.id.tv_forgetpassword:
                Intent intentForget = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intentForget);
                break;
            case R.id.qq:
                if (v.getId() == R.id.qq) {
                    toggleQqLogin();
                }
                break;
        }
    }

    /**
     * With no valid session, starts QQ authorization; the listener's handleJson hook then fetches
     * the profile. Both the static qqAuth and the Tencent instance are asked to log in with the
     * same listener. With a valid session, the QQAuth session is logged out first and then
     * fetchQqUserInfo is called.
     */
    private void toggleQqLogin() {
        if (!this.qqAuth.isSessionValid()) {
            QqLoginListener listener = new QqLoginListener() {
                @Override
                protected void handleJson(JSONObject response) {
                    LoginActivity.this.fetchQqUserInfo();
                }
            };
            this.qqAuth.login(this, "all", listener);
            this.tencent.login(this, "all", listener);
        } else {
            this.qqAuth.logout(this);
            this.fetchQqUserInfo();
        }
    }

    final void fetchQqUserInfo() {

        // Returns silently when onStart has not yet created qqAuth or there is no valid session.
        // In that case no message reaches messageHandler and no result is set.
        if ((this.qqAuth == null) || (!this.qqAuth.isSessionValid())) {
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The avatar download in Util.getBitmap runs on its own thread, apart from the
                // thread that delivered the callback. Results cross back through messageHandler.
                new Thread() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 0;
                        JSONObject json = (JSONObject) response;
                        if (json.has("nickname")) {
                            try {
                                qqNickname = json.getString("nickname");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A message is sent only when the profile has a figureurl key, although
                        // the image is read from figureurl_qq_2. A profile without figureurl
                        // produces no result and no broadcast. A missing figureurl_qq_2 leaves
                        // bitmap null, so what stays 0.
                        if ((json.has("figureurl"))) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = Util.getBitmap(json.getString("figureurl_qq_2"));
                            } catch (JSONException e) {
                            }
                            message.obj = bitmap;
                            if (bitmap != null) message.what = 1;
                            messageHandler.sendMessage(message);
                        }
                    }
                }.start();
            }

            @Override
            public void onCancel() {}

            @Override
            public void onError(UiError uiError) {}
        };

        this.qqUserInfo = new UserInfo(this, this.qqAuth.getQQToken());
        this.qqUserInfo.getUserInfo(listener);
    }

    /**
     * Encodes as lossless PNG; the PNG encoder ignores the quality argument of 100.
     */
    private byte[] bitmapToBytes(Bitmap avatarBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible and replaces the static appId, qqAuth and
        // tencent every time. Any QQ click depends on this having run first.
        Context context = getApplicationContext();
        this.appId = defaultAppId;
        this.qqAuth = QQAuth.createInstance(this.appId, context);
        // 获取一个腾讯实例
        tencent = Tencent.createInstance(this.appId, this);
        super.onStart();
    }

    /**
     * Both fields are trimmed, so input of only spaces counts as empty and shows the matching
     * toast for 1000 ms.
     */
    private void checkInput() {
        account = accountEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        if (account == null || account.equals("")) {
            Toasts.show(this, "账号不能为空", 1000);
        } else if (password == null || password.equals("")) {
            Toasts.show(this, "密码不能为空", 1000);
        } else {
            // A successful login sets AppData.flag to true, so once anyone is logged in, further
            // taps send no request.
            if (!AppData.flag) requestLogin();
        }
    }

    public void requestLogin() {
        // A new progress dialog is created for each request and stored in the static loginDialog,
        // which both callbacks dismiss.
        loginDialog = Dialogs.createProgressDialog(this, R.string.msg_logining);
        loginDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);
        sharedHttpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/user/login"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultOne<User> result = ResultOne.fromJson(responseInfo.result, new TypeReference<ResultOne<User>>() {
                });
                loginDialog.dismiss();
                // Only the literal result string success counts as a login. Any other result shows
                // the server message if one is present, or nothing at all.
                if ("success".equals(result.getResult())) {
                    WaterApp.setUser(result.getData());
                    // Copies the typed password onto the shared user object after setUser, so
                    // later readers of the logged-in user have it.
                    WaterApp.getLoginUser().setPassword(password);
                    AppData.flag = true;
                    // Credentials are written only when the checkbox is ticked at the moment the
                    // response arrives. Unticking it later does not remove a previously saved
                    // account or password.
                    if (autoLoginCheckBox.isChecked()) {
                        loginPrefs.edit().putString("account", account).commit();
                        loginPrefs.edit().putString("password", password).commit();
                        loginPrefs.edit().putBoolean("autologin", true).commit();
                    }
                    // The logged-in user is returned serialized under the user key with result
                    // code 1, the same code the QQ path uses.
                    Intent intent = getIntent();
                    Bundle data = new Bundle();
                    data.putSerializable("user", WaterApp.getLoginUser());
                    intent.putExtras(data);
                    setResult(1, intent);
                    AppManager.getInstance().removeActivity(LoginActivity.this);
                } else if (!TextUtils.isEmpty(result.getMessage())) {
                    Toasts.show(LoginActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure dismisses the dialog and leaves AppData.flag false, so the
                // user can tap again to retry.
                Toasts.show(LoginActivity.this, R.string.msg_network_error);
                loginDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles any returned intent whatever its requestCode or resultCode, and expects a
        // Serializable User under user. Its account and password overwrite the static fields
        // before requestLogin posts them.
        if (data != null) {
            User user = (User) data.getSerializableExtra("user");
            account = user.getAccount();
            password = user.getPassword();
            requestLogin();
        }
    }

    /**
     * Static, so the QQ session object outlives any single instance; onStart reassigns both
     * fields.
     */
    public static QQAuth qqAuth;
    public static String appId;

    /**
     * Base QQ listener that casts each completed response to JSONObject and passes it to
     * handleJson, which does nothing here; toggleQqLogin overrides it to fetch the profile. Errors
     * show the SDK's error detail, and a cancel shows a toast.
     */
    class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            handleJson(jsonResponse);
        }

        @Override
        public void onError(UiError e) {
            Toasts.show(LoginActivity.this, e.errorDetail + " 错误信息");
        }

        @Override
        public void onCancel() {
            Toasts.show(LoginActivity.this, "取消");
        }

        /**
         * 处理qq返回json
         * @param response
         */
        protected void handleJson(JSONObject response) {}

    }
}
