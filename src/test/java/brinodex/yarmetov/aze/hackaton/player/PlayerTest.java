/*
 * Drives the player through PlayerLauncher on the sample library in stubs/music and checks what it
 * shows and how AudioService behaves. The launcher indexes that library, binds the service and
 * sets the activity up. Taps go through launcher.tap, which also runs the pending work on the
 * service's looper and the main looper. Most checks compare fragments of the one-line screen text
 * from launcher.show(). The expected values imply three tracks: Alpha/One of 2000 ms, Alpha/Two of
 * 3000 ms and Beta/Three of 1000 ms, with album art only in Alpha.
 */
package brinodex.yarmetov.aze.hackaton.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the player on the sample library, started as PlayerLauncher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final PlayerLauncher launcher = new PlayerLauncher();
	/**
	 * Runs as a field initializer, so each test instance starts from a freshly started player,
	 * with track One loaded and paused. The path is resolved against the working directory.
	 */
	final PlayerActivity activity = launcher.start(new File("stubs/music"));

	private void tap(String... steps) throws InterruptedException {
		for (String step : steps) {
			launcher.tap(step);
		}
	}

	private void assertShows(String... parts) {
		String shown = launcher.show();
		for (String part : parts) {
			// The message carries the whole screen text, so a failure shows what was displayed
			// instead of the missing part.
			assertTrue(shown + " lacks " + part, shown.contains(part));
		}
	}

	@Test
	public void startShowsMainAndBindsTheStartedService() {
		assertEquals(R.id.RelativeLayout1, shadowOf(activity).getContentView().getId());
		for (int id : new int[] { R.id.vaxtbar, R.id.play_pause, R.id.next, R.id.previous, R.id.album_pic,
				R.id.artist_name, R.id.duration, R.id.music_name }) {
			assertNotNull(activity.findViewById(id));
		}
		assertShows("icon=play_160");
		assertSame(launcher.service.get(), activity.as);
	}

	@Test
	public void libraryLoadsOnTheFirstTrackWithItsLengthAndArt() {
		assertEquals("One", activity.as.getMusicTitle());
		// The max of 2000 is One's length, which the provider computes from the wav frames. The
		// 64x48 art is Alpha's image.
		assertShows("max=2000 progress=0 art=64x48");
		assertFalse(activity.as.isMusicPlaying());
	}

	@Test
	public void playPauseTogglesPlaybackAndIcon() throws InterruptedException {
		tap("play_pause");
		assertShows("artist=Alpha title=One icon=pause_160");
		assertTrue(activity.as.isMusicPlaying());
		tap("play_pause");
		assertShows("icon=play_160");
		assertFalse(activity.as.isMusicPlaying());
	}

	@Test
	public void nextPlaysTheFollowingTrackAndWrapsFromLastToFirst() throws InterruptedException {
		tap("next");
		assertShows("artist=Alpha title=Two icon=pause_160 max=3000");
		// Two more taps on next go from Two to Three, then wrap back to One with its 2000 ms max.
		tap("next", "next");
		assertShows("artist=Alpha title=One icon=pause_160 max=2000");
		assertTrue(activity.as.isMusicPlaying());
	}

	@Test
	public void previousPlaysTheTrackBeforeAndWrapsFromFirstToLast() throws InterruptedException {
		// From the first track, previous wraps to the last one, Three in Beta, and a second tap
		// goes back to Two.
		tap("previous");
		assertShows("artist=Beta title=Three icon=pause_160 max=1000");
		tap("previous");
		assertShows("title=Two");
		assertTrue(activity.as.isMusicPlaying());
	}

	@Test
	public void dragSeeksButProgressSetByCodeDoesNot() throws InterruptedException {
		// The vaxtbar step calls setProgressInternal with fromUser true, as a drag would. The
		// setProgress call below reports fromUser false, so the position must stay at 1500.
		tap("play_pause", "vaxtbar=1500");
		assertEquals(1500, activity.as.getMusicPosition());
		activity.vaxtbar.setProgress(100);
		launcher.idle();
		assertEquals(1500, activity.as.getMusicPosition());
	}

	@Test
	public void seekBarFollowsThePlaybackPosition() throws InterruptedException {
		// The wait step advances the clock by 1000 ms, then sleeps 1.5 s of real time so the
		// progress thread can copy the position onto the bar.
		tap("play_pause", "wait=1000");
		assertTrue(activity.as.getMusicPosition() >= 1000);
		assertEquals(activity.as.getMusicPosition(), activity.vaxtbar.getProgress());
	}

	@Test
	public void oneProgressThreadPollsUntilTheActivityIsDestroyed() throws InterruptedException {
		// Snapshots the live threads so the difference afterward counts only the threads the taps
		// started. Exactly one must appear even though next was tapped twice.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		tap("play_pause", "next", "next");
		Set<Thread> pollers = new HashSet<>(Thread.getAllStackTraces().keySet());
		pollers.removeAll(before);
		assertEquals(1, pollers.size());
		launcher.screen.pause().stop().destroy();
		Thread poller = pollers.iterator().next();
		// Gives the poller up to 2.5 s to notice the destroyed activity and end.
		poller.join(2500);
		assertFalse(poller.isAlive());
	}

	@Test
	public void albumArtComesFromTheAlbumAndFallsBackToFonBack() throws InterruptedException {
		assertShows("art=64x48");
		tap("previous");
		assertShows("title=Three", "art=fon_back");
	}

	@Test
	public void endOfTrackPlaysTheNextOne() throws InterruptedException {
		// 2100 ms is past One's 2000 ms length, so completion must load Two and keep playing.
		tap("play_pause", "wait=2100");
		assertShows("title=Two icon=pause_160 max=3000");
		assertTrue(activity.as.isMusicPlaying());
	}

	@Test
	public void backKeepsTheActivityAndTheMusic() throws InterruptedException {
		tap("play_pause", "back");
		assertFalse(activity.isFinishing());
		assertTrue(activity.as.isMusicPlaying());
	}

	@Test
	public void stopUnbindsAndUnregistersWhileTheServicePlaysUntilDestroyed() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		tap("play_pause");
		// Stopping the activity must drop its receivers and its binding while the started service
		// keeps playing. Only destroying the service brings its player to END.
		launcher.screen.pause().stop();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(activity.as.isMusicPlaying());
		launcher.service.destroy();
		MediaPlayer player = ReflectionHelpers.getField(activity.as, "mp3");
		assertEquals(State.END, shadowOf(player).getState());
	}

	@Test
	public void aRecreatedActivitysStartCommandReleasesThePlayerItReplaces() throws InterruptedException {
		tap("play_pause");
		MediaPlayer playing = ReflectionHelpers.getField(activity.as, "mp3");
		launcher.screen.recreate();
		// A second start command, id 2, stands for the recreated activity's startService. It must
		// release the player that was playing and reload the library on One.
		launcher.service.startCommand(0, 2);
		launcher.idle();
		assertEquals(State.END, shadowOf(playing).getState());
		assertEquals("One", launcher.screen.get().as.getMusicTitle());
	}

	@Test
	public void tapsBeforeTheServiceIsBoundAreIgnored() {
		// The early activity is only created and started. Its clicks must not start playback in
		// the service that the launcher's activity is bound to.
		PlayerActivity early = Robolectric.buildActivity(PlayerActivity.class).create().start().get();
		early.play_pause.performClick();
		early.next.performClick();
		early.previous.performClick();
		assertFalse(activity.as.isMusicPlaying());
	}

	@Test
	public void oneTrackLibraryPlaysAndAnEmptyOneIgnoresTaps() throws Exception {
		// The outer Solo folder is the music root and the inner one is the artist, holding one
		// copied track, so next wraps back onto Only.
		File solo = folder.newFolder("Solo", "Solo");
		Files.copy(new File("stubs/music/Beta/Three.wav").toPath(), new File(solo, "Only.wav").toPath());
		PlayerLauncher one = new PlayerLauncher();
		one.start(solo.getParentFile());
		one.tap("play_pause");
		one.tap("next");
		assertEquals("Only", one.activity.as.getMusicTitle());
		assertTrue(one.activity.as.isMusicPlaying());

		PlayerLauncher none = new PlayerLauncher();
		none.start(folder.newFolder("Empty"));
		none.tap("play_pause");
		none.tap("next");
		none.tap("previous");
		none.tap("vaxtbar=500");
		// With no tracks, all taps are ignored: the artist and title stay empty, the icon stays
		// play and the bar keeps max 100. No art is set.
		assertTrue(none.show().matches("artist= title= icon=play_160 max=100 .* art=none .*"));
	}
}
