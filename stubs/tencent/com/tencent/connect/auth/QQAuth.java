// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): no session is ever valid and
// every login answers an error.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQAuth {
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        UiError.deliverUnavailable(listener);
        return -1;
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return new QQToken();
    }
}
