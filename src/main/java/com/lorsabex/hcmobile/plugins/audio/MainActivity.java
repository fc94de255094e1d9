/*
 * Recording screen that the Audio plugin starts for a result. The record button asks for
 * microphone and storage permission, then alternately starts and stops a MediaRecorder writing AAC
 * in an MPEG-4 container to a timestamped file under DCIM. Stopping finalises the file, asks the
 * media scanner to index it, returns its URI with RESULT_OK and finishes. A back press returns
 * RESULT_CANCELED. A chronometer and a cycling text prompt show progress. onDestroy stops the
 * recorder as well, so leaving the screen in any way releases it.
 */
package com.lorsabex.hcmobile.plugins.audio;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsabex.hcmobile.permissions.BasePermissionsAppCompatActivityActivity;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

public class MainActivity extends BasePermissionsAppCompatActivityActivity {

    private static final String LOG_TAG = "RecordingService";

    private FloatingActionButton mRecordButton = null;
    private Button mPauseButton = null;

    private TextView mRecordingPrompt;
    /**
     * Selects how many dots the prompt shows on the next tick; it cycles through 0, 1 and 2.
     */
    private int mRecordPromptCount = 0;

    /**
     * True means the next permitted tap on the record button starts recording; it is flipped after
     * each such tap.
     */
    private boolean mStartRecording = true;
    /**
     * True means the next tap on the pause button pauses; it is flipped on every tap.
     */
    private boolean mPauseRecording = true;

    private Chronometer mChronometer = null;
    /**
     * Holds chronometer base minus now, a negative offset. With 5 s elapsed it is -5000, and
     * resuming sets the base to now - 5000, so the display continues from 5 s.
     */
    long timeWhenPaused = 0; //stores time when user clicks pause button

    private String mFileName = null;
    private String mFilePath = null;

    private MediaRecorder mRecorder = null;

    private long mStartingTimeMillis = 0;
    private int mElapsedSeconds = 0;

    private TimerTask mIncrementTimerTask = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio_recod);

        mChronometer = findViewById(R.id.chronometer);
        mRecordingPrompt = findViewById(R.id.recording_status_text);

        mRecordButton = findViewById(R.id.btnRecord);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission result is observed on the main thread because onRecord changes
                // views and the window.
                Util.askPermission(MainActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // The flag is flipped only after the permission request succeeds,
                                // so a refusal leaves the next tap still meaning "start".
                                onRecord(mStartRecording);
                                mStartRecording = !mStartRecording;
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(MainActivity.this, "无法获取录音权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        mPauseButton = findViewById(R.id.btnPause);
        mPauseButton.setVisibility(View.GONE);//hide pause button before recording starts
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPauseRecord changes only the button icon, the prompt text and the chronometer.
                onPauseRecord(mPauseRecording);
                mPauseRecording = !mPauseRecording;
            }
        });

    }

    // Recording 开始
    private void onRecord(boolean start) {

        if (start) {
            mRecordButton.setImageResource(R.drawable.ic_media_stop);
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The prompt starts at one dot with the count at 1. Ticks then show two dots,
                    // then three and reset the count to -1, which the increment below brings to 0,
                    // so the next tick shows one dot again.
                    if (mRecordPromptCount == 0) {
                        mRecordingPrompt.setText("录音中.");
                    } else if (mRecordPromptCount == 1) {
                        mRecordingPrompt.setText("录音中..");
                    } else if (mRecordPromptCount == 2) {
                        mRecordingPrompt.setText("录音中...");
                        mRecordPromptCount = -1;
                    }

                    mRecordPromptCount++;
                }
            });

            startRecording();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //keep screen on while recording
            mRecordingPrompt.setText("录音中.");
            mRecordPromptCount++;
        } else {
            mRecordButton.setImageResource(R.drawable.ic_mic_white_36dp);
            mChronometer.stop();
            mChronometer.setBase(SystemClock.elapsedRealtime());
            timeWhenPaused = 0;
            mRecordingPrompt.setText("点击开始录音");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The recorder is stopped before the result is built, so the file is finalised before
            // the Audio plugin reads it.
            stopRecording();
            Intent intent = new Intent();
            // mFilePath is the path that setFileNameAndPath chose when recording started.
            intent.setData(Uri.fromFile(new File(mFilePath)));
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }



    //Pause Recording 暂停录音
    private void onPauseRecord(boolean pause) {
        if (pause) {
            //pause recording
            mPauseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_media_play, 0, 0, 0);
            mRecordingPrompt.setText("Resume");
            // getBase minus elapsedRealtime is negative while running; for example, a base 8000 ms
            // in the past gives -8000.
            timeWhenPaused = mChronometer.getBase() - SystemClock.elapsedRealtime();
            mChronometer.stop();

        } else {
            //resume recording
            mPauseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_media_pause, 0, 0, 0);
            mRecordingPrompt.setText("Pause");
            mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
            mChronometer.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The Audio plugin answers a cancelled result with the "操作取消" error; onDestroy still stops
        // any active recorder.
        setResult(RESULT_CANCELED);
        finish();
    }

    //开始 录音
    public void startRecording() {
        setFileNameAndPath();

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, before the encoder is set and
        // prepare is called.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);

        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            // When prepare or start fails, the recorder is released and nulled, so the
            // stopRecording call from onDestroy skips it, and the screen closes cancelled.
            Log.e(LOG_TAG, "prepare() failed");
            // Nothing is recorded, so the caller gets no recording.
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void setFileNameAndPath() {
        // The millisecond timestamp gives each recording its own name, such as
        // "hc_rec_<millis>.mp3", in DCIM under the external storage root.
        mFileName = "hc_rec_"
                + System.currentTimeMillis()
                + ".mp3";
        mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFilePath = Util.pathAppend(mFilePath, "DCIM", mFileName);
        File file = new File(mFilePath);
        FileUtil.ensureFileExist(file, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen while recording; after a normal stop the recorder is already
        // null, so this second call does nothing to it.
        stopRecording();
    }

    public void stopRecording() {

        long mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, so
                // release is still called in the catch.
                mRecorder.stop();
                mRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                mRecorder.release();
            }
            mRecorder = null;

            // 通知媒体库扫描录音文件
            try {
                Intent intent = new Intent();
                // The broadcast asks the media scanner to index the new file so it appears in the
                // media library.
                intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(mFilePath)));
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mIncrementTimerTask != null) {
            mIncrementTimerTask.cancel();
            mIncrementTimerTask = null;
        }
    }
}
