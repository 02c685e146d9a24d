/*
 * Keeps a process-wide registry of open activities in a static stack and uses it to finish one,
 * some or all of them. handleBackPress implements a press-twice-to-exit rule, with a 3-second
 * window reset by a Timer. logout shows a progress dialog on the top activity, posts the user's
 * key to the logout endpoint and, on success, clears the stored user. Every method except
 * pushActivity reads the stack directly, so pushActivity must have run at least once before any of
 * them.
 */
package com.dalrolix.water.callback;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.User;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序管理
 */
public class AppManager extends Application {
    /**
     * Created lazily by getInstance through the private constructor.
     */
    private static AppManager instance;
    private static Boolean exitPending = false;  //是否准备退出状态
    /**
     * Created on the first pushActivity call.
     */
    private static Stack<Activity> activityStack; //存放活动
    private Dialog progressDialog;
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    /**
     * 将活动依次保存在活动堆栈中
     * @param activity  活动
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) activityStack = new Stack<>();
        activityStack.add(activity);
    }

    /**
     * 获取栈顶activity
     * @return  这个activity
     */
    public Activity getTopActivity() {
        // Stack.lastElement throws NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }

    /**
     * 将栈顶的activity关闭
     */
    public void finishTopActivity() {
        // The top activity is finished but stays in the stack, so a later finishAllActivities
        // calls finish on it again.
        Activity activity = activityStack.lastElement();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 将活动堆栈中的指定activity移除出去并且关闭
     * @param activity  指定activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            // The activity is finished even when it was not in the stack.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 将活动堆栈中的所有activity关闭（一般用于应用程序关闭）
     */
    public void finishAllActivities() {
        // The size is read once before the loop, and the stack is cleared only after every entry
        // has been finished.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 应用程序退出
     */
    public void exitApp() {
        try {
            finishAllActivities();
            // System.exit ends the process, and any exception raised while finishing activities is
            // swallowed.
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * 当确定后退后的逻辑
     */
    public void handleBackPress() {

        // A press at 0 s sets the flag, and a press at 2 s exits; a press at 4 s finds the flag
        // already reset by the timer and starts a new window.
        if (!exitPending) {   //3秒内再次调用时才退出应用
            exitPending = true;
            Toast.makeText(instance.getTopActivity(), "再点一次返回",
                    1000).show();

            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            };
            // The reset runs on the Timer's own thread after 3000 ms.
            timer.schedule(timerTask, 3000);
        } else {
            //AppData.flag为真时，先把该activity放入活动堆栈，以便一并关闭
            if (WaterApp.getActivity() != null && AppData.flag) pushActivity(WaterApp.getActivity());
            // The flag is cleared before exiting, so the activity is not pushed twice.
            AppData.flag = false;
            exitApp();
        }
    }

    /**
     * 登出
     * @param mUser 用户
     */
    public void logout(User mUser) {
        //每次在当前栈顶的activity上新建对话框
        progressDialog = Dialogs.createProgressDialog(
                instance.getTopActivity(), R.string.logout);
        //如果对话框不可见时，将其显示在屏幕上
        if (!progressDialog.isShowing()) progressDialog.show();
        RequestParams requestParams = new RequestParams();
        // The request carries only the user's key, so mUser must not be null.
        requestParams.addBodyParameter("key", mUser.getKey());
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/user/logout"), requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The stored user is cleared only on success; on failure it stays logged in and
                // only the error toast is shown.
                WaterApp.setUser(null);
                progressDialog.dismiss();
                AppData.flag = false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toasts.show(instance.getTopActivity(),
                        R.string.msg_network_error);
                progressDialog.dismiss();
            }
        });
    }
}
