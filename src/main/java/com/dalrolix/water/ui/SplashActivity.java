/*
 * Shows a splash image and then opens MainActivity, either after a one-second timer or at once
 * when the image is tapped, finishing itself in both cases. If auto-login is switched on in shared
 * preferences and both account and password are stored, it posts them to the login service in the
 * background. On success the returned user is stored in the application with the password
 * reattached and a global login flag set; otherwise the server's message or a network error is
 * shown. The login request and the timer run independently, so moving to the main screen never
 * waits for the login reply.
 */
package com.dalrolix.water.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动展示页面
 *
 */
public class SplashActivity extends BaseActivity {
    /**
     * Static handle on the private "isautologin" preferences file, which holds the auto-login
     * switch and the saved credentials.
     */
    private static SharedPreferences prefs;
    private AppManager appManager;
    private ImageView splashView;
    /**
     * Multiplied by 1000 when scheduling, so the value 1 gives a 1000 ms delay.
     */
    private int delaySeconds = 1;//闪屏展示时间（秒）
    private String account;//账号
    private String password;//密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏，在setContentView之前调用
        setContentView(R.layout.activity_splash);
        MobclickAgent.setDebugMode(false);//禁止友盟的debug调式
        appManager = AppManager.getInstance();//获取AppManager的实例
        appManager.pushActivity(this);//将activity放入栈顶

        // A missing key reads as false or null, so a login is only attempted when the switch is
        // true and both credentials were saved.
        prefs = getSharedPreferences("isautologin", Context.MODE_PRIVATE);
        boolean checked = prefs.getBoolean("autologin", false);
        if (checked) {
            account = prefs.getString("account", null);
            password = prefs.getString("password", null);
            if (account != null && password != null) {
                login();//自动登录登录
            }
        }
        splashView = ((ImageView) findViewById(R.id.splash_iv));//找到splash闪屏activity的ui
        //定时器 规定时间后跳转主页面
        final Timer timer = new Timer();
        // The task fires once after the delay; finishing the splash keeps Back from returning to
        // it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        },delaySeconds * 1000);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the timer stops the pending task, so a tap does not start
                // MainActivity a second time.
                timer.cancel();
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * 登录 异步请求访问服务器
     */
    private void login() {
        RequestParams loginParams = new RequestParams();
        loginParams.addBodyParameter("account", account);
        loginParams.addBodyParameter("password", password);
        //访问服务器 Method.POST=POST请求
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/user/login"),
                loginParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The anonymous TypeReference keeps the generic type so the data field is
                        // parsed as a User.
                        ResultOne<User> result = ResultOne.fromJson(responseInfo.result,
                                new TypeReference<ResultOne<User>>() {
                                });
                        if ("success".equals(result.getResult())) {
                            WaterApp.setUser(result.getData());
                            // The password sent in the request is copied onto the stored user
                            // object.
                            WaterApp.getLoginUser().setPassword(password);
                            AppData.flag = true;//登录成功
                            return;
                        }
                        // A failed result with an empty message is dropped without any notice.
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            Toasts.show(SplashActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport failures show a generic network-error text instead of a server
                        // message.
                        Toasts.show(SplashActivity.this, R.string.msg_network_error);
                    }
                });


    }
}
