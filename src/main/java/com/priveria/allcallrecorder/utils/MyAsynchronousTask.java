/*
 * Forwards each AsyncTask stage to a listener and passes the stored Context to the background
 * step. onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
 * thread, so the listener must split its work to match.
 */
package com.priveria.allcallrecorder.utils;

import android.content.Context;
import android.os.AsyncTask;

public class MyAsynchronousTask extends AsyncTask<String, Void, String> {

    private MyAsynchronousListner myAsynchronousListner;
    private Context mContext;

    public MyAsynchronousTask(Context context, MyAsynchronousListner myAsynchronousListner) {
        this.myAsynchronousListner = myAsynchronousListner;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        myAsynchronousListner.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The listener's return value becomes the result handed to onPostExecute.
        return myAsynchronousListner.doInBackground(mContext, params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        myAsynchronousListner.onPostExecute(result);
    }

    public interface MyAsynchronousListner {

        void onPreExecute();

        String doInBackground(Context context, String... params);

        void onPostExecute(String result);

    }

}
