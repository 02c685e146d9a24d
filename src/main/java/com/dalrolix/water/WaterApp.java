/*
 * Sets up process-wide services at startup and hands them out through static getters: one
 * HttpUtils, a database named water, the signed-in user and the activity last resumed. onCreate
 * must run before the getters return anything, since it assigns these statics. A location request
 * uses a cached fix or one fresh fix, geocodes it off the main thread and delivers the coordinates
 * and address parts on the main thread. Network and Settings read system and preference state anew
 * on each call.
 */
package com.dalrolix.water;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.callback.OnLocationSuccess;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.entity.DbAdminRegion;
import com.dalrolix.water.entity.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 应用全局参数：网络、数据库、登录用户与定位
 */
public class WaterApp extends Application {
    /**
     * Set in onCreate; getNetwork and requestLocation dereference it, so calling them earlier
     * throws NullPointerException.
     */
    private static WaterApp instance;
    private static HttpUtils httpUtils;
    private static DbUtils dbUtils;
    /**
     * Null until setUser is called; isLoggedIn is just this null check.
     */
    private static User user;
    /**
     * Replaced on every resume and cleared only when that same activity is destroyed, so it may
     * point to a paused or stopped activity.
     */
    private static Activity currentActivity;
    /**
     * Bound to the main looper, so results posted from geocoding threads reach callbacks on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once with Locale.CHINA, then read from worker threads in resolve.
     */
    private Geocoder geocoder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        httpUtils = new HttpUtils();
        // One database named water, shared through getDbUtils.
        dbUtils = DbUtils.create(this, "water");
        try {
            // 行政区域表由区域同步任务以SQL写入，先按实体建好
            dbUtils.createTableIfNotExist(DbAdminRegion.class);
        } catch (DbException e) {
            // The error is only printed, and startup goes on without the table.
            e.printStackTrace();
        }
        geocoder = new Geocoder(this, Locale.CHINA);
        new AppConfig().init(this, "app_config");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        for (String dir : new String[]{AppPaths.photoPath, AppPaths.tempPath, AppPaths.audioPath, AppPaths.videoPath}) {
            // mkdirs also creates missing parents; its result is ignored, so a folder that exists
            // or cannot be made is passed over silently.
            new File(dir).mkdirs();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) { currentActivity = activity; }
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer activity that resumed before this one was
                // destroyed.
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    public static WaterApp getInstance() {
        return instance;
    }

    public static HttpUtils getHttpUtils() {
        return httpUtils;
    }

    public static DbUtils getDbUtils() {
        return dbUtils;
    }

    public static void setUser(User loginUser) {
        user = loginUser;
    }

    /**
     * 登录用户（Context已有getUser()，静态的同名方法无法声明）
     */
    public static User getLoginUser() {
        return user;
    }

    public static boolean isLoggedIn() {
        return user != null;
    }

    /** 当前在前台的activity */
    public static Activity getActivity() {
        return currentActivity;
    }

    public static Network getNetwork() {
        // Network is an inner class, so it needs the application instance to reach
        // getSystemService.
        return instance.new Network();
    }

    /** 网络状态 */
    public class Network {
        public boolean isConnected() {
            // No active network gives null, and so false.
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    public Settings getSettings() {
        return new Settings();
    }

    /** 应用设置 */
    public class Settings {
        public boolean isCheckUpdate() {
            // Read from the private settings preferences on each call; true when check_update was
            // never stored.
            return getSharedPreferences("settings", MODE_PRIVATE).getBoolean("check_update", true);
        }
    }

    public static void requestLocation(OnLocationSuccess callback) {
        instance.locate(callback);
    }

    /**
     * 定位一次：最近的位置，没有时等待下一次位置更新；地址由Geocoder解析，在主线程回调
     */
    private void locate(final OnLocationSuccess callback) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried before network; the first cached fix found is resolved, and no fresh
            // update is requested.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    resolve(last, callback);
                    return;
                }
            }
            // With no cached fix, only the first enabled provider gets a single-update request,
            // because the return ends the loop; if no provider is enabled, the callback never
            // runs.
            for (String provider : lm.getProviders(true)) {
                lm.requestSingleUpdate(provider, new LocationListener() {
                    public void onLocationChanged(Location location) { resolve(location, callback); }
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                    public void onProviderEnabled(String provider) {}
                    public void onProviderDisabled(String provider) {}
                }, Looper.getMainLooper());
                return;
            }
        } catch (SecurityException e) {
            // 没有定位权限时不回调
        }
    }

    private void resolve(final Location location, final OnLocationSuccess callback) {
        // Geocoder lookups block on the network, so they run on a new thread.
        new Thread() {
            @Override
            public void run() {
                Address found = null;
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) found = list.get(0);
                } catch (Exception e) {
                    // 地址解析失败时只回调坐标
                }
                final Address address = found;
                // The callback always gets the coordinates; the address parts are empty strings
                // when the lookup threw or found nothing.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A negative max line index means the address has no lines, so
                        // getAddressLine(0) is skipped.
                        callback.onLocationSuccess(location.getLatitude(), location.getLongitude(),
                                address == null ? "" : address.getAdminArea(),
                                address == null ? "" : address.getLocality(),
                                address == null ? "" : address.getSubLocality(),
                                address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0));
                    }
                });
            }
        }.start();
    }
}
