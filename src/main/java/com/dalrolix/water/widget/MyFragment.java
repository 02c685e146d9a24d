/*
 * A Fragment showing a list whose header shows the logged-in username or a placeholder, whose
 * footer button logs out, and whose rows open profile, complaint, account and about screens. Rows
 * that need a user show a Snackbar whose action opens the login screen. The profile and login
 * screens are started for a result, so onActivityResult can refresh the header name. Login state
 * is read from WaterApp at each click rather than cached, so every branch sees the current user.
 */
package com.dalrolix.water.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.DrawerAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;
import com.dalrolix.water.ui.more.AboutActivity;
import com.dalrolix.water.ui.self.AlterAccountActivity;
import com.dalrolix.water.ui.self.LoginActivity;
import com.dalrolix.water.ui.self.MyComplain;
import com.dalrolix.water.ui.self.SelfMessageActivity;

@SuppressLint("NewApi")
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only once.
     */
    private View view;
    private View headerView;
    private ListView mListView;
    private TextView tvUser;
    private User user;
    private static final WaterApp app = WaterApp.getInstance();
    private Button btFinishButton;
    private SharedPreferences sp;

    private DrawerAdapter mSelfDrawerAdapter;

    private Snackbar mSnackbar;

    private static final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/user/login");
    private static final HttpUtils httpUtils = WaterApp.getHttpUtils();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // 实例化布局
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my, null);
            initView(view, inflater);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化控件
     *
     * @param view
     * @param inflater
     */
    private void initView(View view, LayoutInflater inflater) {
        // Built once and shown by rows 1 and 2 when nobody is logged in. Its action starts
        // LoginActivity without a request code, so that path does not refresh the header through
        // onActivityResult.
        mSnackbar = Snackbar.make(getActivity().getWindow().getDecorView(), "请先登录",
                Snackbar.LENGTH_LONG).setAction("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
        user = WaterApp.getLoginUser();
        mListView = (ListView) view.findViewById(R.id.listview);
        // Passing mListView with attachToRoot false gives the header the list's layout params,
        // while addHeaderView does the actual attaching.
        headerView = inflater.inflate(R.layout.layout_header_username, mListView, false);
        tvUser = (TextView) headerView.findViewById(R.id.tv_username);

        /* 设置顶部登陆用户名 */
        if (WaterApp.isLoggedIn()) {
            tvUser.setText(WaterApp.getLoginUser().getUsername());
        }
        else {
            tvUser.setText("未登录用户");
        }

        View footerView = inflater.inflate(R.layout.actiivty_foot, mListView, false);
        btFinishButton = (Button) footerView.findViewById(R.id.finishApp_id);

        // The header takes list position 0, which shifts every adapter row down by one in
        // onItemClick.
        mListView.addHeaderView(headerView);
        mListView.addFooterView(footerView);

        // 底部退出登陆
        btFinishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (WaterApp.isLoggedIn()) {//已登陆

                    // Each edit is committed on its own, so the password and the autologin flag
                    // are removed from the "isautologin" preferences one after the other.
                    sp = getActivity().getSharedPreferences("isautologin", Context.MODE_PRIVATE);
                    sp.edit().remove("password").commit();
                    sp.edit().remove("autologin").commit();
                    /* 退出登录，改变存储登录状态 */
                    AppManager.getInstance().logout(WaterApp.getLoginUser());
                    // The user is cleared and AppData.flag reset before the broadcast, so any
                    // receiver for this action sees the logged-out state.
                    WaterApp.setUser(null);
                    AppData.flag = false;
                    intent.setAction("jason.broadcast.action");
                    getActivity().sendBroadcast(intent);
                }

                // Runs whether or not anyone was logged in, handing the current top activity to
                // AppManager for removal.
                AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());
            }
        });

        mSelfDrawerAdapter = new DrawerAdapter(getActivity(), AppData.menuItems);
        mListView.setAdapter(mSelfDrawerAdapter);
        mListView.setOnItemClickListener(drawerItemClickListener);
    }

    /** 条目的点击事件 */
    AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent();
            // Positions count the header, so case 0 is the username header, and cases 1 to 3 are
            // the first three adapter rows. For example, a tap on the second menu item arrives as
            // position 2 and opens AlterAccountActivity.
            switch (position) {
                case 0://个人信息点击跳转
                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(getActivity(), SelfMessageActivity.class);
                        // Request code 2 marks the profile screen, and onActivityResult refreshes
                        // the header for any result code it returns.
                        MyFragment.this.startActivityForResult(intent, 2);
                    }
                    else {
                        intent.setClass(getActivity(), LoginActivity.class);
                        // Request code 1 marks the login screen, whose result refreshes the header
                        // only when the result code is also 1.
                        MyFragment.this.startActivityForResult(intent, 1);
                    }
                    break;
                case 1:

                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(getActivity(), MyComplain.class);
                        startActivity(intent);
                    }
                    else {
                        mSnackbar.show();
                    }
                    break;
                case 2:

                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(getActivity(), AlterAccountActivity.class);
                        startActivity(intent);

                    }
                    else {
                        mSnackbar.show();
                    }
                    break;
                case 3:
                    intent.setClass(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    break;
                // Any other position, including the footer row and adapter rows past the third,
                // does nothing.
                default:
                    break;
            }
        }
    };

    /**
     * 获得返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A login result with any result code other than 1 leaves the header text as it was.
        if (requestCode == 1 && resultCode == 1) {
            if (WaterApp.isLoggedIn()) {

                tvUser.setText(WaterApp.getLoginUser().getUsername());
            }
            else {
                tvUser.setText("未登录用户");
            }
            /* 更改 登陆／未登陆用户名 */
        }
        else if (requestCode == 2) {
            if (WaterApp.isLoggedIn()) {

                tvUser.setText(WaterApp.getLoginUser().getUsername());
            }
            else {
                tvUser.setText("未登录用户");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
