// Stand-in for MobTech FlyVerify (not served): told what became of the one-tap login page.
package cn.fly.verify;

public interface PageCallback {
    void pageCallback(int code, String desc);
}
