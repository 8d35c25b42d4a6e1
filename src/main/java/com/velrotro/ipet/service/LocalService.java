/*
 * Reads the MediaStore into MyContent's shared lists, then plays songs from playList, a list the
 * caller sets, with currentListItem as the index. MusicAllList must run before MusicAlbumList,
 * MusicSingerList and the by-album or by-singer queries, because they all read allmp3List. Every
 * skip, completion and list tap ends in play(); shuffle, repeat one and repeat off change only how
 * the index moves. The prepared and playing flags follow the player's state, so position, seek and
 * pause calls reach it only once a song is ready.
 */
package com.velrotro.ipet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.ulit.PxUtil;
import com.velrotro.ipet.vo.Album;
import com.velrotro.ipet.vo.Mp3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Holds the phone's music library (in MyContent's lists) and plays it with one MediaPlayer, on the
 * music channel only: the other channel carries the toy's commands.
 */
public class LocalService extends Service implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "LocalService";

	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}

	/**
	 * Bound clients call getService() on this binder to use the service object directly, in the
	 * same process.
	 */
	private final IBinder binder = new LocalBinder();
	private final Random random = new Random();
	private Context context;
	private MediaPlayer mediaPlayer;
	private List<Mp3> playList = new ArrayList<Mp3>();
	/**
	 * Public and unchecked; play() brings it back into range before using it.
	 */
	public int currentListItem = 0;
	/**
	 * True only between a successful prepare() and the next reset, so seeking and position reads
	 * go only to a ready player.
	 */
	private boolean prepared;
	private boolean playing;
	/** Shuffle. */
	private boolean isRandom;
	/** Repeat one. */
	private boolean isSingle;
	/** Repeat off: the list stops after its last song. Neither this nor isSingle is repeat all. */
	private boolean isFinish;
	/** Set when the service moved on to another song by itself. */
	private boolean isNext;
	private Bitmap picture;

	@Override
	public void onCreate() {
		super.onCreate();
		// The default context for library queries until setNote replaces it.
		context = this;
		mediaPlayer = new MediaPlayer();
		// Completion drives the automatic advance in onCompletion.
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Frees the native player; no call on mediaPlayer may follow this.
		mediaPlayer.release();
		super.onDestroy();
	}

	/** The context whose content resolver reads the library. */
	public void setNote(Context context) {
		this.context = context;
	}

	// ---- the library ----

	/** Reads every song, sorted by title, and groups them by the first letter of the title. */
	public void MusicAllList() {
		List<Mp3> songs = new ArrayList<Mp3>();
		// Only rows flagged as music are read; audio with IS_MUSIC 0 stays out.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// string() turns null columns into empty strings, so the text getters of these
				// songs never return null.
				songs.add(new Mp3(
						string(cursor, MediaStore.Audio.Media.TITLE),
						string(cursor, MediaStore.Audio.Media.ALBUM),
						string(cursor, MediaStore.Audio.Media.ARTIST),
						string(cursor, MediaStore.Audio.Media.DATA),
						cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)),
						cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))));
			}
			cursor.close();
		}
		// Songs are sorted by group first, then by title ignoring case, so each letter's songs lie
		// next to each other. The grouping loop below depends on that: it opens a new group
		// whenever the letter changes. For "apple", "Zoo" and "3am" the keys are A, Z and {, which
		// gives frists A, Z, # in that order.
		Collections.sort(songs, new Comparator<Mp3>() {
			@Override
			public int compare(Mp3 a, Mp3 b) {
				int byGroup = groupKey(a).compareTo(groupKey(b));
				return byGroup != 0 ? byGroup : a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// The three lists are rebuilt from scratch, so calling this again after the library
		// changes replaces their contents rather than adding to them.
		MyContent.allmp3List.clear();
		MyContent.alls.clear();
		MyContent.frists.clear();
		for (Mp3 mp3 : songs) {
			String letter = letter(mp3.getName());
			// frists and alls stay parallel: alls.get(i) holds the songs under frists.get(i).
			if (MyContent.frists.isEmpty() || !MyContent.frists.get(MyContent.frists.size() - 1).equals(letter)) {
				MyContent.frists.add(letter);
				MyContent.alls.add(new ArrayList<Mp3>());
			}
			MyContent.alls.get(MyContent.alls.size() - 1).add(mp3);
			MyContent.allmp3List.add(mp3);
		}
	}

	/** The group of a title: its first letter in upper case, or # for anything else. */
	private static String letter(String title) {
		// Only A to Z count as letters; digits, punctuation and letters outside that range, such
		// as É, go to #.
		char first = title.isEmpty() ? '#' : Character.toUpperCase(title.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	/** Sorts the # group after the letters. */
	private static String groupKey(Mp3 mp3) {
		String letter = letter(mp3.getName());
		// { comes after Z in character order, which puts the # group last.
		return letter.equals("#") ? "{" : letter;
	}

	private static String string(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		// An empty string instead of null, so comparisons and equals calls on these fields don't
		// fail.
		return value == null ? "" : value;
	}

	/** Fills MyContent.albums from the songs read by MusicAllList, sorted by name. */
	public void MusicAlbumList() {
		// Albums are keyed by name alone. The first song seen for a name supplies the singer and
		// the art id; later songs with that name add nothing.
		MyContent.albums.clear();
		List<String> names = new ArrayList<String>();
		for (Mp3 mp3 : MyContent.allmp3List) {
			if (!names.contains(mp3.getAlbumName())) {
				names.add(mp3.getAlbumName());
				// One MediaStore query runs per new album to find its art path.
				MyContent.albums.add(new Album(mp3.getAlbumName(), mp3.getSingerName(),
						getAlbumArt(mp3.getPictureID())));
			}
		}
		Collections.sort(MyContent.albums, new Comparator<Album>() {
			@Override
			public int compare(Album a, Album b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}

	public List<String> MusicSingerList() {
		List<String> singers = new ArrayList<String>();
		for (Mp3 mp3 : MyContent.allmp3List) {
			if (!singers.contains(mp3.getSingerName())) {
				singers.add(mp3.getSingerName());
			}
		}
		// The sort ignores case but the duplicate check does not, so "Abba" and "ABBA" both stay
		// in the list.
		Collections.sort(singers, String.CASE_INSENSITIVE_ORDER);
		return singers;
	}

	public List<Mp3> MusicMp3ListbyAlbum(String album) {
		List<Mp3> songs = new ArrayList<Mp3>();
		for (Mp3 mp3 : MyContent.allmp3List) {
			// An exact, case-sensitive match on the name as read from the MediaStore.
			if (mp3.getAlbumName().equals(album)) {
				songs.add(mp3);
			}
		}
		return songs;
	}

	public List<Mp3> MusicMp3ListbySinger(String singer) {
		List<Mp3> songs = new ArrayList<Mp3>();
		for (Mp3 mp3 : MyContent.allmp3List) {
			if (mp3.getSingerName().equals(singer)) {
				songs.add(mp3);
			}
		}
		return songs;
	}

	/** The path of an album's art, or null when the album has none. */
	public String getAlbumArt(int albumId) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Albums.ALBUM_ART },
				MediaStore.Audio.Albums._ID + " = ?", new String[] { String.valueOf(albumId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public List<List<Mp3>> getAlls() {
		return MyContent.alls;
	}

	public List<Mp3> getAllList() {
		return MyContent.allmp3List;
	}

	public List<Album> getAlbums() {
		return MyContent.albums;
	}

	public List<String> getmFirst() {
		return MyContent.frists;
	}

	// ---- playing ----

	public void setPlayList(List<Mp3> playList) {
		// Keeps the caller's list itself, not a copy; currentListItem is left as it was.
		this.playList = playList;
	}

	public List<Mp3> getPlayList() {
		return playList;
	}

	public int getCurrentListItem() {
		return currentListItem;
	}

	public String getCurrentName() {
		// Assumes currentListItem is in range for the list.
		return playList.isEmpty() ? null : playList.get(currentListItem).getName();
	}

	/** Plays the song of that name from the play list, or the current one when it has none. */
	public void onListClick(String name) {
		// The first song with a matching title wins; with no match the index stays and the current
		// song starts again.
		for (int i = 0; i < playList.size(); i++) {
			if (playList.get(i).getName().equals(name)) {
				currentListItem = i;
				break;
			}
		}
		play();
	}

	private void play() {
		if (playList.isEmpty()) {
			return;
		}
		// Wraps the index both ways: with 5 songs, -1 becomes 4 and 5 becomes 0, so stepping past
		// either end loops round. Java's % keeps the sign of the left side, hence adding size
		// before the second %.
		currentListItem = (currentListItem % playList.size() + playList.size()) % playList.size();
		// Dropped so that getPicture loads the new song's art.
		picture = null;
		try {
			// MediaPlayer accepts a data source only in its idle state, and reset() returns it
			// there from any state.
			mediaPlayer.reset();
			prepared = false;
			mediaPlayer.setDataSource(playList.get(currentListItem).getUrl());
			// Synchronous: it blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			prepared = true;
			// The volume is reapplied from MyContent.volume for every song.
			setVolume();
			mediaPlayer.start();
			playing = true;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + playList.get(currentListItem).getUrl(), e);
			playing = false;
		}
	}

	/** Moves on by the play mode; in repeat one the caller has already moved the index. */
	public void nextMusic() {
		// In repeat one the index does not move, so the same song plays again.
		if (isRandom) {
			currentListItem = random.nextInt(playList.size());
		} else if (!isSingle) {
			currentListItem++;
		}
		play();
	}

	public void FrontMusic() {
		if (isRandom) {
			currentListItem = random.nextInt(playList.size());
		} else if (!isSingle) {
			currentListItem--;
		}
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Repeat off stops after the last song unless shuffle is on. The player keeps the finished
		// song, so pausePlay restarts it from the start.
		if (isFinish && !isRandom && currentListItem == playList.size() - 1) {
			playing = false;
			return;
		}
		nextMusic();
		// Set after the move, so a poller that sees it finds the new song already loaded; the
		// service never clears it itself, only setNext(false) does.
		isNext = true;
	}

	/** Pauses a playing song, or plays again a paused one (the current one when none is ready). */
	public void pausePlay() {
		// Three cases: pause a playing song, resume a prepared one, or load the current song when
		// nothing is ready.
		if (playing) {
			mediaPlayer.pause();
			playing = false;
		} else if (prepared) {
			mediaPlayer.start();
			playing = true;
		} else {
			play();
		}
	}

	public boolean isPlay() {
		return playing;
	}

	public void movePlay(int position) {
		if (prepared) {
			// The position is in milliseconds.
			mediaPlayer.seekTo(position);
		}
	}

	/** Position in milliseconds. */
	public int getCurrent() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** Length in milliseconds. */
	public int getMusicLenght() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/** The current song's album art, or null when it has none. */
	public Bitmap getPicture() {
		// Cached: the art is looked up and decoded once per song, until play() or recycleBitmap
		// clears it.
		if (picture == null && !playList.isEmpty()) {
			String path = getAlbumArt(playList.get(currentListItem).getPictureID());
			if (path != null) {
				picture = BitmapFactory.decodeFile(path);
			}
		}
		return picture;
	}

	public void recycleBitmap() {
		if (picture != null) {
			// Frees the bitmap's pixels, so no view still showing it may draw it again.
			picture.recycle();
			picture = null;
		}
	}

	/** Applies MyContent.volume. */
	public void setVolume() {
		applyVolume(PxUtil.changeIntToFlaot(MyContent.volume));
	}

	/**
	 * LowerVolume and UpVolume set the given gain directly without touching MyContent.volume, so
	 * the next song's setVolume overrides them.
	 */
	public void LowerVolume(float volume) {
		applyVolume(volume);
	}

	public void UpVolume(float volume) {
		applyVolume(volume);
	}

	private void applyVolume(float volume) {
		// Left gain only, with the right at 0; MyContent.volume 3, for example, gives 0.2 on the
		// left.
		mediaPlayer.setVolume(volume, 0);
	}

	public boolean isRandom() {
		return isRandom;
	}

	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}

	public boolean isSingle() {
		return isSingle;
	}

	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public boolean isNext() {
		return isNext;
	}

	public void setNext(boolean isNext) {
		this.isNext = isNext;
	}
}
