// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): every login answers an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        UiError.deliverUnavailable(listener);
        return -1;
    }
}
