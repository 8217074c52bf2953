/*
 * Shows a full-width dialog pinned to the bottom of the screen, offering three tappable text
 * options. All three options report to the single click listener passed to the constructor. init
 * must be called before the dialog is shown, because the content view is only attached there.
 */
package com.almelia.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.almelia.news.common.GlobleData;
import com.almelia.news.R;

public class SexChooseDialog extends Dialog {
    private View.OnClickListener mClickListener;
    public SexChooseDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.Translucent_NoTitle);
        this.mClickListener = clickListener;
    }

    /**
     * Wires the male, female and cancel views to the same listener, so the listener has to tell
     * the clicked view apart by itself.
     */
    public void init(){
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sex_chooose_dialog, null);
        TextView male = (TextView) contentView.findViewById(R.id.male);
        male.setOnClickListener(mClickListener);
        TextView famale = (TextView) contentView.findViewById(R.id.famale);
        famale.setOnClickListener(mClickListener);
        TextView cacel = (TextView) contentView.findViewById(R.id.cancle);
        cacel.setOnClickListener(mClickListener);
        setContentView(contentView);
        getWindow().setWindowAnimations(R.style.EnterFromBottomAimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to GlobleData.screenWidth and anchors it to Gravity.BOTTOM, giving
        // a bottom sheet that slides in.
        lp.width = GlobleData.screenWidth;
        lp.gravity = Gravity.BOTTOM ;
        getWindow().setAttributes(lp);

    }
}
