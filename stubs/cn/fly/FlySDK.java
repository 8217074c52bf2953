// Stand-in for MobTech FlySDK (not served): one-tap login is not available, so there is no privacy choice to submit.
package cn.fly;

public class FlySDK {

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
