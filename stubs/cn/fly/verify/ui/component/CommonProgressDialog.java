// Stand-in for MobTech FlyVerify (not served): the login's progress dialog, which is never shown here.
package cn.fly.verify.ui.component;

public class CommonProgressDialog {

    public static void dismissProgressDialog() {
    }
}
