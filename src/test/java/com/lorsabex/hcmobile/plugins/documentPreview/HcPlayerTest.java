/*
 * Robolectric tests for the media player view that FileDisplayActivity shows for audio and video
 * files. Each test first registers fake media for a uri with ShadowMediaPlayer, then opens the
 * matching path through the FileManager bridge call. It then advances the paused main looper by a
 * set number of milliseconds and checks the player's time labels, status icon and preview image.
 * media() has to run before open() so that the shadow player can resolve the data source when the
 * view loads it.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.inner_hcmobile.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HcPlayerTest {

    private MainActivity main;

    @Before
    public void start() {
        // The permission is granted before the app starts on the next line, so the app sees it as
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = JsCall.startApp();
    }

    /** The host's part: the media file behind the uri, its length, and an error at an offset if any. */
    private static ShadowMediaPlayer.MediaInfo media(String uri, int duration) {
        // The second argument is the shadow's preparation delay in milliseconds, so playback can
        // begin only after the looper has run that long.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 100);
        // The key is a DataSource built from the same file uri that the test later opens by path,
        // so the player's data source finds this info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)), info);
        return info;
    }

    private FileDisplayActivity open(String action, String path) {
        // await() blocks until the bridge call has been handled, so the activity is fetched only
        // after the call has asked for it.
        JsCall.send(main, "FileManager", action, path, "title").await();
        return JsCall.launch(FileDisplayActivity.class);
    }

    private static void run(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due in that
        // window; the shadow media player's playback position follows the same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int image(View player, int id) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so icons can
        // be compared as R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void audioPlaysPausesResumesAndCompletesIntoReplay() {
        media("file:///music/song.mp3", 60000);
        FileDisplayActivity display = open("audio", "/music/song.mp3");
        HcPlayer player = display.findViewById(R.id.hc_player);
        assertEquals(R.drawable.hc_file_music_icon, image(player, R.id.sv_video_pre));
        // After 1500 ms, 100 ms went to preparation and about 1.4 s to playback; the label shows
        // whole seconds, so it reads 00:01, while 60000 ms reads 01:00.
        run(1500);
        assertEquals("00:01", text(player, R.id.iv_play_current_time));
        assertEquals("01:00", text(player, R.id.iv_play_all_time));

        player.findViewById(R.id.fl_play).performClick();
        player.findViewById(R.id.iv_play_status).performClick();
        assertEquals(R.drawable.iv_play_start_1, image(player, R.id.iv_play_status));
        run(5000);
        // Five more seconds leave the label at 00:01, which shows the first status tap paused
        // playback.
        assertEquals("00:01", text(player, R.id.iv_play_current_time));

        player.findViewById(R.id.fl_play).performClick();
        player.findViewById(R.id.iv_play_status).performClick();
        assertEquals(R.drawable.iv_play_pause, image(player, R.id.iv_play_status));
        SeekBar seek = player.findViewById(R.id.iv_play_seek);
        // The drag is replayed by hand: start tracking, set progress, stop tracking. Progress 50
        // landing on 00:30 of a 01:00 track shows that the bar scales to the duration.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(50);
        drag.onStopTrackingTouch(seek);
        run(500);
        assertEquals("00:30", text(player, R.id.iv_play_current_time));

        // From 00:30, 31 s runs past the 60 s end, and completion leaves the status button visible
        // with the replay icon.
        run(31000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play_status).getVisibility());
        assertEquals(R.drawable.iv_refresh, image(player, R.id.iv_play_status));
    }

    @Test
    public void longMediaKeepsItsTimeAndLeavingReleasesThePlayer() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Every shadow player created is recorded; the last one belongs to the view opened below.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        media("file:///music/talk.mp3", 1800000);
        HcPlayer player = open("audio", "/music/talk.mp3").findViewById(R.id.hc_player);
        // 1010500 ms is 1010.5 s; minus the 100 ms preparation that is 16 min 50.4 s, shown as
        // 16:50 against a 30:00 track.
        run(1010500);
        assertEquals("16:50", text(player, R.id.iv_play_current_time));
        ((ViewGroup) player.getParent()).removeView(player);
        // Taking the view out of its parent leaves its player in the END state, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, created.get(created.size() - 1).getState());
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        media("file:///movies/clip.mp4", 10000);
        FileDisplayActivity display = open("video", "/movies/clip.mp4");
        HcPlayer player = display.findViewById(R.id.hc_player);
        // After 300 ms the video is playing, and the preview image is hidden.
        run(300);
        assertEquals(View.GONE, player.findViewById(R.id.sv_video_pre).getVisibility());
        player.findViewById(R.id.fl_play).performClick();
        player.findViewById(R.id.iv_play_fullscreen).performClick();
        ViewGroup content = display.findViewById(android.R.id.content);
        // The full-screen copy is added under a view tagged HcPlayerHost inside the activity's
        // content view.
        ViewGroup host = content.findViewWithTag("HcPlayerHost");
        assertEquals(1, host.getChildCount());
        HcPlayer full = (HcPlayer) host.getChildAt(0);
        run(1000);
        assertEquals("00:01", text(full, R.id.iv_play_current_time));

        // A full back press (down, then up) is sent to the full-screen player, which removes it
        // from the host.
        full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, host.getChildCount());
        run(1000);
        // The original view reads 00:02 one second after returning from 00:01, so playback carried
        // on across the switch.
        assertEquals("00:02", text(player, R.id.iv_play_current_time));
    }

    @Test
    public void aPlaybackErrorShowsTheFailureImage() {
        // scheduleErrorAtOffset makes the shadow player report an error (what 1, extra 0) once
        // playback reaches 500 ms.
        media("file:///movies/broken.mp4", 10000).scheduleErrorAtOffset(500, 1, 0);
        FileDisplayActivity display = open("video", "/movies/broken.mp4");
        HcPlayer player = display.findViewById(R.id.hc_player);
        run(1000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.sv_video_pre).getVisibility());
        assertEquals(R.drawable.hc_file_medio_load_fail, image(player, R.id.sv_video_pre));
        // After the error the status button is not visible, so it offers no replay.
        assertTrue(player.findViewById(R.id.iv_play_status).getVisibility() != View.VISIBLE);
    }
}
