/*
 * Builds the app's Android dialogs: bottom sheets for a list choice, a typeface choice, text size
 * with night mode, and a payment method; centred confirm dialogs for logout and phone binding or
 * changing; soft-keyboard helpers; and an update prompt dialog class. Each factory creates a
 * styled Dialog, shows it, then sizes its window, sets a layout and wires clicks through
 * RxUtils.rxClick or plain listeners before returning it. The typeface choice is stored through
 * SPUtils under "spkey_typeface" and read by both the typeface and size dialogs. The size dialog
 * opens the typeface dialog and refreshes its own label when that one closes. Several factories
 * catch exceptions and return null, so callers must check the result.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.almelia.news.R;
import com.almelia.news.model.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DialogUtil {

    /**
     * Bottom sheet listing choices; the first list entry is used as the title, and the remaining
     * entries become tappable rows.
     */
    public static Dialog selectDialog(Activity activity, List<String> datas, RxUtils.OnClickInterf onClickInterf) {
        Dialog dialog = new Dialog(activity, R.style.ReleaseWorkTypeDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dialog is shown before its window attributes and content view are set, and it is
        // shown again at the end once the rows have been added.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width, content height and bottom gravity make the window a sheet along the bottom
        // edge; the same settings recur in the other bottom-sheet factories.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        //设置属性
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_select);
        LinearLayout linearLayout = window.findViewById(R.id.ll_content);
        // With a null or empty list no title text is set and no rows are added, so only the cancel
        // button remains.
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                // Example: ["Share", "Copy", "Delete"] gives the title "Share" and two rows,
                // "Copy" tagged 1 and "Delete" tagged 2.
                if (i == 0) {
                    TextView textView = window.findViewById(cn.smssdk.gui.R.id.tv_title);
                    textView.setText(datas.get(i));
                } else {
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_dialogselect_item, null);
                    ((TextView) view.findViewById(R.id.title)).setText(datas.get(i));
                    // The tag holds the entry's list index, so the callback can read getTag() to
                    // tell rows apart; because index 0 is the title, tags start at 1.
                    view.findViewById(R.id.title).setTag(i);
                    RxUtils.rxClick(view.findViewById(R.id.title), new RxUtils.OnClickInterf() {
                        @Override
                        public void onViewClick(View view) {
                            // The caller's callback runs before the dismiss, and a null callback
                            // still dismisses the sheet.
                            if (onClickInterf != null) {
                                onClickInterf.onViewClick(view);
                            }
                            dialog.dismiss();
                        }
                    });
                    linearLayout.addView(view);
                }
            }


        }

        RxUtils.rxClick(window.findViewById(R.id.cancle), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Bottom sheet for choosing between the default font and the passed typeface; the choice is
     * saved as soon as it is tapped.
     */
    public static Dialog createChooseTyefaceDialog(Activity activity, Typeface typeface) {
        Dialog dialog = new Dialog(activity, R.style.ReleaseWorkTypeDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        //设置属性
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_choosetypeface);

        ((TextView)window.findViewById(R.id.font02)).setTypeface(typeface);


        View img01 = window.findViewById(R.id.img01);
        View img02 = window.findViewById(R.id.img02);

        // Any stored value other than "fzbyksk", including the "default" fallback when nothing is
        // stored, marks the first option.
        Object typefaceStr = SPUtils.get(activity, "spkey_typeface", "default");
        if ("fzbyksk".equals(typefaceStr)) {
            img01.setVisibility(View.INVISIBLE);
            img02.setVisibility(View.VISIBLE);
        } else {
            img02.setVisibility(View.INVISIBLE);
            img01.setVisibility(View.VISIBLE);
        }

        // Each option writes the key, moves the visible mark and posts RefreshEvent(100026) so
        // that subscribers can redraw; the sheet stays open until btn_close is tapped.
        RxUtils.rxClick(window.findViewById(R.id.font01), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                SPUtils.put(activity, "spkey_typeface", "default");
                img01.setVisibility(View.VISIBLE);
                img02.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post(new RefreshEvent(100026));
            }
        });

        RxUtils.rxClick(window.findViewById(R.id.font02), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                SPUtils.put(activity, "spkey_typeface", "fzbyksk");
                img01.setVisibility(View.INVISIBLE);
                img02.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new RefreshEvent(100026));
            }
        });

        RxUtils.rxClick(window.findViewById(R.id.btn_close), new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                dialog.dismiss();
            }
        });
        // No second show is needed here because the dialog was already shown at creation.
        return dialog;
    }


    /**
     * Bottom sheet for text size, with a font entry and a night-mode switch; index is 1-based (1
     * to 5) and marks the current size.
     */
    public static Dialog createChooseSizeDialog(Activity activity, int index, RxUtils.OnClickInterf onClickInterf,
                                                CompoundButton.OnCheckedChangeListener listener) {
        Dialog dialog = new Dialog(activity, R.style.ReleaseWorkTypeDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        //设置属性
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_choosesize);

        // Both the font-state label and the font entry are forced visible.
        window.findViewById(R.id.tv_fontstate).setVisibility(View.VISIBLE);
        window.findViewById(R.id.tv_font).setVisibility(View.VISIBLE);
        TextView tv_fontstate = window.findViewById(R.id.tv_fontstate);
        // The label shows the stored typeface in that same typeface, using the same "fzbyksk"
        // check as the typeface dialog.
        Object typefaceStr = SPUtils.get(activity, "spkey_typeface", "default");
        if ("fzbyksk".equals(typefaceStr)) {
            tv_fontstate.setTypeface(TypefaceUtils.getFZBYKSKTypeface(activity));
            tv_fontstate.setText("思源宋体");
        } else {
            tv_fontstate.setTypeface(Typeface.DEFAULT);
            tv_fontstate.setText("默认字体");
        }

        // Any exception in the wiring below is caught silently, and the already shown dialog is
        // still returned.
        try {
            ArrayList<ImageView> views = new ArrayList<>();
            views.add((ImageView) window.findViewById(R.id.img01));
            views.add((ImageView) window.findViewById(R.id.img02));
            views.add((ImageView) window.findViewById(R.id.img03));
            views.add((ImageView) window.findViewById(R.id.img04));
            views.add((ImageView) window.findViewById(R.id.img05));

            // Example: index 3 selects views.get(2), which is img03; an index of 0 or 6 throws
            // here, so no click handlers are attached.
            views.get(index - 1).setSelected(true);
            views.get(index - 1).setImageResource(R.drawable.choosesize_round);
            RxUtils.OnClickInterf sizeClick = new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View v) {
                    // A view id that is not one of the five size ids falls through to idx 0, which
                    // is the first size.
                    int idx = 0;
                    switch (v.getId()) {
                        case R.id.tv_01:
                            idx = 0;
                            break;
                        case R.id.tv_02:
                            idx = 1;
                            break;
                        case R.id.tv_03:
                            idx = 2;
                            break;
                        case R.id.tv_04:
                            idx = 3;
                            break;
                        case R.id.tv_05:
                            idx = 4;
                            break;
                    }
                    // Tapping the size that is already selected does nothing, so the callback
                    // fires only when the size changes.
                    if (views.get(idx).isSelected()) return;
                    // Every indicator is reset before the tapped one is highlighted, which keeps
                    // exactly one selected.
                    for (ImageView item : views) {
                        item.setSelected(false);
                        item.setImageResource(R.drawable.shape_d4d5d7_r);
                    }
                    views.get(idx).setImageResource(R.drawable.choosesize_round);
                    views.get(idx).setSelected(true);
                    // The callback receives the tapped tv_01 to tv_05 view, so the caller maps its
                    // id to a size.
                    onClickInterf.onViewClick(v);
                }
            };
            // The close button shares the size callback and is not dismissed here, so the caller
            // must check for tv_close and dismiss the dialog itself.
            RxUtils.rxClick(window.findViewById(R.id.tv_close), onClickInterf);
            RxUtils.rxClick(window.findViewById(R.id.tv_01), sizeClick);
            RxUtils.rxClick(window.findViewById(R.id.tv_02), sizeClick);
            RxUtils.rxClick(window.findViewById(R.id.tv_03), sizeClick);
            RxUtils.rxClick(window.findViewById(R.id.tv_04), sizeClick);
            RxUtils.rxClick(window.findViewById(R.id.tv_05), sizeClick);
            RxUtils.rxClick(window.findViewById(R.id.tv_font), new RxUtils.OnClickInterf() {

                @Override
                public void onViewClick(View v) {
                    // Opens the typeface dialog on top of this one, previewing the "fzbyksk"
                    // typeface from TypefaceUtils.
                    Dialog dialog1 = DialogUtil.createChooseTyefaceDialog(activity, TypefaceUtils.getFZBYKSKTypeface(activity));
                    dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                            // The key is read again because the typeface dialog may have changed
                            // it, which keeps the label in step with the saved choice.
                            Object typefaceStr = SPUtils.get(activity, "spkey_typeface", "default");
                            if ("fzbyksk".equals(typefaceStr)) {
                                tv_fontstate.setTypeface(TypefaceUtils.getFZBYKSKTypeface(activity));
                                tv_fontstate.setText("思源宋体");
                            } else {
                                tv_fontstate.setTypeface(Typeface.DEFAULT);
                                tv_fontstate.setText("默认字体");
                            }
                            // The size dialog is shown again once the typeface dialog closes.
                            dialog.show();
                        }
                    });
                    dialog1.show();
                }
            });

            Switch swith_night = window.findViewById(R.id.swith_night);
            // The switch is set from the current dark state before the listener is attached, so
            // this initial setChecked does not reach the listener.
            boolean isDark = PhoneManager.isAppDark();
            if (isDark) {
                swith_night.setChecked(true);
            } else {
                swith_night.setChecked(false);
            }

            swith_night.setOnCheckedChangeListener(listener);


            dialog.show();
        } catch (Exception e) {

        }
        return dialog;
    }

    /**
     * 支付方式选择
     *
     * @param activity
     */
    public static Dialog createChoosePayDialog(Activity activity, String title, RxUtils.OnClickInterf onClickInterf, Callback<Integer> callback) {
            // On the OPPO market build no dialog is created: callback receives 4 and null is
            // returned, so callers must handle both. The callback is used only in this branch.
            if (PhoneManager.checkIsOPPOMarket()) {
            callback.call(4);
            return null;
        }

        Dialog dialog = new Dialog(activity, R.style.ReleaseWorkTypeDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        //设置属性
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_walletpay);

        // The tv_vivo view is shown only on the VIVO market build.
        if (PhoneManager.checkIsVIVOMarket()) {
            window.findViewById(R.id.tv_vivo).setVisibility(View.VISIBLE);
        }

        // With an empty or null title the heading is set and the description line is hidden;
        // otherwise the title text goes into the description line and the heading keeps its layout
        // text.
        if (TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(cn.smssdk.gui.R.id.tv_title)).setText("支付方式");
            window.findViewById(R.id.tv_des).setVisibility(View.GONE);
        } else {
            ((TextView) window.findViewById(R.id.tv_des)).setText(title);
        }

        RelativeLayout rl_zhifubao_pay = window.findViewById(R.id.zhifubao_pay);
        RelativeLayout rl_wx_pay = window.findViewById(R.id.wx_pay);
        RelativeLayout rl_huawei_pay = window.findViewById(R.id.huawei_pay);
        // The Huawei market build offers only the Huawei row, and every other build offers the
        // Alipay and WeChat rows.
        if (PhoneManager.checkIsHuaWeiMarket()) {
            rl_zhifubao_pay.setVisibility(View.GONE);
            rl_wx_pay.setVisibility(View.GONE);
            rl_huawei_pay.setVisibility(View.VISIBLE);
        } else {
            rl_zhifubao_pay.setVisibility(View.VISIBLE);
            rl_wx_pay.setVisibility(View.VISIBLE);
            rl_huawei_pay.setVisibility(View.GONE);
        }

        // All three rows share one callback, so the caller tells them apart by view id; these
        // clicks do not dismiss the dialog.
        RxUtils.rxClick(rl_zhifubao_pay, onClickInterf);
        RxUtils.rxClick(rl_wx_pay, onClickInterf);
        RxUtils.rxClick(rl_huawei_pay, onClickInterf);

        dialog.show();
        return dialog;
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Activity activity) {
        //显示软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // up hides it instead.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token targets the activity's whole window, so the keyboard closes
        // whichever view holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The caller still has to call setData, setClcikListener and show on the returned dialog.
     */
    public static UpDataAppDialog createUpdataAppDialog(Activity activity, int isForce) {
        return new UpDataAppDialog(activity, isForce);
    }

    /**
     * Centred 270dp confirm dialog; only the sure button reports back, and cancelling by back
     * press or an outside tap gives no callback.
     */
    public static Dialog logoutDialog(Activity activity, Callback<Integer> clickListener) {
        try {
            if (activity == null) {
                // With no activity the logout is confirmed at once with 1 and no dialog is
                // returned.
                clickListener.call(1);
                return null;
            }
            Dialog dialog = new Dialog(activity, R.style.DeleteDialogStyle);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewUtils.dip2px(activity, 270);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setContentView(R.layout.item_logout);
            TextView sure = window.findViewById(R.id.sure);
            RxUtils.rxClick(sure, new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View v) {
                    dialog.dismiss();
                    // The dialog is dismissed before the callback so that the callback can start
                    // new screens without this dialog still open.
                    clickListener.call(1);
                }
            });
            return dialog;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Centred 280dp confirm dialog with sure and cancel buttons; any exception during setup
     * returns null.
     */
    public static Dialog bindPhoneDialog(Activity activity, View.OnClickListener listener) {
        try {
            Dialog dialog = new Dialog(activity, R.style.DeleteDialogStyle);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewUtils.dip2px(activity, 280);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setContentView(R.layout.dialog_bind_phone);
            View sure = window.findViewById(R.id.sure);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the sure button does nothing at all, not even dismiss.
                    if (dialog != null && listener != null) {
                        dialog.dismiss();
                        listener.onClick(v);
                    }
                }
            });
            View cancle = window.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Same flow as bindPhoneDialog, using the dialog_change_phone layout at 270dp width.
     */
    public static Dialog changePhoneDialog(Activity activity, View.OnClickListener listener) {
        try {
            Dialog dialog = new Dialog(activity, R.style.DeleteDialogStyle);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewUtils.dip2px(activity, 270);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setContentView(R.layout.dialog_change_phone);
            View sure = window.findViewById(R.id.sure);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && listener != null) {
                        dialog.dismiss();
                        listener.onClick(v);
                    }
                }
            });
            View cancle = window.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Update prompt whose views are bound in init, called from the constructor; setData fills the
     * text and setClcikListener wires the buttons.
     */
    public static class UpDataAppDialog extends Dialog {

        /**
         * These fields are assigned in init and stay null only if the layout lacks the matching
         * ids.
         */
        private TextView update_content, update_ver, update_size;
        private TextView update_id_cancel, update_id_ok;
        private View ll_check;

        /**
         * Passing false blocks back-press and outside-tap cancelling and hides both the cancel
         * button and the ignore checkbox, so the ok button is the only way out.
         */
        public void setCancle(boolean cancle) {
            setCancelable(cancle);
            setCanceledOnTouchOutside(cancle);
            if (!cancle) {
                findViewById(R.id.update_id_cancel).setVisibility(View.GONE);
                findViewById(R.id.ll_check).setVisibility(View.GONE);
            } else {
                findViewById(R.id.update_id_cancel).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns early if the text views were not bound, and in that case version is not stored
         * either.
         */
        public void setData(String ver, String size, String content) {
            if (update_size == null || update_ver == null || update_content == null) return;
            this.version = ver;
            // The size line is shown only when a size string is given, and otherwise it is removed
            // from layout.
            if (!TextUtils.isEmpty(size)) {
                update_size.setText("新版本大小：" + size);
                update_size.setVisibility(View.VISIBLE);
            } else {
                update_size.setVisibility(View.GONE);
            }
            update_ver.setText("最新版本：" + ver);
            update_content.setText(content);

        }

        /**
         * Saved by setData and written to MMKV as the ignored version when the user cancels with
         * the checkbox ticked.
         */
        public String version;

        /**
         * A value of 1 hides the ignore checkbox in init.
         */
        public int isForce;

        public UpDataAppDialog(Context context, int isForce) {
            super(context, R.style.DeleteDialogStyle);
            // isForce must be assigned before init runs, because init reads it.
            this.isForce = isForce;
            init();
        }

        /**
         * Must be called after init so the buttons exist; the ok button only forwards to the given
         * listener and does not dismiss.
         */
        public void setClcikListener(RxUtils.OnClickInterf onClickListener) {
            RxUtils.rxClick(update_id_cancel, new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View view) {
                    try {
                        // The version is remembered only when the checkbox is ticked and setData
                        // has supplied a version; MMKV failures are ignored and the dialog still
                        // closes.
                        if (ll_check.isSelected() && version != null) {
                            MMKV.defaultMMKV().putString("key_ignore_version_type", version);
                        }
                    } catch (Exception e) {

                    }
                    dismiss();
                }
            });
            RxUtils.rxClick(update_id_ok, onClickListener);
            RxUtils.rxClick(ll_check, new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View view) {
                    // The checkbox state lives in the view's selected flag, which each tap flips.
                    ll_check.setSelected(!ll_check.isSelected());
                }
            });


        }

        /**
         * Replaces only the body text and leaves the version and size lines unchanged.
         */
        public void setUpdateContent(String content) {
            update_content.setText(content);
        }

        public void init() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_update_dialog, null);
            setContentView(view);
            ll_check = view.findViewById(R.id.ll_check);

            update_content = view.findViewById(R.id.update_content);
            update_ver = view.findViewById(R.id.update_ver);
            update_size = view.findViewById(R.id.update_ver_size);
            update_id_ok = view.findViewById(R.id.update_id_ok);
            update_id_cancel = view.findViewById(R.id.update_id_cancel);
            // Forced updates cannot be ignored, so the checkbox is hidden.
            if (isForce == 1) {
                ll_check.setVisibility(View.GONE);
            }

            // Centres the window at 270dp width, the same as the logout dialog.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ViewUtils.dip2px(getContext(), 270f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
        }

    }
}
