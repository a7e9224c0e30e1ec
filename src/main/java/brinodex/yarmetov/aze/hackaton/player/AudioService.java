/*
 * Plays music from the device's media store in a sticky service that clients bind to. Each start
 * command posts a message to a background handler thread. That thread queries music rows from
 * external and internal storage, merges them into one cursor and prepares a MediaPlayer on the
 * first row. The cursor's current row is the current track: next and previous move it with
 * wraparound, reload the player and start it, and a finished track advances after a one-second
 * pause. State changes are announced by broadcasts with action FILTER and a fromService extra
 * naming what to refresh, and the receiver then reads artist, title, art, duration and position
 * through the binder.
 */
package brinodex.yarmetov.aze.hackaton.player;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AudioService extends Service {
	
	/**
	 * Returned to every binding client; getService hands back this same service instance, so
	 * clients call its public methods directly.
	 */
	private final IBinder aBinder = new AudioBinder();
	private MediaPlayer mp3;
	private AudioHandler handler;
	private MergeCursor cursor;
	/**
	 * Slot 0 holds the external-storage query and slot 1 the internal one, and the merge cursor
	 * reads them in that order, so external tracks come first.
	 */
	private Cursor[] cur = new Cursor[2];

	@Override
	public void onCreate() {
		// Queries and synchronous player preparation run on this background-priority thread rather
		// than the main thread.
		HandlerThread thread = new HandlerThread("AudioService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		Looper looper = thread.getLooper();
		handler = new AudioHandler(looper);

	}
	
	@Override
	public void onDestroy() {
		if (mp3 != null) {
			mp3.release();
		}
		if (cursor != null) {
			cursor.close();
		}
		// Ends the handler thread's loop; any start messages still queued are dropped.
		handler.getLooper().quit();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command reruns the query and, when it finds a track, builds a new player on the
		// background thread.
		handler.sendEmptyMessage(0);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
			return aBinder;
	}
	
	/**
	 * Reports the state after a start or pause: play when the player is running, pause otherwise.
	 */
	private void play_pause_icon_go(){
		Intent i = new Intent();
		if (mp3.isPlaying()) {
			i.putExtra("fromService", "play");
		} else {
			i.putExtra("fromService", "pause");
		}
		i.setAction("FILTER");
		sendBroadcast(i);
	}
	private void album_icon_go(){
		Intent i = new Intent();
		i.putExtra("fromService", "albumpicdeyish");
		i.setAction("FILTER");
		sendBroadcast(i);
	}
	private void seek_bar_go(){
		Intent i = new Intent();
		i.putExtra("fromService", "seekbargo");
		i.setAction("FILTER");
		sendBroadcast(i);
	}
	private void seek_setmax_go(){
		Intent i = new Intent();
		i.putExtra("fromService", "seeksetmaxgo");
		i.setAction("FILTER");
		sendBroadcast(i);
	}
	/**
	 * Loads the track at the cursor's current row. Reset returns the player to idle so a new
	 * source can be set, and prepare blocks until it is ready. The duration and album-art
	 * broadcasts go out only after a successful prepare; any listed failure is logged and no
	 * broadcast is sent.
	 */
	private void setMusicFile() {
		try {
			mp3.reset();
			mp3.setDataSource(cursor.getString(cursor
					.getColumnIndex(Media.DATA)));
			mp3.prepare();
			seek_setmax_go();
			album_icon_go();
			Log.v("Music NAME",
					cursor.getString(cursor.getColumnIndex(Media.DATA)));
			Log.v("Music Length", Integer.toString(mp3.getDuration()));
			Log.d("audioPotok setMusicFile", Thread.currentThread().getName());

		} catch (IllegalArgumentException e) {
			Log.v("error", "IllegalArgumentException e");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.v("error", "IllegalStateException e");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("error", "IOException e");
			e.printStackTrace();
		}		
	}
	public Bitmap getAlbumPic() {
		Uri sArtworkUri = Uri
				.parse("content://media/external/audio/albumart");
		Uri uri = ContentUris.withAppendedId(sArtworkUri,
				cursor.getInt(cursor.getColumnIndex(Media.ALBUM_ID)));
		Bitmap bitmap = null;
		ContentResolver res = getContentResolver();
		try (InputStream in = res.openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fon_back);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	
	public void oxut() {
		mp3.start();
		play_pause_icon_go();
		seek_bar_go();
	}

	public void fasile() {
		mp3.pause();
		play_pause_icon_go();
	}

	public void novbeti() {
		// Wraps around: with 5 rows, position 4 is the last, so the next track is row 0.
		if (cursor.getPosition() == cursor.getCount() - 1) {
			cursor.moveToFirst();
		} else {
			cursor.moveToNext();
		}
		setMusicFile();
		oxut();
	}

	public void evvelki() {
		// From row 0 it wraps to the last row.
		if (cursor.getPosition() == 0) {
			cursor.moveToLast();
		} else {
			cursor.moveToPrevious();
		}
		setMusicFile();
		oxut();
	}
	public int getMusicDuration() {
		return mp3.getDuration();

	}
	public int getMusicPosition() {
		return mp3.getCurrentPosition();
	}
	public final void setMusicPosition(int p) {
		mp3.seekTo(p);
	}
	public boolean isMusicPlaying(){
		return mp3.isPlaying();
	}
	public boolean isMusicLoaded(){
		// The player exists once the background thread has loaded a playlist with a track in it.
		return mp3 != null;
	}
	public String getMusicArtist(){
		return cursor.getString(cursor.getColumnIndex(Media.ARTIST));
	}
	public String getMusicTitle(){
		return cursor.getString(cursor.getColumnIndex(Media.TITLE));
	}

	public class AudioBinder extends Binder {
		AudioService getService() {
			return AudioService.this;
		}
	}

	private class AudioHandler extends Handler {
		public AudioHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message m) {
			String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 ";
			String[] projection = new String[] {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM_ID };
			// The merge cursor reads the cur array itself, so the previous start command's cursors
			// are closed before their slots are filled again.
			if (cursor != null) {
				cursor.close();
			}
			try {
				cur[0] = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, selection, null, null);
			} catch (NullPointerException e) {

			}
			try {
				cur[1] = getContentResolver().query(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						projection, selection, null, null);
			} catch (NullPointerException e) {
			}
			cursor = new MergeCursor(cur);

			// The cursor starts before the first row, so one move leaves it on row 0, the first track.
			// With no rows there is nothing to play, and no player is made.
			if (!cursor.moveToNext()) {
				return;
			}

			// A player from an earlier start command is released before it is replaced.
			if (mp3 != null) {
				mp3.release();
			}
			mp3 = new MediaPlayer();
			mp3.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			setMusicFile();
			Log.v("handle potok", Thread.currentThread().toString());
			// The player was created on the handler thread, so this callback runs on that thread's
			// looper, and the one-second sleep holds that thread before advancing.
			mp3.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					novbeti();
				}
			});

		}
	}
}
