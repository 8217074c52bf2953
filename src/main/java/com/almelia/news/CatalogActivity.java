/*
 * Shows a magazine's table of contents as a side panel that slides in from the right edge, and
 * returns the page the user picks. getData reads the package from ReadMagzineActivity's static
 * field and the starting page from the "currentPos" extra. It fills the list and starts the enter
 * slide. A tap on an item, the retract button or back runs exitActivity, which slides the panel
 * off screen and then finishes. A tapped item's index comes back as a RESULT_OK "position" extra;
 * retract and back send no result.
 */
package com.almelia.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.almelia.news.Adapter.CatalogListViewAdapter;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Model.MagzinePackage;
import com.almelia.news.util.DensityUtil;

public class CatalogActivity extends BaseActivity {


    /**
     * Comes from the "currentPos" extra, or -1 if the extra is absent. It is given to the adapter
     * and also used to scroll the list.
     */
    private int currentPos;
    private MagzinePackage magzinePackage;
    private CatalogListViewAdapter adapter;
    private ImageView calalogRetractView;
    /**
     * Built in bindListener and passed to the adapter in getData, so bindListener must run first
     * or the adapter gets null.
     */
    private View.OnClickListener catalogClickListener;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    private LinearLayout linearlayout;
    private ListView listView;

    @Override
    public void getViews() {
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        listView = (ListView) findViewById(R.id.listview);
        // A transparent selector means a pressed row draws no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        calalogRetractView = (ImageView) findViewById(R.id.catalog_retract);
    }

    @Override
    public void bindListener() {

        calalogRetractView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitActivity(-1);
            }
        });

        catalogClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The unboxing cast needs an Integer stored on the clicked view under
                // R.id.action0.
                if (v.getId() == R.id.imageview) {
                    int position = (Integer) v.getTag(R.id.action0);
                    exitActivity(position);
                }
            }
        };
    }

    private ObjectAnimator enterAnimator;
    private ObjectAnimator exitAnimator;

    /**
     * A position of -1 closes without a result. If the enter slide is still running it is
     * cancelled, so the exit starts from the panel's current X. If an exit slide is already
     * running the call returns, so repeated taps finish only once.
     */
    private void exitActivity(final int position) {
        if (enterAnimator != null && enterAnimator.isRunning()) {
            enterAnimator.cancel();
            enterAnimator = null;
        }
        if (exitAnimator != null && exitAnimator.isRunning()) {
            return;
        }
        // The slide runs from wherever the panel is now to screenWidth, which is just past the
        // right edge.
        exitAnimator = ObjectAnimator.ofFloat(linearlayout, "X", linearlayout.getX(), GlobleData.screenWidth);
        exitAnimator.setDuration(300);
        exitAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Nothing is returned for -1, so the caller's result stays at the default.
                if (position == -1) {
                    finish();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        exitAnimator.start();
    }

    @Override
    public void onBackPressed() {
        exitActivity(-1);
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void getData() {
        magzinePackage = ReadMagzineActivity.magzinePackage;
        currentPos = getIntent().getIntExtra("currentPos", -1);
        adapter = new CatalogListViewAdapter(this, magzinePackage, catalogClickListener, currentPos);
        listView.setAdapter(adapter);
        listView.setSelection(currentPos);
        startEnterAnim();
    }

    private void startEnterAnim() {
        // The panel ends 144dp short of the right edge, so that much of it is visible. For
        // example, if dip2px(144) gives 432 on a screen 1080 px wide, X moves from 1080 to 648.
        enterAnimator =
                ObjectAnimator.ofFloat(linearlayout, "X", GlobleData.screenWidth, GlobleData.screenWidth - DensityUtil.dip2px(144));
        enterAnimator.setDuration(300);
        enterAnimator.start();
    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_catalog);
    }

}
