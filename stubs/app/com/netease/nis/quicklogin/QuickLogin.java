// Stand-in for the QuickLogin carrier one-key sign-in SDK, which no registry serves. It plays the
// carrier: the number is the SIM's (TelephonyManager's line 1 number); with none it reports an
// error. The one-pass token it hands out is registered with the back-end stand-in
// (backend.BackendStub.QUICKLOGIN_TOKENS), which turns it back into that number, as the carrier's
// server would. Answers arrive on the main thread, as an SDK's callbacks do.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.UUID;

import backend.BackendStub;

public class QuickLogin {
    private static final QuickLogin INSTANCE = new QuickLogin();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String businessId;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
    }

    /** Answers with the SIM's number masked as 138****5678. */
    public void prefetchMobileNumber(QuickLoginListener listener) {
        String number = simNumber();
        main.post(() -> {
            if (number == null) {
                listener.onGetMobileNumberError("no SIM number");
            } else {
                listener.onGetMobileNumberSuccess(number.substring(0, 3) + "****" + number.substring(number.length() - 4));
            }
        });
    }

    /** Answers with a one-pass token for the SIM's number and the carrier's access code. */
    public void onePass(QuickLoginListener listener) {
        String number = simNumber();
        main.post(() -> {
            if (number == null || businessId == null) {
                listener.onGetTokenError(number == null ? "no SIM number" : "QuickLogin not initialized");
                return;
            }
            String token = UUID.randomUUID().toString();
            BackendStub.QUICKLOGIN_TOKENS.put(token, number);
            listener.onGetTokenSuccess(token, UUID.randomUUID().toString());
        });
    }

    private String simNumber() {
        if (context == null) {
            return null;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephony == null ? null : telephony.getLine1Number();
        if (number == null) {
            return null;
        }
        number = number.replaceAll("\\D", "");
        if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number.length() >= 7 ? number : null;
    }
}
