// Stand-in for MobTech FlyVerify (not served): told the outcome of a one-tap login.
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

public abstract class GetTokenCallback {

    public abstract void onComplete(VerifyResult result);

    public abstract void onFailure(VerifyException e);
}
