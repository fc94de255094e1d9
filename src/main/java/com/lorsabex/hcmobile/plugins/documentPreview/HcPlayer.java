/*
 * A FrameLayout video and audio player built on IjkMediaPlayer, with a tap overlay, a seek bar and
 * a full-screen mode. loadData stores a URI and cover picture. play or a tap goes through
 * _processPlaying into initOrResetToPlay, which creates the player once, sets the source and
 * prepares it, and the prepared callback starts playback. A PLAY_STATUS value drives updateUI,
 * which sets the visibility of each overlay, while a CountDownTimer polls the player every 500 ms
 * for the seek bar and time labels. Going full screen builds a second HcPlayer in the activity's
 * content view, hands it the player with copyFrom and links the two views through comparePair so
 * player callbacks update both; zoomSmall hands playback back.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.TimeUtil;
import com.lorsabex.inner_hcmobile.R;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Needs an Activity context, since initView casts it and the full-screen mode adds views to the
 * activity's content view.
 */
public class HcPlayer extends FrameLayout {

    /**
     * Also tags the shared full-screen container, so getRemotePlayView can find it again among the
     * content view's children.
     */
    private static final String TAG = "HcPlayerHost";

    /**
     * 播放状态
     */
    private enum PLAY_STATUS {
        INIT,               //初始化

        LOADING,            //加载数据中

        PLAYING_SILENCE,    //正在播放中,不显示暂停图标
        PLAYING_NOTIFY,     //正在播放中,显示暂停图标

        STOP_SILENCE,       //停止播放中, 不显示播放图标
        STOP_NOTIFY,        //停止播放中, 显示播放图标

        REPLAY,             //重播
        ERROR,              //播放失败
    }

    private Activity activity;

    /**
     * Drives updateUI and decides which clicks and seeks are acted on; copyFrom carries it over to
     * the paired view.
     */
    private PLAY_STATUS status = PLAY_STATUS.INIT;
    private String mUri;
    private String mPic;

    SurfaceView surfaceView;
    ProgressBar sv_progress;
    ImageView sv_video_pre;
    ProgressBar pbLoading;
    FrameLayout flPlay;
    ImageView ivPlayStatus;

    //底部控制组
    ImageView ivPlayFullScreen;
    SeekBar seekBar;
    /* package */ TextView playTimeCurrent;
    /* package */ TextView ivPlayAllTime;
    /* package */ LinearLayout llPlayControl;


    /**
     * Video size from the prepared callback; it stays zero until then, which makes
     * adjustVideoViewSize do nothing.
     */
    float mVideoWid;
    float mVideoHei;

    private IjkMediaPlayer ijkMediaPlayer;
    /**
     * Progress poller started by recodeProgress; each view cancels its own on handoff and on
     * detach.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Set by loadData from the file suffix; when true the preview image stays visible as a cover
     * over the surface.
     */
    private boolean isPureAudio;

    public HcPlayer(@NonNull Context context) {
        this(context, null);
    }

