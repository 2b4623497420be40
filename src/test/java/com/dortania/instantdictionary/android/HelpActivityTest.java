/*
 * Robolectric tests for HelpActivity's help video. startWithVideo registers fake media for the raw
 * resource and creates the surface by hand. The tests then drive the controls and the main
 * looper's clock to check sizing, preparation, play/pause, seeking, the auto-hiding controller and
 * a preparation timeout.
 */
package com.dortania.instantdictionary.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortania.instantdictionary.android.view.ControllerVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	private HelpActivity activity;
	private ControllerVideoView video;

	/** Starts the screen and plays the host's part: the help video's media and its surface. */
	private MediaPlayer startWithVideo(int preparationDelay) {
		Uri help = Uri.parse("android.resource://com.dortania.instantdictionary.android/" + R.raw.help_video);
		// 75000 ms is the fake duration, and preparationDelay is how long the shadow player waits
		// before reporting that it is prepared; a negative value leaves preparation pending.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), help),
				new ShadowMediaPlayer.MediaInfo(75000, preparationDelay));
		activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		video = (ControllerVideoView) activity.findViewById(R.id.video);
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoDisplay);
		// Invokes the surface callback by hand, as the platform would when it creates the surface.
		video.surfaceCreated(surface.getHolder());
		// Reads the activity's private player field by reflection, so the tests can check its
		// state.
		return ReflectionHelpers.getField(activity, "mPlayer");
	}

	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void videoControlsDriveThePlayer() {
		MediaPlayer player = startWithVideo(500);
		// The view is sized 4:3 from the screen width minus both horizontal margins. For example,
		// 320 px minus 2 × 16 px gives 288 px wide and 216 px tall.
		int width = activity.getResources().getDisplayMetrics().widthPixels
				- 2 * activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		assertEquals(width * 3 / 4, video.getLayoutParams().height);
		assertTrue(video.isReady());
		ImageView playPause = (ImageView) activity.findViewById(R.id.play_pause);
		SeekBar timeline = (SeekBar) activity.findViewById(R.id.timeline);
		// Before the 500 ms preparation delay passes, the spinner shows and play/pause stays
		// disabled.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(playPause.isEnabled());

		// A 16:9 video in the 4:3 view keeps its ratio: full width, centered.
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1280);
		ReflectionHelpers.setField(shadowOf(player), "videoHeight", 720);
		// Advancing 600 ms passes the 500 ms delay, so the prepared callback runs with the
		// 1280×720 size set above.
		idleFor(600);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
		View surface = activity.findViewById(R.id.videoDisplay);
		assertEquals(video.getWidth(), surface.getLayoutParams().width);
		assertEquals(video.getWidth() * 9 / 16.0, surface.getLayoutParams().height, 1);
		assertEquals((video.getHeight() - surface.getHeight()) / 2, surface.getTop());
		assertTrue(surface.getTop() > 0);
		assertEquals(75000, timeline.getMax());
		assertTrue(playPause.isEnabled());

		playPause.performClick();
		assertTrue(player.isPlaying());
		// The drawable shows level 0 while playing and level 1 while paused.
		assertEquals(0, playPause.getDrawable().getLevel());
		playPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(1, playPause.getDrawable().getLevel());

		// Calls the listener directly with fromUser set to true, as a drag would. The 65000 ms
		// position is then shown as minutes and zero-padded seconds, 1:05.
		shadowOf(timeline).getOnSeekBarChangeListener().onProgressChanged(timeline, 65000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(65000, player.getCurrentPosition());
		assertEquals("1:05", ((TextView) activity.findViewById(R.id.time)).getText().toString());
		playPause.performClick();
		// Resuming at 65 s of 75 s and advancing 11 s runs past the end, so the button returns to
		// the paused level.
		idleFor(11000);
		assertEquals(1, playPause.getDrawable().getLevel());

		long now = SystemClock.uptimeMillis();
		// A down followed by an up on the surface makes a tap, which shows the controller. It is
		// still visible after 2 s and gone after 4.5 s in all.
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_controller).getVisibility());
		idleFor(2000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_controller).getVisibility());
		idleFor(2500);
		assertEquals(View.GONE, activity.findViewById(R.id.video_controller).getVisibility());
	}

	@Test
	public void pendingPreparationTimesOutWithAWarning() throws Exception {
		MediaPlayer player = startWithVideo(-1);
		// Sleeps in real time rather than advancing the looper clock, then runs whatever is due.
		// After 30.5 s a warning must be showing, the player must be back to idle and the spinner
		// hidden.
		Thread.sleep(30500);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.dialog_warning_title), shadowOf(alert).getTitle().toString());
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
	}
}
