/*
 * Process-wide singleton that integrates gyroscope rotation into two shared angles and pushes them
 * to tracked image views as scale values in [-1, 1]. Each view is kept in a map with an active
 * flag, true when the view's context is the activity last passed to register. register activates
 * that activity's views and subscribes to the gyroscope at game rate; unregister clears their
 * flags and drops the listener; onActivityDestroy removes the activity's views. Only active views
 * get update calls, and all of them receive the same values. Every public entry point swallows its
 * exceptions.
 */
package com.almelia.news.util.gyroscope;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 描述：陀螺仪控制管理类
 */

public class GyroscopeViewManager implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * Zero means there is no previous event, so the next event only seeds the clock.
     */
    private long mLastTimestamp;
    /**
     * Accumulated damped rotation in radians, clamped to plus or minus mMaxAngle and shared by all
     * views.
     */
    private double mAngleX;
    private double mAngleY;
    /**
     * Last values sent to the views: angle divided by mMaxAngle.
     */
    public double mScaleX;
    public double mScaleY;
    private double mMaxAngle;
    private Activity mActivity;
    private float NS2S = 1.0f / 1000000000.0f;

    /**
     * Value true means the view receives sensor updates.
     */
    private Map<GyroscopeImageView, Boolean> mViewsMap;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GyroscopeViewManager gyroscopeManager;

    private GyroscopeViewManager() {
        mViewsMap = new HashMap<>(20);
        // At plus or minus pi/2 of accumulated angle the scale reaches plus or minus 1.
        mMaxAngle = Math.PI / 2;
    }

    public static GyroscopeViewManager getInstance() {
        if (null == gyroscopeManager) {
            synchronized (GyroscopeViewManager.class) {
                if (null == gyroscopeManager) {
                    gyroscopeManager = new GyroscopeViewManager();
                }
            }
        }
        return gyroscopeManager;
    }

    /**
     * A view added before its activity registers stays inactive until register flips it.
     */
    protected void addView(GyroscopeImageView view) {
        try {
            if (mActivity == getActivityFromView(view)) {
                mViewsMap.put(view, true);
            } else {
                mViewsMap.put(view, false);
            }
        } catch (Exception e) {

        }
    }

    protected void removeView(GyroscopeImageView view) {
        try {
            mViewsMap.remove(view);
        } catch (Exception e) {

        }
    }


    /**
     * Views are activated before the listener is added, so the first updates reach them.
     */
    public void register(Activity activity) {
        try {
            mActivity = activity;
            for (GyroscopeImageView v : mViewsMap.keySet()) {
                if (getActivityFromView(v) == mActivity) {
                    mViewsMap.put(v, true);
                }
            }
            if (sensorManager == null) {
                sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            }
            if (sensorManager != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                // Resetting the clock keeps the time spent unregistered from being integrated as
                // one huge step.
                mLastTimestamp = 0;
            }
        } catch (Exception e) {

        }
    }

    public void unregister(Activity activity) {
        try {
            for (GyroscopeImageView v : mViewsMap.keySet()) {
                if (getActivityFromView(v) == activity) {
                    mViewsMap.put(v, false);
                }
            }
            sensorManager.unregisterListener(this);
            // Cleared so the next register fetches the service again.
            sensorManager = null;
        } catch (Exception e) {

        }
    }

    public void onActivityDestroy(Activity activity) {
        try {
            // The iterator's remove is used because removing from the map during a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<GyroscopeImageView> iterator = mViewsMap.keySet().iterator();
            while (iterator.hasNext()) {
                if (getActivityFromView(iterator.next()) == activity) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // The first event after register only records its timestamp.
                if (0 != mLastTimestamp) {
                    boolean angleMoved = false;
                    for (Map.Entry<GyroscopeImageView, Boolean> i : mViewsMap.entrySet()) {
                        if (i.getValue()) {// only update active view
                            // Angular rate times elapsed seconds, damped by 5. For example, 1
                            // rad/s over 20 ms adds 1*0.02/5 = 0.004 rad. The shared angle moves
                            // once per event, however many views are active.
                            if (!angleMoved) {
                                mAngleX += event.values[0] * (event.timestamp - mLastTimestamp) * NS2S / 5f;
                                mAngleY += event.values[1] * (event.timestamp - mLastTimestamp) * NS2S / 5f;
                                angleMoved = true;
                            }
                            // Clamping keeps each angle within plus or minus pi/2, so both scales
                            // stay within [-1, 1].
                            if (mAngleX > mMaxAngle) {
                                mAngleX = mMaxAngle;
                            }
                            if (mAngleX < -mMaxAngle) {
                                mAngleX = -mMaxAngle;
                            }
                            if (mAngleY > mMaxAngle) {
                                mAngleY = mMaxAngle;
                            }
                            if (mAngleY < -mMaxAngle) {
                                mAngleY = -mMaxAngle;
                            }
                            // Per-view try, so one failing view does not stop the rest from
                            // updating.
                            try {
                                // Axes cross here: rotation about the sensor's Y axis drives the
                                // horizontal scale. For example, mAngleY = pi/4 gives mScaleX =
                                // 0.5.
                                mScaleX = (mAngleY / mMaxAngle);
                                mScaleY = (mAngleX / mMaxAngle);
                                i.getKey().update(mScaleX, mScaleY);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                // Updated even when no view is active, so each integration step covers only the
                // latest interval.
                mLastTimestamp = event.timestamp;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns null when the context is not an Activity, so such a view never matches a registered
     * activity.
     */
    private Activity getActivityFromView(View view) {
        try {
            return (Activity) view.getContext();
        } catch (Exception e) {
            return null;
        }
    }

}
