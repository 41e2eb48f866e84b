/*
 * Shows a floating caller card for one call. onStartCommand starts a MyAsynchronousTask with the
 * phone number and call type from the intent. Because the service is the task's listener,
 * doInBackground fills mCallRecordInfo off the main thread and onPostExecute reads it to build the
 * card and show it as a SuperToast. The cancel button, the location button, right and left swipes
 * and the toast's own dismiss listener all end in stopSelf. onDestroy dismisses any toast that is
 * still showing.
 */
package com.priveria.allcallrecorder.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.models.CallRecordInfo;
import com.priveria.allcallrecorder.receiver.OutgoingReceiver;
import com.priveria.allcallrecorder.utils.MyAsynchronousTask;
import com.priveria.allcallrecorder.utils.OnSwipeTouchListener;
import com.priveria.allcallrecorder.utils.Utils;
import com.github.johnpersano.supertoasts.SuperToast;

public class ShowToastService extends Service implements MyAsynchronousTask.MyAsynchronousListner {

    private SuperToast superToast;
    private CallRecordInfo mCallRecordInfo;

    private TextDrawable.IBuilder mDrawableBuilder;
    private final ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

    /**
     * Set after the first start and cleared in onDestroy. Together with the null check on
     * myAsynchronousTask, it stops a repeated start on the same instance from launching a second
     * lookup.
     */
    private boolean isRunning = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When Utils.getIsOutSideIndia returns true, the service stops at once, with no lookup and
        // no card.
        if (Utils.getIsOutSideIndia(this)) {
            stopSelf();
        } else {
            if (!isRunning && myAsynchronousTask == null) {
                myAsynchronousTask = new MyAsynchronousTask(this, this);
                // Order matters: doInBackground reads the number from index 0 and the call type
                // from index 1.
                String[] param = {intent.getStringExtra(OutgoingReceiver.MOB_NO), intent.getStringExtra(OutgoingReceiver.CALL_TYPE)};
                myAsynchronousTask.execute(param);
            }
            isRunning = true;
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service to show a card later.
        return START_NOT_STICKY;
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * Runs on the task's worker thread. It reads the data.txt asset, resolves the contact name and
     * looks up the location. The returned number is not used by onPostExecute, which reads
     * mCallRecordInfo instead.
     */
    @Override
    public String doInBackground(Context context, String... params) {

        String number = params[0];
        String call_type = params[1];

        String filename = Utils.loadAssetTextAsString(context, "data.txt");

        if (mDrawableBuilder == null) {
            mDrawableBuilder = TextDrawable.builder().round();
        }

        mCallRecordInfo = new CallRecordInfo();
        mCallRecordInfo.number = number;
        mCallRecordInfo.appName = Utils.getContactName(context, mCallRecordInfo.number);
        // Only an exact match with OutgoingReceiver.INCOMMING counts as incoming; any other call
        // type is shown as outgoing.
        mCallRecordInfo.isInComming = call_type.equals(OutgoingReceiver.INCOMMING);

        String[] location_array = Utils.getLocation(filename, mCallRecordInfo.number);

        // Index 1 of the lookup result is the location, and the time text is only the first
        // space-separated word of index 0, so "X Y" becomes "X".
        if (location_array != null) {
            mCallRecordInfo.location = location_array[1];
            mCallRecordInfo.apptime = location_array[0].split(" ")[0];
        } else {
            // With no matching entry, both fields hold a single space, so the later setText calls
            // never receive null.
            mCallRecordInfo.location = " ";
            mCallRecordInfo.apptime = " ";
        }

        TextDrawable drawable;
        // A known name gives a round tile with its first letter, coloured by name plus number. An
        // empty or unknown name gives a blank tile coloured by the number alone. The same key
        // always maps to the same Material colour.
        if (!TextUtils.isEmpty(mCallRecordInfo.appName) && !mCallRecordInfo.appName.equals(Utils.UNKNOWN)) {
            drawable = mDrawableBuilder.build(String.valueOf(mCallRecordInfo.appName.charAt(0)), mColorGenerator.getColor(mCallRecordInfo.appName + mCallRecordInfo.number));
        } else {
            drawable = mDrawableBuilder.build(" ", mColorGenerator.getColor(mCallRecordInfo.number));
        }

        mCallRecordInfo.drawable = drawable;

        return number;
    }

    @Override
    public void onPostExecute(String result) {
        // Guards against a missing result, so no card is built.
        if (mCallRecordInfo == null) {
            Log.d("ShowToastService", "Hello ShowToastService.onPostExecute null");
            return;
        }

        Context context = getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because it is handed to the toast window rather than
        // attached to an existing layout.
        View layout = inflater.inflate(R.layout.view_toast, null);

        TextView appName = (TextView) layout.findViewById(R.id.appname);
        TextView number = (TextView) layout.findViewById(R.id.number);
        ImageView appIcon = (ImageView) layout.findViewById(R.id.appicon);
        ImageView appIconDefault = (ImageView) layout.findViewById(R.id.appIconDefault);
        TextView apptime = (TextView) layout.findViewById(R.id.time);
        TextView tv_location = (TextView) layout.findViewById(R.id.tv_location);

        ImageButton btn_cancel = (ImageButton) layout.findViewById(R.id.btn_cancel);
        ImageButton btn_location = (ImageButton) layout.findViewById(R.id.btn_location);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ShowToastService", "Hello ShowToastService.onClick btn_cancel");
                onDismiss();
            }
        });

        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ShowToastService", "Hello ShowToastService.onClick btn_location");
                onDismiss();
            }
        });

        layout.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                Log.d("ShowToastService", "Hello ShowToastService.onClick onSwipeRight");
                onDismiss();
            }

            public void onSwipeLeft() {
                // Only a left swipe switches the exit animation to LEFTOUT; every other dismissal
                // keeps the default animation set in showSuperToast.
                superToast.setOutAnimations(SuperToast.Animations.LEFTOUT);
                Log.d("ShowToastService", "Hello ShowToastService.onClick onSwipeLeft");
                onDismiss();
            }

            public void onSwipeBottom() {
            }

        });

        // The arrow icon beside the location shows a received arrow for incoming calls and a made
        // arrow for outgoing ones.
        tv_location.setCompoundDrawablesWithIntrinsicBounds(mCallRecordInfo.isInComming ? R.drawable.ic_communication_call_received : R.drawable.ic_communication_call_made, 0, 0, 0);
        tv_location.setText(mCallRecordInfo.location);

        // flag becomes true only for a known contact name; it decides below whether the default
        // icon is hidden.
        boolean flag = false;
        if (mCallRecordInfo.appName.equals(Utils.UNKNOWN)) {
            appName.setVisibility(View.VISIBLE);
        } else {
            appName.setVisibility(View.VISIBLE);
            flag = true;
        }

        appName.setText("" + mCallRecordInfo.appName);
        number.setText(getResources().getString(R.string.mobile_no) + " : " + mCallRecordInfo.number);
        apptime.setText("" + mCallRecordInfo.apptime);
        if (flag) {
            appIconDefault.setVisibility(View.GONE);
        } else {
            appIconDefault.setVisibility(View.VISIBLE);
        }
        appIcon.setImageDrawable(mCallRecordInfo.drawable);

        showSuperToast(this, layout);
    }

    /**
     * Dismisses the card, drops the reference and stops the service; the buttons and swipes share
     * this path.
     */
    private void onDismiss() {
        if (superToast != null) {
            superToast.dismiss();
        }
        superToast = null;
        stopSelf();
    }

    private MyAsynchronousTask myAsynchronousTask;

    /**
     * Resets isRunning and dismisses a card that is still visible, so the card does not outlive
     * the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        Log.d("ShowToastService", "Hello ShowToastService.onDestroy");
        if (superToast != null) {
            superToast.dismiss();
        }
    }

    /**
     * Replaces any card already shown, then shows a clickable toast for 4500 ms, so the buttons
     * and swipes receive touches. Its dismiss listener clears the field and stops the service when
     * the toast goes away.
     */
    private void showSuperToast(Context context, View view) {
        if (superToast != null) {
            superToast.dismiss();
            superToast = null;
        }

        superToast = new SuperToast(context, view);
        superToast.setAnimations(SuperToast.Animations.DEFAULT);
        superToast.setIsClickable(true);
        superToast.setDuration(4500);
        superToast.setOnDismissListener(new SuperToast.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                superToast = null;
                stopSelf();
            }
        });
        superToast.show();
    }

}
