/*
 * Shows the account tab, whose header and menu switch between a logged-out layout (login and
 * register buttons) and a logged-in layout (account, phone and a my-part entry). The choice
 * depends on WaterApp's login user and AppData.flag. onCreateView inflates the layout once and
 * keeps it in view, init binds the views and listeners, and onStart checks the login state again
 * each time the fragment starts. Login and registration run in other activities, and the result
 * codes they return drive onActivityResult. The exit row asks for confirmation, then logs out and
 * exits the app.
 */
package com.dalrolix.water.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;
import com.dalrolix.water.ui.more.AboutActivity;
import com.dalrolix.water.ui.more.FeedbackActivity;
import com.dalrolix.water.ui.self.LoginActivity;
import com.dalrolix.water.ui.self.MyPartActivity;
import com.dalrolix.water.ui.self.RegisterActivity;
import com.dalrolix.water.ui.self.SelfMessageActivity;

@SuppressLint("NewApi")
public class SelfFragment extends Fragment implements OnClickListener {

	private Button btnLogin, btnRegister;
	private LinearLayout llAbout, llFanKui, llLogin, llMyPart;
	private ImageView rlTopNoLogin,ivMyPhone;
	private RelativeLayout rlTopLogin;
	/**
	 * Resolved once when the class loads through ServerHost.url; only getUserFromServer posts to
	 * it.
	 */
	private static final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/user/login");

