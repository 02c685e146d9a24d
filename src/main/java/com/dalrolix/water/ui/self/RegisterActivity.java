/*
 * Collects a username, phone and password, validates them locally, posts a registration request,
 * and on success logs in at once with the same credentials. A successful login stores the returned
 * user in WaterApp. It also saves account, password and an autologin flag in the "isautologin"
 * preferences, returns result code 2 with the user, and closes this screen. The term link opens
 * the terms in a dialog whose close icon dismisses it. The progressDialog field is shared by the
 * terms dialog, registration and login.
 */
package com.dalrolix.water.ui.self;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameEdit, phoneEdit, passwordEdit;
	private Button confirmButton;
	private RelativeLayout termView;
	private CheckBox agreeBox;
	private TextView termLink;
	/**
	 * Starts true, so submitting works without touching the checkbox; checkbox clicks keep it in
	 * sync with the box.
	 */
	private boolean agreed = true;
	private AppManager appManager;
	// 加载进度框
	private Dialog progressDialog;
	private String password, username, phone;
	private User user = new User();
	/**
	 * Static field that is reassigned in initViews and later used by login to persist the
	 * credentials.
	 */
	private static SharedPreferences prefs;

	private final HttpUtils http = WaterApp.getHttpUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		appManager = AppManager.getInstance();
		appManager.pushActivity(this);
		initViews();

	}

	private void initViews() {
		prefs = getSharedPreferences("isautologin", MODE_PRIVATE);
		termLink = (TextView) findViewById(R.id.regin_term);
		confirmButton = (Button) findViewById(R.id.rl_regin_sure);
		usernameEdit = (EditText) findViewById(R.id.regin_userEt);
		phoneEdit = (EditText) findViewById(R.id.regin_phoneEt);
		passwordEdit = (EditText) findViewById(R.id.regin_passEt);
		agreeBox = (CheckBox) findViewById(R.id.regin_chBox_id);
		agreeBox.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		termLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regin_chBox_id:
			agreed = agreeBox.isChecked();
			break;
		case R.id.regin_term:
			showTermsDialog();
			break;
		case R.id.rl_regin_sure:
			submitRegister();
			agreed = agreeBox.isChecked();
			break;
		default:
			break;
		}
	}

	private void showTermsDialog() {
		termView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_term, null);
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content instead of being overwritten by it.
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.show();
		progressDialog.getWindow().setContentView(termView);
		ImageView tvClose = (ImageView) termView.findViewById(R.id.term_closeid);
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 判断输入项并提交注册
	 */
	private void submitRegister() {
		username = usernameEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast appears for each
		// attempt.
		if (Util.isEmoji(username) || Util.isEmoji(password)) {
			Toasts.show(getApplicationContext(), "账号或密码不能使用表情符号");
		} else if (username == null || username.equals("")) {
			Toasts.show(this, "用户名长度大于0", 1000);
		} else if (phone == null || phone.equals("")) {
			Toasts.show(this, "请输入手机号", 1000);
		} else if (phone.length() != 11 || !isValidPhone(phone)) {
			Toasts.show(this, "手机号码格式不对", 1000);
		} else if (password.length() < 5) {
			Toasts.show(this, "密码不能为空且长度必须大于5位数", 1000);
		} else if (!agreed) {
			Toasts.show(this, "请阅读相关文档", 1000);
		} else {
			// The phone number doubles as the account name that is sent at login.
			user.setAccount(phone);
			if (username != null || !username.equals("")) {
				user.setUsername(username);
			}
			user.setPhone(phone);
			user.setPassword(password);
			registerAccount(user);
		}
	}

	/**
	 * 只能验证位数和开头为数字，不能验证最后位数是不是正确
	 */
	public boolean isValidPhone(String phone) {
		// Prefix 13, 14, 17 or 18 followed by any digit, or 15 followed by any digit except 4,
		// then 8 more digits; "15912345678" matches and "15412345678" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	private void registerAccount(final User user) {
		// Replaces whatever dialog the field held, including a terms dialog, with a new progress
		// dialog.
		progressDialog = Dialogs.createProgressDialog(this, "注册中");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", user.getAccount());
		params.addBodyParameter("password", user.getPassword());
		// Username is posted only when non-empty; account, password and phone are always posted.
		if (user.getUsername() != null && !user.getUsername().equals("")) {
			params.addBodyParameter("username", user.getUsername());
		}
		params.addBodyParameter("phone", user.getPhone());
		http.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/user/register"), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						ResultOne<String> result = ResultOne.fromJson(response.result,
								new TypeReference<ResultOne<String>>() {
								});
						progressDialog.dismiss();
						if ("success".equals(result.getResult())) {
							Toasts.show(RegisterActivity.this, "注册成功");
							// Logs in with the same User object, so the typed password is reused
							// without asking again.
							login(user);
						} else {
							if (!TextUtils.isEmpty(result.getMessage())) {
								Toasts.show(RegisterActivity.this, result.getMessage());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toasts.show(RegisterActivity.this, "服务出错");
						progressDialog.dismiss();
					}
				});
	}

	public void login(final User user) {
		// After registration the field is already set, so the existing dialog is shown again
		// instead of a new login dialog.
		if (progressDialog == null) {
			progressDialog = Dialogs.createProgressDialog(this, R.string.msg_logining);
		}
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", user.getAccount());
		params.addBodyParameter("password", user.getPassword());
		http.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/user/login"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						ResultOne<User> result = ResultOne.fromJson(response.result,
								new TypeReference<ResultOne<User>>() {
								});
						if ("success".equals(result.getResult())) {
							WaterApp.setUser(result.getData());
							// The password typed locally is put on the global user so it is
							// available after login.
							WaterApp.getLoginUser().setPassword(user.getPassword());
							AppData.flag = true;
							// Each key is written in its own committed edit; SelfMessageActivity
							// later removes password and autologin on logout.
							prefs.edit().putString("account", user.getAccount()).commit();
							prefs.edit().putString("password", user.getPassword()).commit();
							prefs.edit().putBoolean("autologin", true).commit();
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", user);
							intent.putExtras(bundle);
							// Result code 2 plus the "user" extra let the calling screen learn
							// that login happened.
							setResult(2, intent);
							appManager.removeActivity(RegisterActivity.this);
						} else {
							if (!TextUtils.isEmpty(result.getMessage())) {
								Toasts.show(RegisterActivity.this, result.getMessage());
							}
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toasts.show(RegisterActivity.this, R.string.msg_network_error);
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
