/*
 * Runs the main pet screen: touches and buttons pick an animation, and a background loop plays it
 * frame by frame. Touch handlers and button listeners choose a type code and call loadBitmap,
 * which sets newType, restarts the frame counter and sets the frame delay and frame count.
 * LoadThread, started in onResume and stopped by onPause, holds the activity's monitor on each
 * tick, advances count, and posts it to normalhandler. On the main thread the handler turns count
 * into a background drawable, and the loop returns to the idle type 0 when count reaches
 * bitmapCount. The listen button records audio for the length of the listening animation; the loop
 * then stops the recorder, and the handler compares the processed recording to decide whether the
 * pet reacts to its name.
 */
package com.velrotro.ipet.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.until.RecogrationUntil;
import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.listener.RecordListener;
import com.velrotro.ipet.ulit.ExtAudioRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class IPetMainActivity extends BaseActivity implements RecordListener {
    private final static String TAG = "MyStt3Activity";
    /**
     * Animation type codes held in newType, where 0 means idle; a non-zero code is used as the
     * first index into MyContent.allbitmap, and the TOUCH_NOSE and TICKEL runs are consecutive so
     * a random offset can pick one of them.
     */
    private final static int PLAY_DOWN = 10;
    private final static int TICKEL_FOOT = 9;
    private final static int LEFT_HAND = 1;
    private final static int RIGHT_HAND = 2;
    private final static int HAPPY = 3;
    private final static int HAPPY1 = 4;
    private final static int SMELL = 5;
    private final static int NAME_RECT = 6;
    private final static int NAME_RECT1 = 7;
    private final static int NAME_RECT2 = 8;
    private final static int TOUCH_HEAD = 12;
    private final static int TOUCH_NOSE = 13;
    private final static int TOUCH_NOSE1 = 14;
    private final static int TOUCH_NOSE2 = 15;
    private final static int TOUCH_NOSE3 = 16;
    private final static int TOUCH_NOSE4 = 17;
    private final static int TOUCH_NOSE5 = 18;
    private final static int TOUCH_NOSE6 = 19;
    private final static int TOUCH_NOSE7 = 20;
    private final static int TOUCH_NOSE8 = 21;
    private final static int TOUCH_NOSE9 = 22;
    private final static int TOUCH_NOSE10 = 23;
    private final static int TOUCH_NOSE11 = 24;
    private final static int TOUCH_NOSE12 = 25;
    private final static int TICKEL = 26;
    private final static int TICKEL1 = 27;
    private final static int TICKEL2 = 28;
    private final static int TICKEL3 = 29;
    private final static int TICKEL4 = 30;
    private final static int TICKEL5 = 31;
    private final static int HIT_DOWN = 32;
    private final static int FEEL_DOG = 33;
    private final static int LINTENER = 11;

    public static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<>();
    NormalBitmapTask normalTask;
    /**
     * Volatile because each LoadThread compares itself with this field on every pass, and stops
     * once onResume has replaced it with a newer thread.
     */
    volatile LoadThread loadThread;
    Timer timer;
    TimerTask timerTask;
    Random random;
    SoundPlay soundPlay;
    RecogrationUntil recogrationUntil;
    ArrayList<String> data;
    Button btn_hear, btn_home, btn_music_dog, btn_eat, btn_mic_dog, btn_help, btn_help_cancel;
    ImageView iv_help_lefthand, iv_help_righthand, iv_arrow_down, iv_arrow_up;
    RelativeLayout flipper1;
    RelativeLayout testrlt;
    RelativeLayout rlt_help;
    ImageView btn_bg;
    RelativeLayout bottom_bg;

    private TranslateAnimation myAnimation_Translate;
    private SpeechRecognizer sr;
    String name;
    /**
     * Screen size in pixels and the fixed 480x621 design size of the pet image, which rate scales
     * from.
     */
    int screenH, screenW, imageW, imageH;
    int noTouchCount = 0, noseCount = 15, hitNoseCount = 0, hitHeadCount = 0;
    /**
     * handRandom is the number of lower-corner taps that triggers HAPPY1, chosen again from 5 to
     * 14 each time it fires.
     */
    int happyCount = 0, newType, oldType, handCount = 0, handRandom = 5;
    /**
     * Delay in milliseconds between animation frames, set per type by loadBitmap and read by
     * LoadThread after each tick.
     */
    int sleepTime = 100;
    boolean isLeft;
    boolean isRunning = false;
    boolean isMood = false, isLoad = false;
    /**
     * isHappy, isHitDown and isEat block the normal touch gestures until the running animation
     * ends; isClose is true while the home button is slid out of view.
     */
    boolean isClose = true, isHappy = false, isHitDown = false, isEat;
    boolean isHelp = false;
    imageTask task;
    /**
     * Times of the last ACTION_UP and the last ACTION_DOWN, used to expire gesture counts and to
     * time long tickling.
     */
    long oldtime = 0, newtime = 0;
    private ExtAudioRecorder extAudioRecorder;
    String mFileName = "";// 录下的语音保存路径
    String mFileName2 = "";
    String mFileName3 = "";
    File imageFile;
    /**
     * Ratio of screen width to the 480 px design width; every scaled size below multiplies by it.
     */
    float rate;
    /**
     * count is the frame number last posted to the handler, and bitmapCount is the frame count at
     * which the current animation ends.
     */
    int count = 0, bitmapCount = 0;
    static {
        // Loaded once when the class is initialized, before any instance method runs.
        System.loadLibrary("compare");
    }

    BitmapFactory.Options options1;
    /**
     * Created while the activity is constructed, so its messages are handled on the main thread,
     * where the views may be changed.
     */
    Handler normalhandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Besides the 272 signal, what holds a frame number from LoadThread: from 1 to 71
            // while idle and up to the animation's bitmapCount otherwise, so it never equals 272.
            int count = msg.what;
            // Posted by VoiceRecogration 500 ms after the recording is processed; compares the two
            // processed files here on the main thread.
            if (msg.what == 272) {
                double similarity = recogrationUntil.CompareVoice(mFileName2, mFileName3);
                Log.e("相似度", "相似度：" + similarity);
                // Below 17 the recording counts as a match, and the pet plays one of the name
                // reactions.
                if (similarity < 17) {
                    loadBitmap(initNameRectType());
                }
            } else {
                // While help is shown the loop ticks once a second, so the overlay flips between
                // its two backgrounds on odd and even frames.
                if (isHelp) {
                    if (count % 2 == 0) {
                        rlt_help.setBackgroundResource(R.drawable.interactive_help02);
                    } else {
                        rlt_help.setBackgroundResource(R.drawable.interactive_help01);
                    }
                }
                // The listen button shows its recording look only while the listening animation
                // runs.
                if (newType == LINTENER) {
                    btn_hear.setBackgroundResource(R.drawable.recording_bar04);
                } else {
                    btn_hear.setBackgroundResource(R.drawable.voice_recognation_button01);
                }
                // Idle frames come from a separate table; every other type picks row newType of
                // allbitmap, indexed by the same frame number.
                if (newType == 0) {
                    flipper1.setBackgroundResource(MyContent.dogbitmap[count]);
                } else {
                    flipper1.setBackgroundResource(MyContent.allbitmap[newType][count]);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipet_main);
        initView();
        random = new Random();
        soundPlay = SoundPlay.getInstance(this);
        soundPlay.mediaplay(MyContent.mainwelcome_ID);
        initListener();
        recogrationUntil = new RecogrationUntil();
        // Raw recording path; mFileName2 receives its processed version, and mFileName3 is the
        // processed name file that it is compared with.
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/callPath.wav";
        mFileName2 = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName2 += "/callPathbyMakeUp.wav";// 提示音频经过处理后的结果
        mFileName3 = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName3 += "/namePathbyMakeUp.wav";// 名字经过处理后的结果
    }

    public void initView() {
        btn_home = (Button) this.findViewById(R.id.home_back_btn);
        btn_mic_dog = (Button) this.findViewById(R.id.mic_mode_btn);
        btn_music_dog = (Button) this.findViewById(R.id.music_dog_btn);
        btn_hear = (Button) this.findViewById(R.id.hear_model_btn);
        btn_eat = (Button) this.findViewById(R.id.eat_mode_btn);
        flipper1 = (RelativeLayout) this.findViewById(R.id.dogview);
        btn_bg = (ImageView) this.findViewById(R.id.center_dog_btn_bg);
        bottom_bg = (RelativeLayout) this.findViewById(R.id.center_dog_bottom_bg);
        rlt_help = (RelativeLayout) this.findViewById(R.id.main_help_rlt);
        btn_help_cancel = (Button) this.findViewById(R.id.main_help_cancel_btn);
        btn_help = (Button) this.findViewById(R.id.home_help_btn);
        iv_help_lefthand = (ImageView) this.findViewById(R.id.main_righthand_iv);
        iv_help_righthand = (ImageView) this.findViewById(R.id.main_lefthand_iv);
        iv_arrow_down = (ImageView) this.findViewById(R.id.main_help_arrow_down);
        iv_arrow_up = (ImageView) this.findViewById(R.id.main_help_arrow_up);
        // With no stored name there is nothing to compare a recording against, so listening stays
        // disabled.
        if (MyContent.NAME.equals("")) {
            btn_hear.setEnabled(false);
        }
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        // RGB_565 halves the memory per pixel compared with ARGB_8888, and a sample size of 2
        // halves each dimension on screens narrower than 480 px.
        options1 = new BitmapFactory.Options();
        options1.inPreferredConfig = Bitmap.Config.RGB_565;
        options1.inPurgeable = true;
        options1.inInputShareable = true;
        if (screenW < 480) {
            options1.inSampleSize = 2;
        }
        imageH = 621;
        imageW = 480;
        // Scales the design sizes; for example a 720 px wide screen gives rate 1.5, so the pet
        // area is at least 931 px high (621 x 1.5, truncated) and the bottom bar is at least 193
        // px.
        rate = (float) screenW / imageW;
        flipper1.setMinimumHeight((int) (imageH * rate));
        bottom_bg.setMinimumHeight((int) (129 * rate));
        btn_bg.setMinimumHeight((int) (120 * rate));
        btn_bg.setMinimumWidth((int) (222 * rate));
        setView(btn_eat);
        setView(btn_hear);
        setView(btn_mic_dog);
        setView(btn_music_dog);
        setView(btn_help);
        setView(btn_help_cancel);
        setView(btn_home);
        newType = 0;
        // Shows the first idle frame at once, before LoadThread posts any frame;
        // try-with-resources closes the raw stream.
        try (InputStream first = this.getResources().openRawResource(R.drawable.idleaction01_bkg_01)) {
            flipper1.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(first, null, options1)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        sleepTime = 100;
        oldType = newType;
        // Starts with the home button already shifted 80 px to the right, matching isClose being
        // true.
        startHomeButton();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                soundPlay.builtCommand(8);
            }
        };
    }

    public void setView(View v) {
        // Every control gets the same scaled minimum size of 80 by 93 design pixels; at rate 1.5
        // that is 120 by 139.
        v.setMinimumHeight((int) (80 * rate));
        v.setMinimumWidth((int) (93 * rate));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setRightHandAnimation() {
        // Slides the hand sideways by the arrow's width less 10 px and back, a second each way,
        // for 100 repeats.
        myAnimation_Translate = new TranslateAnimation(0f, iv_arrow_down.getWidth() - 10, 0f, 0f);
        myAnimation_Translate.setDuration(1000);
        myAnimation_Translate.setRepeatCount(100);
        myAnimation_Translate.setRepeatMode(Animation.REVERSE);
        iv_help_righthand.setAnimation(myAnimation_Translate);
        iv_help_righthand.startAnimation(myAnimation_Translate);
       
    }

    public void stopHandAnimation() {
        iv_help_lefthand.clearAnimation();
        iv_help_righthand.clearAnimation();
    }

    public void setLeftHandAnimaiton() {
        // Same motion as setRightHandAnimation but vertical, over the up arrow's height less 10
        // px.
        myAnimation_Translate = new TranslateAnimation(0f, 0f, 0f, iv_arrow_up.getHeight() - 10);
        myAnimation_Translate.setDuration(1000);
        myAnimation_Translate.setRepeatCount(100);
        myAnimation_Translate.setRepeatMode(Animation.REVERSE);
        iv_help_lefthand.setAnimation(myAnimation_Translate);
        iv_help_lefthand.startAnimation(myAnimation_Translate);
      
    }

    public void startHomeButton() {
        // A zero-length translation with fill-after holds the button at its shifted position
        // without any visible motion.
        myAnimation_Translate = new TranslateAnimation(80f, 80f, 0f, 0f);
        myAnimation_Translate.setDuration(0);
        myAnimation_Translate.setFillAfter(true);
        btn_home.setAnimation(myAnimation_Translate);
        btn_home.startAnimation(myAnimation_Translate);
    }

    public void homeButton() {

        // isClose has already been changed by the caller: true slides the button 80 px out, false
        // slides it back in; both keep the end position through fill-after.
        if (isClose) {

            myAnimation_Translate = new TranslateAnimation(0, 80f, 0f, 0f);
            myAnimation_Translate.setDuration(500);
            myAnimation_Translate.setFillAfter(true);
            btn_home.setAnimation(myAnimation_Translate);
            btn_home.startAnimation(myAnimation_Translate);
           
        } else {

            myAnimation_Translate = new TranslateAnimation(80f, 0f, 0f, 0f);
            myAnimation_Translate.setDuration(500);
            myAnimation_Translate.setFillAfter(true);
            btn_home.setAnimation(myAnimation_Translate);
            btn_home.startAnimation(myAnimation_Translate);

        }

    }

    public int initHappyType() {
        // Returns HAPPY or HAPPY1 with equal chance.
        return random.nextInt(2) + HAPPY;
    }

    public int initNoseType() {
        // Returns one of the 13 codes from TOUCH_NOSE to TOUCH_NOSE12.
        return random.nextInt(13) + TOUCH_NOSE;
    }

    public int initTickelType() {
        // Returns one of the six codes from TICKEL to TICKEL5.
        return random.nextInt(6) + TICKEL;
    }
    public int initNameRectType(){
        // Picks one of three name sounds, and then picks the animation with a separate draw, so
        // sound and animation vary independently; loadBitmap, which receives the return value,
        // then sets sleepTime again from the type.
        int count = random.nextInt(3);
        switch (count) {
        case 0:
            soundPlay.mediaplay(MyContent.namereact01_v02_ID);
            sleepTime = 500;
            break;
        case 1:
            soundPlay.mediaplay(MyContent.namereact02_v02_ID);
            sleepTime = 500;
            break;
        case 2:
            soundPlay.mediaplay(MyContent.namereact03_v02_ID);
            sleepTime = 300;
            break;
        default:
            break;
        }
        return random.nextInt(3) + NAME_RECT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pause during the listening animation ends the load thread before stopRecording.
        synchronized (this) {
            if (newType == LINTENER) {
                extAudioRecorder.stop();
                extAudioRecorder.release();
                newType = 0;
            }
        }
    }

    /**
     * Wires every control; the pet's touch handler keeps its own start point between events, and
     * the counters it drives are reset after a pause of more than two seconds.
     */
    public void initListener() {
        // Consumes every touch on the help overlay so that nothing reaches the pet beneath it.
        rlt_help.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        btn_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the idle counter far beyond the 100, 300 and 600 thresholds, so no idle
                // animation starts while help is open.
                noTouchCount = 10000;
                rlt_help.setVisibility(View.VISIBLE);
                // The hand animations read the arrows' width and height, which are 0 until the
                // newly visible overlay has been laid out.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setRightHandAnimation();
                        setLeftHandAnimaiton();
                    }
                }, 500);
                isHelp = true;
                sleepTime = 1000;
            }
        });
        btn_help_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restores the idle counter and the normal 100 ms frame delay that help replaced.
                noTouchCount = 0;
                rlt_help.setVisibility(View.GONE);
                stopHandAnimation();
                isHelp = false;
                sleepTime = 100;
            }
        });
        btn_eat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEat = true;
                soundPlay.mediaplay(MyContent.feeding_ID);
                soundPlay.builtCommand(5);
                loadBitmap(FEEL_DOG);
            }
        });
        btn_hear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording starts only when MyContent.IsRecongizer is set.
                if (MyContent.IsRecongizer) {
                    startRecording();
                }

            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First press slides the hidden home button into view; a second press while it is
                // shown leaves for the welcome screen.
                if (isClose) {
                    isClose = false;
                    homeButton();
                } else {
                    soundPlay.mediaplay(MyContent.home_v02_ID);
                    Intent intent = new Intent(IPetMainActivity.this, WelcomeActivity.class);
                    btn_home.setBackgroundResource(R.drawable.home_button02);
                    startActivity(intent);
                    IPetMainActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                    IPetMainActivity.this.finish();
                }
            }
        });
        btn_mic_dog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlay.mediaplay(MyContent.info_ID);
                Intent intent = new Intent();
                intent.setClass(IPetMainActivity.this, SongActivity.class);
                IPetMainActivity.this.startActivity(intent);
                IPetMainActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                // Clearing isLoad ends the frame loop even before onPause runs.
                isLoad = false;
                IPetMainActivity.this.finish();
            }
        });
        btn_music_dog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlay.mediaplay(MyContent.info_ID);
                Intent intent = new Intent();
                intent.setClass(IPetMainActivity.this, MusicActivity.class);
                IPetMainActivity.this.startActivity(intent);
                IPetMainActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                isLoad = false;
                IPetMainActivity.this.finish();
            }
        });
        flipper1.setOnTouchListener(new View.OnTouchListener() {
            // Gesture start and end points, kept across events of a single touch sequence.
            float startX = 0, startY = 0, endX = 0, endY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // New gestures are taken only when no blocking animation (happy, hit-down,
                // feeding) is running.
                if ((!isHappy) && (!isHitDown) && (!isEat)) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        newtime = System.currentTimeMillis();
                        // oldtime starts at 0, so the first touch always resets; afterwards a
                        // touch more than 2 s after the last release starts every count from
                        // scratch.
                        if (newtime - oldtime > 2000) {
                            handCount = 0;
                            hitHeadCount = 0;
                            hitNoseCount = 0;
                            happyCount = 0;
                            noseCount = 15;
                        }
                        if (!isClose) {
                            isClose = true;
                            homeButton();
                        }
                        // 获得触摸点的位置（相当于flipper）
                        startX = event.getX();
                        startY = event.getY();
                        // Lower third of the view, right half: for a 480x621 view that is x in
                        // (240, 480) and y in (414, 621); a touch at exactly x = 240 matches
                        // neither hand zone.
                        if (startX > (flipper1.getWidth() / 2) && startX < flipper1.getWidth()
                                && startY > (flipper1.getHeight() - (flipper1.getHeight() / 3))
                                && startY < flipper1.getHeight()) {
                            handCount++;
                            // The handRandom-th tap in a row on either lower zone plays the
                            // excited animation instead of a paw; the two zones share handCount.
                            if (handCount == handRandom) {
                                soundPlay.mediaplay(MyContent.incentive02_v02_ID);
                                soundPlay.builtCommand(34);
                                loadBitmap(HAPPY1);
                                isHappy = true;
                                handCount = 0;
                                handRandom = random.nextInt(10) + 5;
                            } else {
                                soundPlay.mediaplay(MyContent.hand_ID);
                                soundPlay.builtCommand(31);
                                loadBitmap(LEFT_HAND);
                            }

                        }
                        // Lower third, left half, the mirror of the zone above.
                        if (startX > 0 && startX < (flipper1.getWidth() / 2)
                                && startY > (flipper1.getHeight() - (flipper1.getHeight() / 3))
                                && startY < flipper1.getHeight()) {
                            handCount++;
                            if (handCount == handRandom) {
                                soundPlay.mediaplay(MyContent.incentive02_v02_ID);
                                soundPlay.builtCommand(34);
                                loadBitmap(HAPPY1);
                                isHappy = true;
                                handCount = 0;
                                handRandom = random.nextInt(10) + 5;
                            } else {
                                soundPlay.mediaplay(MyContent.hand_ID);
                                soundPlay.builtCommand(32);
                                loadBitmap(RIGHT_HAND);
                            }
                        }

                        // Middle third on both axes, which never overlaps the lower zones; for
                        // 480x621 that is x in (160, 320), y in (207, 414).
                        if (startX > (flipper1.getWidth() / 3)
                                && startX < (flipper1.getWidth() - (flipper1.getWidth() / 3))
                                && startY > (flipper1.getHeight() / 3)
                                && startY < (flipper1.getHeight() - (flipper1.getHeight() / 3))) {
                            hitNoseCount++;
                            // The 14th nose tap in a row knocks the pet down and returns at once,
                            // skipping the ordinary nose reaction.
                            if (hitNoseCount == 14) {
                                soundPlay.mediaplay(MyContent.nose02_v02_ID);
                                soundPlay.builtCommand(28);
                                loadBitmap(HIT_DOWN);
                                isHitDown = true;
                                hitNoseCount = 0;
                                return true;
                            }
                            soundPlay.mediaplay(MyContent.nose01_v02_ID);
                            // Sends commands 15, 16 and so on up to 27, then starts again at 15.
                            soundPlay.builtCommand(noseCount);
                            noseCount++;
                            if (noseCount == 28) {
                                noseCount = 15;
                            }
                            loadBitmap(initNoseType());
                        }
                        return true;

                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // 检测手指动过的区域
                        // 获得触摸点的位置（相当于flipper）
                        endX = event.getX();
                        endY = event.getY();
                        // A horizontal travel longer than screenW / 2.5 (192 px on a 480 px
                        // screen) counts as one tickle stroke; moving startX to endX afterwards
                        // makes each further stretch count again.
                        if (Math.abs(endX - startX) > screenW / 2.5) {
                            hitHeadCount++;
                           
                            // After 7 strokes, tickling that has lasted more than 3 s since the
                            // finger went down knocks the pet down; otherwise the tickle
                            // animations continue.
                            if (hitHeadCount > 7) {
                                if (System.currentTimeMillis() - newtime > 3000) {
                                    soundPlay.mediaplay(MyContent.tickle02_v02_ID);
                                    soundPlay.builtCommand(14);
                                    loadBitmap(HIT_DOWN);
                                    isHitDown = true;
                                } else {
                                    soundPlay.mediaplay(MyContent.tickle01_v02_ID);
                                    if (hitHeadCount % 10 == 0) {
                                        Log.e("hitHead", "" + hitHeadCount);
                                        soundPlay.builtCommand(13);
                                    }
                                    loadBitmap(initTickelType());
                                }
                            } else {
                                soundPlay.mediaplay(MyContent.tickle01_v02_ID);
                                // Sound command 13 goes out on the 1st stroke and on every 10th,
                                // so a long rub does not repeat it on each stroke.
                                if(hitHeadCount==1||hitHeadCount==10){
                                    soundPlay.builtCommand(13);
                                }else if (hitHeadCount % 10 == 0) {
                                    Log.e("hitHead", "" + hitHeadCount);
                                    soundPlay.builtCommand(13);
                                }
                                loadBitmap(initTickelType());
                            }
                            
                            startX = endX;
                        }
                        // A vertical travel longer than a third of the screen height counts as one
                        // stroke of belly rubbing; the 7th stroke plays HAPPY and resets the
                        // count.
                        if (Math.abs(endY - startY) > (screenH / 3)) {

                            // 抚摸肚子
                            happyCount++;
                            if (happyCount == 7) {
                                soundPlay.mediaplay(MyContent.happy01_v02_ID);
                                soundPlay.builtCommand(30);
                                loadBitmap(HAPPY);
                                isHappy = true;
                                happyCount = 0;
                            } else {
                                soundPlay.mediaplay(MyContent.incentive01_v02_ID);
                                if (happyCount == 1)
                                    soundPlay.builtCommand(29);
                                loadBitmap(TOUCH_HEAD);
                            }
                            startY = endY;
                        }
                        return true;

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 检测手指离开屏幕
                        oldtime = System.currentTimeMillis();

                        // After a tickle, command 8 is sent 2 s after the finger lifts.
                        if (hitHeadCount != 0) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    soundPlay.builtCommand(8);
                                }
                            }, 2000);

                        }
                        hitHeadCount = 0;

                    }
                } else if (isHitDown) {

                    // While knocked down, only vertical drags count; the ACTION_DOWN must be
                    // consumed so that the drag events follow.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();
                        startY = event.getY();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // 检测手指动过的区域
                        // 获得触摸点的位置（相当于flipper）
                        endX = event.getX();
                        endY = event.getY();

                        // Every third vertical drag longer than 400 px moves the frame to 35, so
                        // with HIT_DOWN's 36 frames the next tick ends the animation early.
                        if (Math.abs(endY - startY) > 400) {
                            happyCount++;
                            if (happyCount == 3) {
                                happyCount = 0;
                                count=35;
                            }

                            startY = endY;
                        }
                        return true;
                    }
                }

                // Events not consumed above, including ACTION_UP and any touch during happy or
                // feeding, are left to the view.
                return false;
            }
        });
    }
    private void startRecording() {
        try {
            // Blocks a second press while a recorder is active; stopRecording or the error path
            // makes it clickable again.
            btn_hear.setClickable(false);
            extAudioRecorder = ExtAudioRecorder.getInstanse(false); // 初始化录音
            extAudioRecorder.setOutputFile(mFileName);
            extAudioRecorder.setRecordListener(this);
            extAudioRecorder.prepare();
            extAudioRecorder.start(); // 开始录音
            // The listening animation also sets the recording length: 8 frames at 300 ms is about
            // 2.4 s before LoadThread calls stopRecording.
            loadBitmap(LINTENER);
        } catch (Exception e) {
            // The recorder may have been created before the failure, so it is released before the
            // button is enabled again.
            if (extAudioRecorder != null) {
                extAudioRecorder.release();
            }
            btn_hear.setClickable(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("**********************");
            builder.setNegativeButton("OK", null);
            builder.show();
        }
    }

    private void stopRecording() {
        // Called from LoadThread while it holds the activity's monitor, when the listening
        // animation ends.
        extAudioRecorder.stop();
        extAudioRecorder.release();
        VoiceRecogration();
        btn_hear.setClickable(true);
    }
    public void VoiceRecogration() {
		// Processes the raw recording into mFileName2, then has the handler compare it 500 ms
		// later, off this thread.
		if(!MyContent.NAME.equals("")) {
			recogrationUntil.MakeUpVoice(mFileName, mFileName2);
			Message message = new Message();
			message.what = 272;
			normalhandler.sendMessageDelayed(message, 500);
		}
    }// 声音识别
    public synchronized void loadBitmap(int type) {
        // Frame delay by type: 200 ms for smell and paws, 300 ms for name reactions, listening,
        // foot tickle and feeding, 100 ms for the rest; for example LEFT_HAND's 4 frames take
        // about 0.8 s.
        if (type == SMELL | type == LEFT_HAND | type == RIGHT_HAND) {
            sleepTime = 200;
        } else if (type == NAME_RECT1 | type == NAME_RECT | type == LINTENER | type == TICKEL_FOOT|type == FEEL_DOG) {
            sleepTime = 300;
        } else {
            sleepTime = 100;
        }
        // Restarting at 0 under the same monitor the loop ticks with means the next tick shows
        // frame 1 of the new type, even when an animation was already running.
        count = 0;
        newType = type;
        initBitmapCount(newType);
        oldType = newType;
    }


    /**
     * One frame clock per resume; each pass runs under the activity's monitor so that loadBitmap,
     * onDestroy and the tick never interleave.
     */
    class LoadThread implements Runnable {

        Message message;

        @Override
        public void run() {
            // The loop runs only while isLoad is true and it is the newest loop. onResume starts it
            // and onPause clears the flag, so the thread exits after its current sleep.
            while (isLoad && loadThread == this) {
                synchronized (IPetMainActivity.this) {
                    // In idle, each tick counts toward the idle animations: foot tickle at 100
                    // ticks (about 10 s at 100 ms), smell at 300 and play-down at 600.
                    if (newType == 0) {
                        noTouchCount++;
                        if (noTouchCount == 100) {
                            soundPlay.builtCommand(4);
                            loadBitmap(TICKEL_FOOT);
                        }
                        if (noTouchCount == 300) {
                            soundPlay.mediaplay(MyContent.idelaction03_ID);
                            soundPlay.builtCommand(5);
                            loadBitmap(SMELL);
                        }
                        if (noTouchCount == 600) {
                            soundPlay.mediaplay(MyContent.idleaction04_v02_ID);
                            soundPlay.builtCommand(6);
                            soundPlay.builtCommand(6);
                            loadBitmap(PLAY_DOWN);
                        }
                        count++;
                        message = new Message();
                        message.what = count;
                        normalhandler.sendMessage(message);
                        // Idle frames loop: after frame 71 is posted the counter wraps, so the
                        // next tick posts frame 1.
                        if (count == 71) {
                            count = 0;
                        }
                    } else {
                        count++;
                        message = new Message();
                        message.what = count;
                        normalhandler.sendMessage(message);
                        // Example: HIT_DOWN posts frames 1 to 36 at 100 ms, about 3.6 s, and then
                        // the loop drops back to idle.
                        if (count == bitmapCount) {
                            // The foot-tickle and smell idle animations keep noTouchCount, so
                            // idling continues toward the 300 and 600 thresholds; any other
                            // finished animation restarts the idle wait, unless help has parked
                            // the counter.
                            if ((newType != TICKEL_FOOT) && (newType != SMELL)) {
                                if (!isHelp) {
                                    noTouchCount = 0;
                                }
                                happyCount = 0;
                                isEat = false;
                                isHappy = false;
                                isHitDown = false;

                            }
                            // The end of the listening animation is what stops the recording and
                            // starts recognition.
                            if (newType == LINTENER) {
                                stopRecording();
                            }
                            sleepTime = isHelp ? 1000 : 100;
                            count = 0;
                            newType = 0;
                            oldType = newType;
                        }
                    }
                }
                Log.e("count", count + "");
                try {
                    // Sleeping outside the monitor lets the touch handlers and onDestroy take it
                    // between ticks.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    class imageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Types that share one initializer pass newType on so that it can tell them apart;
            // codes not listed do nothing.
            switch (newType) {
                case LEFT_HAND:
                    initLeftHand();
                    break;
                case RIGHT_HAND:
                    initRightHand();
                    break;
                case HAPPY:
                case HAPPY1:
                    initHappy(newType);
                    break;
                case SMELL:
                    initSmell();
                    break;
                case NAME_RECT:
                case NAME_RECT1:
                case NAME_RECT2:
                    initNameRect(newType);
                    break;
                case TICKEL_FOOT:
                    initTickelFoot();
                    break;
                case PLAY_DOWN:
                    initPlayDown();
                    break;
                case LINTENER:
                    initListene();
                    break;
                case TOUCH_HEAD:
                    initTouchHead();
                    break;
                case TOUCH_NOSE:
                case TOUCH_NOSE1:
                case TOUCH_NOSE2:
                case TOUCH_NOSE3:
                case TOUCH_NOSE4:
                case TOUCH_NOSE5:
                case TOUCH_NOSE6:
                case TOUCH_NOSE7:
                case TOUCH_NOSE8:
                case TOUCH_NOSE9:
                case TOUCH_NOSE10:
                case TOUCH_NOSE11:
                case TOUCH_NOSE12:
                    initTouchNose(newType);
                    break;
                case TICKEL:
                case TICKEL1:
                case TICKEL2:
                case TICKEL3:
                case TICKEL4:
                case TICKEL5:
                    initTickel(newType);
                    break;
                case HIT_DOWN:
                    initHitDown();
                    break;
                case FEEL_DOG:
                    initFeelDog();
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    class NormalBitmapTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            initbitmap();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            normalTask.cancel(true);
        }

    }

    public void initLeftHand() {
    }

    public void initRightHand() {
    }

    public void initTickelFoot() {
    }

    public void initHappy(int type) {
    }

    public void initSmell() {
        // Same frame count that initBitmapCount gives SMELL.
        bitmapCount = 10;
    }

    public void initNameRect(int type) {
    }

    public void initTouchHead() {
    }

    public void initTouchNose(int type) {
    }

    public void initHitDown() {
    }

    public void initFeelDog() {
    }

    public void initListene() {
    }

    public void initTickel(int type) {
    }

    public void initbitmap() {
    }

    public void initPlayDown() {
        // Same frame count that initBitmapCount gives PLAY_DOWN.
        bitmapCount = 46;
    }

    public void initBitmapCount(int type) {
        // Frame count per type, which ends that animation in LoadThread; a code not listed,
        // including idle 0, leaves bitmapCount as it was.
        switch (type) {

            case LEFT_HAND:
                bitmapCount = 4;
                break;
            case RIGHT_HAND:
                bitmapCount = 4;
                break;
            case HAPPY:
                bitmapCount = 10;
                break;
            case HAPPY1:
                bitmapCount = 22;
                break;
            case SMELL:
                bitmapCount = 10;
                break;
            case NAME_RECT:
                bitmapCount = 4;
                break;
            case TICKEL_FOOT:
                bitmapCount = 4;
                break;
            case PLAY_DOWN:
                bitmapCount = 46;
                break;
            case LINTENER:
                bitmapCount = 8;
                break;
            case TOUCH_HEAD:
                bitmapCount = 10;
                break;
            case TOUCH_NOSE:
            case TOUCH_NOSE1:
            case TOUCH_NOSE2:
            case TOUCH_NOSE3:
            case TOUCH_NOSE4:
            case TOUCH_NOSE5:
            case TOUCH_NOSE6:
                // The thirteen nose variants mostly have 11 frames; TOUCH_NOSE7 has 10 and
                // TOUCH_NOSE12 has 7.
                bitmapCount = 11;
                break;
            case TOUCH_NOSE7:
                bitmapCount = 10;
                break;
            case TOUCH_NOSE8:
            case TOUCH_NOSE9:
            case TOUCH_NOSE10:
            case TOUCH_NOSE11:
                bitmapCount = 11;
                break;
            case TOUCH_NOSE12:
                bitmapCount = 7;
                break;
            case TICKEL:
                bitmapCount = 8;
                break;
            case TICKEL1:
                bitmapCount = 11;
                break;
            case TICKEL2:
            case TICKEL3:
                bitmapCount = 10;
                break;
            case TICKEL4:
                bitmapCount = 12;
                break;
            case TICKEL5:
                bitmapCount = 5;
                break;
            case NAME_RECT1:
                bitmapCount = 4;
                break;
            case NAME_RECT2:
                bitmapCount = 11;
                break;
            case HIT_DOWN:
                bitmapCount = 36;
                break;
            case FEEL_DOG:
                bitmapCount = 4;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the frame loop after its current sleep; a recording still in progress is handled in
        // onDestroy.
        isLoad = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the new thread starts, so the loop condition holds on its first check;
        // assigning loadThread also makes any older thread still sleeping exit.
        isLoad = true;
        //启动异步加载
        new Thread(loadThread = new LoadThread()).start();
    }
	@Override
	public boolean isRecord(short[] buff) {
		// Accepts every buffer the recorder reports.
		return true;
	}

}
