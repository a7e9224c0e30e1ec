package brinodex.yarmetov.aze.hackaton.player;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class PlayerActivity extends Activity {
	
	Intent servis;
	ImageView play_pause, next, previous, album_pic;
	TextView artist_name, music_name, duration;
	SeekBar vaxtbar;
	AudioService as;
	Cursor cursor;
	Notification notification;
	boolean mBound = false;
	boolean mPolling = false;
	
	BroadcastReceiver br = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent i) {
			// Each broadcast carries one "fromService" tag. The checks are independent ifs, and at
			// most one matches.
			String str = i.getExtras().get("fromService").toString();
			Log.v("receiver", str);
			if(str.equals("play") ){
				play_pause.setImageResource(R.drawable.pause_160);
				// Artist and title are refreshed on play, and every track change ends with play.
				artist_name.setText(as.getMusicArtist());
				music_name.setText(as.getMusicTitle());
			}if(str.equals("pause")){
				play_pause.setImageResource(R.drawable.play_160);
			}if (str.equals("albumpicdeyish")) {
				album_pic.setImageBitmap(as.getAlbumPic());				
			}if (str.equals("seekbargo")) {
				seekbar_go();
			}if(str.equals("seeksetmaxgo")){
				vaxtbar.setMax(as.getMusicDuration());
			}
		}
	};
	private ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Because we have bound to an explicit
			// service that is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
			as = binder.getService();
			mBound = true;

		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {

			mBound = false;

		}
	};

	private void seekbar_go() {
		// The first "seekbargo" broadcast, which each start sends, launches the thread; later ones
		// find it running. It sets progress once a second until the activity is destroyed.
		if (mPolling) {
			return;
		}
		mPolling = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!isDestroyed()){
					vaxtbar.setProgress(as.getMusicPosition());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			}
		}).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		servis = new Intent(this, AudioService.class);
		// Starting the service, not only binding it, keeps it running after the activity unbinds
		// in onStop. Its start command also loads the playlist.
		startService(servis);
		play_pause = findViewById(R.id.play_pause);
		next = findViewById(R.id.next);
		previous = findViewById(R.id.previous);
		album_pic = findViewById(R.id.album_pic);
		artist_name = findViewById(R.id.artist_name);
		music_name = findViewById(R.id.music_name);
		duration = findViewById(R.id.duration);
		vaxtbar = findViewById(R.id.vaxtbar);
		vaxtbar.setProgress(0);

		play_pause.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// as is set only in onServiceConnected, and the player only once the service has
				// loaded the playlist; taps before both are ignored.
				if (!mBound || !as.isMusicLoaded()) {
					return;
				}
				if (!as.isMusicPlaying()) {
					as.oxut();
				}else as.fasile();				
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mBound || !as.isMusicLoaded()) {
					return;
				}
				as.novbeti();				
			}
		});
		
		previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mBound || !as.isMusicLoaded()) {
					return;
				}
				as.evvelki();		
			}
		});
		
		vaxtbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress set by the polling thread arrives with fromUser false, so only user
				// drags seek the player, once it is there.
				if (fromUser && mBound && as.isMusicLoaded()) {
					as.setMusicPosition(progress);
				}		
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the task to the background instead of finishing, so the activity is not
			// destroyed.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, AudioService.class);
		bindService(intent, mConnection, BIND_AUTO_CREATE);
		Log.v("mainPotok onStart", Thread.currentThread().getName());
		IntentFilter filt = new IntentFilter(
				"FILTER");
		// The receiver is registered only between onStart and onStop, so UI updates stop while the
		// activity is hidden.
		registerReceiver(br, filt);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(br);
		// mBound guards unbindService, which throws if the connection is not bound.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}

	}
}
