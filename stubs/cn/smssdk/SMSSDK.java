// Stand-in for MobTech SMSSDK (not served): a small country table; MobTech's SMS service can't be reached, so code requests and checks fail.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Events reach the registered handlers on the main looper. */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** id, name, dialling code. */
    private static final String[][] COUNTRIES = {
            {"42", "中国", "86"},
            {"43", "中国香港", "852"},
            {"44", "中国澳门", "853"},
            {"45", "中国台湾", "886"},
            {"46", "美国", "1"},
            {"47", "英国", "44"},
            {"48", "日本", "81"},
            {"49", "新加坡", "65"},
    };

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        // Country and phone are ignored; unlike the real SDK, no code is requested, and every
        // registered handler gets RESULT_ERROR.
        serviceUnavailable(EVENT_GET_VERIFICATION_CODE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        serviceUnavailable(EVENT_SUBMIT_VERIFICATION_CODE);
    }

    /** {name, dialling code} of the country with this id, or null. */
    public static String[] getCountry(String id) {
        for (String[] country : COUNTRIES) {
            if (country[0].equals(id)) {
                return new String[]{country[1], country[2]};
            }
        }
        return null;
    }

    /** The countries grouped by the first character of their name; each entry is {name, id}. */
    public static ArrayList<HashMap<Character, ArrayList<String[]>>> getGroupedCountryList() {
        LinkedHashMap<Character, ArrayList<String[]>> byInitial = new LinkedHashMap<>();
        for (String[] country : COUNTRIES) {
            Character initial = country[1].charAt(0);
            if (!byInitial.containsKey(initial)) {
                byInitial.put(initial, new ArrayList<String[]>());
            }
            byInitial.get(initial).add(new String[]{country[1], country[0]});
        }
        ArrayList<HashMap<Character, ArrayList<String[]>>> groups = new ArrayList<>();
        for (Map.Entry<Character, ArrayList<String[]>> entry : byInitial.entrySet()) {
            HashMap<Character, ArrayList<String[]>> group = new HashMap<>();
            group.put(entry.getKey(), entry.getValue());
            groups.add(group);
        }
        return groups;
    }

    private static void serviceUnavailable(final int event) {
        final Throwable error = new Throwable("{\"detail\":\"短信验证服务不可用\"}");
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : HANDLERS) {
                    handler.afterEvent(event, RESULT_ERROR, error);
                }
            }
        });
    }
}
