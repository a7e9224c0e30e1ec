// The launcher: the device's part that Robolectric, the host, leaves out. It indexes a music folder
// with the media provider stand-in, gives Robolectric's ShadowMediaPlayer each file's length, creates,
// starts and binds AudioService, sets PlayerActivity up, then carries out taps and prints the screen:
//   mvn -q test -Dtest=PlayerLauncher -Dmusic=DIR -Dtaps=play_pause,next,previous,vaxtbar=1500,wait=2500,back
package brinodex.yarmetov.aze.hackaton.player;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.KeyEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerLauncher {

	ActivityController<PlayerActivity> screen;
	ServiceController<AudioService> service;
	PlayerActivity activity;

	@Test
	public void run() throws InterruptedException {
		start(new File(System.getProperty("music", "stubs/music")));
		System.out.println("start: " + show());
		for (String step : System.getProperty("taps", "").split(",")) {
			if (!step.isEmpty()) {
				tap(step);
				System.out.println(step + ": " + show());
			}
		}
	}

	public PlayerActivity start(File music) {
		Application app = RuntimeEnvironment.getApplication();
		ContentProviderController<MediaProvider> media = Robolectric.buildContentProvider(MediaProvider.class);
		media.get().music = music;
		media.create("media");
		try (Cursor rows = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA, Media.DURATION }, null, null, null)) {
			while (rows.moveToNext()) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.getString(0)),
						new MediaInfo(rows.getInt(1), 0));
			}
		}
		Intent intent = new Intent(app, AudioService.class);
		service = Robolectric.buildService(AudioService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
				service.get().onBind(intent));
		screen = Robolectric.buildActivity(PlayerActivity.class).setup();
		activity = screen.get();
		// The activity's startService reaches the service's start command, which loads the library.
		if (shadowOf(app).getNextStartedService() != null) {
			service.startCommand(0, 1);
		}
		idle();
		return activity;
	}

	/** A view id is a tap on it; vaxtbar=MS a drag of the seek bar; back the back key; wait=MS playing time. */
	public void tap(String step) throws InterruptedException {
		String[] s = step.split("=");
		if (s[0].equals("wait")) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(Long.parseLong(s[1])));
			idle();
			// The seek bar's progress thread sets the position once a second of real time.
			Thread.sleep(1500);
		} else if (s[0].equals("back")) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else if (s[0].equals("vaxtbar")) {
			ReflectionHelpers.callInstanceMethod(activity.vaxtbar, "setProgressInternal",
					from(int.class, Integer.parseInt(s[1])), from(boolean.class, true), from(boolean.class, false));
		} else {
			activity.findViewById(activity.getResources().getIdentifier(s[0], "id", activity.getPackageName()))
					.performClick();
		}
		idle();
	}

	/** Runs what the service's thread, then the main thread, have due. */
	public void idle() {
		Handler handler = ReflectionHelpers.getField(service.get(), "handler");
		shadowOf(handler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public String show() {
		// No art shows until a track is loaded.
		Bitmap art = activity.album_pic.getDrawable() == null ? null
				: ((BitmapDrawable) activity.album_pic.getDrawable()).getBitmap();
		return "artist=" + activity.artist_name.getText() + " title=" + activity.music_name.getText()
				+ " icon=" + activity.getResources().getResourceEntryName(
						shadowOf(activity.play_pause.getDrawable()).getCreatedFromResId())
				+ " max=" + activity.vaxtbar.getMax() + " progress=" + activity.vaxtbar.getProgress()
				+ " art=" + (art == null ? "none" : shadowOf(art).getCreatedFromResId() == R.drawable.fon_back
						? "fon_back" : art.getWidth() + "x" + art.getHeight())
				+ " finishing=" + activity.isFinishing();
	}
}
