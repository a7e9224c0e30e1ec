// Stand-in for Android's media provider (authority "media"), which Robolectric lacks in a usable form.
// It indexes a music folder laid out as <music>/<artist>/<title>.wav (or .aiff, .au): one album per
// artist folder, whose .png or .jpg file is its album art. The internal volume holds no rows.
package brinodex.yarmetov.aze.hackaton.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class MediaProvider extends ContentProvider {

	File music;
	private final List<File> albums = new ArrayList<>();
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER,"
				+ " artist TEXT, title TEXT, album_id INTEGER, is_music INTEGER)");
		for (File album : sorted(music.listFiles(File::isDirectory))) {
			albums.add(album);
			for (File file : sorted(album.listFiles())) {
				try {
					AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
					ContentValues row = new ContentValues();
					row.put("_data", file.getAbsolutePath());
					row.put("duration", (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()));
					row.put("artist", album.getName());
					row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
					row.put("album_id", albums.size());
					row.put("is_music", 1);
					db.insert("audio", null, row);
				} catch (UnsupportedAudioFileException | IOException e) {
					// Not audio: the album's art or another file.
				}
			}
		}
		return true;
	}

	private static File[] sorted(File[] files) {
		Arrays.sort(files);
		return files;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!"external".equals(uri.getPathSegments().get(0))) {
			return new MatrixCursor(projection);
		}
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// content://media/external/audio/albumart/<album_id>
		File album = albums.get((int) ContentUris.parseId(uri) - 1);
		for (File file : sorted(album.listFiles())) {
			if (file.getName().matches(".*\\.(png|jpg)")) {
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		}
		throw new FileNotFoundException("No album art in " + album);
	}

	@Override
	public String getType(Uri uri) {
		// Android's media provider answers with a MIME type for its URIs. This stub gives null for
		// every URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes change nothing here: insert gives null, and delete and update report zero rows.
		// The platform provider stores and changes rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
