// Stand-in for MobTech FlyVerify (not served): where the login page laid out its views; it never opens here, so nowhere.
package cn.fly.verify;

import java.util.HashMap;
import java.util.List;

public class UiLocationHelper {

    private static final UiLocationHelper INSTANCE = new UiLocationHelper();

    public static UiLocationHelper getInstance() {
        return INSTANCE;
    }

    public HashMap<String, List<Integer>> getViewLocations() {
        return new HashMap<>();
    }
}
