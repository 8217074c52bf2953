// Stand-in for Huawei HMS (not served): builds the parameters of an account sign-in.
package com.huawei.hms.support.account.request;

/** The sign-in can't run without HMS Core, so the token choices are not kept. */
public class AccountAuthParamsHelper {

    public AccountAuthParamsHelper(AccountAuthParams params) {
    }

    public AccountAuthParamsHelper setIdToken() {
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams();
    }
}
