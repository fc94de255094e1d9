/*
 * Exercises the Audio plug-in's recording flow from the page's call to its answer. Before each
 * test the page sends recording, the started-for-result intent is captured, and the plug-in's own
 * recorder activity is built from it. deliverResult then passes whatever result the recorder set
 * back to the page along with that same request intent. The recorder's buttons are pressed
 * directly, with permissions granted up front or refused through JsCall.answerPermissions. The
 * tests cover a saved clip, a failed start, a back press, a refused permission and the pause
 * button.
 */
package com.lorsabex.hcmobile.plugins.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Fully qualified because MainActivity in this package is the recorder activity, not the app's
     * page.
     */
    private com.lorsabex.hcmobile.MainActivity main;
    private JsCall call;
    private ShadowActivity.IntentForResult request;
    private MainActivity recorder;

    @Before
    public void openRecorder() {
        main = JsCall.startApp();
        call = JsCall.send(main, "Audio", "recording");
        // Idling lets the plug-in start the recorder for a result, which is then taken off the
        // page's queue of started activities.
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(main).getNextStartedActivityForResult();
        recorder = Robolectric.buildActivity(MainActivity.class, request.intent).setup().get();
    }

    /** Plays Android: hands the finished recorder's result to the page that asked for it. */
    private void deliverResult() {
        // Hands the page the original request intent with the recorder's result code and data, as
        // Android does when a started-for-result activity returns.
        shadowOf(main).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    @Test
    public void recordingAnswersWithTheNewFile() throws Exception {
        // Both permissions are granted before the first click, so recording starts without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.findViewById(R.id.btnRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音中.", ((TextView) recorder.findViewById(R.id.recording_status_text)).getText().toString());
        // The second click stops recording; the recorder then finishes with RESULT_OK and the
        // clip's URI as its result data.
        recorder.findViewById(R.id.btnRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The microphone's part: the recorder wrote the clip to its output file.
        File clip = new File(shadowOf(recorder).getResultIntent().getData().getPath());
        // A known count of 1234 bytes is written so the answer's size can be checked exactly.
        Files.write(clip.toPath(), new byte[1234]);
        deliverResult();

        // The answer describes the clip: its name, a cdvfile URL under sdcard/DCIM, the audio/mp4
        // type and the 1234-byte size.
        JSONObject answer = new JSONObject(call.await().getMessage());
        assertEquals(clip.getName(), answer.getString("name"));
        assertEquals("cdvfile://localhost/sdcard/DCIM/" + clip.getName(), answer.getString("localURL"));
        assertEquals("audio/mp4", answer.getString("type"));
        assertEquals(1234, answer.getLong("size"));
    }

    /** A microphone in use elsewhere: the recorder fails to start. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Every start call throws, so recording can never begin while this shadow is active.
            throw new RuntimeException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotStartAnswersNoRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.findViewById(R.id.btnRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed start finishes the recorder, and the page gets the same cancellation answer
        // as a back press.
        assertTrue(recorder.isFinishing());
        deliverResult();
        assertEquals("ERROR 操作取消", call.answer());
    }

    @Test
    public void backAnswersCancelled() {
        recorder.onBackPressed();
        deliverResult();
        assertEquals("ERROR 操作取消", call.answer());
    }

    @Test
    public void aRefusedPermissionShowsAToast() {
        // Nothing is granted here, so the click raises a permission request, which the next call
        // refuses.
        recorder.findViewById(R.id.btnRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JsCall.answerPermissions(recorder, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法获取录音权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePauseButtonPausesAndResumes() {
        // Pausing needs no permission; each click swaps the status text and the button's left-hand
        // icon, index 0 of its compound drawables, between play and pause.
        Button pause = recorder.findViewById(R.id.btnPause);
        pause.performClick();
        assertEquals("Resume", ((TextView) recorder.findViewById(R.id.recording_status_text)).getText().toString());
        assertEquals(R.drawable.ic_media_play, shadowOf(pause.getCompoundDrawables()[0]).getCreatedFromResId());
        pause.performClick();
        assertEquals("Pause", ((TextView) recorder.findViewById(R.id.recording_status_text)).getText().toString());
        assertEquals(R.drawable.ic_media_pause, shadowOf(pause.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
