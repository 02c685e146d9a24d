/*
 * Shows the logged-in user's name and phone, taken from WaterApp, with back, logout and
 * change-account actions. Logout removes the stored password and autologin flag from the
 * "isautologin" preferences, informs AppManager, clears the global user and AppData.flag, sends
 * the "demo.broadcast.action" broadcast and sets result code 2. The change button forwards the
 * User received in the intent to AlterAccountActivity.
 */
package com.dalrolix.water.ui.self;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;
import com.dalrolix.water.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户信息界面
 *
 */
public class SelfMessageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private Button logoutButton;
    private ImageView changeButton;
    private TextView usernameView;
    private TextView phoneView;
    private User user;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selfmessage);
        AppManager.getInstance().pushActivity(this);
        initViews();
    }

    private void initViews() {
        prefs = getSharedPreferences("isautologin", MODE_PRIVATE);
        // This intent user is only forwarded to AlterAccountActivity; the displayed fields come
        // from WaterApp instead.
        user = (User) getIntent().getSerializableExtra("user");
        backButton = (LinearLayout) findViewById(R.id.iv_selfgoback);
        usernameView = (TextView) findViewById(R.id.tv_selfaccount);
        phoneView = (TextView) findViewById(R.id.tv_selftel);
        changeButton = (ImageView) findViewById(R.id.bt_selfchange);
        logoutButton = (Button) findViewById(R.id.bt_logout);
        // Fields are filled once at creation, so later changes to the login user are not shown
        // until the screen is recreated.
        usernameView.setText(WaterApp.getLoginUser().getUsername());
        phoneView.setText(WaterApp.getLoginUser().getPhone());
        logoutButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_selfgoback:
                AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());
                break;
            case R.id.bt_logout:
                // With no logged-in user the cleanup is skipped, but the screen still closes
                // below.
                if (WaterApp.getLoginUser() != null) {
                    // The stored account is kept; only the password and the autologin flag are
                    // removed.
                    prefs.edit().remove("password").commit();
                    prefs.edit().remove("autologin").commit();
                    AppManager.getInstance().logout(WaterApp.getLoginUser());
                    WaterApp.setUser(null);
                    AppData.flag = false;
                    Intent intent = new Intent();
                    intent.setAction("demo.broadcast.action");
                    // Notifies any receiver registered for this action that the user logged out.
                    sendBroadcast(intent);//发送广播
                    setResult(2);
                }
                // Runs for both branches, closing the activity AppManager reports as top.
                AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());
                break;
            case R.id.bt_selfchange:
                Intent intent = new Intent(this, AlterAccountActivity.class);
                Bundle bundle = new Bundle();
                //把user对象传递给下一个Activity
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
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
