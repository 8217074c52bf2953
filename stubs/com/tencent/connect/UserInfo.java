// Stand-in for QQ Connect (not served): the profile of the stand-in's QQ account (its name as nickname, no picture).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.complete(listener, "ret", 0, "nickname", Tencent.accountOf(token.getOpenId()), "gender", "男",
                "figureurl_qq_2", "");
    }
}
