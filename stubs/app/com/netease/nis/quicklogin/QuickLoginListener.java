// Part of the QuickLogin stand-in (see QuickLogin.java): the answers of the carrier sign-in.
package com.netease.nis.quicklogin;

public abstract class QuickLoginListener {
    public void onGetMobileNumberSuccess(String maskedNumber) {
    }

    public void onGetMobileNumberError(String msg) {
    }

    public void onGetTokenSuccess(String token, String accessCode) {
    }

    public void onGetTokenError(String msg) {
    }
}
