/*
 * Asks for runtime permissions behind an explanatory dialog and reports the outcome through an
 * integer callback. The callback gets 1 when every requested permission is granted and 2 when one
 * is denied but may be asked again. It gets 3 when one is denied permanently or the dialog returns
 * 2. The public methods first check current grants, then show the dialog. Only when the dialog
 * returns 1 do they hand the permission list to checkPermissions, which requests it through
 * RxPermissions.
 */
package com.almelia.news.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.almelia.news.R;
import com.almelia.news.customview.T;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class PermissionsUtils {
    public static void checkPermissionsWithType(int contentId, Activity activity, Callback<Integer> callback) {
        ArrayList<String> permissions = new ArrayList<>();
        // The content string id selects both the permission list and the dialog text. The first
        // branch adds nothing, so on API 23 and later the empty list passes the grant check and
        // the callback gets 1 at once.
        if (contentId == R.string.permissions_flash) {
        } else if (contentId == R.string.permissions_userinfo_read) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (contentId == R.string.permissions_userinfo_camera) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkAllSelfPermission(activity, permissions)) {
            if (callback != null) {
                callback.call(1);
            }
            return;
        }

        KTDialogUtils.Companion.showISeeDialog(activity, activity.getString(contentId), new Callback<Integer>() {
            @Override
            public void call(Integer result) {
                // Dialog results other than 1 and 2 are ignored, so the callback is not called for
                // them.
                if (result == 1) {
                    checkPermissions(activity, callback, permissions.toArray(new String[permissions.size()]));
                } else if (result == 2) {
                    if (callback != null) {
                        callback.call(3);
                    }
                }
            }
        });
    }


    /**
     * checkSelfPermission returns 0 for granted and -1 for denied, so the sum stays 0 only when
     * all are granted. Two permissions with one denied give 0 + 0 - 1 = -1, which returns false.
     */
    public static boolean checkAllSelfPermission(ContextWrapper activity, ArrayList<String> permissions) {
        boolean canOpen = false;
        int res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            res = PackageManager.PERMISSION_GRANTED;
            for (int i = 0; i < permissions.size(); i++) {
                res += activity.checkSelfPermission(permissions.get(i));
            }
            if (res == PackageManager.PERMISSION_GRANTED)
                canOpen = true;
            else
                canOpen = false;
        }
        return canOpen;
    }

    private static void checkPermissions(Activity activity, Callback<Integer> callback, String... permissions) {
        final int length = permissions.length;
        // A one-element array lets the anonymous consumer increment a count, since captured locals
        // must be effectively final. requestEach emits one result per permission, so the callback
        // gets 1 only after all length grants arrive. Each denial calls it with 2 or 3 on its own,
        // so mixed results can call it more than once.
        final int[] grantedNum = {0};
        new RxPermissions(activity)
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            grantedNum[0]++;
                            if (grantedNum[0] == length) {
                                // 用户已经同意该权限
                                if (callback != null) {
                                    callback.call(1);
                                }
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            if (callback != null) {
                                callback.call(2);
                            }
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            if (callback != null) {
                                callback.call(3);
                            }
                        }
                    }
                });
    }

    /**
     * Returns false when storage write is already granted. Returns true when it is not granted and
     * the dialog has been shown; the request then runs later, and only if the dialog returns 1.
     */
    public static boolean writeStoragePermissions(Activity activity, int actionCode) {
        boolean granted = new RxPermissions(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!granted) {
            String str;

            // Action codes 1, 3 and 4 pick the feature phrase shown in the dialog and in the
            // denial message; any other code leaves it empty.
            if (actionCode == 1) {
                str = "使用离线下载功能";
            } else if (actionCode == 3) {
                str = "使用保存图片功能";
            } else if (actionCode == 4) {
                str = "使用分享和保存图片功能";
            } else {
                str = "";
            }

            // The copy exists because str is assigned in several branches and so cannot be
            // captured by the anonymous callbacks.
            final String finalStr = str;
            KTDialogUtils.Companion.showISeeDialog(activity, "<br><strong>手机存储权限</strong><br>您可以在开启该权限后，" + str, new Callback<Integer>() {
                @Override
                public void call(Integer result) {
                    if (result == 1) {
                        checkPermissions(activity, new Callback<Integer>() {
                            @Override
                            public void call(Integer result) {
                                // A grant needs no message. A denial shows a long toast whose
                                // ending differs for result 2 and result 3.
                                if (result != 1) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("拒绝存储读写权限将影响");
                                    sb.append(finalStr);
                                    if (result == 2) {
                                        sb.append("哦");
                                    } else if (result == 3) {
                                        sb.append("，如需使用功能请到手机设置>>权限管理设置哦");
                                    }
                                    T.showBlackMessageLong(activity, sb.toString());
                                }
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            });

            return true;
        }
        return false;
    }

}