	private RelativeLayout rlExit;
	private Dialog dialog, exitDialog;
	/**
	 * Static, so every instance of this fragment sends through the one HttpUtils held by WaterApp.
	 */
	private static final HttpUtils httpUtils = WaterApp.getHttpUtils();
	private View view;
	private String qqName;
	private Bitmap qqBitmap;
	private SharedPreferences sp;
	private TextView tvMyAccount,tvMyTel;
	private User u;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The inflated hierarchy is cached, so a later onCreateView returns the same view; init
		// still runs each time to rebind the fields and listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_self, null);
		}
		init();
		return view;
	}
	
	@Override
	public void onStart() {
		// init can only switch to the logged-in layout and never back, so a logout that happened
		// elsewhere is undone here by forcing the logged-out layout.
		if (WaterApp.getLoginUser() == null) {
			rlTopNoLogin.setVisibility(View.VISIBLE);
			rlTopLogin.setVisibility(View.GONE);
			llLogin.setVisibility(View.VISIBLE);
			llMyPart.setVisibility(View.GONE);
		} else {
			init();
		}
		super.onStart();
	}

	// Binds the views and shows the logged-in header when a user is already signed in
	private void init() {
		u = WaterApp.getLoginUser();
		sp = getActivity().getSharedPreferences("isautologin", Context.MODE_PRIVATE);
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnRegister = (Button) view.findViewById(R.id.btn_register);
		rlExit = (RelativeLayout) view.findViewById(R.id.rl_exit);
		llFanKui = (LinearLayout) view.findViewById(R.id.ll_fankui_id);
		llAbout = (LinearLayout) view.findViewById(R.id.ll_about_id);
		rlTopNoLogin = (ImageView) view.findViewById(R.id.rl_nologin);
		rlTopLogin = (RelativeLayout) view.findViewById(R.id.rl_logined);
		rlTopLogin.setOnClickListener(this);
		llLogin = (LinearLayout) view.findViewById(R.id.ll_login_id);
		llMyPart = (LinearLayout) view.findViewById(R.id.ll_mypart_id);
		ivMyPhone = (ImageView) view.findViewById(R.id.iv_myphone);
		tvMyAccount = (TextView) view.findViewById(R.id.tv_myaccount);
		tvMyTel=(TextView) view.findViewById(R.id.tv_mytel);
		llAbout.setOnClickListener(this);
		llFanKui.setOnClickListener(this);
		rlExit.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		llMyPart.setOnClickListener(this);
		// The logged-in layout needs both the flag and a non-null user; otherwise the visibilities
		// stay as the layout or onStart left them.
		if (AppData.flag) {
			if (WaterApp.getLoginUser() != null) {
				rlTopNoLogin.setVisibility(View.GONE);
				rlTopLogin.setVisibility(View.VISIBLE);
				llLogin.setVisibility(View.GONE);
				llMyPart.setVisibility(View.VISIBLE);
				tvMyAccount.setText(WaterApp.getLoginUser().getAccount());
				tvMyTel.setText(WaterApp.getLoginUser().getPhone());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 2 both switch to the logged-in layout, and any other code, such as a
		// cancelled login, leaves the view unchanged. For these two codes data must not be null,
		// because its extras are read directly.
		if (resultCode == 1) {
			u = (User) data.getSerializableExtra("user");
			rlTopNoLogin.setVisibility(View.GONE);
			rlTopLogin.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.GONE);
			llMyPart.setVisibility(View.VISIBLE);
			if(u!=null){
				tvMyAccount.setText(u.getAccount());
				tvMyTel.setText(u.getPhone());
			}
			qqName = data.getStringExtra("qqname");
			byte[] bitMapByte = data.getByteArrayExtra("qqbitmap");
			// The avatar only replaces the header when both a name and image bytes come back; the
			// phone line is then cleared, so the name shows alone.
			if (null != qqName && bitMapByte != null) {
				qqBitmap = BitmapFactory.decodeByteArray(bitMapByte, 0, bitMapByte.length);
				BitmapDrawable bd = new BitmapDrawable(qqBitmap);
				// The old background is cleared first, so the decoded avatar fully replaces the
				// previous image.
				ivMyPhone.setBackgroundDrawable(null);
				tvMyAccount.setText(qqName);
				tvMyTel.setText("");
				ivMyPhone.setBackgroundDrawable(bd);
			}
		} else if (resultCode == 2) {
			u = (User) data.getSerializableExtra("user");
			rlTopNoLogin.setVisibility(View.GONE);
			rlTopLogin.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.GONE);
			llMyPart.setVisibility(View.VISIBLE);
			if(u!=null){
				tvMyAccount.setText(u.getAccount());
				tvMyTel.setText(u.getPhone());
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reuses one lazily created progress dialog. On a "success" result the returned user becomes
	 * the app's login user, the flag is set, the credentials are saved for auto-login and the
	 * current activity is removed from AppManager. Any other result only shows the server's
	 * message when it is not empty. A network failure shows a generic error, and the dialog is
	 * dismissed on every path.
	 */
	public void getUserFromServer(final User u) {
		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_logining);
		}
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", u.getAccount());
		params.addBodyParameter("password", u.getPassword());
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ResultOne<User> one = ResultOne.fromJson(responseInfo.result, new TypeReference<ResultOne<User>>() {
				});
				dialog.dismiss();
				if ("success".equals(one.getResult())) {
					WaterApp.setUser(one.getData());
					AppData.flag = true;
					// Each value is written in its own edit and commit, so each write is saved
					// synchronously before the next one starts.
					sp.edit().putString("account", u.getAccount()).commit();
					sp.edit().putString("password", u.getPassword()).commit();
					sp.edit().putBoolean("autologin", true).commit();
					AppManager.getInstance().removeActivity(getActivity());
				} else if (!TextUtils.isEmpty(one.getMessage())) {
					Toasts.show(getActivity(), one.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toasts.show(getActivity(), R.string.msg_network_error);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Login and register both use request code 1; onActivityResult only looks at the
			// result code, so the two are not told apart.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
			break;
		case R.id.btn_register:
			startActivityForResult(new Intent(getActivity(), RegisterActivity.class), 1);
			break;
		case R.id.rl_exit:
			showDialog();
			break;
		case R.id.ll_fankui_id:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.ll_about_id:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		// The profile screen only opens when a user is logged in; otherwise the click does
		// nothing.
		case R.id.rl_logined:
			if(WaterApp.getLoginUser()!=null){
				getSelfMessage();
			}
			break;
		case R.id.ll_mypart_id:
			startActivity(new Intent(getActivity(),MyPartActivity.class));
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		exitDialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.about).setTitle("提示").setMessage("确定退出?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The server logout only runs when a user exists and the flag is set, but
						// the flag is cleared and the app exits in every case.
						if (WaterApp.getLoginUser() != null && AppData.flag) {
							AppManager.getInstance().logout(WaterApp.getLoginUser());
						}
						AppData.flag = false;
						AppManager.getInstance().exitApp();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitDialog.dismiss();
					}
				}).create();
		exitDialog.show();
	}
	
	/**
	 * Passes the current login user to SelfMessageActivity as the Serializable extra "user".
	 */
	private void getSelfMessage(){
		Intent intent=new Intent(getActivity(),SelfMessageActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("user", WaterApp.getLoginUser());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
