// Stand-in for QQ Connect (not served): the union id of the stand-in's QQ account.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        Tencent.complete(listener, "unionid", "stubqq-unionid-" + Tencent.accountOf(token.getOpenId()));
    }
}
