// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): user info is never available.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        UiError.deliverUnavailable(listener);
    }
}
