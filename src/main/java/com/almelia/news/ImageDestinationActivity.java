/*
 * Shows one image full screen from a local file named by the "path" and "imgName" extras. A single
 * tap anywhere on the root view, or the back key, closes it with a custom exit animation.
 */
package com.almelia.news;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDestinationActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle arg0) {
        // Assigned before super.onCreate so the value is already set while the base class is being
        // created.
        showNightView = false;
        super.onCreate(arg0);
    }

    @Override
    public void getViews() {
        imageView = (ImageView) findViewById(R.id.imageview);
    }

    @Override
    public void bindListener() {
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                exitActivity();
                return true;
            }
        };
        final GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        findViewById(R.id.rootview).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every event, including the first down event. Without
                // that the detector would not get the rest of the gesture and could not see a tap.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        finish();
        // Called right after finish. It gives the screen underneath no enter animation and this
        // screen image_dest_exit_anim.
        overridePendingTransition(0, R.anim.image_dest_exit_anim);
    }

    @Override
    public void reloadData() {
    }
    private String magSavePath;
    @Override
    public void getData() {
        String imageName = getIntent().getStringExtra("imgName");
        magSavePath = getIntent().getStringExtra("path");
        ImageLoader.getInstance().displayImage("file://" + magSavePath + "/" + imageName, imageView,
                NewsApplication.converOptions);
    }

    private void startAnim() {
        ScaleAnimation scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.image_dest_anim);
        imageView.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_image_destination);
    }
}
