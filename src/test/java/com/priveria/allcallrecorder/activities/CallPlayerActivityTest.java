/*
 * Checks that the call player keeps its seek bar in step with playback. The test creates an empty
 * recording file, registers a 60-second duration for its path with ShadowMediaPlayer, and opens
 * CallPlayerActivity with the record in the "call_data" extra. It then advances the main looper's
 * clock to see progress move, hold while paused and move again once resumed.
 */
package com.priveria.allcallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.models.CallRecordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallPlayerActivityTest {

    @Test
    public void playsPausesAndResumesTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallRecordInfo info = new CallRecordInfo();
        info.file = new File(app.getFilesDir(), "rec.amr");
        // createNewFile returns false when the file already exists, so the assert also catches a
        // leftover file.
        assertTrue(info.file.createNewFile());
        // MediaInfo(60000, 0) is a 60000 ms duration with no preparation delay; the seek bar's max
        // must equal that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        ActivityController<CallPlayerActivity> controller = Robolectric.buildActivity(CallPlayerActivity.class,
                new Intent(app, CallPlayerActivity.class).putExtra("call_data", info)).setup();
        CallPlayerActivity player = controller.get();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_seekbar);
        assertEquals(60000, seekBar.getMax());

        // The seek bar follows the playback, stays while paused and goes on once resumed.
        int start = seekBar.getProgress();
        idle(2000);
        int paused = seekBar.getProgress();
        // After 2000 ms of simulated time, progress must have advanced at least 1500 ms, leaving
        // 500 ms of slack.
        assertTrue(paused >= start + 1500);
        player.findViewById(R.id.btn_play_pause).performClick();
        idle(3000);
        assertEquals(paused, seekBar.getProgress());
        player.findViewById(R.id.btn_play_pause).performClick();
        idle(1000);
        // After 1000 ms of resumed playback, progress must be at least 500 and under 1500 ms
        // beyond the paused value: it moved again, and the 3000 ms spent paused did not count.
        assertTrue(seekBar.getProgress() >= paused + 500 && seekBar.getProgress() < paused + 1500);

        // Runs the activity's teardown callbacks inside the test.
        controller.pause().stop().destroy();
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
