/*
 * Builds the image URI for a column's menu or label icon, choosing between a local file under the
 * magazine's storage folder and a remote address. Both methods make the same choice on two things:
 * whether the bean has a non-empty icon URL, and whether isCloud is set with an id other than -1.
 */
package com.almelia.news.util;

import android.text.TextUtils;

import com.almelia.news.model.Mag_column_detail;

import java.io.File;

public class OssUrlUtils {
    /**
     * With a bean URL and a local id, the file name comes from menuIcon, not menuIconUrl. With no
     * bean URL, columnTypeId 7 and no local id, the result ends in menu_7.png. Any exception,
     * including one from the path lookup, yields an empty string.
     */
    public static String getMenuUrl(int id, boolean isCloud, int columnTypeId, Mag_column_detail.ColumnListBean.ColumnTypeDataBean columnTypeDataBean) {
        try {
            if (columnTypeDataBean != null && !TextUtils.isEmpty(columnTypeDataBean.menuIconUrl)) {
                if (isCloud && id != -1) {
                    return "file://" + FileUtil.getMagPathById(id) + File.separatorChar + columnTypeDataBean.menuIcon;
                } else {
                    return columnTypeDataBean.menuIconUrl;
                }
            } else {
                if (isCloud && id != -1) {
                    return "file://" + FileUtil.getMagPathById(id) + File.separatorChar + "icon" + File.separatorChar + "menu_" + columnTypeId + ".png";
                } else {
                    return "https://static.example/columnpic/menu_" + columnTypeId + ".png";
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Mirrors getMenuUrl with the label fields and a label_ prefix: columnTypeId 7 on cloud
     * without a bean URL gives a file URI ending in icon/label_7.png.
     */
    public static String getLabelUrl(int id, boolean isCloud, int columnTypeId, Mag_column_detail.ColumnListBean.ColumnTypeDataBean columnTypeDataBean) {
        try {
            if (columnTypeDataBean != null && !TextUtils.isEmpty(columnTypeDataBean.labelIconUrl)) {
                if (isCloud && id != -1) {
                    return "file://" + FileUtil.getMagPathById(id) + File.separatorChar + columnTypeDataBean.labelIcon;
                } else {
                    return columnTypeDataBean.labelIconUrl;
                }
            } else {
                if (isCloud && id != -1) {
                    return "file://" + FileUtil.getMagPathById(id) + File.separatorChar + "icon" + File.separatorChar + "label_" + columnTypeId + ".png";
                } else {
                    return "https://static.example/columnpic/label_" + columnTypeId + ".png";
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

}
