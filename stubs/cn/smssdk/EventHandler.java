// Stand-in for MobTech SMSSDK (not served): told how an SMS code request or check ended.
package cn.smssdk;

public class EventHandler {

    /** result is SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; on an error data is a Throwable whose message is JSON. */
    public void afterEvent(int event, int result, Object data) {
    }
}
