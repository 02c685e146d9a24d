// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): a token that is never valid.
package com.tencent.connect.auth;

public class QQToken {
}