    public HcPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HcPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Focus is enabled so the full-screen copy can receive the BACK key in dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, so the surface's parent is refitted when this view's size
        // changes or once the video size arrives.
        adjustVideoViewSize();
    }

    /**
     * Fits the video inside this view, keeping its aspect ratio, by sizing the surface view's
     * parent. Example: a view 1080 wide by 1920 high gives viewRatio 1.78; a 1920 by 1080 video
     * gives 0.5625, which is smaller, so height becomes 1080 * 0.5625 = 607 and the parent is set
     * to 1080 by 607.
     */
    private void adjustVideoViewSize() {
        int width = this.getWidth();
        int height = this.getHeight();

        if (mVideoHei <= 0 || mVideoWid <= 0 || width <= 0 || height <= 0) {
            return;
        }

        float viewRatio = height * 1.0f / width;

        float videoRatio = mVideoHei * 1.0f / mVideoWid;

        // A video taller than the view keeps the full height and shrinks the width; a wider one
        // keeps the full width.
        if (videoRatio >= viewRatio) {
            width = (int) (height * (mVideoWid * 1.0f / mVideoHei));
        } else {
            height = (int) (width * (mVideoHei * 1.0f / mVideoWid));
        }

        View parentView = ((View) surfaceView.getParent());
        ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
        // Skipping equal sizes matters because setLayoutParams requests a new layout, which calls
        // onLayout and this method again; without the check that cycle would repeat.
        if (layoutParams.width == width && layoutParams.height == height) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        parentView.setLayoutParams(parentView.getLayoutParams());
    }

    /**
     * True only for the full-screen copy built in zoomFullScreen; it decides what the full-screen
     * button and BACK do.
     */
    private boolean isRemote;
    /**
     * Set on the full-screen copy when entering it rotated the screen, so zoomSmall rotates it
     * back.
     */
    private boolean isOriginChange;
    /**
     * The other view of a full-screen pair, or null; player callbacks mirror their state and size
     * changes into it.
     */
    private HcPlayer comparePair;

    /**
     * Moves playback from player into this view. This view takes the media player, state and
     * sizes, points the player's output at its own surface and starts its own progress timer,
     * while player drops its reference and timer. Because the source no longer holds the media
     * player, its onDetachedFromWindow cannot release it. The listeners stay bound to the view
     * whose initPlayer created the media player.
     */
    private void copyFrom(HcPlayer player) {
        this.activity = player.activity;
        this.ijkMediaPlayer = player.ijkMediaPlayer;
        this.status = player.status;
        this.mUri = player.mUri;
        this.mPic = player.mPic;
        this.mVideoWid = player.mVideoWid;
        this.mVideoHei = player.mVideoHei;
        this.mPlayerFlag = player.mPlayerFlag;
        this.isPureAudio = player.isPureAudio;
        if (this.ijkMediaPlayer != null) {
            this.ijkMediaPlayer.setDisplay(this.surfaceView.getHolder());
        }
        recodeProgress();
        player.ijkMediaPlayer = null;

        if (player.mCountDownTimer != null) {
            player.mCountDownTimer.cancel();
            player.mCountDownTimer = null;
        }

        updateUI();
    }

    private void initView(Context context) {
        // Throws ClassCastException unless the context is an Activity.
        activity = (Activity) context;
        inflate(context, R.layout.item_funki_player, this);
        sv_video_pre = findViewById(R.id.sv_video_pre);
        llPlayControl = findViewById(R.id.ll_play_control);
        ivPlayFullScreen = findViewById(R.id.iv_play_fullscreen);
        seekBar = findViewById(R.id.iv_play_seek);
        playTimeCurrent = findViewById(R.id.iv_play_current_time);
        ivPlayAllTime = findViewById(R.id.iv_play_all_time);
        pbLoading = findViewById(R.id.pb_loading);
        ivPlayStatus = findViewById(R.id.iv_play_status);
        flPlay = findViewById(R.id.fl_play);
        surfaceView = findViewById(R.id.sv_video);
        sv_progress = findViewById(R.id.sv_init_loading);
        // The seek bar works in percent: the timer, buffering updates and seeks all use 0 to 100.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        flPlay.setOnClickListener(clickListener);
        ivPlayFullScreen.setOnClickListener(clickListener);
        ivPlayStatus.setOnClickListener(clickListener);

        this.status = PLAY_STATUS.INIT;
        // Removing first keeps the callback from being registered twice on the same holder.
        surfaceView.getHolder().removeCallback(mCallBack);
        surfaceView.getHolder().addCallback(mCallBack);

        updateUI();
    }

    /**
     * Order matters: initPlayer makes sure a player exists, resetPlayer clears it and sets the
     * source, and prepareAsync runs only when that left the state at LOADING, that is, a non-empty
     * URI whose source was accepted. Playback itself starts in the prepared callback.
     */
    private void initOrResetToPlay() {
        initPlayer();
        resetPlayer();
        if (status == PLAY_STATUS.LOADING) {
            ijkMediaPlayer.prepareAsync();
        }
        // Focus goes to this view so key events reach dispatchKeyEvent.
        this.requestFocus();
    }

    /**
     * Creates the player only once; the early return keeps the listeners from being registered
     * again on later replays.
     */
    private void initPlayer() {
        if (this.ijkMediaPlayer != null) {
            return;
        }

        this.ijkMediaPlayer = new IjkMediaPlayer();

        ijkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
                // Keeps the last info code; updateUI shows the buffering spinner while it equals
                // MEDIA_INFO_BUFFERING_START.
                mPlayerFlag = arg1;
                updateUI();

                if (comparePair != null) {
                    comparePair.mPlayerFlag = arg1;
                    comparePair.updateUI();
                }
                return true;
            }
        });

        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The video size is only known once prepared, so the surface is refitted here and
                // in the paired view.
                mVideoWid = iMediaPlayer.getVideoWidth();
                mVideoHei = iMediaPlayer.getVideoHeight();
                adjustVideoViewSize();
                status = PLAY_STATUS.PLAYING_SILENCE;
                updateUI();

                if (comparePair != null) {
                    comparePair.mVideoWid = mVideoWid;
                    comparePair.mVideoHei = mVideoHei;
                    comparePair.adjustVideoViewSize();
                    comparePair.status = PLAY_STATUS.PLAYING_SILENCE;
                    comparePair.updateUI();
                }
                // Starting here is what begins playback for both first play and replay, since
                // initOrResetToPlay only prepares.
                iMediaPlayer.start();
            }
        });

        ijkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                if (comparePair != null) {
                    // The buffered percent goes straight into the 0 to 100 seek bar as its
                    // secondary progress.
                    comparePair.seekBar.setSecondaryProgress(i);
                }
                seekBar.setSecondaryProgress(i);
            }
        });

        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (comparePair != null) {
                    comparePair.status = PLAY_STATUS.ERROR;
                    comparePair.updateUI();
                }
                status = PLAY_STATUS.ERROR;
                updateUI();
                // Returning true marks the error as handled.
                return true;
            }
        });


        ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (comparePair != null) {
                    // REPLAY shows the refresh icon, and the next play runs initOrResetToPlay
                    // again from the start.
                    comparePair.status = PLAY_STATUS.REPLAY;
                    comparePair.updateUI();
                }
                status = PLAY_STATUS.REPLAY;
                updateUI();
            }
        });


    }

    /**
     * A player is reset only after it has left INIT. An empty URI leaves the state at INIT with no
     * source set. If setDataSource throws IOException, the state becomes ERROR.
     */
    private void resetPlayer() {

        // Coming from a play request, the caller has already set LOADING, so even a freshly
        // created player is reset here before its source is set.
        if (this.status != PLAY_STATUS.INIT) {
            ijkMediaPlayer.reset();
        }

        status = PLAY_STATUS.INIT;

        if (TextUtils.isEmpty(mUri)) {
            return;
        }

        status = PLAY_STATUS.LOADING;

        try {
            ijkMediaPlayer.setDataSource(getContext(), Uri.parse(mUri));
        } catch (IOException e) {
            e.printStackTrace();
            status = PLAY_STATUS.ERROR;
            updateUI();
            return;
        }

        // The display and the keep-screen-on flag are only set once a source has been accepted.
        ijkMediaPlayer.setDisplay(surfaceView.getHolder());
        surfaceView.getHolder().setKeepScreenOn(true);

        recodeProgress();

        updateUI();
    }

    //记录进度

    private void recodeProgress() {
        // Cancelling the old timer first keeps two timers from writing to the same bar and labels.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Ticks every 500 ms for at most Integer.MAX_VALUE ms (about 24 days). After that, onFinish
        // drops the timer and the seek bar and time labels stop updating.
        mCountDownTimer = new CountDownTimer(Integer.MAX_VALUE, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the player has been handed off or released, the poller ends on its next
                // tick.
                if (ijkMediaPlayer == null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                } else {
                    long duration = ijkMediaPlayer.getDuration();
                    long progressIndex = ijkMediaPlayer.getCurrentPosition();

                    // Example: position 197000 of duration 200000 gives 0.985, so progress 98,
                    // which snaps to 100 and ends the timer; a duration of 0 gives 0.
                    float temp = duration == 0 ? 0 : progressIndex * 1.0f / duration;

                    int progress = (int) (temp * 100);
                    // From 98 percent on the poller stops and the bar shows full; a later seek
                    // restarts it through onStopTrackingTouch.
                    if (progress >= 98) {
                        progress = 100;
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }

                    seekBar.setProgress(progress);
                    playTimeCurrent.setText(TimeUtil.getTime(progressIndex, 2));
                    ivPlayAllTime.setText(TimeUtil.getTime(duration, 2));
                }
            }

            @Override
            public void onFinish() {
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Runs 4 seconds after STOP_NOTIFY is shown; the state check leaves alone any change made in
     * the meantime.
     */
    Runnable runClearStopNotify = new Runnable() {//停止 播放 消除
        @Override
        public void run() {
            if (HcPlayer.this.status == PLAY_STATUS.STOP_NOTIFY) {
                HcPlayer.this.status = PLAY_STATUS.STOP_SILENCE;
                updateUI();
            }
        }
    };

    /**
     * Same for PLAYING_NOTIFY: the pause icon and controls are hidden again unless the state has
     * changed.
     */
    Runnable runClearPlayNotify = new Runnable() {//播放 停止 消除
        @Override
        public void run() {
            if (HcPlayer.this.status == PLAY_STATUS.PLAYING_NOTIFY) {
                HcPlayer.this.status = PLAY_STATUS.PLAYING_SILENCE;
                updateUI();
            }
        }
    };

    //界面刷新逻辑
    private void updateUI() {
        // The small spinner only shows during playback while the player reports buffering.
        if (status == PLAY_STATUS.PLAYING_SILENCE || status == PLAY_STATUS.PLAYING_NOTIFY) {
            if (mPlayerFlag == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (sv_progress.getVisibility() != View.VISIBLE) {
                    sv_progress.setVisibility(VISIBLE);
                }
            } else {
                if (sv_progress.getVisibility() != View.GONE) {
                    sv_progress.setVisibility(GONE);
                }
            }
        } else {
            if (sv_progress.getVisibility() != View.GONE) {
                sv_progress.setVisibility(GONE);
            }
        }

        // Audio files keep the preview as a cover, loaded from mPic with Glide, or the music icon
        // when mPic is empty.
        if (!isPureAudio) {
            sv_video_pre.setVisibility(View.GONE);
        } else {
            sv_video_pre.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mPic)) {
                Glide.with(activity).load(mPic).into(sv_video_pre);
            } else {
                sv_video_pre.setImageResource(R.drawable.hc_file_music_icon);
            }
        }

        // All three overlays start hidden and each case below shows only what it needs;
        // PLAYING_SILENCE has no case and STOP_SILENCE shows nothing.
        ivPlayStatus.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        llPlayControl.setVisibility(View.GONE);

        switch (status) {
            case INIT:
                sv_video_pre.setVisibility(View.VISIBLE);
                // The start icon only appears once loadData has given a URI.
                if (!TextUtils.isEmpty(mUri)) {
                    ivPlayStatus.setVisibility(View.VISIBLE);
                    ivPlayStatus.setImageResource(R.drawable.iv_play_start_1);
                }
                break;
            case LOADING:
                sv_video_pre.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.VISIBLE);
                break;
            case PLAYING_NOTIFY:
                // Removing before posting restarts the 4 second window each time this state is
                // shown.
                HcPlayer.this.removeCallbacks(runClearPlayNotify);
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.iv_play_pause);
                llPlayControl.setVisibility(View.VISIBLE);
                HcPlayer.this.postDelayed(runClearPlayNotify, 4000);
                break;
            case STOP_SILENCE:
                break;
            case STOP_NOTIFY:
                HcPlayer.this.removeCallbacks(runClearStopNotify);
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.iv_play_start_1);
                llPlayControl.setVisibility(View.VISIBLE);
                HcPlayer.this.postDelayed(runClearStopNotify, 4000);
                break;
            case REPLAY:
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.iv_refresh);
                break;
            case ERROR:
                sv_video_pre.setVisibility(View.VISIBLE);
                // Replaces any cover or earlier image with the failure image.
                sv_video_pre.setImageResource(R.drawable.hc_file_medio_load_fail);
                break;
        }
    }

    SurfaceHolder.Callback mCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // A tap on the video area only reveals the overlay or starts from INIT; LOADING,
            // STOP_NOTIFY, REPLAY and ERROR ignore it.
            if (i == R.id.fl_play) {
                switch (status) {
                    case PLAYING_SILENCE:
                        status = PLAY_STATUS.PLAYING_NOTIFY;
                        updateUI();
                        break;
                    case PLAYING_NOTIFY:
                        break;
                    case INIT:
                        status = PLAY_STATUS.LOADING;
                        initOrResetToPlay();
                        updateUI();
                        break;
                    case STOP_SILENCE:
                        status = PLAY_STATUS.STOP_NOTIFY;
                        updateUI();
                        break;
                }


            } else if (i == R.id.iv_play_status) {
                switch (status) {
                    // The icon pauses in these two states; any other state goes to
                    // _processPlaying, which resumes, replays or starts.
                    case PLAYING_NOTIFY:
                    case STOP_SILENCE:
                        ijkMediaPlayer.pause();
                        status = PLAY_STATUS.STOP_NOTIFY;
                        updateUI();
                        break;
                    default:
                        _processPlaying();
                        break;
                }
            } else if (i == R.id.iv_play_fullscreen) {
                // isRemote marks the full-screen copy, so its button goes back to the page.
                if (isRemote) {//全屏模式下
                    zoomSmall();
                } else {//窗口模式下
                    zoomFullScreen();
                }

            }

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Set only while the user drags, so the timer's own setProgress calls do not trigger
        // seeks.
        boolean isInTouch = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isInTouch) {
                switch (status) {
                    case PLAYING_NOTIFY:
                    case STOP_NOTIFY:
                    case PLAYING_SILENCE:
                    case STOP_SILENCE:
                        // Example: progress 25 with a duration of 200000 ms seeks to 50000 ms.
                        int currentTime = (int) ((progress * 1.0f / 100) * ijkMediaPlayer.getDuration());
                        ijkMediaPlayer.seekTo(currentTime);
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isInTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isInTouch = false;
            // A seek back after the timer stopped near the end starts it again.
            recodeProgress();
        }
    };

    /**
     * Only stores the source and cover and refreshes the view; playback starts later through play
     * or a tap. A file whose lower-cased suffix is in the list below counts as audio; a missing
     * suffix counts as video.
     */
    public void loadData(String mUri, String mPic) {
        String[] fileName = FileUtil.getFileNameFromUrl(mUri);

        String suffix = "";
        if (fileName[1] != null) {
            suffix = fileName[1];
        }
        suffix = suffix.toLowerCase();
        isPureAudio = false;

        switch (suffix) {
            case "wav":
            case "aif":
            case "au":
            case "mp3":
            case "ram":
            case "wma":
            case "mmf":
            case "amr":
            case "aac":
            case "flac":
                isPureAudio = true;
                break;
        }

        this.mUri = mUri;
        this.mPic = mPic;
        updateUI();
    }


    public void play() {
        _processPlaying();
    }


    /**
     * Last player info code, copied between the paired views.
     */
    private int mPlayerFlag = 0;

    /**
     * Dispatches on state: REPLAY resets and prepares again, the stopped states resume at once,
     * INIT starts loading, and the playing states, LOADING and ERROR do nothing.
     */
    private void _processPlaying() {
        switch (status) {
            case REPLAY:
                initOrResetToPlay();
                break;
            case PLAYING_SILENCE:
            case PLAYING_NOTIFY:
                break;
            case STOP_NOTIFY:
            case STOP_SILENCE:
                ijkMediaPlayer.start();
                status = PLAY_STATUS.PLAYING_NOTIFY;
                sv_progress.setVisibility(View.GONE);
                updateUI();
                break;
            case INIT:
                status = PLAY_STATUS.LOADING;
                initOrResetToPlay();
                updateUI();
                break;
        }
    }


    //----------------------------------------------------------------------------------------------
    //全屏在本页面创建一个播放器
    private FrameLayout getRemotePlayView() {
        FrameLayout frameLayout = null;
        ViewGroup androidContentParentContainer = activity.findViewById(android.R.id.content);
        // Reuses one full-screen container per activity, found by TAG. This
        // keeps repeated zooms from piling up layers over the content.
        for (int i = 0; i < androidContentParentContainer.getChildCount(); i++) {
            View view = androidContentParentContainer.getChildAt(i);
            if (TAG.equals(view.getTag())) {
                frameLayout = (FrameLayout) view;
                break;
            }
        }

        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            frameLayout.setTag(TAG);
            // Added with MATCH_PARENT as the last child, so it lies over the whole activity
            // content.
            androidContentParentContainer.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return frameLayout;
    }


    /**
     * Hands playback back to the inline view and removes the full-screen copy. Removing the
     * container's views detaches this copy; its player reference is already null, so its
     * onDetachedFromWindow only clears its timer.
     */
    private void zoomSmall() {//全屏-> 页面
        if (comparePair != null) {
            comparePair.copyFrom(this);
            comparePair.updateUI();
            comparePair = null;
        }
        ijkMediaPlayer = null;
        getRemotePlayView().removeAllViews();
        // Undoes the rotation made on entry by flipping the current orientation.
        if (isOriginChange) {
            Configuration mConfiguration = getResources().getConfiguration();
            int ori = mConfiguration.orientation;
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Builds the full-screen copy in the shared container and moves playback into it. The two
     * views point at each other through comparePair, so callbacks from the player, whose listeners
     * belong to the view that created it, update both views.
     */
    private void zoomFullScreen() {//页面 -> 全屏
        FrameLayout frBox = getRemotePlayView();
        frBox.removeAllViews();
        HcPlayer hcPlayer = new HcPlayer(activity);
        hcPlayer.isRemote = true;
        hcPlayer.copyFrom(this);
        hcPlayer.updateUI();
        this.comparePair = hcPlayer;
        hcPlayer.comparePair = this;
        // Puts the new surface above the inline view's surface, which stays underneath.
        hcPlayer.surfaceView.setZOrderMediaOverlay(true);
        frBox.addView(hcPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hcPlayer.requestFocus();

        {// 视频与屏幕方向不一致时旋转屏幕
            Configuration mConfiguration = getResources().getConfiguration();
            int ori = mConfiguration.orientation;
            if (mVideoWid > 0 && mVideoHei > 0) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                hcPlayer.isOriginChange = false;
                // Rotates only when video and screen disagree: a portrait video on a landscape
                // screen, or the reverse. Example: a 1920 by 1080 video (ratio 0.5625) on a 1080
                // by 1920 screen (ratio 1.78) rotates to landscape. A square video never rotates,
                // and nothing rotates before the video size is known.
                if (mVideoHei * 1.0f / mVideoWid > 1 && height * 1.0f / width < 1) {
                    hcPlayer.isOriginChange = true;
                }
                if (mVideoHei * 1.0f / mVideoWid < 1 && height * 1.0f / width > 1) {
                    hcPlayer.isOriginChange = true;
                }
                if (hcPlayer.isOriginChange) {
                    if (ori == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops and releases only what this view still owns, since handoffs null ijkMediaPlayer
        // first. Exceptions from stop or reset are printed and otherwise ignored. A view attached
        // again starts over with a new player.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (ijkMediaPlayer != null) {
            try {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
            status = PLAY_STATUS.INIT;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the full-screen copy handles BACK; the inline view passes every key on.
        if (!isRemote) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }


        // Both the down and the up events are consumed, so the activity never sees this BACK, and
        // the view leaves full screen once, on the up event.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            zoomSmall();
        }
        return true;
    }
}
