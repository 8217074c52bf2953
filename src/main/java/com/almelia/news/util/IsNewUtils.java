/*
 * Decides whether a red "new" marker shows for three content kinds (types 1 to 3). It compares the
 * newest ids, which putNewMag sets in static fields, with the ids last saved through SPUtils, one
 * key per kind. isShowRed checks all three kinds at once, while isGone checks one kind and saves
 * the passed id when they differ.
 */
package com.almelia.news.util;

import android.content.Context;

import com.almelia.news.model.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class IsNewUtils {
    /**
     * Process-wide state written by putNewMag and read by isShowRed and isGone. These fields start
     * at 0, while the stored values default to -1, so a kind counts as new until something is
     * saved for it.
     */
    public static int NEWMAGID = 0;//最大期刊ID
    public static int NEWHAOWAIID = 0;//最大好外ID
    public static int NEWTEJIID = 0;//最大特集ID

    public static boolean isShowRed(Context context) {
        boolean isShow = false;
        try {
            int spNewMagId = (int) SPUtils.get(context, "SP_KEY_NEWMAG", -1);//从sp里面获取最大的ID
            int spNewHaoWaiId = (int) SPUtils.get(context, "SP_KEY_NEWHAOWAI", -1);
            int spNewTeJiId = (int) SPUtils.get(context, "SP_KEY_NEWTEJI", -1);
            // One mismatch is enough: stored 5, 7, -1 against fields 5, 7, 2 gives true. A failed
            // read lands in the empty catch and leaves false.
            if ((spNewMagId == NEWMAGID) && (spNewHaoWaiId == NEWHAOWAIID) && (spNewTeJiId == NEWTEJIID))
                isShow = false;//表示不显示;
            else
                isShow = true;
        } catch (Exception e) {
        }
        return isShow;
    }


    public static boolean isGone(Context context, int type, int mNewMagId) {
        try {
            if (type == 1) {//期刊
                int spNewMagId = (int) SPUtils.get(context, "SP_KEY_NEWMAG", -1);//从sp里面获取最大的ID
                // On a mismatch the passed mNewMagId, not the field, is saved, and the method
                // falls through to return true. An unknown type or a swallowed exception also
                // returns true.
                if (spNewMagId == NEWMAGID)
                    return false;
                else
                    SPUtils.put(context, "SP_KEY_NEWMAG", mNewMagId);
            } else if (type == 2) {//好外
                int spNewHaoWaiId = (int) SPUtils.get(context, "SP_KEY_NEWHAOWAI", -1);//从sp里面获取最大的ID
                if (spNewHaoWaiId == NEWHAOWAIID)
                    return false;
                else
                    SPUtils.put(context, "SP_KEY_NEWHAOWAI", mNewMagId);

            } else if (type == 3) {//特集
                int spNewTeJiId = (int) SPUtils.get(context, "SP_KEY_NEWTEJI", -1);//从sp里面获取最大的ID
                if (spNewTeJiId == NEWTEJIID)
                    return false;
                else
                    SPUtils.put(context, "SP_KEY_NEWTEJI", mNewMagId);
            }

        } catch (Exception e) {
        }
        return true;
    }

    public static void putNewMag(int type, int newMagId) {
        if (type == 1) {//期刊
            NEWMAGID = newMagId;
        } else if (type == 2) {//好外
            NEWHAOWAIID = newMagId;
        } else if (type == 3) {//特集
            NEWTEJIID = newMagId;
        }
    }


    public static void clickNewMag(int type, int newMagId) {
        try {
            // Code 100009 tags the event for subscribers; the saved ids are not touched here.
            EventBus.getDefault().post(new RefreshEvent(100009, type, newMagId));
        } catch (Exception e) {
        }
    }

}
