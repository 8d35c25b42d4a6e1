/*
 * Holds app-wide constants and mutable shared state. The constants are action codes, button and
 * list-colour types, recording file names and sound-effect ids. The shared state is the music
 * library lists, image tables and a bitmap cache. Every field is public static, and the mutable
 * ones have no locking. Any class can read or replace them, so all users see one shared copy.
 */
package com.velrotro.ipet.content;

import android.graphics.Bitmap;

import com.velrotro.ipet.vo.Album;
import com.velrotro.ipet.vo.Mp3;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyContent {

	/**
	 * The action codes in this group take each value from 1 to 33 exactly once, so a code names
	 * one action.
	 */
	public static final int HIT_DOWN = 32;
	public static final int PLAY_DOWN = 10;
	public static final int FEEL_DOG=33;
	public static final int LEFT_HAND = 1;
	public static final int RIGHT_HAND = 2;
	public static final int HAPPY = 3;
	public static final int HAPPY1=4;
	public static final int SMELL = 5;
	public static final int NAME_RECT = 6;
	public static final int NAME_RECT1 = 7;
	public static final int NAME_RECT2 = 8;
	public static final int TICKEL_FOOT = 9;
	public static final int TICKEL=26;
	public static final int TICKEL1=27;
	public static final int TICKEL2=28;
	public static final int TICKEL3=29;
	public static final int TICKEL4=30;
	public static final int TICKEL5=31;
	
	public static final int LINTENER = 11;

	public static final int TOUCH_HEAD = 12;
	public static final int TOUCH_NOSE = 13;
	public static final int TOUCH_NOSE1 = 14;
	public static final int TOUCH_NOSE2 = 15;
	public static final int TOUCH_NOSE3 = 16;
	public static final int TOUCH_NOSE4 = 17;
	public static final int TOUCH_NOSE5 = 18;
	public static final int TOUCH_NOSE6 = 19;
	public static final int TOUCH_NOSE7 = 20;
	public static final int TOUCH_NOSE8 = 21;
	public static final int TOUCH_NOSE9 = 22;
	public static final int TOUCH_NOSE10 = 23;
	public static final int TOUCH_NOSE11 = 24;
	public static final int TOUCH_NOSE12 = 25;
	

	/**
	 * This is a mutable static flag that any class can change at any time.
	 */
	public static boolean IsRecongizer = false;

	public static final String YOUTOBE_ADDRESS = "http://www.youtube.com/exampletoys";
	public static final String FACEBOOK_ADDRESS = "http://www.facebook.com/ExampleToys";
	public static final String SILVERLIT_ADDRESS = "http://www.exampletoys.example/brand/power-in-speed";

	/**
	 * The BUTTON_ and TYPE_ values reuse 1 to 4 from the action codes above. A bare int therefore
	 * cannot tell these groups apart.
	 */
	public static final int BUTTON_1 = 1;
	public static final int BUTTON_2 = 2;
	public static final int BUTTON_3 = 3;
	public static final int BUTTON_4 = 4;
	/**
	 * Mp3Adapter compares its type against these two values. White rows also show the play icon on
	 * the selected row.
	 */
	public static final int TYPE_BLACK = 1;
	public static final int TYPE_WHITE = 2;

	/**
	 * SoundPlay.mediaplay passes this through PxUtil.changeIntToFlaot as both channel volumes of a
	 * SoundPool play call.
	 */
	public static int volume = 1;

	public static final boolean isTest = true;
	public static final String callPathbyMakeUp = "/callPathbyMakeUp.wav";
	public static final String callPath = "/callPath.wav";
	public static final String namePathbyMakeUp = "/namePathbyMakeUp.wav";
	public static final String namePath = "/namePath.wav";

	/**
	 * The 34 rows cover indexes 0 to 33, the same range as the action codes, and each row holds
	 * 100 entries. The int arrays start as zeros and the String array starts as nulls.
	 */
	public static int[][] allbitmap = new int[34][100];
	public static int[] dogbitmap = new int[80];
	public static String[][] imagePath = new String[34][100];


	/**
	 * These four lists start empty and nothing here keeps them in step with one another.
	 */
	public static List<List<Mp3>> alls = new ArrayList<List<Mp3>>();// 总的播放列表
	public static List<String> frists = new ArrayList<String>();// 存放的是每个专辑的第一张歌曲的路径
	public static List<Album> albums = new ArrayList<Album>();// 所有的专辑列表
	public static List<Mp3> allmp3List = new ArrayList<Mp3>();// 全部歌曲的列表

	public static boolean isFirst = true;
	public static boolean isMp3 = false;

	public static int volumeLevel = 1;

	/**
	 * A SoftReference can be cleared by the garbage collector under memory pressure. A key that is
	 * present may therefore still yield a null bitmap.
	 */
	public static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();// 图片缓存
	
	/**
	 * The array has a fixed length of 12 and its slots are null until filled.
	 */
	public static Bitmap[] dance = new Bitmap[12];
	public static String NAME = "";
    
	
	// 音效编号
	public static final int back_ID = 1;
	/**
	 * With back_ID these ids run from 1 to 37, one per effect. SoundPlay.loadEffet loads the same
	 * count of 37. idelaction03_ID and idleaction03_ID are two separate ids.
	 */
	public static final int beep_ID = 2;
	public static final int confirm_ID = 3;
	public static final int cute_ID = 4;
	public static final int feeding_ID = 5;
	public static final int hand_ID = 6;
	public static final int happy01_v02_ID = 7;
	public static final int happy02_ID = 8;
	public static final int home_ID = 9;
	public static final int home_v02_ID = 10;
	public static final int idelaction03_ID = 11;
	public static final int idleaction03_ID = 12;
	public static final int idleaction04_ID = 13;
	public static final int idleaction04_v02_ID = 14;
	public static final int incentive01_ID = 15;
	public static final int incentive01_v02_ID = 16;
	public static final int incentive02_ID = 17;
	public static final int incentive02_v02_ID = 18;
	public static final int indicate_ID = 19;
	public static final int info_ID = 20;
	public static final int mainwelcome_ID = 21;
	public static final int mode_ID = 22;
	public static final int namereact01_ID = 23;
	public static final int namereact01_v02_ID = 24;
	public static final int namereact02_ID = 25;
	public static final int namereact02_v02_ID = 26;
	public static final int namereact03_ID = 27;
	public static final int namereact03_v02_ID = 28;
	public static final int nose01_v02_ID = 29;
	public static final int nose02_ID = 30;
	public static final int nose02_v02_ID = 31;
	public static final int select_ID = 32;
	public static final int tickle01_v02_ID = 33;
	public static final int tickle02_ID = 34;
	public static final int tickle02_v02_ID = 35;
	public static final int toggle_ID = 36;
	public static final int wow_ID =37;
	
	

}
