/*
 * Runs music mode on a MediaStore of the test's own. start() fills MediaStoreStandIn.rows from
 * LIBRARY, gives each song's path a 200 s ShadowMediaPlayer entry, and installs the provider under
 * MediaStore.AUTHORITY, so a test that changes the rows must do so before openList() loads the
 * library. The open helpers follow the app's path from the welcome screen through MusicActivity
 * and the loading dialog to the list and the player, each step taking the started activity from
 * Host.openNext(). Checks read LocalService and its private mediaPlayer: assertPlaying() ties the
 * service's song to the shadow player's state and file, and songEnds() runs the main looper to the
 * end of the current song.
 */
package com.velrotro.ipet.activity.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrotro.ipet.Host;
import com.velrotro.ipet.R;
import com.velrotro.ipet.Toy;
import com.velrotro.ipet.activity.MusicActivity;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.service.LocalService;
import com.velrotro.ipet.vo.Album;
import com.velrotro.ipet.vo.Mp3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Music mode, the music list and the player, on a small MediaStore of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/** title, album, artist, album id, is_music; every song lasts 200 s. */
	static final Object[][] LIBRARY = {
			{ "Bright", "Blue", "Ann", 1, 1 },
			{ "7 Rings", "Red", "Ann", 2, 1 },
			{ "Around", "Red", "Bob", 2, 1 },
			{ "Ringtone", "System", "Phone", 3, 0 },
			{ "banjo", "Red", "Bob", 2, 1 },
			{ "Apple Song", "Blue", "Ann", 1, 1 } };
	/** The songs as the list sorts them: by letter, # last. */
	static final String ALL = "[Apple Song, Around, banjo, Bright, 7 Rings]";
	/**
	 * Song length in ms, written both to the duration column and to each song's ShadowMediaPlayer
	 * info, so the service's length and the player's end agree.
	 */
	static final int LENGTH = 200000;

	LocalService service;

	@Before
	public void start() {
		service = Host.start();
		// rows is static, so it is cleared first or songs from an earlier test would remain.
		MediaStoreStandIn.rows.clear();
		for (Object[] song : LIBRARY) {
			add(song);
		}
		// From here the app's queries to MediaStore's authority reach MediaStoreStandIn, which
		// reads rows at each query.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MyContent.NAME = "hello";
	}

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void reactButtonSendsCommand150() {
		MusicActivity music = openMusic();
		Toy toy = Toy.listen();
		music.findViewById(R.id.music_react_btn).performClick();
		assertEquals(View.VISIBLE, music.findViewById(R.id.react_rlt).getVisibility());
		// Runs 100 ms of main-looper work before waiting on the toy for command 150.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		toy.waitFor(150);
	}

	@Test
	public void listGroupsTheLibraryByLetterAndATappedSongPlays() {
		MainActivity list = openList();
		LinearLayout songs = list.findViewById(R.id.parentLL);
		StringBuilder groups = new StringBuilder();
		ListView groupB = null;
		// Children alternate letter header and ListView from index 1, and the last child is the
		// count line. With three letters that makes eight children, so i takes 1, 3 and 5 and
		// stops at 7, the count.
		for (int i = 1; i + 1 < songs.getChildCount(); i += 2) {
			ListView group = (ListView) songs.getChildAt(i + 1);
			String letter = text(songs.getChildAt(i));
			groups.append(letter).append(titles(group.getAdapter()));
			groupB = letter.equals("B") ? group : groupB;
		}
		// Ringtone is missing because its is_music is 0. The lower-case banjo files under B ahead
		// of Bright, and 7 Rings, starting with a digit, goes under #.
		assertEquals("A[Apple Song, Around]B[banjo, Bright]#[7 Rings]", groups.toString());
		assertEquals("5  Songs", text(songs.getChildAt(songs.getChildCount() - 1)));
		assertEquals(View.GONE, list.findViewById(R.id.no_song_iv).getVisibility());

		// Index 1 of the B group is Bright. The play list becomes the whole sorted list, where
		// Bright is fourth, so the number reads 4 of 5.
		tap(groupB, 1);
		Mp3Activity player = Host.openNext();
		assertPlaying("Bright");
		assertEquals(ALL, names(service.getPlayList()));
		assertEquals("4 of 5", text(player.findViewById(R.id.music_number_tv)));
		assertEquals("Bright", text(player.findViewById(R.id.music_play_tv)));
	}

	@Test
	public void albumsAndArtistsOpenTheirSongs() {
		MainActivity list = openList();
		ListView listView = list.findViewById(R.id.listView);
		// Only Blue and Red are albums, because System's one song is not music.
		list.findViewById(R.id.album_rb).performClick();
		List<String> albums = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			albums.add(((Album) listView.getAdapter().getItem(i)).getName());
		}
		assertEquals("[Blue, Red]", albums.toString());
		// Tapping Red lists its songs in the same letter order. Tapping the third then plays 7
		// Rings, with just that album as the play list.
		tap(listView, 1);
		assertEquals("[Around, banjo, 7 Rings]", names(songsOf(listView)));
		assertEquals("3  Songs", text(list.findViewById(R.id.album_count_tv)));
		tap(listView, 2);
		Host.openNext();
		assertPlaying("7 Rings");
		assertEquals("[Around, banjo, 7 Rings]", names(service.getPlayList()));

		list.findViewById(R.id.singer_rb).performClick();
		// On the singer tab Bob is second, and his songs are Around and banjo.
		assertEquals("Bob", listView.getAdapter().getItem(1));
		tap(listView, 1);
		assertEquals("[Around, banjo]", names(songsOf(listView)));

		// Back on another tab than the open album's leaves the list, as each tab's back does.
		list.findViewById(R.id.album_rb).performClick();
		// Opens the first album and then leaves the album tab, so back finishes the list and the
		// next started activity is MusicActivity.
		tap(listView, 0);
		list.findViewById(R.id.all_rb).performClick();
		list.findViewById(R.id.back_btn).performClick();
		assertTrue(list.isFinishing());
		assertTrue(Host.openNext() instanceof MusicActivity);
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		// Indices in the sorted list: 0 Apple Song, 1 Around, 2 banjo, 3 Bright, 4 7 Rings.
		Mp3Activity player = openPlayer("Apple Song");
		View next = player.findViewById(R.id.next), front = player.findViewById(R.id.front);
		View mode = player.findViewById(R.id.play_model_btn);
		// Repeat all, as the service starts: the list wraps both ways.
		front.performClick();
		// From 0, previous wraps to 4, 7 Rings. Two nexts wrap to 0 and then go to 1, Around. The
		// end of Around moves on to 2, banjo, shown as 3 of 5.
		assertPlaying("7 Rings");
		next.performClick();
		next.performClick();
		assertPlaying("Around");
		songEnds();
		assertPlaying("banjo");
		TextView title = player.findViewById(R.id.music_play_tv);
		TextView number = player.findViewById(R.id.music_number_tv);
		// Each poll idles 100 ms of the main looper so the player's title and number can catch up.
		Host.waitFor("the player to show the next song", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text(title).equals("banjo") && text(number).equals("3 of 5");
		});

		// In single mode, next still moves from 2 to 3, but the end of Bright starts Bright again.
		// Two previous clicks then go 3, 2, 1.
		mode.performClick();
		assertTrue(service.isSingle());
		next.performClick();
		assertPlaying("Bright");
		songEnds();
		assertPlaying("Bright");
		front.performClick();
		front.performClick();
		assertPlaying("Around");

		// With repeat off, previous from 1 goes to 0 and still wraps to 4, and next from 4 wraps
		// to 0. Only the end of the last song, 7 Rings, stops play, leaving 7 Rings current.
		mode.performClick();
		assertTrue(service.isFinish());
		front.performClick();
		front.performClick();
		assertPlaying("7 Rings");
		next.performClick();
		assertPlaying("Apple Song");
		front.performClick();
		songEnds();
		assertFalse("repeat off stops after the last song", service.isPlay());
		assertEquals("7 Rings", service.getCurrentName());
		assertFalse(player().isPlaying());

		// A third click returns to repeat all. The pause button starts play again, and the end of
		// 7 Rings wraps to Apple Song.
		mode.performClick();
		assertFalse(service.isFinish() || service.isSingle());
		player.findViewById(R.id.pause).performClick();
		songEnds();
		assertPlaying("Apple Song");
	}

	@Test
	public void shuffleRowPlaysAtRandomAndKeepsGoingAtTheEnd() {
		MainActivity list = openList();
		list.findViewById(R.id.random_play_rlt).performClick();
		Mp3Activity player = Host.openNext();
		// The shuffle row turns on both random and repeat off.
		assertTrue(service.isRandom() && service.isFinish());
		View next = player.findViewById(R.id.next), front = player.findViewById(R.id.front);
		Set<String> heard = new HashSet<>();
		boolean inOrder = true;
		for (int i = 0; i < 30; i++) {
			int before = service.getCurrentListItem();
			(i % 2 == 0 ? next : front).performClick();
			// In order, next would give before + 1 and previous before − 1, written as + 4 mod 5
			// so that 0 goes to 4; a single step off that order is enough to clear inOrder.
			inOrder &= service.getCurrentListItem() == (before + (i % 2 == 0 ? 1 : 4)) % 5;
			heard.add(service.getCurrentName());
			assertPlaying(service.getCurrentName());
		}
		assertFalse("shuffle steps through the list in order", inOrder);
		assertTrue("shuffle plays only " + heard, heard.size() >= 3);

		// Walks to the last index, 4, so the song end below would stop play if shuffle kept repeat
		// off's rule.
		while (service.getCurrentListItem() != 4) {
			next.performClick();
		}
		songEnds();
		assertTrue("shuffle with repeat off stopped at the end of the list", service.isPlay());
	}

	@Test
	public void pauseTogglesAndTheVolumeReachesTheMusicChannel() {
		Mp3Activity player = openPlayer("Around");
		View pause = player.findViewById(R.id.pause);
		assertEquals(R.drawable.audioplayerpause, Host.background(pause));
		// Music plays on the left channel only, at MyContent.volume out of 15.
		assertEquals(MyContent.volume / 15f, shadowOf(player()).getLeftVolume(), 0.001f);
		assertEquals(0f, shadowOf(player()).getRightVolume(), 0f);

		pause.performClick();
		assertFalse(service.isPlay());
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		assertEquals(R.drawable.audioplayerplay, Host.background(pause));
		pause.performClick();
		assertPlaying("Around");
		assertEquals(R.drawable.audioplayerpause, Host.background(pause));

		SeekBar volume = player.findViewById(R.id.voice_seekbar);
		// A touch at the bar's right end sets the volume to its top, 15, which gives a left volume
		// of 1.
		Host.touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth(), volume.getHeight() / 2f);
		Host.touch(volume, MotionEvent.ACTION_UP, volume.getWidth(), volume.getHeight() / 2f);
		assertEquals(15, MyContent.volume);
		assertEquals(1f, shadowOf(player()).getLeftVolume(), 0.001f);
		// Volume down lowers it one step, to 14 / 15 ≈ 0.933. The next song keeps that level, with
		// the right channel still at 0.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(14, volume.getProgress());
		assertEquals(14 / 15f, shadowOf(player()).getLeftVolume(), 0.001f);
		player.findViewById(R.id.next).performClick();
		assertPlaying("banjo");
		assertEquals(14 / 15f, shadowOf(player()).getLeftVolume(), 0.001f);
		assertEquals(0f, shadowOf(player()).getRightVolume(), 0f);
	}

	@Test
	public void idlePlayerClosesSixSecondsAfterAPauseAndResume() {
		Mp3Activity player = openPlayer("Around");
		// The player runs 2500 ms before the pause and resume, then 3000 ms after, which is still
		// short of six seconds from the resume.
		Host.pass(2500);
		// Paused and resumed at once, as when the screen goes off and on: the idle count starts again.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(player);
		host.callActivityOnResume(player);
		Host.pass(3000);
		assertFalse("the player closed early", player.isFinishing());
		Host.waitFor("the idle player to close", player::isFinishing);
		// MyContent.isMp3 is still true after the idle close.
		assertTrue(MyContent.isMp3);
	}

	@Test
	public void oneLetterLibraryIsListed() {
		MediaStoreStandIn.rows.clear();
		// With only Bright there is one letter: child 1 is its header and child 2 its list.
		add(LIBRARY[0]);
		MainActivity list = openList();
		assertEquals(View.GONE, list.findViewById(R.id.no_song_iv).getVisibility());
		LinearLayout songs = list.findViewById(R.id.parentLL);
		assertEquals("[Bright]", titles(((ListView) songs.getChildAt(2)).getAdapter()).toString());
		list.findViewById(R.id.album_rb).performClick();
		assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void emptyLibraryShowsTheNoSongView() {
		MediaStoreStandIn.rows.clear();
		MainActivity list = openList();
		// With no songs the no-song view shows and the letter index on the right is hidden.
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_song_iv).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.rightLetterListView).getVisibility());
		// The no-song view covers the shuffle row, so a tap there plays nothing.
		View shuffle = list.findViewById(R.id.random_play_rlt);
		Host.tap(shuffle);
		// A keyboard's Tab still reaches the row under it, and Enter there plays nothing either.
		for (int i = 0; i < 10 && !shuffle.isFocused(); i++) {
			type(list, KeyEvent.KEYCODE_TAB);
		}
		// Ten Tabs at most are tried, so a row that never takes focus fails here instead of
		// looping forever.
		assertTrue(shuffle.isFocused());
		type(list, KeyEvent.KEYCODE_ENTER);
		list.findViewById(R.id.album_rb).performClick();
		assertFalse(list.findViewById(R.id.nowplay_btn).isClickable());
		// No activity was started by the tap, the Enter or the album tab, so nothing played.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	// ---- the path as the app joins it ----

	private MusicActivity openMusic() {
		Host.openFromWelcome().findViewById(R.id.music_dog_btn).performClick();
		return Host.openNext();
	}

	private MainActivity openList() {
		// The play button shows a loading dialog while the library loads. The wait only peeks at
		// the started activity, which openNext() then takes, and by then the dialog is gone.
		openMusic().findViewById(R.id.music_play_btn).performClick();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading music...", shadowOf(loading).getMessage().toString());
		Host.waitFor("the library to load", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		assertFalse(loading.isShowing());
		return Host.openNext();
	}

	/** The player, opened by tapping the song in its letter's list. */
	private Mp3Activity openPlayer(String title) {
		LinearLayout songs = openList().findViewById(R.id.parentLL);
		// ListViews sit at even child indices from 2, and headers at the odd ones; a title found
		// in no group fails the test.
		for (int i = 2; i < songs.getChildCount(); i += 2) {
			ListView group = (ListView) songs.getChildAt(i);
			int at = titles(group.getAdapter()).indexOf(title);
			if (at >= 0) {
				tap(group, at);
				return Host.openNext();
			}
		}
		throw new AssertionError("no song " + title);
	}

	// ---- helpers ----

	private static void add(Object[] song) {
		// assertPlaying() rebuilds this same path to check the player's data source.
		String path = "/sdcard/Music/" + song[0] + ".mp3";
		// The value order must match the column order of the cursor built in
		// MediaStoreStandIn.query().
		MediaStoreStandIn.rows.add(new Object[] { song[0], song[1], song[2], path, song[3], LENGTH, song[4] });
		// Each file gets LENGTH ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
	}

	private void assertPlaying(String title) {
		// Idles first so that work posted by the clicks has run before the service and player are
		// read.
		Host.idle();
		assertEquals(title, service.getCurrentName());
		assertTrue(service.isPlay());
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertEquals(DataSource.toDataSource("/sdcard/Music/" + title + ".mp3"), shadowOf(player()).getDataSource());
	}

	/** Lets the playing song run to its end. */
	private void songEnds() {
		// getMusicLenght() less getCurrent() is the time still to play in ms; right after a start,
		// 200000 − 0 runs the looper the full 200 s.
		int left = service.getMusicLenght() - service.getCurrent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left));
	}

	private MediaPlayer player() {
		// Reads the service's private mediaPlayer field by name, so renaming that field breaks
		// every player check at run time.
		return ReflectionHelpers.getField(service, "mediaPlayer");
	}

	/** A key typed on a keyboard: the shown window has focus, and its input queue moves focus on Tab. */
	private static void type(Activity activity, int key) {
		ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
		((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
		// Focus is given to the window first so its input queue handles the keys. Down and up
		// share one time stamp, and the final idle lets the keys' work run.
		long now = SystemClock.uptimeMillis();
		window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0));
		window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, key, 0));
		Host.idle();
	}

	private static void tap(ListView list, int position) {
		// Passes the row view that the adapter builds for that position, and the position's item
		// id, to performItemClick, which calls the list's item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<String> titles(Adapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Letter lists hold HashMaps whose "item" key is the title; any other item type throws
			// ClassCastException here.
			titles.add(((HashMap<String, String>) adapter.getItem(i)).get("item"));
		}
		return titles;
	}

	private static List<Mp3> songsOf(ListView list) {
		List<Mp3> songs = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			songs.add((Mp3) list.getAdapter().getItem(i));
		}
		return songs;
	}

	private static String names(List<Mp3> songs) {
		List<String> names = new ArrayList<>();
		for (Mp3 song : songs) {
			names.add(song.getName());
		}
		return names.toString();
	}

	/** The phone's MediaStore: the test's songs, music or not, and no album art. */
	public static class MediaStoreStandIn extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every other URI, such as an album art query, gets an empty cursor, so no song has
			// art.
			if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				return new MatrixCursor(new String[] { MediaStore.Audio.Albums.ALBUM_ART });
			}
			// Projection and sort order are ignored: every query returns all seven columns, with
			// rows in the order they were added.
			MatrixCursor cursor = new MatrixCursor(new String[] { "title", "album", "artist", "_data", "album_id",
					"duration", "is_music" });
			for (Object[] row : rows) {
				// Only the exact selection "is_music != 0" drops rows whose last value is 0, like
				// Ringtone; any other selection, or none, returns every row.
				if (!"is_music != 0".equals(selection) || !row[6].equals(0)) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is written: insert gives null, and delete and update count 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
