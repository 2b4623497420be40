/*
 * Builds a video player widget: it inflates a layout holding a tappable surface, a seek bar, a
 * time label, a loading spinner and a play/pause button, and drives a MediaPlayer through them.
 * Callers must wait until the surface exists (isReady or OnReadyListener) before calling
 * prepareVideo. prepareVideo creates or resets the player, starts asynchronous preparation and
 * arms a timer that posts a timeout message to the main thread. onPrepared fits the surface to the
 * video's aspect ratio, sets the seek bar range to the duration in milliseconds and optionally
 * starts playback. The host forwards onResume, onPause and onDestroy, which start the
 * once-a-second tick, stop it and release the player.
 */
package com.dortania.instantdictionary.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortania.instantdictionary.android.Constants;
import com.dortania.instantdictionary.android.R;
import com.dortania.instantdictionary.android.utils.AlertHelper;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ControllerVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private TappableSurfaceView surface;
	private SurfaceHolder holder;
	private MediaPlayer player;
	private View videoController;
	private SeekBar timeline;
	private TextView time;
	private ProgressBar mLoadingIndicator;
	private ImageView btnPlayPause;

	private Timer mTimer;
	/**
	 * Set by onPause and cleared by onResume; while true the tick neither updates the timeline nor
	 * reposts itself, which ends its loop.
	 */
	private boolean isPaused = false;
	/**
	 * Elapsed-realtime milliseconds of the last tap, button click or user seek; 0 means no
	 * auto-hide is pending, so the tick skips hiding.
	 */
	private long lastActionTime = 0;
	/**
	 * Becomes true in surfaceCreated and is not reset here; both prepareVideo overloads silently
	 * do nothing until then.
	 */
	private boolean ready = false;
	private boolean autoPlay = false;
	/**
	 * Moves from INIT to PREPARING in prepareVideo and to PREPARED in onPrepared; the timeout task
	 * reads it on the timer thread.
	 */
	private int prepareState = INIT;
	/**
	 * Set when the surface is destroyed mid-playback so that surfaceCreated resumes the video.
	 */
	private boolean needContinueOnSurfaceCreated = false;
	/**
	 * Milliseconds from the player, -1 until prepared; buffering updates are ignored while it is
	 * not positive.
	 */
	private int duration = -1;

	private static final int INIT = 0;
	private static final int PREPARING = 1;
	private static final int PREPARED = 2;
	
	public interface OnReadyListener {
		void onReady();
	}
	private OnReadyListener mReadyListener;
	
	public ControllerVideoView(Context context) {
		super(context);
		initView(context);
	}
	
	public ControllerVideoView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public ControllerVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.controller_video_view, this);
		
		surface = (TappableSurfaceView) findViewById(R.id.videoDisplay);
		holder = surface.getHolder();
		// Registering this view as the holder callback routes surfaceCreated and surfaceDestroyed
		// here, which gate ready and tap handling.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		videoController = findViewById(R.id.video_controller);
		
		timeline = (SeekBar) findViewById(R.id.timeline);
		time = (TextView) findViewById(R.id.time);
		mLoadingIndicator = (ProgressBar) findViewById(R.id.progress_bar);
		btnPlayPause = (ImageView) findViewById(R.id.play_pause);
		btnPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		    	// Every click restarts the three-second auto-hide countdown, and the image level
		    	// follows the player: 1 while paused, 0 while playing.
		    	lastActionTime = SystemClock.elapsedRealtime();
		    	if(player != null) {
	    			if (player.isPlaying()) {
                        btnPlayPause.setImageLevel(1);
	    				player.pause();
					} else {
                        btnPlayPause.setImageLevel(0);
	    				player.start();
					}
		    	}
			}
		});
		// Starts in the paused look until playback begins.
		btnPlayPause.setImageLevel(1);
		
		timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The tick and onPrepared also call setProgress, which fires this with fromUser
				// false; the guard keeps those from seeking the player. Progress is in
				// milliseconds because the max is the duration.
				if (fromUser) {
			    	lastActionTime = SystemClock.elapsedRealtime();
			    	if (player != null) {
			    		player.seekTo(progress);
			    	}
			    	time.setText(getTimeFromDuration(progress));
				}
			}
		});
	}
	
	private void clearPanels(){
		// Zeroing the timestamp stops the tick from hiding again until the next interaction.
		lastActionTime = 0;
		videoController.setVisibility(View.GONE);
	}
	
	/**
	 * Added to the surface in surfaceCreated and removed in surfaceDestroyed; a tap shows the
	 * controls and starts the countdown.
	 */
	private TappableSurfaceView.TapListener onTap = new TappableSurfaceView.TapListener() {
		@Override
		public void onTap(MotionEvent event) {
			lastActionTime = SystemClock.elapsedRealtime();
			videoController.setVisibility(View.VISIBLE);
		}
	};
	
	public void setPlayer(MediaPlayer mp){
		this.player = mp;
	}
	
	private Runnable onEverySecond = new Runnable() {
		
		@Override
		public void run() {
			// With the last action at 10,000 ms and a tick at 13,500 ms, the gap is 3,500 > 3000,
			// so the controls hide; at one tick per second they vanish three to four seconds after
			// the last action.
			if (lastActionTime > 0 && SystemClock.elapsedRealtime() - lastActionTime > 3000) {
				clearPanels();
			}
			
			if (!isPaused) {
				if (player != null && player.isPlaying()) {
					timeline.setProgress(player.getCurrentPosition());
					time.setText(getTimeFromDuration(player.getCurrentPosition()));
				}
			}
			
			if (!isPaused) {
				surface.postDelayed(onEverySecond, 1000);
			}
		}
	};
	
	public boolean isReady() {
		return this.ready;
	}
	
	public void setOnReadyListener(OnReadyListener l) {
		this.mReadyListener = l;
	}

    /**
     * A Handler built in a field initializer binds to the looper of the thread creating the view,
     * so the timer thread's message runs onPrepareTimeout on that thread, where views may be
     * touched.
     */
    private Handler mTimeoutHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            onPrepareTimeout();

        }
    };
    private void onPrepareTimeout() {
        AlertHelper.showWarningMessageAlert(getContext(),"Video takes too much time to load. Please check your internet connection and try again!");
        // reset returns the player to idle, and the play button stays disabled because only
        // onPrepared re-enables it, so a new prepareVideo call is needed.
        player.reset();
        mLoadingIndicator.setVisibility(View.GONE);
    }
	/**
	 * Truncates to whole seconds and pads only the seconds: 75,500 ms gives 1:15, 9,999 gives
	 * 0:09, and 3,725,000 gives 62:05, since hours are not split out.
	 */
	private String getTimeFromDuration(int duration) {
		int timeInSeconds = duration / 1000;
		String time = "";
		if (timeInSeconds > 59) {
			int minute = timeInSeconds / 60;
			int tmpSecond = timeInSeconds - (minute * 60);
			String second = tmpSecond > 9 ? "" + tmpSecond : "0" + tmpSecond;
            time = minute + ":" + second;
		}else  {
			time = (timeInSeconds > 9) ? "0:" + timeInSeconds : "0:0" + timeInSeconds;
		}

		return time;
	}
	
	@SuppressWarnings("deprecation")
	public void prepareVideo(Uri url, boolean autoPlay) {
		try {
			if (ready) {
                // Disabled until onPrepared so play/pause cannot call start on an unprepared
                // player.
                btnPlayPause.setEnabled(false);
                // An earlier preparation's timeout must not fire on this one.
                if (mTimer != null)
                    mTimer.cancel();

                this.autoPlay = autoPlay;
				if (player == null) {
					player = new MediaPlayer();
					player.setScreenOnWhilePlaying(true);
				} else {
					// A playing player is stopped before reset so it returns to idle for the new
					// data source.
					if (player.isPlaying()) {
						player.stop();
					}
					player.reset();
				}

				player.setDataSource(getContext(), url);

				player.setDisplay(holder);

				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(this);

				Log.e("Prepare", "Start");
				mLoadingIndicator.setVisibility(VISIBLE);
                // Set before prepareAsync so the PREPARED value written by onPrepared is not
                // overwritten afterwards.
                prepareState = PREPARING;
				player.prepareAsync();
				
				player.setOnCompletionListener(this);
				// Returning false makes MediaPlayer call the completion listener after an error,
				// which resets the button icon.
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e("MediaPlayer Error", "what: " + what + " | extra: " + extra);
						return false;
					}
				});

                // Report a timeout if preparation hasn't finished within 30 seconds
                mTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread, so it only posts to the handler
                        // instead of touching views.
                        if (prepareState!=PREPARED) {
                            mTimeoutHandler.sendEmptyMessage(0);
                        }
                    }
                };
                // The delay is in milliseconds; cancelling mTimer in onPrepared, the next
                // prepareVideo or onDestroy keeps the task from running.
                mTimer.schedule(task, Constants.VIDEO_PREPARE_TIMEOUT_IN_SECOND * 1000);
			}
		} catch (Throwable t) {
			Log.e("VideoScreen", "Exception in media prep", t);
			mLoadingIndicator.setVisibility(View.GONE);
			AlertHelper.showWarningMessageAlert(getContext(), "Video could not be loaded. Please try again!");
		}
	}
	
	/**
	 * Passes the path or URL string straight to setDataSource; otherwise the same steps as the Uri
	 * overload.
	 */
	public void prepareVideo(String url, boolean autoPlay) {
		try {
			if (ready) {
                btnPlayPause.setEnabled(false);
                // An earlier preparation's timeout must not fire on this one.
                if (mTimer != null)
                    mTimer.cancel();
                
				this.autoPlay = autoPlay;
				if (player == null) {
					player = new MediaPlayer();
					player.setScreenOnWhilePlaying(true);
				} else {
					if (player.isPlaying()) {
						player.stop();
					}
					player.reset();
				}

				player.setDataSource(url);

				player.setDisplay(holder);

				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(this);

				Log.e("Prepare", "Start");
				mLoadingIndicator.setVisibility(VISIBLE);
                prepareState = PREPARING;
				player.prepareAsync();
				
				player.setOnCompletionListener(this);
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e("MediaPlayer Error", "what: " + what + " | extra: " + extra);
						return false;
					}
				});

                // Report a timeout if preparation hasn't finished within 30 seconds
                mTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (prepareState!=PREPARED) {
                            mTimeoutHandler.sendEmptyMessage(0);
                        }
                    }
                };
                mTimer.schedule(task, Constants.VIDEO_PREPARE_TIMEOUT_IN_SECOND * 1000);
			}
		} catch (Throwable t) {
			Log.e("VideoScreen", "Exception in media prep", t);
			mLoadingIndicator.setVisibility(View.GONE);
			AlertHelper.showWarningMessageAlert(getContext(), "Video could not be loaded. Please try again!");
		}
	}

	public void onPause() {
		// Only flags the tick to stop on its next run; the player itself keeps playing.
		isPaused = true;
	}

	public void onDestroy() {
		// Cancelled first so no timeout message targets a released player.
		if (mTimer!=null)
			mTimer.cancel();
		if (player != null) {
			// isPlaying and stop throw IllegalStateException in some player states, hence the try;
			// the field keeps pointing at the released player.
			try {
				if(player.isPlaying()){
					player.stop();
				}
			player.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void onResume() {
		isPaused = false;
		// Starts a new tick chain one second later.
		surface.postDelayed(onEverySecond, 1000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		Log.e("ViewView", "Surface changed - format: " + format + ", width: " + width + ", height: " + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("ViewView", "Surface created");
		
		this.ready = true;

		if (mReadyListener != null) {
			mReadyListener.onReady();
		}

		surface.addTapListener(onTap);
		if (player != null) {
			// The player must be rebound to the new surface after an earlier one was destroyed,
			// then playback resumes if surfaceDestroyed interrupted it.
			player.setDisplay(holder);
			if (needContinueOnSurfaceCreated)
			{
				player.start();
				btnPlayPause.setImageLevel(0);
				needContinueOnSurfaceCreated = false;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("ViewView", "Surface destroyed");
		surface.removeTapListener(onTap);
		// Only a prepared, playing video is paused and remembered for resuming.
		if (prepareState == PREPARED && player.isPlaying())
		{
			needContinueOnSurfaceCreated = true;
			player.pause();
			btnPlayPause.setImageLevel(1);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e("Prepare", "Complete");
		prepareState = PREPARED;
		// Stops the pending timeout now that preparation has finished.
		mTimer.cancel();
		mLoadingIndicator.setVisibility(GONE);
		calculateHolderSize(getWidth(), getHeight());
		timeline.setProgress(0);
		time.setText("0:00");
		
		duration = player.getDuration();
		
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {				
				if (duration > 0) {
					// For example, 40 percent of a 200,000 ms video marks 80,000 ms as buffered.
					int secondaryProgress = (percent * duration) / 100;
					timeline.setSecondaryProgress(secondaryProgress);
				}
			}
		});
		// Making the max the duration keeps seek bar units in milliseconds, matching seekTo and
		// getCurrentPosition.
		timeline.setMax(duration);

        if(autoPlay){
            btnPlayPause.setImageLevel(0);
            player.start();
        }
        btnPlayPause.setEnabled(true);

	}

	/**
	 * Scales by the larger of the two ratios so the video fits inside the view, enlarging small
	 * videos too: 1280x720 in a 1080x1920 view gives factors 1.185 and 0.375, so the surface
	 * becomes 1080x607.
	 */
	public void calculateHolderSize(int w, int h) {
		float videoWidth = player.getVideoWidth();
		float videoHeight = player.getVideoHeight();
		float viewWidth = w;
		float viewHeight = h;

		Log.e("Prepare", "videoWidth: " + videoWidth);
		Log.e("Prepare", "videoHeight: " + videoHeight);
		Log.e("Prepare", "viewWidth: " + viewWidth);
		Log.e("Prepare", "viewHeight: " + viewHeight);

		float factor = Math.max(videoWidth / viewWidth, videoHeight / viewHeight);
		Log.e("Prepare", "factor: " + factor);

		int width = (int) (videoWidth / factor);
		int height = (int) (videoHeight / factor);

		// A zero video or view size yields NaN or infinity in factor, both casting to a 0 width or
		// height, so the layout is left unchanged.
		if (width != 0 && height != 0) {
			Log.e("Prepare", "width: " + width);
			Log.e("Prepare", "height: " + height);
			// The surface takes the fitted size; the layout centers it in this view.
			LayoutParams lp = (LayoutParams) surface.getLayoutParams();
			lp.width = width;
			lp.height = height;
			surface.setLayoutParams(lp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        // Only the icon is reset; the next button click calls start again on the finished player.
        btnPlayPause.setImageLevel(1);

    }
}
