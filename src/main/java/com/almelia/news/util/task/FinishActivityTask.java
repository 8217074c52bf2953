/*
 * Runs HttpUtil.cancelRequest off the main thread for the first given string, ignoring missing
 * arguments and any thrown exception.
 */
package com.almelia.news.util.task;

import android.os.AsyncTask;

import com.almelia.news.util.HttpUtil;

public class FinishActivityTask extends AsyncTask<String, Integer, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
        try {
            if (params != null && params.length > 0) {
                HttpUtil.cancelRequest(params[0]);
            }
        }catch (Exception e){}
        return 0;
    }
}
