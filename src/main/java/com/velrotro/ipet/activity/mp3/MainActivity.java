/*
 * Shows the music library in three tabs: songs grouped by first letter, albums and artists. All
 * song, album and letter data comes from the LocalService held by MyApplication. The song tab is a
 * ScrollView with one letter header and one fully expanded ListView per group. A side letter bar
 * scrolls to a group using cumulative group heights. The album and artist tabs share one ListView:
 * the isMp3, isAlbum and isSinger flags decide whether a tap drills into a group's songs or starts
 * playback. Playback hands a playlist to the service and then opens Mp3Activity. An idle counter
 * thread returns to MusicActivity after about six seconds without a touch.
 */
package com.velrotro.ipet.activity.mp3;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrotro.ipet.R;
import com.velrotro.ipet.activity.BaseActivity;
import com.velrotro.ipet.activity.MusicActivity;
import com.velrotro.ipet.adapter.AlbumAdapter;
import com.velrotro.ipet.adapter.Mp3Adapter;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.service.LocalService;
import com.velrotro.ipet.service.MyApplication;
import com.velrotro.ipet.ulit.ListViewUtil;
import com.velrotro.ipet.ulit.PxUtil;
import com.velrotro.ipet.view.RightLetterListView;
import com.velrotro.ipet.view.RightLetterListView.OnTouchingLetterChangedListener;
import com.velrotro.ipet.vo.Album;
import com.velrotro.ipet.vo.Mp3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainActivity extends BaseActivity implements OnClickListener {

	TabHost tabHost;
	/*按钮*/
	private Button btn_back, btn_nowplay;
	Button btn_random;
	AudioManager am;
	/*文本显示*/
	private TextView tv_title;
	TextView tv_name, tv_count;
	ListView listView;
	ImageView rb_album, rb_all, rb_singer;
	List<String> musics = new ArrayList<String>();
	ArrayAdapter<String> muAdapter;
	/**
	 * allmp3List is every song; mp3List is the playlist for the current view and is replaced
	 * whenever an album or artist is opened or the song tab is chosen.
	 */
	List<Mp3> allmp3List, mp3List;
	List<Album> albums;
	Mp3Adapter mp3Adapter;
	AlbumAdapter albumAdapter;
	RelativeLayout rlt_show, tv_all_random;
	ImageView iv_img, iv_no_song;
	private RelativeLayout rlt_allmp3;
	LocalService mService;
	SoundPlay soundPlay;
	Random random;
	/** 专辑 */
	boolean isAlbum;
	/** 歌曲 */
	boolean isMp3;
	/** 歌手 */
	boolean isSinger;
	/** 是否显示所有歌曲 */
	boolean isSong = true;
	
	/** 各分组列表的高度（累加后用作滚动位置） */
	private int[] sonListviewHeight = new int[40];

	/**
	 * Next free slot in sonListviewHeight; addViewToLL advances it once per letter group, so the
	 * slot index matches the group's index in frists and alls.
	 */
	private int ii = 0;
	/**
	 * Height of one letter header as measured after layout, plus its vertical margins; the delayed
	 * pass in initData adds it to each group's height.
	 */
	private int textViewHeight = 0, textViewARoundHeight = 0;
	private LinearLayout linearLayout;
	private ScrollView defaultScrollView;
	private OnItemListSelectedListener onItemListSelectedListener;
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Songs grouped by first letter; group i belongs to the letter frists.get(i).
	 */
	private List<List<Mp3>> alls = new ArrayList<List<Mp3>>();
	private ListView mListView;
	private Handler handler;
	LinearLayout group;
	private RightLetterListView letterListView;
	private ViewTreeObserver vto = null;
	private ScrollView newScrollView;
	private LinearLayout gameFindItemLL;
	boolean mBound = false;
	/**
	 * Seconds since the last touch, counted by backThread and reset to 0 by dispatchTouchEvent and
	 * onClick.
	 */
	int count = 0;
	volatile boolean isCount = false;
	/**
	 * Only the thread stored here keeps looping, so storing a new counter ends any older one at
	 * its next check.
	 */
	volatile Thread counter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		random = new Random();
		MyApplication myApplication = (MyApplication) getApplication();
		// The service must already be bound and stored in MyApplication, because every list below
		// is read from it straight away.
		mService = myApplication.getmService();
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		soundPlay = SoundPlay.getInstance(MainActivity.this);
		alls = mService.getAlls();
		allmp3List = mService.getAllList();
		albums = mService.getAlbums();
		frists = mService.getmFirst();
		isMp3 = true;									
		setContentView(R.layout.layout);
		iv_no_song = (ImageView) findViewById(R.id.no_song_iv);
		rlt_show = (RelativeLayout) findViewById(R.id.show_rlt);
		tv_count = (TextView) findViewById(R.id.album_count_tv);
		tv_name = (TextView) findViewById(R.id.album_name_tv);
		btn_random = (Button) findViewById(R.id.album_random_btn);
		iv_img = (ImageView) findViewById(R.id.album_img_iv);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_nowplay = (Button) findViewById(R.id.nowplay_btn);
		tv_title = (TextView) findViewById(R.id.title_tv);
		rb_album = (ImageView) findViewById(R.id.album_rb);
		rb_all = (ImageView) findViewById(R.id.all_rb);
		rb_singer = (ImageView) findViewById(R.id.singer_rb);
		listView = (ListView) findViewById(R.id.listView);

		group = (LinearLayout) findViewById(R.id.radioGroup);
		rlt_allmp3 = (RelativeLayout) findViewById(R.id.allmp3_rlt);

		linearLayout = (LinearLayout) findViewById(R.id.parentLL);
		defaultScrollView = (ScrollView) findViewById(R.id.defaultScrollView);
		letterListView = (RightLetterListView) findViewById(R.id.rightLetterListView);
		tv_all_random = (RelativeLayout) findViewById(R.id.random_play_rlt);
		// Hardware volume keys adjust the system stream here; onKeyDown also forwards them to the
		// service.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		initListener();
		// An empty library skips initData, so albumAdapter stays unset. The album and song tabs
		// check the same alls.size() > 0 condition before using it.
		if (alls.size() == 0) {
			iv_no_song.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.GONE);
			btn_nowplay.setClickable(false);
		} else {
			initData();
		}
		tv_title.setText("Songs");
	}

	/** 初始化数据 */
	private void initData() {
		albumAdapter = new AlbumAdapter(this, albums);
		letterListView.setB(frists);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// 初始化 分组部分数据
		alphaIndexer = new HashMap<String, Integer>();
		// 初始化字母与listview 分页相关的监听事件
		onItemListSelectedListener = new OnItemListSelectedListener();

		/** 迭代添加数据源 */
		for (int i = 0; i < frists.size(); i++) {
			// Maps each letter to its group index, which LetterListViewListener uses to look up
			// scroll offsets.
			alphaIndexer.put(frists.get(i), i);
			// Relies on frists and alls lining up index for index, and on there being no more than
			// 40 groups to fit sonListviewHeight.
			addViewToLL(frists.get(i), getDataSource(alls.get(i)), onItemListSelectedListener);
		}
	    /** 创建一个textView用来显示歌曲的总共的数量 **/
	    final TextView songCountView = new TextView(this);
	    songCountView.setText(allmp3List.size()+"  Songs");
	    songCountView.setTextColor(Color.GRAY);
	    songCountView.setTextSize(20);
	    LinearLayout.LayoutParams countParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PxUtil.dip2px(MainActivity.this, 40));
	    songCountView.setGravity(Gravity.CENTER);
	    songCountView.setLayoutParams(countParams);
	    linearLayout.addView(songCountView);	
		handler = new Handler();
		// 延迟后将各分组高度加上字母标题高度并逐个累加
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < alls.size(); i++) {
					sonListviewHeight[i] += textViewHeight;
					if (i > 0) {
						sonListviewHeight[i] += sonListviewHeight[i - 1];
					}
				}
			}
		}, 50);
	}

	/** 列表（歌单，专辑，歌手）事件初始化 */
	public void initListener() {
		/** 随机播放事件 */
		btn_random.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Picks a random song only to name the starting track; the extra isRandom asks
				// Mp3Activity for shuffled play.
				int i = random.nextInt(mp3List.size());
				MyContent.isFirst = false;
				// Stops the idle counter so it cannot finish this screen while the player is
				// opening.
				isCount = false;
				// The playlist is set on the service before Mp3Activity starts, so the player
				// finds it by the passed name.
				mService.setPlayList(mp3List);
				Intent intent = new Intent(MainActivity.this, Mp3Activity.class);
				intent.putExtra("isRandom", true);
				intent.putExtra("name", mp3List.get(i).getName());
				startActivity(intent);
			}
		});

		tv_all_random.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// nextInt throws on an empty library, which has nothing to shuffle.
				if (allmp3List.isEmpty()) {
					return;
				}
				int i = random.nextInt(allmp3List.size());
				MyContent.isFirst = false;
				isCount = false;
				mService.setPlayList(allmp3List);
				Intent intent = new Intent(MainActivity.this, Mp3Activity.class);
				intent.putExtra("isRandom", true);
				intent.putExtra("name", allmp3List.get(i).getName());
				startActivity(intent);
			}
		});

		/** 当前播放歌曲事件 */
		btn_nowplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Mp3Activity.class);
				startActivity(intent);
			}
		});
		/** 退回事件 */
		btn_back.setOnClickListener(backtodog);
		/** 专辑button按钮事件 */
		rb_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no songs the tab only changes its title and icons; albumAdapter was never
				// created in that case.
				if (alls.size() > 0) {
					isAlbum = true;
					isSong = false;
					isSinger = false;
					btn_back.setText("");
					btn_back.setBackgroundResource(R.drawable.music_back);
					btn_back.setOnClickListener(backtodog);
					btn_nowplay.setVisibility(View.VISIBLE);
					rlt_show.setVisibility(View.GONE);
					rlt_allmp3.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(albumAdapter);
					isMp3 = false;
				}
				tv_title.setText("Albums");
				rb_album.setImageResource(R.drawable.albums_selected);
				rb_all.setImageResource(R.drawable.songs);
				rb_singer.setImageResource(R.drawable.artists);
			}
		});

		/** 所有歌曲事件 */
		rb_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alls.size() > 0) {
					isAlbum = false;
					isSong = true;
					isSinger = false;
					btn_back.setText("");
					btn_back.setBackgroundResource(R.drawable.music_back);
					btn_back.setOnClickListener(backtodog);
					btn_nowplay.setVisibility(View.VISIBLE);
					rlt_show.setVisibility(View.GONE);
					isMp3 = true;
					rlt_allmp3.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					// Song taps in the song tab are handled by OnItemListSelectedListener, but
					// this keeps mp3List matching the visible tab.
					mp3List = allmp3List;
				}
				rb_all.setImageResource(R.drawable.songs_selected);
				rb_album.setImageResource(R.drawable.albums);
				rb_singer.setImageResource(R.drawable.artists);
				tv_title.setText("Songs");
			}
		});

		/** 歌手button列表事件 */
		rb_singer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty library only updates the title and icons, as in the other tabs.
				if (alls.size() == 0) {
				} else {
					isAlbum = false;
					isSong = false;
					isSinger = true;
					btn_back.setText("");
					btn_back.setBackgroundResource(R.drawable.music_back);
					btn_back.setOnClickListener(backtodog);
					btn_nowplay.setVisibility(View.VISIBLE);
					rlt_show.setVisibility(View.GONE);
					// The artist names are fetched again each time, so the list reflects the
					// service's current data.
					musics = mService.MusicSingerList();
					rlt_allmp3.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					muAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.item, musics);
					listView.setAdapter(muAdapter);
					isMp3 = false;
				}
				tv_title.setText("Artists");
				rb_singer.setImageResource(R.drawable.artists_selected);
				rb_album.setImageResource(R.drawable.albums);
				rb_all.setImageResource(R.drawable.songs);
			}
		});

		/** 歌曲点击事件 */
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isMp3 true means the rows are songs in mp3List, so the tap position indexes it
				// directly.
				if (isMp3) {
					Log.e("mp3", mp3List.size() + "");
					MyContent.isFirst = false;
					isCount = false;
					mService.setPlayList(mp3List);
					Intent intent = new Intent(MainActivity.this, Mp3Activity.class);
					intent.putExtra("name", mp3List.get(position).getName());
					startActivity(intent);
				} else {
					// Otherwise the rows are album or artist names; opening one loads its songs
					// into mp3List and sets isMp3 so the next tap plays a song.
					if (isAlbum) {
						btn_nowplay.setVisibility(View.INVISIBLE);
						btn_back.setBackgroundResource(R.drawable.musicplayer_button_bkg);
						rlt_show.setVisibility(View.VISIBLE);
						// The back button now returns to the album list instead of leaving the
						// screen.
						btn_back.setOnClickListener(backtoalbum);
						btn_back.setText("Albums");
						tv_title.setText(albums.get(position).getName());
						mp3List = mService.MusicMp3ListbyAlbum(albums.get(position).getName());
						mp3Adapter = new Mp3Adapter(MainActivity.this, mp3List, MyContent.TYPE_BLACK);
						listView.setAdapter(mp3Adapter);
						isMp3 = true;
						tv_count.setText(mp3List.size()+"  Songs");
						tv_name.setText(albums.get(position).getName());
						// The header image is the album art of the first song in the opened album.
						iv_img.setImageBitmap(BitmapFactory.decodeFile(mService.getAlbumArt(mp3List.get(0).getPictureID())));
					}
					if (isSinger) {
						btn_nowplay.setVisibility(View.INVISIBLE);
						btn_back.setBackgroundResource(R.drawable.musicplayer_button_bkg);
						rlt_show.setVisibility(View.VISIBLE);
						btn_back.setOnClickListener(backtoartis);
						btn_back.setText("Artists");
						tv_title.setText(musics.get(position));
						mp3List = mService.MusicMp3ListbySinger(musics.get(position));
						mp3Adapter = new Mp3Adapter(MainActivity.this, mp3List, MyContent.TYPE_BLACK);
						listView.setAdapter(mp3Adapter);
						isMp3 = true;
						tv_count.setText(mp3List.size()+"  Songs");
						tv_name.setText(musics.get(position));
						iv_img.setImageBitmap(BitmapFactory.decodeFile(mService.getAlbumArt(mp3List.get(0).getPictureID())));
					}
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A set MyContent.isMp3 flag sends the user straight to MusicActivity and is cleared so
		// this happens once.
		if (MyContent.isMp3) {
			MyContent.isMp3 = false;
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MusicActivity.class);
			startActivity(intent);
			finish();
		} else {
			// A new counter thread starts on every resume, from a count of 0. onPause sets isCount
			// to false, and the previous loop ends at its next tick, even if a resume came first.
			count = 0;
			isCount = true;
			counter = new Thread(new backThread());
			counter.start();
		}
	}

	/** 为listview赋值 */
	public void addViewToLL(String text, ArrayList<HashMap<String, String>> map_list,
			OnItemListSelectedListener onItemListSelectedListener) {
		// Each group starts with a letter header that stays final because the layout listener
		// below reads it later.
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.musicplayer_letter_bkg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PxUtil.dip2px(
				MainActivity.this, 30));
		textView.setLayoutParams(lp);
		// 设置一些padding的大小
		textView.setPadding(PxUtil.dip2px(this, 10), PxUtil.dip2px(this, 3), 0, 0);
		// New LinearLayout.LayoutParams have zero margins, so this stays 0 unless the params above
		// gain margins.
		if (textViewARoundHeight == 0) {
			textViewARoundHeight = lp.topMargin + lp.bottomMargin;
		}
		// The vto field is never assigned, so every header registers its own one-shot listener,
		// and the last one to run sets textViewHeight.
		if (this.vto == null) {
			// 求textView的高度
			ViewTreeObserver vto = textView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					textViewHeight = textView.getMeasuredHeight() + textViewARoundHeight;
					// Removing the listener makes the measurement run once per header rather than
					// on every layout pass.
					textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		linearLayout.addView(textView);
		/** ListView复用了simpleAdapter */
		SimpleAdapter adapter = new SimpleAdapter(this, map_list, R.layout.roundcorner_list, new String[] { "item",
				"detail" }, new int[] { R.id.item_title, R.id.item_detail });
		// 关闭listview item相关的背景效果
		mListView = new ListView(this);
		mListView.setCacheColorHint(0);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#4b969696")));
		mListView.setDividerHeight(3);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemListSelectedListener);
		// The tag is the group letter; OnItemListSelectedListener uses it to find the group a
		// tapped row belongs to.
		mListView.setTag(text);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(lp1);
		// Each ListView is sized to show all its rows, because the outer ScrollView does the
		// scrolling.
		ListViewUtil.setListViewHeightBasedOnChildren(mListView);
		// The stored height is this group's share of the scroll offsets; initData's delayed pass
		// adds the header height.
		sonListviewHeight[ii++] = ListViewUtil.getListViewHeightBasedOnChildren(mListView);
		linearLayout.addView(mListView);
	}

	/** 传入字母对应的所有歌曲信息 */
	public ArrayList<HashMap<String, String>> getDataSource(List<Mp3> mp3s) {
		ArrayList<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		for (Mp3 mp3 : mp3s) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", mp3.getName());
			// Example: a song with album name A and singer B shows the detail line A-B.
			map.put("detail", mp3.getAlbumName() + "-" + mp3.getSingerName());
			map_list.add(map);
		}
		return map_list;
	}

	/** 传入字母 */
	public ArrayList<HashMap<String, String>> getDataSource(ArrayList<String> arrayList) {
		ArrayList<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		for (String item : arrayList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", item);
			map_list.add(map);
		}
		return map_list;
	}

	class OnItemListSelectedListener implements OnItemClickListener {
		// arg0的tag为所属字母分组，i为该分组中歌曲的位置
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
			Log.i("test", "--> " + frists.indexOf(arg0.getTag()) + "  " + i);
			MyContent.isFirst = false;
			Intent intent = new Intent(MainActivity.this, Mp3Activity.class);
			// The group index is found from the list's tag, and i is the row within that group;
			// the name starts playback.
			intent.putExtra("name", alls.get(frists.indexOf(arg0.getTag())).get(i).getName());
			// Playback covers the whole library, not only the tapped letter group.
			mService.setPlayList(allmp3List);
			startActivity(intent);
		}
	}

	private class LetterListViewListener implements OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// The letter must be in alphaIndexer, which holds only the letters passed to setB in
			// initData.
			int position = alphaIndexer.get(s);
			Log.e("position", position + "");
			if (position == 0) {
				// The first group sits just below the random-play row, so its offset is that row's
				// height.
				defaultScrollView.scrollTo(0, tv_all_random.getHeight());
			} else {
				// Group p starts where group p-1 ends. Example: with running totals 130 and 360,
				// letter index 2 scrolls to 360 plus the random-play row height.
				defaultScrollView.scrollTo(0, sonListviewHeight[position - 1] + tv_all_random.getHeight());
			}
		}
	}

	/**
	 * Plays a sound, returns to MusicActivity and finishes this screen; it is also the default
	 * back action in every tab.
	 */
	public OnClickListener backtodog = new OnClickListener() {
		public void onClick(View v) {
			soundPlay.mediaplay(MyContent.home_v02_ID);
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MusicActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * First letters of the song groups, in the order the groups appear in alls.
	 */
	List<String> frists;

	/**
	 * Restores the album list after an album was opened, and points the back button at leaving the
	 * screen again.
	 */
	public OnClickListener backtoalbum = new OnClickListener() {
		public void onClick(View v) {
			tv_title.setText("Albums");
			btn_back.setBackgroundResource(R.drawable.music_back);
			btn_nowplay.setVisibility(View.VISIBLE);
			rlt_show.setVisibility(View.GONE);
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(albumAdapter);
			isMp3 = false;
			btn_back.setText("");
			btn_back.setOnClickListener(backtodog);
		}
	};

	/**
	 * Restores the artist list after an artist was opened, reloading the names from the service.
	 */
	public OnClickListener backtoartis = new OnClickListener() {
		public void onClick(View v) {
			musics = mService.MusicSingerList();
			tv_title.setText("Artists");
			btn_back.setBackgroundResource(R.drawable.music_back);
			btn_nowplay.setVisibility(View.VISIBLE);
			rlt_show.setVisibility(View.GONE);
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			muAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.item, musics);
			listView.setAdapter(muAdapter);
			isMp3 = false;
			btn_back.setText("");
			btn_back.setOnClickListener(backtodog);
		}
	};

	@Override
	public void onClick(View v) {
		// Any click dispatched to this listener counts as activity and restarts the idle count.
		count = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is paused only when the stop comes from the whole app leaving the foreground,
		// not from moving to another screen of the app.
		if (isAppOnForeground() == false) {
			if (mService.isPlay() == true) {
				mService.pausePlay();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down, up and move all count as activity and reset the idle counter; the event is still
		// passed on normally.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			count = 0;
			break;
		case MotionEvent.ACTION_UP:
			count = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			count = 0;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private class backThread implements Runnable {
		@Override
		public void run() {
			while (isCount == true && counter == Thread.currentThread()) {
				count++;
				// After six ticks of about one second with no touch, the screen returns to
				// MusicActivity. The loop keeps running until onPause clears isCount or onResume
				// starts another counter.
				if (count == 6) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MusicActivity.class);
					startActivity(intent);
					finish();
				}
				try {
					// Each tick is about one second, so the jump comes about six seconds after the
					// last touch.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MusicActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isCount ends the running counter loop at its next check, so no jump happens
		// while this screen is paused.
		isCount = false;
	}

	/** 判断程序是否在前台运行 */
	protected boolean isAppOnForeground() {
		boolean isForeground = false;
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.contains(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Volume keys are passed to super for the system stream and then to the service using the
		// stored MyContent.volume. They always return true, so the key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			super.onKeyDown(keyCode, event);
			mService.LowerVolume(PxUtil.changeIntToFlaot(MyContent.volume));

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			super.onKeyDown(keyCode, event);
			mService.UpVolume(PxUtil.changeIntToFlaot(MyContent.volume));
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
