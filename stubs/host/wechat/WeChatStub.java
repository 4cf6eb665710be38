// Stand-in for WeChat (the sign-in app, package com.tencent.mm), which is not on this machine. It
// plays one WeChat user on the phone answering an app's SendAuth.Req: the user allows (ERR_OK),
// cancels or denies, and WeChat answers the app's wxapi.WXEntryActivity with a SendAuth.Resp
// (errCode, code, state) in the intent form the WeChat SDK's handleIntent accepts, built with the
// SDK's own classes (SendAuth.Resp#toBundle, MMessageActV2.send, WeChat's token extra). An allowed
// code is registered with the back-end stand-in (backend.BackendStub.WECHAT_CODES), which turns it
// into this user's openid, as WeChat's server does. Only the tests call it, so it is compiled
// with them (stubs/host/), not into the app.
package wechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

import backend.BackendStub;

public class WeChatStub {
    /** This WeChat user's openid for the app. */
    public final String openid = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);

    /**
     * The user's choice on WeChat's authorization page for [req], sent by the app of [app]:
     * WeChat starts the app's WXEntryActivity with the answer.
     */
    public void answer(Context app, SendAuth.Req req, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = req.state;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            resp.code = UUID.randomUUID().toString().replace("-", "");
            BackendStub.WECHAT_CODES.put(resp.code, openid);
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The sender is WeChat: the SDK stamps the sending context's package into the intent.
        MMessageActV2.send(new ContextWrapper(app.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        }, args);
    }
}
