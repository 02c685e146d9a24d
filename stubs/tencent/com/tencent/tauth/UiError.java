// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): the error a listener gets.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    /** Every sign-in through this stand-in ends here: the service is not available. */
    public static void deliverUnavailable(final IUiListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "unavailable", "QQ登录不可用"));
            }
        });
    }
}
