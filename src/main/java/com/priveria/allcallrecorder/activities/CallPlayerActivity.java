/*
 * Applies the saved language, reads the CallRecordInfo, prepares a MediaPlayer on its file and
 * starts playing at once. play, onClick and the completion listener share the followPlayback
 * runnable: it is posted when playback starts and removed whenever it pauses, ends or the screen
 * is destroyed, so only one copy runs. The static MainActivity.isMainMenuPassword flag is set on
 * stop and cleared on restart or back press to decide when the PIN screen appears.
 */
package com.priveria.allcallrecorder.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.models.CallRecordInfo;
import com.priveria.allcallrecorder.utils.Prefs;

/**
 * Plays the recording passed as the extra "call_data". The seek bar follows the playback every
 * half second and moves it when dragged; the player is stopped and released when the screen goes.
 */
public class CallPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Null only after a failed prepare, when onCreate has already returned early.
     */
    private MediaPlayer mediaPlayer;
    private ImageButton btnPlayPause;
    private SeekBar seekBar;
    /**
     * Created on the main thread, so followPlayback runs there and may touch the views.
     */
    private final Handler handler = new Handler();

    /**
     * Reposts itself every 500 ms. The seek bar's max is the duration in ms, so the progress is
     * the position in ms; e.g. 30000 of 120000 puts the thumb a quarter of the way along.
     */
    private final Runnable followPlayback = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate so the layout inflated below uses it.
        MainActivity.setLaunguage(this, Prefs.getIntegerPref(this, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player);
        CallRecordInfo info = (CallRecordInfo) getIntent().getSerializableExtra("call_data");

        ((TextView) findViewById(R.id.tv_player_name)).setText(info.appName);
        ((TextView) findViewById(R.id.tv_player_number)).setText(getResources().getString(R.string.mobile_no) + " : " + info.number);
        ((TextView) findViewById(R.id.tv_player_date)).setText(info.appdate + " " + info.apptime);
        btnPlayPause = (ImageButton) findViewById(R.id.btn_play_pause);
        seekBar = (SeekBar) findViewById(R.id.player_seekbar);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(info.file.getAbsolutePath());
            // A synchronous prepare, so getDuration is valid further down.
            mediaPlayer.prepare();
        } catch (Exception e) {
            // A missing or unreadable file closes the screen with a message.
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(this, R.string.unable_play, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // On completion the updates stop and the bar is pinned to its max, since the last 500 ms
        // tick can fall short of the end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(followPlayback);
                seekBar.setProgress(seekBar.getMax());
                btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            }
        });
        // The max is in milliseconds to match getCurrentPosition and seekTo.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(this);
        btnPlayPause.setOnClickListener(this);
        play();
    }

    private void play() {
        mediaPlayer.start();
        btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        // post rather than postDelayed updates the bar at once, then every 500 ms after that.
        handler.post(followPlayback);
    }

    @Override
    public void onClick(View v) {
        // isPlaying is also false after completion, so a tap then calls play, and start on a
        // completed player begins again from the start.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(followPlayback);
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        } else {
            play();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the runnable's own setProgress calls arrive with fromUser false
        // and are ignored, which keeps the two from feeding each other.
        if (fromUser)
            mediaPlayer.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed before release so the runnable cannot reach a released player.
        handler.removeCallbacks(followPlayback);
        // Null when prepare failed and the player was already released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * On return from a stop, PasswordPageActivity is shown only when PREF_SHOW_PASSWORD is on; the
     * flag is cleared either way.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (MainActivity.isMainMenuPassword && Prefs.getBooleanPref(this, Prefs.SETTINGS.PREF_SHOW_PASSWORD, false)) {
            startActivity(new Intent(this, PasswordPageActivity.class));
        }
        // Cleared after the check, so the next restart asks again only after a new stop.
        MainActivity.isMainMenuPassword = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set on every stop, including when this screen opens another one.
        MainActivity.isMainMenuPassword = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after leaving by back, so the screen returned to does not ask for the PIN.
        MainActivity.isMainMenuPassword = false;
    }
}
