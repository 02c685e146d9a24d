/*
 * Hosts the app's main screen: a swipeable pager of three fragment pages kept in step with a
 * bottom radio group, a left drawer menu with login-gated entries and a logout button, a city
 * picker popup, and an optional update check at startup. onCreate requests permissions, registers
 * with AppManager and the push agent, fills the page list and then builds the views. initViews
 * also sends one region request per configured city; each answer, success or failure, bumps a
 * shared counter, and successful answers save their regions to the local database. When the
 * counter reaches the city count, regionHandler rebuilds the per-city lists from the database and
 * creates the ViewMiddle picker, whose selection is stored in AppConfig and pushed to the first
 * page's child fragments. A background thread fetches version info and posts the outcome to
 * versionHandler on the main thread.
 */
package com.dalrolix.water.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.AppConfig;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.SyncLocationDataTaskForFirst;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.DrawerAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnCityChooseListener;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.AdminRegion;
import com.dalrolix.water.entity.DBCityChange;
import com.dalrolix.water.service.ApkUpdate;
import com.dalrolix.water.service.AppVersionHelper;
import com.dalrolix.water.service.VersionInfo;
import com.dalrolix.water.ui.event.NewEventFragment;
import com.dalrolix.water.ui.more.AboutActivity;
import com.dalrolix.water.ui.self.AlterAccountActivity;
import com.dalrolix.water.ui.self.LoginActivity;
import com.dalrolix.water.ui.self.MyCollectActivity;
import com.dalrolix.water.ui.self.MyComplain;
import com.dalrolix.water.ui.self.MySuggestActivity;
import com.dalrolix.water.ui.self.SelfMessageActivity;
import com.dalrolix.water.widget.InformationFragment;
import com.dalrolix.water.widget.LazyViewPager;
import com.dalrolix.water.widget.MyFragment;
import com.dalrolix.water.widget.SelfFragment;
import com.dalrolix.water.widget.ViewMiddle;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is itself the click listener for the avatar and city label and the checked-change
 * listener for the bottom radio group.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnCityChooseListener {

    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /*侧滑菜单*/
    private DrawerLayout drawerLayout;
    private DrawerAdapter menuAdapter;
    private ListView menuListView;
    private View headerView;
    private TextView usernameView;
    private SharedPreferences loginPreferences;
    private ImageView avatarView;
    private FrameLayout snackbarContainer;
    private Snackbar loginSnackbar;
    private PopupWindow cityPopup;
    private ViewMiddle cityPicker;
    private ArrayList<String> cityNames;                                   //地区列表--省
    private SparseArray<LinkedList<AdminRegion>> regionsByProvince;     //地区Map<省序号,<市>>
    /**
     * Shared by every region response: each successful answer clears it and refills it with its
     * own data, so it only holds the latest answer's list.
     */
    private List<AdminRegion> regions;                                  //当前区域列表
    private TextView cityNameView;
    private Button logoutButton;
    private RadioGroup tabGroup;
    private LazyViewPager viewPager;

    private Dialog regionProgressDialog;

    private AppManager appManager;
    private ApkUpdate apkUpdate;
    private Dialog versionDialog;
    private String remoteVersion;
    private VersionCheckThread versionCheckThread;

    /**
     * Index of the selected page; starting at 1 makes the second entry of fragments the first page
     * shown. The page listener and onCheckedChanged both write it, and each compares against it so
     * they don't trigger each other endlessly.
     */
    private int currentTab = 1;
    private int popupWidth = 0;                                         //城市选择窗口 长宽
    private int popupHeight = 0;
    /**
     * Endpoint that receives one POST per configured city, with the city's code in the parent
     * query parameter.
     */
    private final String regionUrl = ServerHost.url("http://203.0.113.10:9200/water-service/region");    //接口全路径
    /**
     * The pages actually handed to the pager, filled in onCreate before initViews; their order
     * must match the radio buttons' child order, and the city picker notifies the child fragments
     * of index 0.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 版本检查结果Handler
     */
    private final Handler versionHandler;

    /**
     * 异步操作Handler
     */
    private Handler regionHandler;
    /**
     * Counts answered region requests, successes and failures alike; when it equals
     * AppData.cityNames.length, message 1001 is posted to regionHandler to build the city picker.
     */
    private int regionAnswers;   // region requests answered so far

    /**
     * Registered in initViews for popwindow.broadcast.action and unregistered in onDestroy, it
     * closes the city popup if it is open.
     */
    private BroadcastReceiver popupReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (cityPopup != null && cityPopup.isShowing()) {
                cityPopup.dismiss();
            }

        }
    };
    /**
     * TAB对应的FRAGMENT
     */
    private Fragment[] tabFragments = new Fragment[]{
            new InformationFragment(),
            new NewEventFragment(),
            new MyFragment()
    };

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, here the main
     * thread, so handleMessage can touch dialogs posted from VersionCheckThread.
     */
    public MainActivity() {
        versionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (versionDialog != null && versionDialog.isShowing()) {
                    versionDialog.dismiss();
                }
                // VersionCheckThread sends "false" when no newer version exists or the fetch
                // failed; any other value is the newer remote version and leads to the update
                // dialog.
                remoteVersion = msg.getData().getString("CheckVersion");
                if (remoteVersion.equals("false") || remoteVersion.equals("")) {

                } else {
                    // 显示更新提示框
                    apkUpdate.showUpdateDialog();
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window format and the no-title feature are requested before super.onCreate and
        // setContentView, because window features must be requested before content is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_drawer_self);
        // Requests any missing permissions with request code 1; the outcome arrives in
        // onRequestPermissionsResult.
        checkPermissions(this);

        appManager = AppManager.getInstance();
        appManager.pushActivity(this);
        //Push
        PushAgent.getInstance(this).onAppStart();

        PushAgent mPushAgent = PushAgent.getInstance(getApplication());
        mPushAgent.enable();

        // Positions 0 to 2 in this list become pager pages 0 to 2 and correspond to the radio
        // group's children by index.
        fragments.add(new InformationFragment());
        fragments.add(new NewEventFragment());
        fragments.add(new SelfFragment());

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after LoginActivity closes, so the
        // header name and logout label reflect the current login state; a logged-in user also
        // starts a SyncLocationDataTaskForFirst.
        if (WaterApp.isLoggedIn()) {
            usernameView.setText(WaterApp.getLoginUser().getUsername());
            logoutButton.setText("注销并退出");
            SyncLocationDataTaskForFirst sync = new SyncLocationDataTaskForFirst(this);
            sync.execute();
        } else {
            usernameView.setText("未登录用户");
            logoutButton.setText("退出");
        }
    }

    private void initViews() {
        apkUpdate = new ApkUpdate(this);
        // The update check runs only when the user's settings allow it; the progress dialog shown
        // here is dismissed by versionHandler when the thread reports back.
        boolean canCheckVersion = app.getSettings().isCheckUpdate();
        if (canCheckVersion) {
            versionDialog = Dialogs.createProgressDialog(this,
                    getResources().getString(R.string.dialog_progress_checkversion));
            versionDialog.show();
            versionCheckThread = new VersionCheckThread();
            versionCheckThread.start();
        }

        //侧滑菜单事件
        snackbarContainer = (FrameLayout) findViewById(R.id.snackshow);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuListView = (ListView) findViewById(R.id.id_lv_left_menu);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the list as parent but not attached, so the list's layout params apply;
        // added before setAdapter, which older platform versions require for header views.
        headerView = inflater.inflate(R.layout.layout_header_username, menuListView, false);
        usernameView = (TextView) headerView.findViewById(R.id.tv_username);
        if (WaterApp.isLoggedIn()) {
            usernameView.setText(WaterApp.getLoginUser().getUsername());
        } else {
            usernameView.setText("未登录用户");
        }
        View footerView = inflater.inflate(R.layout.actiivty_foot, menuListView, false);
        logoutButton = (Button) footerView.findViewById(R.id.finishApp_id);
        menuListView.addHeaderView(headerView); //添加头部分
        menuListView.addFooterView(footerView);      //添加底部分

        // When logged in, removes the saved password and autologin flag, logs the user out through
        // AppManager, clears the user and AppData.flag, and broadcasts jason.broadcast.action; in
        // every case the top activity is then removed from AppManager.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (WaterApp.isLoggedIn()) {
                    loginPreferences = getSharedPreferences("isautologin", MODE_PRIVATE);
                    loginPreferences.edit().remove("password").commit();
                    loginPreferences.edit().remove("autologin").commit();
                    AppManager.getInstance().logout(WaterApp.getLoginUser());
                    WaterApp.setUser(null);
                    AppData.flag = false;

                    //发送广播
                    intent.setAction("jason.broadcast.action");
                    sendBroadcast(intent);

                }
                AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());


            }
        });

        // Drawer rows come from AppData.drawerItems; because a header was added, click positions
        // are shifted by one.
        menuAdapter = new DrawerAdapter(this, AppData.drawerItems);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(menuItemClickListener);

        avatarView = (ImageView) findViewById(R.id.img_self);
        avatarView.setOnClickListener(this);

        tabGroup = (RadioGroup) findViewById(R.id.rgp_menu_info);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (LazyViewPager) findViewById(R.id.vp_main);

        // 底部主页
        AttentionTabAdapter tabsAdapter = new AttentionTabAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(tabsAdapter);
        // Selecting a page checks the matching radio button; that fires onCheckedChanged, which
        // finds currentTab already equal and does not move the pager again.
        viewPager.setOnPageChangeListener(new LazyViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;
                ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            }
        });
        // Shows page 1 first, the NewEventFragment entry.
        viewPager.setCurrentItem(currentTab);
        // The collections behind the city picker are reset here; regionsByProvince is only filled
        // later by regionHandler.
        regions = new ArrayList<AdminRegion>();
        cityNames = new ArrayList<String>();
        regionsByProvince = new SparseArray<LinkedList<AdminRegion>>();
        // 从网上获取各地区的下辖区县
        for (int i = 0; i < AppData.cityNames.length; i++) {
            cityNames.add(AppData.cityNames[i]);
            loadRegions(i, AppData.regionCodes[i]);
        }

        // 收到广播时关闭城市选择窗口
        IntentFilter filter = new IntentFilter();
        filter.addAction("popwindow.broadcast.action");
        // 注册广播
        registerReceiver(popupReceiver, filter);

        cityNameView = (TextView) findViewById(R.id.tv_city);
        // The label starts from the city stored in AppConfig, so a previous choice survives
        // restarts as far as AppConfig keeps it.
        cityNameView.setText(AppConfig.getInstance().getCityName());

        cityNameView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turns the checked view id into its child index, for example the third button gives 2,
        // and moves the pager only when that index differs from currentTab.
        int id = group.indexOfChild(group.findViewById(checkedId));
        if (currentTab != id) {
            viewPager.setCurrentItem(id);
            currentTab = id;
        }
    }

    /**
     * Only defers to the base class, which also hands results on to fragments; login screens are
     * started here with request code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_self:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            // Tapping the city label opens the picker, and tapping it again while open closes it.
            case R.id.tv_city:
                showCityPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 显示城市选择
     */
    private void showCityPopup() {

        //宽度=屏幕宽度，高度=屏幕高度的一半
        popupWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Full screen width and half its height; on a 1080x1920 display the popup is 1080x960, and
        // the y offset below is 960/4*8/9 = 213 in integer arithmetic.
        popupHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
        // A new popup is made when none exists or when regionHandler has replaced cityPicker, so
        // the popup always wraps the newest picker.
        if (cityPopup == null || cityPopup.getContentView() != cityPicker) {
            cityPopup = new PopupWindow(cityPicker, popupWidth, popupHeight);
            cityPopup.setAnimationStyle(R.style.popwindowAnimation);
            cityPopup.setFocusable(true);
            cityPopup.setOutsideTouchable(true);
        }
        // Toggles: shows the popup below the top of the screen when closed and dismisses it when
        // open.
        if (!cityPopup.isShowing()) {
            cityPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.aa));
            cityPopup.showAtLocation(avatarView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, popupHeight / 4 * 8 / 9);
        } else {
            cityPopup.dismiss();
        }

        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });

    }

    /**
     * Used by drawer entries 1 to 4 when no user is logged in; the action opens LoginActivity with
     * request code 1, with white message text and a red action.
     */
    public void showLoginSnackbar() {
        loginSnackbar = Snackbar.make(snackbarContainer, "请先登录", Snackbar.LENGTH_LONG);
        loginSnackbar.setAction("登录", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent appIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivityForResult(appIntent, 1);
            }
        });
        setSnackbarMessageColor(loginSnackbar, Color.parseColor("#FFFFFF"));
        setSnackbarActionColor(loginSnackbar, Color.parseColor("#e51c23"));

        loginSnackbar.show();
    }

    /**
     * 获取区域数据
     *
     * @param index
     * @param parentId
     */
    private void loadRegions(final int index, Long parentId) {
        // 显示进度
        if (regionProgressDialog == null) {
            regionProgressDialog = Dialogs.createProgressDialog(this,
                    "数据获取中,请稍等..");
        }
        regionProgressDialog.show();

        RequestParams params = new RequestParams();
        // The parent code travels as a string query parameter; String.valueOf turns a null Long
        // into "null".
        params.addQueryStringParameter("parent", String.valueOf(parentId));

        httpUtils.send(HttpRequest.HttpMethod.POST,
                regionUrl,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The fastjson TypeReference keeps the generic element type so data is
                        // parsed into AdminRegion objects.
                        ResultMore<AdminRegion> result = ResultMore.fromJson(responseInfo.result,
                                new TypeReference<ResultMore<AdminRegion>>() {
                                });
                        // Only a "success" result is saved; each region becomes a DBCityChange
                        // keyed by the city name at this index, the column regionHandler later
                        // queries by.
                        if ("success".equals(result.getResult())) {
                            regions.clear();
                            if (result.getData() != null && result.getData().size() > 0) {           //添加所有市及区的数据集
                                regions.addAll(result.getData());
                            }
                            for (int i = 0; i < regions.size(); i++) {
                                DBCityChange dbCityChange = new DBCityChange();
                                dbCityChange.setId(regions.get(i).getId());
                                dbCityChange.setRegion(regions.get(i).getName());
                                dbCityChange.setCityname(AppData.cityNames[index]);
                                // A failed save is only printed, so that region is missing from
                                // the picker while the rest continue.
                                try {
                                    dbUtils.save(dbCityChange);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // With three configured cities the third answer to arrive, whichever it
                        // is, posts 1001.
                        if (++regionAnswers == AppData.cityNames.length) {
                            Message message = new Message();
                            message.what = 1001;
                            regionHandler.sendMessage(message);
                        }
                        if (regionProgressDialog != null && regionProgressDialog.isShowing()) {
                            regionProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toasts.show(MainActivity.this,
                                R.string.msg_network_error);
                        // Failures count too, so the picker is still built from whatever rows the
                        // database already holds.
                        if (++regionAnswers == AppData.cityNames.length) regionHandler.sendEmptyMessage(1001);
                        if (regionProgressDialog != null && regionProgressDialog.isShowing()) {
                            regionProgressDialog.dismiss();
                        }
                    }

                }); // end request

    }

    /**
     * 设置Snackbar文字颜色
     *
     * @param snackbar
     * @param messageColor
     */
    public static void setSnackbarMessageColor(Snackbar snackbar, int messageColor) {
        // Reaches the message TextView through the support library's snackbar_text id to recolor
        // it.
        View view = snackbar.getView();
        ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(messageColor);

    }

    /**
     * 设置Snackbar Action 颜色
     *
     * @param snackbar
     * @param actionColor
     */
    public static void setSnackbarActionColor(Snackbar snackbar, int actionColor) {
        // Same approach for the action button through snackbar_action.
        View view = snackbar.getView();
        ((TextView) view.findViewById(R.id.snackbar_action)).setTextColor(actionColor);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(this.popupReceiver);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissions(Activity context) {
        // Returns true only when all seven permissions are already granted; otherwise it requests
        // all seven in one call with request code 1 and returns false.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            context.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, 1);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the
                // first permission requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // When the system will not show a rationale for storage writing (for example
                    // after the user chose never to be asked), the only way forward is the app's
                    // settings page; either button then finishes the activity.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(this).setMessage("不开启该权限将无法正常工作，请在设置中手动开启！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // 打开app具体设置
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        // A package: URI opens this app's own details page in
                                        // system settings.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).create().show();
                    } else {

                        // When a rationale may still be shown, this dialog re-runs
                        // checkPermissions, which asks again; it cannot be dismissed otherwise.
                        new AlertDialog.Builder(this).setMessage("我们需要获取你的存储空间权限，否则将无法正常使用人人护水")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPermissions(MainActivity.this);
                                    }
                                }).setCancelable(false).create().show();

                    }
                }
        }

    }

    /**
     * 侧边栏点击监听
     */
    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    // 我的信息
                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(MainActivity.this, SelfMessageActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case 1:
                    // 反馈投诉
                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(MainActivity.this, MyComplain.class);
                        startActivity(intent);
                    } else {
                        showLoginSnackbar();
                    }
                    break;
                case 2:
                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(MainActivity.this, MySuggestActivity.class);
                        startActivity(intent);
                    } else {
                        showLoginSnackbar();
                    }
                    break;
                case 3:
                    // 我的收藏
                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(MainActivity.this, MyCollectActivity.class);
                        startActivity(intent);
                    } else {
                        showLoginSnackbar();
                    }
                    break;
                case 4:
                    // 修改账号
                    if (WaterApp.isLoggedIn()) {
                        intent.setClass(MainActivity.this, AlterAccountActivity.class);
                        startActivity(intent);
                    } else {
                        showLoginSnackbar();
                    }

                    break;
                case 5:
                    intent.setClass(MainActivity.this, AboutActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 异步加载Handler
     */
    {
        // An instance initializer runs before the constructor body, so regionHandler exists before
        // initViews sends any request.
        regionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1001) {
                    try {
                        // For each city, reads its saved rows, converts them to AdminRegion, and
                        // prepends a whole-city entry with id i and name AppData.regionNames[i]; a
                        // city with five saved districts yields six entries, the first with id
                        // equal to its index.
                        for (int i = 0; i < AppData.cityNames.length; i++) { // 循环各地区的下辖区县
                            List<DBCityChange> dbCitys = dbUtils.findAll(Selector.from(DBCityChange.class)
                                    .where("cityname", "=", AppData.cityNames[i]));
                            LinkedList<AdminRegion> tmpRegions = new LinkedList<AdminRegion>();
                            for (int j = 0; j < dbCitys.size(); j++) {
                                AdminRegion region = new AdminRegion();
                                region.setId(dbCitys.get(j).getId());
                                region.setName(dbCitys.get(j).getRegion());
                                tmpRegions.add(region);
                            }
                            // 在列表首位加入本地区
                            AdminRegion region = new AdminRegion();
                            region.setId(i);
                            region.setName(AppData.regionNames[i]);
                            tmpRegions.add(0, region);
                            regionsByProvince.put(i, tmpRegions);
                        }
                        // Replacing cityPicker makes showCityPopup build a fresh popup around it
                        // on its next call.
                        cityPicker = new ViewMiddle(MainActivity.this, cityNames, regionsByProvince);
                        cityPicker.setOnSelectListener(new ViewMiddle.OnSelectListener() {
                            @Override
                            public void getValue(Long pcode, String provinceName, Long regionCode, String regionName) {
                                // 更改辖区信息
                                if (regionName == null) {
                                    AppConfig.getInstance().setCityName(provinceName);
                                } else {
                                    AppConfig.getInstance().setCityName(provinceName + "-" + regionName);
                                }
                                // A region code of 0 falls back to the city code.
                                if (regionCode == 0) {
                                    AppConfig.getInstance().setCityCode(pcode);
                                } else {
                                    AppConfig.getInstance().setCityCode(regionCode);
                                }
                                cityNameView.setText(AppConfig.getInstance().getCityName());
                                // Only child fragments of page 0 that implement
                                // OnCityChooseListener receive the new code and names.
                                for (Fragment f : fragments.get(0).getChildFragmentManager().getFragments()) {
                                    if (f instanceof OnCityChooseListener) ((OnCityChooseListener) f).onCityChanged(
                                            AppConfig.getInstance().getCityCode(), regionName == null ? provinceName : regionName, pcode, provinceName);
                                }
                                // Broadcasts the same action the logout button sends, then closes
                                // the popup.
                                Intent intent = new Intent();
                                intent.setAction("jason.broadcast.action");
                                sendBroadcast(intent);
                                if (cityPopup != null && cityPopup.isShowing()) {
                                    cityPopup.dismiss();
                                }
                            }
                        });
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Shows a page's fragment when instantiated and only hides it when destroyed, without calling
     * the base destroyItem, so pages stay in the FragmentManager once created.
     */
    public class AttentionTabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;

        public AttentionTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Fetches version info off the main thread; a missing result or empty version, or one
     * compareVersion does not rank above the installed version, is reported as "false", otherwise
     * the remote version string is sent to versionHandler.
     */
    private class VersionCheckThread extends Thread {
        public void run() {
            VersionInfo versionInfo = apkUpdate.fetchVersionInfo();
            if (null == versionInfo
                    || TextUtils.isEmpty(versionInfo.getVersion())) {
                Message msg = versionHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("CheckVersion", "false");
                msg.setData(bundle);
                versionHandler.sendMessage(msg);
                return;
            }
            String currentVersion = AppVersionHelper.getAppVersion(MainActivity.this);
            if (AppVersionHelper.compareVersion(versionInfo.getVersion(), currentVersion) > 0) {
                Message msg = versionHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("CheckVersion", versionInfo.getVersion());
                msg.setData(bundle);
                versionHandler.sendMessage(msg);
            } else {
                Message msg = versionHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("CheckVersion", "false");
                msg.setData(bundle);
                versionHandler.sendMessage(msg);
            }
        }
    }

}
