/*
 * Runs a three-reel slot machine screen with five pay lines. onCreate sizes every widget from a
 * reference layout using mScale, fills a bitmap cache with reel icons and their animation frames,
 * then builds the reels, buttons and counters. A spin charges the bet and scrolls the three
 * WheelViews one after another. Usually they land at random, but after enough spins without a win
 * the spin is steered so that one icon lines up on one line. When reel 3 stops, getWinningNumbers
 * reads the 3x3 grid into the shared winningLines, winning2Icons and amountWonPerLine lists.
 * mHandler then chains messages to animate each win in turn, pay out and re-enable the buttons.
 * Credits, bet choices, sound state, level progress and the bonus claim time are kept in Prefs.
 */
package com.elsavel.game;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.elsavel.R;
import com.elsavel.anim.ArcTranslate;
import com.elsavel.anim.PathPoint;
import com.elsavel.interfaces.GameInterfaces;
import com.elsavel.interfaces.SoundPoolInterface;
import com.elsavel.sound.SoundPoolManager;
import com.elsavel.utils.Constants;
import com.elsavel.utils.Prefs;
import com.elsavel.views.AnimationDrawableWithListener;
import com.elsavel.views.DrawView;
import com.elsavel.views.IconImageView;
import com.elsavel.views.StyledTextView;
import com.elsavel.views.WinLineImageView;
import com.elsavel.views.WitchAnimationView;
import com.elsavel.wheel.OnWheelChangedListener;
import com.elsavel.wheel.OnWheelScrollListener;
import com.elsavel.wheel.WheelView;
import com.elsavel.wheel.adapters.AbstractWheelAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The activity is its own click listener, sound-loaded callback and win-animation callback;
 * gameInterface is pointed back at this instance in initInterface.
 */
public class GameActivity extends SlotBaseActivity implements View.OnClickListener, SoundPoolInterface, GameInterfaces{
	//Data members
	private int spinSoundId=-1;
	/**
	 * Becomes true when onSoundLoadedListener is called.
	 */
	private boolean isSoundLoaded;
	private Animation mAnimation;
	/**
	 * Uniform scale factor, the smaller of width/640 and height/960. initSlotBackground sets it,
	 * and almost every size and margin in this class multiplies by it, so it must be set before
	 * any layout code runs.
	 */
	private float mScale;
	private Context ctx;
	/**
	 * Keyed by drawable resource id and holding bitmaps already scaled to the reel cell size;
	 * sizes are counted in kilobytes (see initIconsBitmapInCache).
	 */
	private LruCache<Integer, Bitmap> mMemoryCache;
	private ArrayList<ArrayList<SoftReference<Bitmap>>> bitmapListMap;
	/**
	 * Reel cell size in reference pixels; scaleX and scaleY multiply by mScale, so at mScale
	 * 1.6875 a cell is 253x219.
	 */
	private final int IMAGE_WIDTH=150; 
	private final int IMAGE_HEIGHT=130;
	private StyledTextView betAmountView,winAmountView,creditsBox;
	private StyledTextView payLinesView;
	private WheelView wView1;
	private WheelView wView2;
	private WheelView wView3;
	private StyledTextView betAmountButtonView;
	private StyledTextView payLineButtonView;
	private FrameLayout customPayLineButton;
	private FrameLayout customBetAmountButton;
	private Animation freeCoinAnimation;
	private StyledTextView freeCoinButton;
	private int buttonWidthMargin;
	/**
	 * Stake charged per spin; every handler that changes it sets it to payLine times
	 * selectedBetAmount, e.g. 3 lines at 2 chips is 6.
	 */
	private int betAmount=1;
	/**
	 * Active pay lines, cycled 1..maxPayLine. Lines turn on in the order middle, top, bottom,
	 * top-left diagonal, bottom-left diagonal, as tested in getWinningNumbers.
	 */
	private int payLine=1;
	private final int maxPayLine=5;
	private int minimumBetAmount=1;
	/**
	 * Always level + 1 after initGameUserScore or a level-up, so level 1 allows up to 2 chips.
	 */
	private int maximumBetAmount=5;
	/**
	 * Chip count per line, cycled from 1 to maximumBetAmount and also used as the payout
	 * multiplier in updateTotalAmount.
	 */
	private int selectedBetAmount=1;
	private boolean isSoundEnable;
	/**
	 * Display size in pixels from initDisplayMetrics.
	 */
	private int mHeight,mWidth;
	/**
	 * The nine reel symbols, in the same order as the rows of itemsAnimation. Each
	 * SlotMachineAdapter shuffles its own copy, so every reel holds the same nine icons at
	 * different positions.
	 */
	private final int[] items = new int[] { 
			R.drawable.ho_1,//smile
			R.drawable.hd_a1, //staff
			R.drawable.ho_b1, //candle
			R.drawable.ho_i1, //book
			R.drawable.ho_d1, //key
			R.drawable.ho_e1,//eyes
			R.drawable.ho_f1, 
			R.drawable.ho_g1, 
			R.drawable.ho_h1
	};

	private ImageButton coin1,coin2,coin3,coin4;
	private FrameLayout parentLayout;
	private String tag="slot";
	private StyledTextView levelTextView;
	private ProgressBar levelProgressBar;
	private int adAfterHowManySpins=10;
	/**
	 * Frame lists per symbol. Each row begins with the matching static icon from items, which is
	 * how getAnimationForReel finds the row for a shown icon. The last three symbols have a single
	 * frame.
	 */
	private final int[][] itemsAnimation = new int[][] { 
			{R.drawable.ho_1,R.drawable.ho_2,R.drawable.ho_3,R.drawable.ho_4}, 
			{R.drawable.hd_a1,R.drawable.hd_a2,R.drawable.hd_a3,R.drawable.hd_a4}, 
			{R.drawable.ho_b1,R.drawable.ho_b2,R.drawable.ho_b3,R.drawable.ho_b4},
			{R.drawable.ho_i1,R.drawable.ho_i2,R.drawable.ho_i3,R.drawable.ho_i4},
			{R.drawable.ho_d1,R.drawable.ho_d2,R.drawable.ho_d3,R.drawable.ho_d4},
			{R.drawable.ho_e1,R.drawable.ho_e2,R.drawable.ho_e3,R.drawable.ho_e4},
			{R.drawable.ho_f1},
			{R.drawable.ho_g1},
			{R.drawable.ho_h1}
	};
	private int levelOfUser=1;
	/**
	 * Offset into the Fibonacci sequence: a level L needs fibonacciRecursion(L+5) spins, e.g. 8 at
	 * level 1 and 13 at level 2.
	 */
	private final int FIBO_LEVEL=5;
	/**
	 * Spins made by this activity instance; onWinAnimationDone checks it for multiples of 15.
	 */
	private int nbOfSpins=0;
	/**
	 * Spins since the last animated win; once it exceeds randSpinChanceForWin, mixWheel steers the
	 * reels toward a win.
	 */
	private int nbOfSpinsWithoutWin=0;
	/**
	 * One hour in milliseconds, the minimum gap between two free-coin claims.
	 */
	private final long dailyRefreshInterval=3600000L;

	private static final DecelerateInterpolator sDecelerateInterpolator=new DecelerateInterpolator();
	private boolean isCbCached;
	private AdView mAdView;
	private final int HOURLY_BONUS_AMOUNT=500;
	/**
	 * Runs the free-coin availability check; onDestroy removes its pending callbacks.
	 */
	private final Handler freeCoinsHandler=new Handler();

	@Override
	public void onStart() {
		super.onStart();
		// Credits are reloaded on every start, defaulting to 1500; creditsBox is already bound
		// because onCreate runs before onStart.
		totalAmount = Prefs.getIntFromPrefs(this.getString(R.string.totalcredits),1500);
		creditsBox.setText(""+totalAmount);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause lets the next onStart, in this or a later instance, restore the
		// balance.
		Prefs.saveIntToPrefs(this.getString(R.string.totalcredits),totalAmount);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending free-coin check so the runnable does not run against a destroyed
		// activity.
		freeCoinsHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Call order matters. initDisplayMetrics must come before initSlotBackground, which sets
	 * mScale for initWheelView, the adapters and all layout. getWheelViewHeight sets
	 * mWheelViewHeight and buttonWidthMargin before the add*Button calls use them. addCreditsBox,
	 * addBetOneButton and addSpinLineButton must run before initGameUserScore, which writes into
	 * their text views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_flat);

		//Load the sounds. The runnable runs on its own thread.
		ctx=this;
		// Sound loading runs on a separate thread so decoding the sound files does not block
		// onCreate.
		final Thread t=new Thread(new SoundPoolRunnable());
		t.start();

		parentLayout = (FrameLayout)findViewById(R.id.parentLayout);
		// Value 1 selects bg1 in initSlotBackground; any other value, including the default 2,
		// selects bg2.
		int background=getIntent().getIntExtra("skin",2); //set default to 2.
		// Must come before any Prefs read below, starting in addSoundButton.
		Prefs.init(this);


		//Init display metrics
		initDisplayMetrics();

		//Init icons as bitmap
		initIconsBitmapInCache();

		//Init slot background
		initSlotBackground(background);

		//Init wheel view
		initWheelView();

		//Prepare Drawable for animations
		createAnimationDrawables();


		//get wheel view height
		getWheelViewHeight();

		
		//Init credits box
		addCreditsBox();


		//Init bet one button
		addBetOneButton();


		//Init spin button
		addSpinButton();

		//Init on back button
		addBackButton();

		//Init on spin line button
		addSpinLineButton();

		//init bet max one button 
		addMaxBetButton();

		//Add paytable info button
		addPaytableInfoButton();

		//Add Sound button
		addSoundButton();


		//add game stage user progress
		initGameUserScore();

		//Cache the interstitial ad
		cacheInterstitial();

		//Init witch fly animation
		initWitchFly();
		
		//Register the win animation callback
		initInterface();
	}

	/**
	 * clearAllAnimations calls onWinAnimationDone through this reference once every win animation
	 * is over.
	 */
	private void initInterface() {
		gameInterface=this;
	}
	private GameInterfaces gameInterface;
	/**
	 * Credits HOURLY_BONUS_AMOUNT when the stored bonus time is more than dailyRefreshInterval
	 * old; the freeCoinsButton branch of onClick is where the claim time is recorded.
	 */
	private void initDailyBonus() {
		long lastBonusTime=Prefs.getLongFromPrefs(this.getString(R.string.dailyBonus),0);
		long currentTime=System.currentTimeMillis();
		if(currentTime-lastBonusTime>dailyRefreshInterval){
			Prefs.saveLongToPrefs(this.getString(R.string.dailyBonus),lastBonusTime);
			totalAmount+=HOURLY_BONUS_AMOUNT;
		}
	}
	
	private void getWheelViewHeight() {
		// Three cell heights; e.g. 130 x 1.6875 x 3 is about 658.1 px. buttonWidthMargin is a
		// quarter of the screen width (270 px at 1080) and places the bottom buttons in four
		// columns.
		mWheelViewHeight=IMAGE_HEIGHT*mScale*3;
		buttonWidthMargin=mWidth/4;
	}
	private void initWitchFly() {
		// The cast truncates the scale, so 1.6875 is passed as 1; the view starts hidden.
		WitchAnimationView wView=(WitchAnimationView)findViewById(R.id.witchAnimation);
		wView.setScale((int)mScale);
		wView.setVisibility(View.GONE);
	}
	private void initDisplayMetrics() {
		// Reads the full display size in pixels into mWidth and mHeight, which initSlotBackground
		// turns into mScale.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mHeight = displaymetrics.heightPixels;
		mWidth = displaymetrics.widthPixels;
	}
	private void initCoinAnimation() {
		// Creates four coin buttons that share one LayoutParams placing their top-left corner at
		// the screen center.
		coin1=new ImageButton(this);
		coin2=new ImageButton(this);
		coin3=new ImageButton(this);
		coin4 = new ImageButton(this);
		coin1.setBackgroundDrawable(getResources().getDrawable(R.drawable.coin_pack_01));
		coin2.setBackgroundDrawable(getResources().getDrawable(R.drawable.coin_pack_02));
		coin3.setBackgroundDrawable(getResources().getDrawable(R.drawable.coin_pack_03));
		coin4.setBackgroundDrawable(getResources().getDrawable(R.drawable.coin_pack_04));
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*100,(int)(mScale*100));
		param.leftMargin=(mWidth/2);
		param.topMargin=(mHeight/2);
		coin1.setLayoutParams(param);
		coin2.setLayoutParams(param);
		coin3.setLayoutParams(param);
		coin4.setLayoutParams(param);
		// Only coin1 is attached and animated, one second later, because the layout has to exist
		// before the view can be added and animated.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				parentLayout.addView(coin1);
				coinAnimation();	
			}
		}, 1000);


	}

	/**
	 * Decodes the chosen background, derives mScale from the screen size, scales the background by
	 * it and sets it on parentLayout, then pins the slot frame to the top at full width.
	 */
	private void initSlotBackground(int background) {
		Log.d("hal-slot",">>background = " + background);
		ImageView slot = (ImageView)findViewById(R.id.slot_frame);
		Bitmap b= BitmapFactory.decodeResource(getResources(), background==1?R.drawable.bg1:R.drawable.bg2);

		int targetWidth = b.getWidth();
		int targetHeight = b.getHeight();

		//Scale relative to a 640x960 reference screen
		float widthScale=(float)mWidth/640;
		float heightScale=(float)mHeight/960;
		// Example: 1080x1920 gives widthScale 1.6875 and heightScale 2.0, so mScale is 1.6875;
		// taking the smaller factor keeps the reference layout inside both dimensions.
		mScale =widthScale<=heightScale?widthScale:heightScale;
		Log.w(tag,"width:"+mWidth+":height:"+mHeight+":scale:"+mScale+":density:"+getResources().getDisplayMetrics().density);

		Bitmap resized = Bitmap.createScaledBitmap(b, scaleX(targetWidth), scaleY(targetHeight), true);
		b.recycle();
		BitmapDrawable bd=new BitmapDrawable(getResources(), resized);
		parentLayout.setBackground(bd);


		FrameLayout.LayoutParams lp = ( FrameLayout.LayoutParams) slot.getLayoutParams();
		// TOP and FILL_HORIZONTAL use separate bits, so adding them gives the same result as
		// OR-ing them.
		lp.gravity=Gravity.FILL_HORIZONTAL+Gravity.TOP;

		slot.setLayoutParams(lp);

	}
	private void initIconsBitmapInCache() {

		//Initialize and specify the cache size and its memory allotment.
		final int memClass = ((int) (Runtime.getRuntime().maxMemory() / 1024))/8;
		mMemoryCache = new LruCache<Integer, Bitmap>(memClass) {
			@Override
			protected int sizeOf(Integer key, Bitmap value) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return value.getByteCount() / 1024;
			}
		};
	}
	/**
	 * Places the three reel backgrounds 200*mScale apart, with their tops at the anchor mHeight/2
	 * - 390*mScale that the row and line math elsewhere also uses. Then it creates the wheels. At
	 * 1080x1920 the top is 301 and the left edges are 33, 370 and 708.
	 */
	private void initWheelView() {
		//Prepare for wheel view. init for each view.
		WheelView wView=null;
		LinearLayout reeloneLayout=(LinearLayout)findViewById(R.id.reel1);
		LinearLayout reeltwoLayout=(LinearLayout)findViewById(R.id.reel2);
		LinearLayout reelthreeLayout=(LinearLayout)findViewById(R.id.reel3);

		int height=(int) (mHeight/2-mScale*390);
		int width=(int) (mWidth/2-mScale*300);
		reeloneLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.reel_bg));
		reeltwoLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.reel_bg));
		reelthreeLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.reel_bg));
		LayoutParams param = (FrameLayout.LayoutParams)reeloneLayout.getLayoutParams();
		param.leftMargin=width;
		param.topMargin=height;
		reeloneLayout.setLayoutParams(param);

		param = (FrameLayout.LayoutParams)reeltwoLayout.getLayoutParams();
		param.leftMargin=(int) (width+mScale*200);
		param.topMargin=height;
		reeltwoLayout.setLayoutParams(param);

		param = (FrameLayout.LayoutParams)reelthreeLayout.getLayoutParams();
		param.leftMargin=(int) (width+mScale*400);
		param.topMargin=height;
		reelthreeLayout.setLayoutParams(param);

		//Hidden helper wheel.
		wView=initWheel(R.id.slot_temp);
		// The hidden wheel is built exactly like the visible ones, with its own shuffled adapter
		// and listeners.
		wView.setVisibleItems(3);
		wView.setVisibility(View.GONE);

		//init 3 views wheelview.
		wView1=initWheel(R.id.slot_1);
		wView1.setVisibleItems(3);

		wView2=initWheel(R.id.slot_2);
		wView2.setVisibleItems(3);

		wView3=initWheel(R.id.slot_3);
		wView3.setVisibleItems(3);

	}


	private void cacheInterstitial() {

		// Preloads an interstitial ad under the name "Default".
		Chartboost.cacheInterstitial("Default");

	}
	/**
	 * The paytable, leaderboard and sound buttons share one row 20*mScale below the reels. The
	 * left margin here is mWidth/2 - (mWidth/2 - 60)/2 + 284*mScale, i.e. 300 + 479 = 779 at width
	 * 1080.
	 */
	private void addPaytableInfoButton() {
		StyledTextView imgbtn=(StyledTextView)findViewById(R.id.payTableInfoButton);
		LayoutParams param=(FrameLayout.LayoutParams) imgbtn.getLayoutParams();
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(20));
		param.leftMargin=mWidth/2-(mWidth/2-60)/2+(int) (mScale*(284));
		param.width=(int) (mScale*60);
		param.height=(int) (mScale*60);
		imgbtn.setLayoutParams(param);
		imgbtn.setOnClickListener(this);
	}
	private void addLeaderboardButton() {
		// Same row as the paytable button, moved to 350*mScale, which gives 300 + 590 = 890 at
		// width 1080.
		ImageView imgbtn=(ImageView)findViewById(R.id.leaderboardButton);
		LayoutParams param=(FrameLayout.LayoutParams) imgbtn.getLayoutParams();
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(20));
		param.leftMargin=mWidth/2-(mWidth/2-60)/2+(int) (mScale*(350));
		param.width=(int) (mScale*60);
		param.height=(int) (mScale*60);
		imgbtn.setLayoutParams(param);
		imgbtn.setOnClickListener(this);
	}


	private void addSoundButton() {
		// The on and off buttons sit in the same spot and only one is visible; onClick swaps them.
		StyledTextView imgbtn=(StyledTextView)findViewById(R.id.soundOnButton);
		LayoutParams param=(FrameLayout.LayoutParams) imgbtn.getLayoutParams();
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(20));
		param.leftMargin=(int) (mWidth/2-(mScale*210));
		param.width=(int) (mScale*60);
		param.height=(int) (mScale*60);
		imgbtn.setLayoutParams(param);
		imgbtn.setOnClickListener(this);

		StyledTextView imgbtn1=(StyledTextView)findViewById(R.id.soundOffButton);
		LayoutParams param1=(FrameLayout.LayoutParams) (imgbtn1.getLayoutParams());
		param1.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(20));
		param1.leftMargin=(int) (mWidth/2-(mScale*210));
		param1.width=(int) (mScale*60);
		param1.height=(int) (mScale*60);
		imgbtn1.setLayoutParams(param1);
		imgbtn1.setOnClickListener(this);

		// A stored 1, also the default, means sound is on; any other value means off.
		isSoundEnable=Prefs.getIntFromPrefs(this.getString(R.string.sound_prefs), 1)==1?true:false;
		if(isSoundEnable)
			imgbtn1.setVisibility(View.GONE);
		else 
			imgbtn.setVisibility(View.GONE);
		//Set Sound status to sound manager
		SoundPoolManager.setSoundEnabled(isSoundEnable);	
	}


	/**
	 * Binds the win, credit, bet and line counters and positions them relative to the reel bottom.
	 * It also positions the free-coin button, shows it only when the last claim is over an hour
	 * old, and starts the periodic check.
	 */
	private void addCreditsBox() {
		winAmountView=(StyledTextView)findViewById(R.id.coinBox);
		creditsBox=(StyledTextView)findViewById(R.id.creditsBox);
		betAmountView = (StyledTextView)findViewById(R.id.betAmount);
		payLinesView=(StyledTextView)findViewById(R.id.payLines);
		freeCoinButton=(StyledTextView)findViewById(R.id.freeCoinsButton);
		winAmountView.setText("0");
	
		int[] locationOnScreen=new int[]{1,2};
		wView1.getLocationOnScreen(locationOnScreen);
		// This height, 50*mScale (84 px at 1.6875), also sizes the win box: width mWidth/2 - 84 =
		// 456, left margin 540 - 228 = 312, which centers it.
		int height=(int) (mScale*(50));
		int width=mWidth/2-height;
		int margin=(int) (mScale*390);
		LayoutParams lParam=(FrameLayout.LayoutParams) winAmountView.getLayoutParams();
		lParam.topMargin=(int) (mHeight/2-margin+mWheelViewHeight+mScale*(20));
		lParam.leftMargin=mWidth/2-(mWidth/2-height)/2;
		lParam.width=width;
		lParam.height=height;
		winAmountView.setLayoutParams(lParam);

		lParam=(FrameLayout.LayoutParams) (creditsBox.getLayoutParams());
		lParam.topMargin=(int) (mHeight/2-margin+mWheelViewHeight+mScale*(90));
		lParam.leftMargin=(int) (mScale*(15));
		lParam.width=mWidth/2-height;
		creditsBox.setLayoutParams(lParam);


		lParam=(FrameLayout.LayoutParams) (betAmountView.getLayoutParams());
		lParam.topMargin=(int) (mHeight/2-margin+mWheelViewHeight+mScale*(90));
		lParam.leftMargin=(int) (mWidth/2+mScale*(10));
		lParam.width=mWidth/4-(height/2);
		betAmountView.setLayoutParams(lParam);
		betAmountView.setText(""+betAmount);

		lParam=(FrameLayout.LayoutParams) (payLinesView.getLayoutParams());
		lParam.topMargin=(int) (mHeight/2-margin+mWheelViewHeight+mScale*(90));
		lParam.leftMargin=(int) (mWidth*3/4+mScale*(5));
		lParam.width=mWidth/4-(height/2);
		payLinesView.setLayoutParams(lParam);
		payLinesView.setText(""+payLine);

		lParam=(FrameLayout.LayoutParams) (freeCoinButton.getLayoutParams());
		lParam.topMargin=(int) (mHeight/2-margin+mWheelViewHeight+mScale*(30));
		lParam.leftMargin=(int) (mWidth/2-(mScale*(280)));
		lParam.width=height;
		lParam.height=height;
		freeCoinButton.setLayoutParams(lParam);
		freeCoinButton.setOnClickListener(this);
		long lastBonusTime=Prefs.getLongFromPrefs(this.getString(R.string.dailyBonus),0);
		long currentTime=System.currentTimeMillis();
		if(currentTime-lastBonusTime>dailyRefreshInterval){
			freeCoinButton.setVisibility(View.VISIBLE);
			startFreeCoinsAnimation();
		}else{
			freeCoinButton.setVisibility(View.GONE);
		} 
		initFreeCoinsHandler();
	}


	private void initFreeCoinsHandler() {
		
		// Checks once a minute and re-posts itself only while the bonus is available. When the
		// hour has not yet passed, the button is hidden and no further check is scheduled.
		freeCoinsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				long lastBonusTime=Prefs.getLongFromPrefs(GameActivity.this.getString(R.string.dailyBonus),0);
				long currentTime=System.currentTimeMillis();
				if(currentTime-lastBonusTime>dailyRefreshInterval){
					freeCoinButton.setVisibility(View.VISIBLE);
					startFreeCoinsAnimation();
					initFreeCoinsHandler();
				}else{
					freeCoinButton.setVisibility(View.GONE);
				}
			}
		}, 60000);
		
	}
	private void startFreeCoinsAnimation() {
		// The wobble animation is loaded once and reused on later calls.
		if(freeCoinAnimation==null)
			freeCoinAnimation = AnimationUtils.loadAnimation(this, R.anim.wobble_animation);
		if(freeCoinAnimation!=null)
			freeCoinButton.startAnimation(freeCoinAnimation);
	}
	/**
	 * Restores level, progress, chip count and line count from Prefs and rebuilds the labels. It
	 * needs betAmountButtonView and payLineButtonView already bound by addBetOneButton and
	 * addSpinLineButton.
	 */
	private void initGameUserScore() {
		LinearLayout pFrame=(LinearLayout)findViewById(R.id.progressFrame);
		FrameLayout layout = (FrameLayout)findViewById(R.id.levelStar);
		StyledTextView levelInfo = (StyledTextView)findViewById(R.id.levelInfo);
		layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
		levelInfo.setOnClickListener(this);
		levelTextView = (StyledTextView)layout.findViewById(R.id.customBetAmountText);
		levelProgressBar = (ProgressBar)findViewById(R.id.userLevelProgressBar);

		FrameLayout.LayoutParams param=(FrameLayout.LayoutParams)(pFrame.getLayoutParams());
		param.leftMargin=(int) (mScale*5);

		param.topMargin=(int) (mScale*20);
		pFrame.setLayoutParams(param);

		levelOfUser = Prefs.getIntFromPrefs(this.getString(R.string.progressLevel), 1);
		levelTextView.setText(""+levelOfUser);	

		maximumBetAmount=(levelOfUser+1);
		// At level 1 this is fibonacciRecursion(6) = 8 spins to the next level.
		int maxprogress=fibonacciRecursion(levelOfUser+FIBO_LEVEL);
		levelProgressBar.setMax(maxprogress);

		selectedBetAmount=Prefs.getIntFromPrefs("selectedBetAmount", 1);
		payLine=Prefs.getIntFromPrefs("payLine", 1);
		// Recomputed rather than stored, e.g. 2 chips on 3 lines gives a bet of 6.
		betAmount=selectedBetAmount*payLine;
		betAmountView.setText(""+betAmount);
		if(selectedBetAmount==1)
			betAmountButtonView.setText(selectedBetAmount+" Chip");
		else
			betAmountButtonView.setText(selectedBetAmount+" Chips");
		if(payLine==1)
			payLineButtonView.setText(payLine+" Line");
		else
			payLineButtonView.setText(payLine+" Lines");
		payLinesView.setText(""+payLine);
		int currentLevelValue=Prefs.getIntFromPrefs(this.getString(R.string.currentLevelValue), 1);
		minimumBetAmount=Prefs.getIntFromPrefs(this.getString(R.string.minimumBet),1);
		levelProgressBar.setProgress(currentLevelValue);	
	}

	/**
	 * With type 1 only the cells on the line that hold ho_i1 (the icon testTwoSpecialIcons counts)
	 * are shown; any other type shows all three. Each rectangle is then moved to the row the line
	 * crosses on its reel.
	 */
	private void drawRectangle(int winningLine,int type){ //type=1 marks only the special icons on the line, otherwise all three reels
		WinLineImageView rectView1 = (WinLineImageView)findViewById(R.id.winRectView);
		WinLineImageView rectView2 = (WinLineImageView)findViewById(R.id.winRectView2);
		WinLineImageView rectView3 = (WinLineImageView)findViewById(R.id.winRectView3);

		if(type==1){
			switch(winningLine){
			case 1://top row
				if(itemsOnSpin[0][0] == R.drawable.ho_i1)
					rectView1.setVisibility(View.VISIBLE);
				if(itemsOnSpin[1][0] == R.drawable.ho_i1)
					rectView2.setVisibility(View.VISIBLE);
				if(itemsOnSpin[2][0] == R.drawable.ho_i1)
					rectView3.setVisibility(View.VISIBLE);
				break;
			case 2://middle row
				if(itemsOnSpin[0][1] == R.drawable.ho_i1)
					rectView1.setVisibility(View.VISIBLE);
				if(itemsOnSpin[1][1] == R.drawable.ho_i1)
					rectView2.setVisibility(View.VISIBLE);
				if(itemsOnSpin[2][1] == R.drawable.ho_i1)
					rectView3.setVisibility(View.VISIBLE);

				break;
			case 3://bottom row
				if(itemsOnSpin[0][2] == R.drawable.ho_i1)
					rectView1.setVisibility(View.VISIBLE);
				if(itemsOnSpin[1][2] == R.drawable.ho_i1)
					rectView2.setVisibility(View.VISIBLE);
				if(itemsOnSpin[2][2] == R.drawable.ho_i1)
					rectView3.setVisibility(View.VISIBLE);
				break;
			case 4://diagonal from top left
				if(itemsOnSpin[0][0] == R.drawable.ho_i1)
					rectView1.setVisibility(View.VISIBLE);
				if(itemsOnSpin[1][1] == R.drawable.ho_i1)
					rectView2.setVisibility(View.VISIBLE);
				if(itemsOnSpin[2][2] == R.drawable.ho_i1)
					rectView3.setVisibility(View.VISIBLE);

				break;
			case 5://diagonal from bottom left
				if(itemsOnSpin[0][2] == R.drawable.ho_i1)
					rectView1.setVisibility(View.VISIBLE);
				if(itemsOnSpin[1][1] == R.drawable.ho_i1)
					rectView2.setVisibility(View.VISIBLE);
				if(itemsOnSpin[2][0] == R.drawable.ho_i1)
					rectView3.setVisibility(View.VISIBLE);
				break;
			}
		}else{
			rectView1.setVisibility(View.VISIBLE);
			rectView2.setVisibility(View.VISIBLE);
			rectView3.setVisibility(View.VISIBLE);
		}




		// The initial contents do not matter: getLocationOnScreen overwrites both slots with the
		// view's x and y.
		int[] locationOnScreen=new int[]{1,2};
		wView1.getLocationOnScreen(locationOnScreen);
		// Row tops: row 0 at top - 3, row 1 at top + (H-10)/3, row 2 at top + 2(H-10)/3; with top
		// 301 and H 658.1 that is 298, 517 and 733.
		int top=(int) (mHeight/2-mScale*390);
		int height;
		if(winningLine==2)
			height=(int) (top+((mWheelViewHeight-10)/3));
		else if(winningLine==3||winningLine==5)
			height=(int) (top+((mWheelViewHeight-10)*2/3));
		else
			height=top-3;

		rectView1.setEndPoints(locationOnScreen[0], height,wView1.getWidth(),wView1.getHeight()/3);

		if(winningLine==2||winningLine==5||winningLine==4)
			height=(int) (top+((mWheelViewHeight-10)*1/3));
		else if(winningLine==3)
			height=(int) (top+((mWheelViewHeight-10)*2/3));
		else
			height=top-3;
		wView2.getLocationOnScreen(locationOnScreen);
		rectView2.setEndPoints(locationOnScreen[0], height,wView2.getWidth(),wView2.getHeight()/3);
		if(winningLine==2)
			height=(int) (top+((mWheelViewHeight-10)*1/3));
		else if(winningLine==3||winningLine==4)
			height=(int) (top+((mWheelViewHeight-10)*2/3));
		else
			height=top-3;
		wView3.getLocationOnScreen(locationOnScreen);
		rectView3.setEndPoints(locationOnScreen[0], height,wView3.getWidth(),wView3.getHeight()/3);

		Log.w(tag, locationOnScreen[0]+":"+height+":"+locationOnScreen[0]+wView3.getWidth()+":"+locationOnScreen[1]+wView3.getHeight()/3);

	}


	/**
	 * Third column of the bottom row; the sizes given to the constructor are replaced by the
	 * explicit width and height set below. The id lets onClick and changeButtonStates find the
	 * button.
	 */
	private void addMaxBetButton() {
		Button imgbtn=new Button(this);
		imgbtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bet_max_selector));
		imgbtn.setText(R.string.bet_max);
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*110, (int)(mScale*110));
		param.leftMargin=(int) ((mScale*20)+buttonWidthMargin*2);
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(200));
		param.width=(int) (mScale*130);
		param.height=(int) (mScale*130);
		imgbtn.setLayoutParams(param);
		this.parentLayout.addView(imgbtn);
		imgbtn.setId(R.id.bet_max);
		imgbtn.setOnClickListener(this);
	}
	/**
	 * Second column of the bottom row; the new id routes clicks to the spin_line_button case.
	 */
	private void addSpinLineButton() {
		customPayLineButton = (FrameLayout) findViewById(R.id.customPayLineButton);
		payLineButtonView = (StyledTextView)customPayLineButton.findViewById(R.id.customBetAmountText);
		payLineButtonView.setText("1 Line");

		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*110, (int)(mScale*110));
		param.leftMargin=(int) ((mScale*20)+buttonWidthMargin);
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(200));
		param.width=(int) (mScale*130);
		param.height=(int) (mScale*130);
		customPayLineButton.setLayoutParams(param);
		customPayLineButton.setId(R.id.spin_line_button);
		customPayLineButton.setOnClickListener(this);
	}
	/**
	 * Fourth column and slightly larger, 150*mScale, placed 10*mScale higher than the other bottom
	 * buttons.
	 */
	private void addSpinButton() {
		Button imgbtn=new Button(this);
        imgbtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.spin_button));
        imgbtn.setText(R.string.spin);
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*110, (int)(mScale*110));
		param.leftMargin=(int) ((mScale*5)+buttonWidthMargin*3);
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(190));
		param.width=(int) (mScale*150);
		param.height=(int) (mScale*150);
		imgbtn.setLayoutParams(param);
		this.parentLayout.addView(imgbtn);
		imgbtn.setId(R.id.spin_button);
		imgbtn.setOnClickListener(this);
	}
	/**
	 * Placed under the spin button: 30*mScale plus 1.3 quarter-widths lower, e.g. 50 + 351 px at
	 * 1080 wide with mScale 1.6875.
	 */
	private void addBackButton() {
		Button imgbtn=new Button(this);
        imgbtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.arrow_left));
        imgbtn.setText(R.string.back);
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*110, (int)(mScale*110));
		param.leftMargin=(int) ((mScale*5)+buttonWidthMargin*3);
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(220)+buttonWidthMargin*1.3);
		param.width=(int) (mScale*150);
		param.height=(int) (mScale*150);
		imgbtn.setLayoutParams(param);
		this.parentLayout.addView(imgbtn);
		imgbtn.setId(R.id.back_button);
		imgbtn.setOnClickListener(this);
	}

	/**
	 * First column of the bottom row; the select_bet id routes clicks to the chip-count case.
	 */
	private void addBetOneButton() {
		customBetAmountButton = (FrameLayout) findViewById(R.id.customBetAmountButton);
		betAmountButtonView = (StyledTextView)customBetAmountButton.findViewById(R.id.customBetAmountText);
		betAmountButtonView.setText("1 Chip");


		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*110, (int)(mScale*200));

		param.leftMargin=(int) (mScale*20);
		param.topMargin=(int) (mHeight/2-mScale*390+mWheelViewHeight+mScale*(200));
		param.width=(int) (mScale*130);
		param.height=(int) (mScale*130);
		customBetAmountButton.setLayoutParams(param);
		customBetAmountButton.setId(R.id.select_bet);
		customBetAmountButton.setOnClickListener(this);
	}
	/**
	 * Fixed position at 30 and 840 reference pixels, not tied to the reel anchor; it uses the same
	 * select_bet id as customBetAmountButton.
	 */
	private void addPayLineButton() {
		ImageButton imgbtn=new ImageButton(this);
		imgbtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bet_one_button));
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams((int)mScale*110, (int)(mScale*110));
		param.leftMargin=(int) (mScale*30);
		param.topMargin=(int) (mScale*840);
		imgbtn.setLayoutParams(param);
		this.parentLayout.addView(imgbtn);
		imgbtn.setId(R.id.select_bet);
		imgbtn.setOnClickListener(this);
		}

	/**
	 * Moves coin1 by translation to the given path point.
	 */
	public void setButtonLoc(PathPoint point) {
		coin1.setTranslationX(point.mX);
		coin1.setTranslationY(point.mY);
	}

	/**
	 * Runs a 4000 ms ArcTranslate on coin1 and hides the coin when it ends.
	 */
	private void coinAnimation() {
		ArcTranslate arcTranslate=new ArcTranslate(4000L, 0, 0f, 0, -mWidth*2, 0, -mHeight*5/4);
		coin1.startAnimation(arcTranslate);
		arcTranslate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				coin1.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Each wheel gets its own shuffled adapter, a random start position and the shared change and
	 * scroll listeners. It is cyclic and disabled, so it moves only by code and never by dragging.
	 */
	private WheelView initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new SlotMachineAdapter(this));
		wheel.setCurrentItem((int) (Math.random()*10));
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
		return wheel;
	}

	/**
	 * True only when both testWheelValue calls report equality; testWheelValue is plain int
	 * equality of its two arguments.
	 */
	private boolean test() {
		int value = getWheel(R.id.slot_1).getCurrentItem();
		boolean first = testWheelValue(R.id.slot_2, value);
		boolean second = testWheelValue(R.id.slot_3, value);
		return first && second; 
	}


	/**
	 * Only the first bitmap stored under a key is kept; later puts for the same key are ignored.
	 */
	public void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
	}
	public Bitmap getBitmapFromMemCache(Integer key) {
        return mMemoryCache.get(key);
    }
	/**
	 *  Animation drawable created with the sprites. 
	 */
	public void createAnimationDrawables() {
		// Scales and caches every frame of every symbol (27 bitmaps) plus the transparent
		// placeholder, all at cell size. The adapters and overlay animations read only from this
		// cache.
		for(int[] iArray:itemsAnimation){
			for(int drawable: iArray){
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),drawable);
				Bitmap resized = Bitmap.createScaledBitmap(bitmap, scaleX(IMAGE_WIDTH), scaleY(IMAGE_HEIGHT), true);
				addBitmapToMemoryCache(drawable, resized);
			}
		}
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.flat_transparent);
		Bitmap resized = Bitmap.createScaledBitmap(bitmap, scaleX(IMAGE_WIDTH), scaleY(IMAGE_HEIGHT), true);
		addBitmapToMemoryCache(R.drawable.flat_transparent, resized);

	}


	/**
	 * i is the row: 0 reads the icon above the current one, 2 the icon below, anything else the
	 * current icon. The resource id is mapped back to its itemsAnimation row and frames are added
	 * at 300 ms each.
	 */
	private AnimationDrawableWithListener getAnimationForReel(WheelView view, int i) {
		AnimationDrawableWithListener animDrawable = new AnimationDrawableWithListener();
		int currentPositionItem=0;

		if(i==0){
			currentPositionItem=getPreviousItem(view);
		}else if(i==2){
			currentPositionItem=getNextItem(view);
		}else{
			currentPositionItem=getCurrentItem(view);
		}
		// Every icon in items is the first frame of exactly one row, so this lookup always turns
		// currentPositionItem from a resource id into a row index.
		for(int m=0;m<itemsAnimation.length;m++){
			if(currentPositionItem==itemsAnimation[m][0]){
				currentPositionItem=m;
				break;
			}
		}
		int frameTime=300;
		int k=0;
		// The frame list plays three times; a four-frame symbol gives 12 frames, i.e. 3.6 seconds.
		for(int j=0; j<(itemsAnimation[currentPositionItem].length*3); j++){
			if(k==itemsAnimation[currentPositionItem].length){
				k=0; 
			}
			Bitmap bBitmapForReel = getBitmapFromMemCache(itemsAnimation[currentPositionItem][k]);
			Drawable frame=new BitmapDrawable(getResources(), bBitmapForReel);
			animDrawable.addFrame(frame, frameTime);
			k++;
		}	
		// A single-frame symbol gets 3 + 3 = 6 frames, i.e. 1.8 seconds.
		if(itemsAnimation[currentPositionItem].length==1){ //single-frame icons get three extra frames
			for(int l=0;l<3;l++){
				Bitmap bBitmapForReel = getBitmapFromMemCache(itemsAnimation[currentPositionItem][0]);
				Drawable frame=new BitmapDrawable(getResources(), bBitmapForReel);
				animDrawable.addFrame(frame, frameTime);
			}
		}
		return animDrawable;
	}
	/**
	 * After one second it swaps reel 1's first visible icon for the transparent bitmap, marks the
	 * previous item dirty in the adapter and adds an empty overlay ImageView. It also shows toasts
	 * with the current item.
	 */
	private void updateStatus() {
		//Change the image into transparent view.
		IconImageView imgV = (IconImageView) wView1.getViewItem(0);
		int[] locationOnScreen=new int[]{1,2};
		wView1.getLocationOnScreen(locationOnScreen);
		//Use handlers
		
		final IconImageView firstIcon=imgV;
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.w(tag,"changing bitmap");
				Bitmap myBitmap=getBitmapFromMemCache(R.drawable.flat_transparent);
				firstIcon.setImageBitmap(myBitmap);
				wView1.postInvalidate();
				((SlotMachineAdapter)wView1.getViewAdapter()).setImgDirty(getPreviousItem(wView1));

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					
					}
				}, 300);
				ImageView iV = new ImageView(GameActivity.this);
				LayoutParams param=new FrameLayout.LayoutParams(-2, -2);
				param.leftMargin = locationOnScreen[0] + 10;
				param.topMargin = locationOnScreen[1] + (wView1.getHeight() - 10) / 3;
				iV.setLayoutParams(param);
				parentLayout.addView(iV);
			}
		}, 1000);

		Log.w(tag,"items:"+wView1.getCurrentItem());
		
		Toast.makeText(this, "Congrats animation:"+wView1.getCurrentItem(), Toast.LENGTH_SHORT).show();
		if(test()){
			Toast.makeText(this, "Congrats", Toast.LENGTH_SHORT).show();
			WheelView wView=null;
			wView=getWheel(R.id.slot_1);

			SlotMachineAdapter adapter = (SlotMachineAdapter)wView.getViewAdapter();

			Log.w(tag,locationOnScreen[0]+":"+locationOnScreen[1]);
		}
	}


	/**
	 * Sums every entry in amountWonPerLine into winAmount (reset to 0 by getWinningNumbers) and
	 * multiplies by the chip count. Example: a 500 line plus an 8 two-icon win at 3 chips credits
	 * 1524. With no wins nothing changes.
	 */
	private void updateTotalAmount() {
		if(this.amountWonPerLine.size()>0){
			for(int value:amountWonPerLine){
				winAmount+=value;
			}
			
			int wonAmount = (winAmount*selectedBetAmount);
			totalAmount+=wonAmount;
			winAmountView.setText(""+wonAmount); //Won amount
			creditsBox.setText(""+totalAmount); //Total amount
			Log.w("hal-slot","updating total amount won:"+totalAmount);
		}

	}
	

	/**
	 * Type 0 clears only the line list, between the line phase and the two-icon phase. Any other
	 * type clears the amounts and two-icon list, re-enables the bet and spin buttons and reports
	 * the end of the sequence. Both stop the spin sound.
	 */
	private void clearAllAnimations(int animType) {
		if(animType==0){
			winningLines.clear();
		}else{
			amountWonPerLine.clear();
			winning2Icons.clear();
			changeButtonStates(true);
			gameInterface.onWinAnimationDone();
		}
		SoundPoolManager.stopSound(spinSoundId);
	}
	/**
	 * Highlights the ho_i1 cells on the line, then after 500 ms sends the next two-icon message
	 * with what set to winningIndex, continuing the chain in mHandler.
	 */
	private void startAnimationFor2Icons(final int winningLine,final int winningIndex) {
		Log.w(tag, "won 2 icons:"+winningLine);
		drawRectangle(winningLine,1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			    Message message=new Message();
			    message.what=(winningIndex);
			    message.arg1=1; //type 1 to check for 2 icon
				mHandler.sendMessage(message);
			}
		},500);
		
		
	}
	/**
	 * Shows all three highlights for the line and sends no message.
	 */
	private void startAnimationFor1Icon(final int winningLine,final int winningIndex) {
		drawRectangle(winningLine,2);
	}

	/**
	 * Animate the icons which are in the path of winning
	 * @param winningLineNumber
	 * @param winningIndex
	 */
	private void startAnimationForLine(final int winningLineNumber,final int winningIndex) {

		IconImageView imgViewWheel1 = getImageViewForReelOne(winningLineNumber);
		IconImageView imgViewWheel2 = getImageViewForReelTwo(winningLineNumber);
		IconImageView imgViewWheel3 = getImageViewForReelThree(winningLineNumber);
		drawRectangle(winningLineNumber,0);
		final int[] locationOnScreen=new int[]{1,2};
		wView1.getLocationOnScreen(locationOnScreen);
		// The current bitmaps are saved so the finish listener can put them back after the
		// overlays stop.
		final Bitmap origItemOne=((BitmapDrawable)imgViewWheel1.getDrawable()).getBitmap();
		final Bitmap origItemTwo=((BitmapDrawable)imgViewWheel2.getDrawable()).getBitmap();
		final Bitmap origItemThree=((BitmapDrawable)imgViewWheel3.getDrawable()).getBitmap();
		// The transparent placeholder hides the real icons while overlay animations play on top of
		// them.
		Bitmap mBitmap=getBitmapFromMemCache(R.drawable.flat_transparent); //get the transparent bitmap from memory

		//Change the bitmap here. Make view dirty and load the bitmap stored in the img view;
		imgViewWheel1.setImageBitmap(mBitmap);
		imgViewWheel2.setImageBitmap(mBitmap);
		imgViewWheel3.setImageBitmap(mBitmap);

		// Invalidates so the blanked cells are redrawn; the dirty marks below keep them blank if
		// the adapter builds the item views again.
		wView1.postInvalidate();
		wView2.postInvalidate();
		wView3.postInvalidate();
		//set img dirty to that view. Adapter will ignore original logic and put transparent image there.
		((SlotMachineAdapter)wView1.getViewAdapter()).setImgDirty(getItemForReelOne(winningLineNumber));
		((SlotMachineAdapter)wView2.getViewAdapter()).setImgDirty(getItemForReelTwo(winningLineNumber));
		((SlotMachineAdapter)wView3.getViewAdapter()).setImgDirty(getItemForReelThree(winningLineNumber));

		// Each overlay sits at the reel's x + 10 and at the top of the row the line crosses on
		// that reel.
		final ImageView animation1 = getAnimationImageView(locationOnScreen,winningLineNumber, getPositionForReelOne(winningLineNumber),wView1);
		AnimationDrawable animation = getAnimationForReel(wView1,getPositionForReelOne(winningLineNumber));
		animation.setOneShot(true);
		animation1.setBackgroundDrawable(animation);

		animation.start();

		wView2.getLocationOnScreen(locationOnScreen);

		final ImageView animation2 = getAnimationImageView(locationOnScreen,winningLineNumber, getPositionForReelTwo(winningLineNumber),wView2);
		AnimationDrawable animation2w = getAnimationForReel(wView2,getPositionForReelTwo(winningLineNumber));
		animation2w.setOneShot(true);
		animation2.setBackgroundDrawable(animation2w);

		animation2w.start();

		wView3.getLocationOnScreen(locationOnScreen);
		final ImageView animation3 = getAnimationImageView(locationOnScreen,winningLineNumber, getPositionForReelThree(winningLineNumber),wView3);
		AnimationDrawableWithListener animation3w = getAnimationForReel(wView3,getPositionForReelThree(winningLineNumber));
		animation3w.setOneShot(true);
		animation3.setBackgroundDrawable(animation3w);
		// Only reel 3 has a finish listener. A line win needs the same icon on all three reels, so
		// the three animations have equal frame counts and run equally long.
		animation3w.setAnimationFinishListener(new AnimationDrawableWithListener.IAnimationFinishListener() {

			@Override
			public void onAnimationFinished() {
				//set back the bitmap to original
				((SlotMachineAdapter)wView1.getViewAdapter()).clearDirtyImages();
				((SlotMachineAdapter)wView2.getViewAdapter()).clearDirtyImages();
				((SlotMachineAdapter)wView3.getViewAdapter()).clearDirtyImages();

				imgViewWheel1.setImageBitmap(origItemOne);
				wView1.postInvalidate();
				imgViewWheel2.setImageBitmap(origItemTwo);
				wView2.postInvalidate();
				imgViewWheel3.setImageBitmap(origItemThree);
				wView3.postInvalidate();
				// Overlays are removed 100 ms later, after the restored icons have been drawn.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						parentLayout.removeView(animation1);
						parentLayout.removeView(animation2);
						parentLayout.removeView(animation3);
					}
				}, 100);
			    // Continues the chain: mHandler animates the next winning line, or moves to the
			    // two-icon phase once none are left.
			    Message message=new Message();
			    message.what=(winningIndex);
			    message.arg1=0; //type 0 to check for winning lines. Else check for 2 winning special icons
				mHandler.sendMessage(message);
			}
		});
		animation3w.start();

	}
	private void drawWinningLine(int line) {
		int[] locationOnscreen=new int[]{1,2};
		int[] locationOnscreen1=new int[]{1,2};
		wView1.getLocationOnScreen(locationOnscreen);
		wView3.getLocationOnScreen(locationOnscreen1);
		int topMargin = (int) (mHeight/2-mScale*390);
		switch(line){
		case 1:
			DrawView dView1=(DrawView)findViewById(R.id.winlineView1);
			dView1.setVisibility(View.VISIBLE);
			topMargin=(int) (topMargin-3+mWheelViewHeight/6); //decrease margin slightly
			dView1.setEndPoints(locationOnscreen[0], topMargin, locationOnscreen1[0]+wView1.getWidth(), topMargin,line);
			break;
		case 2:
			DrawView dView2=(DrawView)findViewById(R.id.winlineView2);
			dView2.setVisibility(View.VISIBLE);
			//2nd Line
			topMargin=(int) (topMargin+((mWheelViewHeight-10)/3)+mWheelViewHeight/6);
			dView2.setEndPoints(locationOnscreen[0], topMargin, locationOnscreen1[0]+wView1.getWidth(), topMargin,line);
			break;
		case 3:
			DrawView dView3=(DrawView)findViewById(R.id.winlineView3);
			dView3.setVisibility(View.VISIBLE);
			//3rd line
			topMargin=(int) (topMargin+((mWheelViewHeight-10)*2/3)+mWheelViewHeight/6);
			dView3.setEndPoints(locationOnscreen[0], topMargin, locationOnscreen1[0]+wView1.getWidth(), topMargin,line);
			break;
		case 4:
			DrawView dView4=(DrawView)findViewById(R.id.winlineView4);
			dView4.setVisibility(View.VISIBLE);
			//diagonal from top left
			dView4.setEndPoints(locationOnscreen[0], (int) (topMargin+(mWheelViewHeight/6)-(mScale*20)), locationOnscreen1[0]+wView1.getWidth(), (int) (topMargin+2*mWheelViewHeight/3+(mWheelViewHeight/6)+(mScale*20)),line);
			break;
		case 5:
			DrawView dView5=(DrawView)findViewById(R.id.winlineView5);
			dView5.setVisibility(View.VISIBLE);
			dView5.setEndPoints(locationOnscreen[0], (int) (topMargin+2*mWheelViewHeight/3+(mWheelViewHeight/6)+(mScale*20)), locationOnscreen1[0]+wView1.getWidth(), (int) (topMargin+(mWheelViewHeight/6)-(mScale*20)),line);
			break;
		}
	}
	/**
	 * Row 1 and row 2 use the same offsets as drawRectangle; any other position, i.e. row 0, sits
	 * 3 px above the reel top. The view is added to the same parentLayout.
	 */
	private ImageView getAnimationImageView(int[] locationOnScreen, int winningCurrentItem,int position,WheelView wView) {
		ImageView iV = new ImageView(this);
		int topMargin = (int) (mHeight/2-mScale*390);
		FrameLayout fLayout=(FrameLayout)findViewById(R.id.parentLayout);
		LayoutParams param=new FrameLayout.LayoutParams(-2, -2);
		param.leftMargin = locationOnScreen[0] + 10;
		if(position==1)
			param.topMargin = (int)( topMargin + ((mWheelViewHeight-10)/3));
		else if(position==2){
			param.topMargin = (int) (topMargin+((mWheelViewHeight-10)*2/3));
		}else{
			topMargin=topMargin-3;
			param.topMargin = topMargin;	
		}
		iV.setLayoutParams(param);
		fLayout.addView(iV);
		return iV;
	}
	private int getItemForReelOne(int line) {
		switch(line){
		case 1:
			return getPreviousPosition(wView1);
		case 2:
			return wView1.getCurrentItem();
		case 3:
			return getNextPosition(wView1);
		case 4:
			return getPreviousPosition(wView1);
		case 5:
			return getNextPosition(wView1);
		default:
			return getNextPosition(wView1);
		}
	}
	/**
	 * Finds where the icon above the current one sits in reelIcons; with nine distinct icons this
	 * is current - 1 with wrap-around, so index 0 gives 8. Returns 0 if not found.
	 */
	private int getPreviousPosition(WheelView wView) {
		ArrayList<Integer> arr=((SlotMachineAdapter)wView.getViewAdapter()).getReelIcons();
		//get the previous item
		int currentItem=getPreviousItem(wView);
		for(int j=0;j<arr.size();j++){
			if(currentItem==arr.get(j)){
				return j;
			}
		}
		return 0;
	}
	/**
	 * Index of the icon below the current one, wrapping so index 8 gives 0. Returns 0 if not
	 * found.
	 */
	private int getNextPosition(WheelView wView) {
		ArrayList<Integer> arr=((SlotMachineAdapter)wView.getViewAdapter()).getReelIcons();
		int currentItem=getNextItem(wView);
		for(int j=0;j<arr.size();j++){
			if(currentItem==arr.get(j)){
				return j;
			}
		}
		return 0;
	}
	private int getItemForReelTwo(int line) {
		switch(line){
		case 1:
			return getPreviousPosition(wView2);
		case 2:
			return wView2.getCurrentItem();
		case 3:
			return getNextPosition(wView2);
		case 4:
			return wView2.getCurrentItem();
		case 5:
			return wView2.getCurrentItem();
		default:
			return wView2.getCurrentItem();
		}
	}
	private int getItemForReelThree(int line) {
		switch(line){
		case 1:
			return getPreviousPosition(wView3);
		case 2:
			return wView3.getCurrentItem();
		case 3:
			return getNextPosition(wView3);
		case 4:
			return getNextPosition(wView3);
		case 5:
			return getPreviousPosition(wView3);
		default:
			return getNextPosition(wView3);
		}

	}
	/**
	 * Item view for the row the line crosses on reel 1, with 0 as the top row; this matches
	 * getPositionForReelOne.
	 */
	private IconImageView getImageViewForReelOne(int line) {
		switch(line){
		case 1:
			return (IconImageView)wView1.getViewItem(0);
		case 2:
			return (IconImageView)wView1.getViewItem(1);
		case 3:
			return (IconImageView)wView1.getViewItem(2);
		case 4:
			return (IconImageView)wView1.getViewItem(0);
		case 5:
			return (IconImageView)wView1.getViewItem(2);
		default:
			return (IconImageView)wView1.getViewItem(2);
		}
	}
	/**
	 * Reel 2 uses the middle item view for both diagonals and for any unknown line.
	 */
	private IconImageView getImageViewForReelTwo(int line) {
		switch(line){
		case 1:
			return (IconImageView)wView2.getViewItem(0);
		case 2:
			return (IconImageView)wView2.getViewItem(1);
		case 3:
			return (IconImageView)wView2.getViewItem(2);
		case 4:
			return (IconImageView)wView2.getViewItem(1);
		case 5:
			return (IconImageView)wView2.getViewItem(1);
		default:
			return (IconImageView)wView2.getViewItem(1);
		}
	}
	private IconImageView getImageViewForReelThree(int line) {
		switch(line){
		case 1:
			return (IconImageView)wView3.getViewItem(0);
		case 2:
			return (IconImageView)wView3.getViewItem(1);
		case 3:
			return (IconImageView)wView3.getViewItem(2);
		case 4:
			return (IconImageView)wView3.getViewItem(2);
		case 5:
			return (IconImageView)wView3.getViewItem(0);
		default:
			return (IconImageView)wView3.getViewItem(0);
		}
	}
	/**
	 * Locks or unlocks the chip, line, max-bet and spin buttons; the back, sound, info and bonus
	 * buttons stay usable during a spin.
	 */
	private void changeButtonStates(boolean isEnabled) {
		customPayLineButton.setEnabled(isEnabled);
		customBetAmountButton.setEnabled(isEnabled);
		findViewById(R.id.bet_max).setEnabled(isEnabled);
		findViewById(R.id.spin_button).setEnabled(isEnabled);
	}



	// Returns the two values in reverse order
	private int[] swap(int x, int y) 
	{ 
		return new int[]{y,x};
	}

	//Nested classes
	/**
	 * Slot machine adapter
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {

		// Image size
		final android.view.ViewGroup.LayoutParams params;
		// Slot machine symbols
		private ArrayList<Integer> reelIcons;
		
		/**
		 * While an index is in this list, getItem draws the transparent bitmap there instead of
		 * the icon.
		 */
		private ArrayList<Integer> dirtyItems; //indexes of items drawn transparent
		/**
		 * Returns the live shuffled list, not a copy; the position and win lookups all read it.
		 */
		public ArrayList<Integer> getReelIcons() {
			
			return reelIcons;
		}
		// Context
		private Context context;
		private final Matrix matrix;


		/**
		 * Constructor
		 */
		public SlotMachineAdapter(Context context) {
			// Every item view has the scaled cell size, so the constructor must run after mScale
			// is set.
			params=new ViewGroup.LayoutParams(scaleX(IMAGE_WIDTH), scaleY(IMAGE_HEIGHT));
			this.context = context;
			matrix = new Matrix();
			matrix.postScale(mScale, mScale);
			reelIcons=new ArrayList<Integer>();
			for(int obj:items){
				reelIcons.add(obj);
			}
			// Shuffling per adapter gives every reel its own order of the same nine icons.
			Collections.shuffle(reelIcons);
			for(Integer iArr:reelIcons){
			}
			dirtyItems=new ArrayList<Integer>();
		}

		/**
		 * Loads image from resources
		 */
		private Bitmap loadImage(int id) {
			// Decodes and scales one resource to the cell size, then recycles the unscaled source.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaleX(IMAGE_WIDTH), scaleY(IMAGE_HEIGHT), true);

			bitmap.recycle();
			return scaled;
		}

		@Override
		public int getItemsCount() {
			// Always nine; winSlot rounds its base scroll to a multiple of this count.
			return items.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			IconImageView img;
			// Reuses a recycled view when the wheel supplies one and only replaces its bitmap.
			if (convertView != null) {
				img = (IconImageView) convertView;
			} else {
				img = new IconImageView(context);
			}

			img.setLayoutParams(params);

			Bitmap bitmap=  getBitmapFromMemCache(reelIcons.get(index));

			// Dirty indexes get the transparent bitmap while win overlays play.
			if(dirtyItems.contains(index)){
				img.setImageBitmap(getBitmapFromMemCache(R.drawable.flat_transparent)); //set transparent image
			}else{
				img.setImageBitmap(bitmap);
			}
			
			return img;
		}
		/**
		 * Duplicates are allowed; clearDirtyImages removes them all at once.
		 */
		public void setImgDirty(int index){	
			dirtyItems.add(index);
		}

		public void clearDirtyImages() {
			dirtyItems.clear();//clear the dirty items
		}
		
		//Null implementation 
		public void startAnimation(){
			
		}


	}
	@Override
	public void onClick(View v) {
		StyledTextView tView=null; 
		RelativeLayout layout=null;
		LinearLayout.LayoutParams lpm=null;
		RelativeLayout.LayoutParams rlp = null;
		ImageView popupBg = null;
		Button closeBtn = null;
		int id=v.getId();
		switch(id){
		case R.id.select_bet:
			// Cycles the chip count from 1 up to maximumBetAmount and back to 1, e.g. 1, 2, 1 at
			// level 1, and persists it.
			selectedBetAmount++;
			// Hides any highlights left from the last win when the bet changes.
			clearWinningRectDrawables(); 
			if(selectedBetAmount>maximumBetAmount){
				selectedBetAmount=1; //wrap around to the lowest bet
			}
			Prefs.saveIntToPrefs("selectedBetAmount", selectedBetAmount);
			betAmount=payLine*selectedBetAmount;
			betAmountView.setText(""+betAmount);
			if(selectedBetAmount==1)
				betAmountButtonView.setText(selectedBetAmount+" Chip");
			else
				betAmountButtonView.setText(selectedBetAmount+" Chips");
			break;
		case R.id.spin_button:

			// A spin needs more credits than the bet, e.g. 10 credits with a bet of 10 fails. The
			// dialog then resets credits to 500 and this click does not spin.
			if(totalAmount<1||(totalAmount-betAmount)<1){
				showNotEnoughMoneyDialog();
				return;
			}
			nbOfSpins++;
			nbOfSpinsWithoutWin++;
			// The returned id is kept in spinSoundId so the win handler and clearAllAnimations can
			// stop the spin sound.
			spinSoundId=SoundPoolManager.playSound(this, R.raw.spinsound,-1);

			// Buttons stay disabled until clearAllAnimations(1) runs at the end of the win
			// sequence.
			changeButtonStates(false); 
			totalAmount-=betAmount;
			creditsBox.setText(""+totalAmount);
			// Reels start 0, 300 and 600 ms apart with the same 3000 ms duration; the scroll
			// listener waits for reel 3 before evaluating the result.
			mixWheel(R.id.slot_1,3000);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mixWheel(R.id.slot_2,3000);
				}
			},300);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mixWheel(R.id.slot_3,3000);
				}
			}, 600);
			// Lifetime spin count kept in Prefs, separate from the per-instance nbOfSpins.
			int numberOfSpins=Prefs.getIntFromPrefs(GameActivity.this.getString(R.string.nbOfSpins),0);
			numberOfSpins+=1;
			Prefs.saveIntToPrefs(GameActivity.this.getString(R.string.nbOfSpins),numberOfSpins);

			// Every spin adds one point of level progress and may trigger a level-up.
			setProgressOfUser();
			break;
		case R.id.levelInfo:
			// Builds the level dialog by code on the shared paytable layout: current level,
			// maximum bet, next level's maximum bet and spins left.
			Dialog infoDialog =new Dialog(this);
			infoDialog.setContentView(R.layout.paytable_popup);
			infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			layout = (RelativeLayout) infoDialog.findViewById(R.id.popupFrame);
			closeBtn = (Button)infoDialog.findViewById(R.id.popupButtonClose);
			closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
			popupBg  = (ImageView)infoDialog.findViewById(R.id.popupBg);

			layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty_bg));
			//Current level tview
			tView = new StyledTextView(GameActivity.this);
			tView.setText("Current Level: "+levelOfUser);
			tView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.info_on), null, null, null);
			tView.setCompoundDrawablePadding(5);
			tView.setTextSize(18);
			tView.setTextColor(getResources().getColor(R.color.white));
			rlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.topMargin=100;
			tView.setId(R.id.levelInfo);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			tView.setLayoutParams(rlp);
			layout.addView(tView);

			LinearLayout levelInfoLayout = new LinearLayout(this);
			rlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.topMargin=50;
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
			levelInfoLayout.setLayoutParams(rlp);
			levelInfoLayout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(levelInfoLayout);

			tView = new StyledTextView(GameActivity.this);
			tView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
			tView.setCompoundDrawablePadding(5);
			tView.setTextSize(18);
			tView.setTextColor(getResources().getColor(R.color.white));
			tView.setText("Maximum Bet: "+maximumBetAmount);

			lpm=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lpm.topMargin=50;
			lpm.gravity=Gravity.CENTER_HORIZONTAL;
			tView.setId(R.id.maxBetInfo);
			tView.setLayoutParams(lpm);
			levelInfoLayout.addView(tView);

			//score needed for the next level
			int fiboLevel = levelOfUser+FIBO_LEVEL;
			// At level 1 this is fibonacciRecursion(6) = 8.
			int nextLevelScore = fibonacciRecursion(fiboLevel);
			tView = new StyledTextView(GameActivity.this);
			tView.setTextSize(18);
			tView.setTextColor(getResources().getColor(R.color.white));
			tView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
			tView.setCompoundDrawablePadding(5);
			tView.setText("Next Level Maximum Bet: "+(maximumBetAmount+1));

			lpm=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lpm.topMargin=50;
			lpm.gravity=Gravity.CENTER_HORIZONTAL;
			tView.setId(R.id.nextLevelMaxBetInfo);
			tView.setLayoutParams(lpm);
			levelInfoLayout.addView(tView);

			tView = new StyledTextView(GameActivity.this);
			tView.setTextSize(18);
			tView.setTextColor(getResources().getColor(R.color.white));
			tView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
			tView.setCompoundDrawablePadding(5);
			// Spins left is the goal minus the stored progress, e.g. 8 - 3 = 5.
			tView.setText("XP to next Level: "+(nextLevelScore-Prefs.getIntFromPrefs(this.getString(R.string.currentLevelValue), 0)));

			lpm=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lpm.topMargin=50;
			lpm.gravity=Gravity.CENTER_HORIZONTAL;
			tView.setId(R.id.xpToNextLevel);
			tView.setLayoutParams(lpm);
			levelInfoLayout.addView(tView);
			
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					infoDialog.dismiss();
				}
			});
			infoDialog.show();
			break;

		case R.id.soundOnButton:
			// Turning sound off: show the off button, store 0 and tell SoundPoolManager.
			v.setVisibility(View.GONE);
			findViewById(R.id.soundOffButton).setVisibility(View.VISIBLE);
			Prefs.saveIntToPrefs(this.getString(R.string.sound_prefs), 0);
			isSoundEnable = false;
			//Set Sound status to sound manager
			SoundPoolManager.setSoundEnabled(isSoundEnable);	
			break;

		case R.id.soundOffButton:
			// Turning sound back on: show the on button, store 1 and tell SoundPoolManager.
			v.setVisibility(View.GONE);
			findViewById(R.id.soundOnButton).setVisibility(View.VISIBLE);
			Prefs.saveIntToPrefs(this.getString(R.string.sound_prefs), 1);
			isSoundEnable = true;
			//Set Sound status to sound manager
			SoundPoolManager.setSoundEnabled(isSoundEnable);	
			break;

		case R.id.spin_line_button:
			// Hides every line preview before the new count is shown.
			findViewById(R.id.winlineView1).setVisibility(View.GONE);
			findViewById(R.id.winlineView2).setVisibility(View.GONE);
			findViewById(R.id.winlineView3).setVisibility(View.GONE);
			findViewById(R.id.winlineView4).setVisibility(View.GONE);
			findViewById(R.id.winlineView5).setVisibility(View.GONE);


			// Cycles 1 to 5 and back to 1, persists the value and recomputes the bet, e.g. 3 lines
			// at 2 chips is 6.
			payLine+=1;
			if(payLine>maxPayLine){
				payLine=1; //wrap around to one line
			}
			Prefs.saveIntToPrefs("payLine", payLine);
			betAmount=payLine*selectedBetAmount;
			betAmountView.setText(""+betAmount);
			payLinesView.setText(""+payLine);
			if(payLine==1)
				payLineButtonView.setText(payLine+" Line");
			else
				payLineButtonView.setText(payLine+" Lines");
			//show the active pay lines
			if(payLine==1)
				drawWinningLine(2);
			else{
				for(int i=1;i<=payLine;i++)
					if(i!=2)
						drawWinningLine(i);
			}
			break;

		case R.id.payTableInfoButton:
		{
			// Shows the pay table image in the shared popup layout with a dismiss-only close
			// button.
			final Dialog popupDialog=new Dialog(GameActivity.this);
			popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popupDialog.setContentView(R.layout.paytable_popup);
			layout = (RelativeLayout) popupDialog.findViewById(R.id.popupFrame);
			closeBtn = (Button)popupDialog.findViewById(R.id.popupButtonClose);
			closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));

			popupBg  = (ImageView)popupDialog.findViewById(R.id.popupBg);
			popupBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_table));
			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupDialog.dismiss();
				}
			});
			popupDialog.show();
			break;
		}

		case R.id.bet_max:
			// Sets the highest chip count and all five lines, then clicks spin, so the
			// affordability check still applies.
			selectedBetAmount=maximumBetAmount;
			payLine=maxPayLine;
			Prefs.saveIntToPrefs("payLine", payLine);
			payLinesView.setText(""+payLine);
			payLineButtonView.setText(payLine+" Lines");

			betAmount=payLine*selectedBetAmount;
			betAmountView.setText(""+betAmount);

			if(selectedBetAmount==1)
				betAmountButtonView.setText(selectedBetAmount+" Chip");
			else
				betAmountButtonView.setText(selectedBetAmount+" Chips");

			findViewById(R.id.spin_button).performClick(); //bet max and spin
			break;

		case R.id.freeCoinsButton:
		{
			// Claiming the bonus shows a message, stores the current time as the claim time,
			// credits 500 and hides the button. The polling in initFreeCoinsHandler shows it again
			// after the hour has passed.
			final Dialog popupDialog=new Dialog(GameActivity.this);
			popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popupDialog.setContentView(R.layout.paytable_popup);
			layout = (RelativeLayout) popupDialog.findViewById(R.id.popupFrame);
			closeBtn = (Button)popupDialog.findViewById(R.id.popupButtonClose);
			closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
			//Bonus tview
			layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty_bg));
			tView = new StyledTextView(GameActivity.this);
			tView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
			tView.setCompoundDrawablePadding(5);
			tView.setTextSize(20);
			tView.setTextColor(getResources().getColor(R.color.white));
			tView.setText("You received : "+HOURLY_BONUS_AMOUNT+" hourly bonus chips. ");
			rlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
			tView.setLayoutParams(rlp);
			layout.addView(tView);

			popupBg  = (ImageView)layout.findViewById(R.id.popupBg);
			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupDialog.dismiss();
				}
			});
			popupDialog.show();
			// Fixed 480x480 pixel window, not scaled by mScale.
			popupDialog.getWindow().setLayout(480, 480);

			long bonusTimer=System.currentTimeMillis();
			Prefs.saveLongToPrefs(this.getString(R.string.dailyBonus), bonusTimer);
			totalAmount+=HOURLY_BONUS_AMOUNT;
			creditsBox.setText(""+totalAmount);
			freeCoinButton.setVisibility(View.GONE);
			break;
		}

		case R.id.back_button:
			finish();
			break;


		}

	}

	/**
	 * Shown when a spin cannot be afforded. It sets credits to 500 (it does not add to them),
	 * clears the win display and explains the reset in a popup.
	 */
	private void showNotEnoughMoneyDialog() {
		final Dialog popupDialog=new Dialog(this);
		popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.paytable_popup);
		RelativeLayout layout = (RelativeLayout) popupDialog.findViewById(R.id.popupFrame);
		layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.levelup));
		Button closeBtn = (Button)popupDialog.findViewById(R.id.popupButtonClose);
		closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
		closeBtn.setOnClickListener(this);
		ImageView popupBg  = (ImageView)popupDialog.findViewById(R.id.popupBg);
		//Message tview
		StyledTextView tView = new StyledTextView(GameActivity.this);
		tView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
		tView.setCompoundDrawablePadding(5);
		tView.setTextSize(20);
		tView.setTextColor(getResources().getColor(R.color.white));
		tView.setText("You are bankrupted! You receive 500 chips from the house to play.");
		RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		tView.setLayoutParams(rlp);
		layout.addView(tView);

		this.totalAmount=500;
		winAmountView.setText("0"); //Won amount
		creditsBox.setText(""+totalAmount); //Total amount
		// This replaces the listener set above, so the close button only dismisses the dialog.
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		popupDialog.show();
		popupDialog.getWindow().setLayout(600, 600);

	}

	/**
	 * Shows the level-up background in the shared popup layout; the listener set later replaces
	 * the first one, so close only dismisses.
	 */
	public void showLevelUp() {
		final Dialog popupDialog=new Dialog(this);
		popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.paytable_popup);
		RelativeLayout layout = (RelativeLayout) popupDialog.findViewById(R.id.popupFrame);
		layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.levelup));
		final Button closeBtn = (Button)popupDialog.findViewById(R.id.popupButtonClose);
		closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
		closeBtn.setOnClickListener(this);
		ImageView popupBg  = (ImageView)popupDialog.findViewById(R.id.popupBg);

		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		popupDialog.show();
		popupDialog.getWindow().setLayout(480, 480);

	}

	/**
	 * Naive recursive Fibonacci with fib(1) = fib(2) = 1, e.g. fib(6) = 8. It needs n >= 1 to
	 * terminate, and its call count grows about as fast as fib(n), which is small for the level
	 * values used here (n = level + 5).
	 */
	public static int fibonacciRecursion(int n)
	{
		if (n==1 || n==2){
			return 1;
		}

		return fibonacciRecursion(n-1) + fibonacciRecursion(n-2);
	}
	/**
	 * Reloads the level, recomputes the goal fib(level+5), adds one to the stored progress and
	 * updates the bar. When the goal is reached, the level goes up, progress resets and a higher
	 * bet cap is stored. Example: at level 1 the 8th spin makes level 2, with a cap of 3 and a new
	 * goal of 13.
	 */
	private void setProgressOfUser() { //set value after every turn
		//1.Calculate the fibo value depending on user's level, save the level in prefs
		levelOfUser = Prefs.getIntFromPrefs(this.getString(R.string.progressLevel), 1);
		levelTextView.setText(""+levelOfUser);
		int fiboLevel = (levelOfUser+FIBO_LEVEL);
		int nextLevelScore = fibonacciRecursion(fiboLevel);
		levelProgressBar.setMax(nextLevelScore);

		
		int currentLevelVal=Prefs.getIntFromPrefs(this.getString(R.string.currentLevelValue),0)+1; //Every time value will go up.
		Prefs.saveIntToPrefs(this.getString(R.string.currentLevelValue),currentLevelVal);
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
			final ObjectAnimator animation = ObjectAnimator.ofInt(levelProgressBar, "progress", currentLevelVal+1);
			animation.setDuration(1500);
			animation.setInterpolator(new DecelerateInterpolator());
		}
		
		// Sets the bar directly to the new value.
		levelProgressBar.setProgress(currentLevelVal);

		// >= rather than == keeps a level-up happening even if stored progress is already past the
		// goal.
		if(currentLevelVal>=nextLevelScore){
			levelOfUser+=1;
			levelTextView.setText(""+levelOfUser);
			SharedPreferences.Editor lvlEditor = Prefs.getPreferences().edit();
			
			currentLevelVal=0;
			
			maximumBetAmount=(levelOfUser+1); //Set maximum bet as level+1
			
			lvlEditor.putInt(this.getString(R.string.currentLevelValue),currentLevelVal);
			
			lvlEditor.putInt(this.getString(R.string.minimumBet),1); //Set minimum bet as 1
			
			lvlEditor.putInt(this.getString(R.string.maximumBet),maximumBetAmount);
			
			// A single commit writes progress, the bet limits and the new level together.
			lvlEditor.putInt(this.getString(R.string.progressLevel), levelOfUser).commit();
			
			levelProgressBar.setMax(fibonacciRecursion(levelOfUser+FIBO_LEVEL));
			// The bar restarts at 1 against the new goal.
			levelProgressBar.setProgress(1);
			showLevelUp();
		}

	}
	/**
	 * Hides the three cell highlights and all five line previews.
	 */
	private void clearWinningRectDrawables() {
		WinLineImageView rectView1 = (WinLineImageView)findViewById(R.id.winRectView);
		WinLineImageView rectView2 = (WinLineImageView)findViewById(R.id.winRectView2);
		WinLineImageView rectView3 = (WinLineImageView)findViewById(R.id.winRectView3);


		rectView1.setVisibility(View.GONE);
		rectView2.setVisibility(View.GONE);
		rectView3.setVisibility(View.GONE);

		findViewById(R.id.winlineView1).setVisibility(View.GONE);
		findViewById(R.id.winlineView2).setVisibility(View.GONE);
		findViewById(R.id.winlineView3).setVisibility(View.GONE);
		findViewById(R.id.winlineView4).setVisibility(View.GONE);
		findViewById(R.id.winlineView5).setVisibility(View.GONE);

	}
	/**
	 * @param wheelId
	 */
	private void mixWheel(int wheelId,int duration) 
	{
		// Reel 1 draws a fresh threshold from 4 to 8 on each spin. Once nbOfSpinsWithoutWin is
		// above it, the reels land on a chosen icon and line through winSlot; otherwise they
		// scroll at random.
		final WheelView wheel = getWheel(wheelId);

		if(wheelId==R.id.slot_1)
			randSpinChanceForWin=Constants.randInt(4, 8);
		if(nbOfSpinsWithoutWin>randSpinChanceForWin){ //win will happen
			if(wheelId==R.id.slot_1){
				// Line and icon are picked only on reel 1; reels 2 and 3 reuse the same
				// whichPayLine and chance so all three aim at the same target.
				shouldWinThisTime=Constants.randInt(3, 4);
				whichPayLine=Constants.randInt(1, maxPayLine); //choose from 1 to 5
			}
			if(wheelId==R.id.slot_1){
					//choose from the icons randomly 
	
					chance=(int) (Math.random()*1000);
					
					
					// Maps a value from 0 to 999 to an icon: 0–220 gives ho_h1, then bands of 110
					// for ho_g1, ho_f1, ho_e1, ho_i1 and ho_d1, 120 for ho_1, 891–959 for hd_a1
					// and 960 or more for ho_b1. For example, 500 falls in the ho_e1 band.
					if(chance<=100)
							chance=R.drawable.ho_h1;
					else if(chance>100&&chance<=(100+120))
						chance=R.drawable.ho_h1;
					else if(chance>220&&chance<=220+110)
						chance=R.drawable.ho_g1;
					else if(chance>330&&chance<=330+110)
						chance=R.drawable.ho_f1;
					else if(chance>440&&chance<=440+110)
						chance=R.drawable.ho_e1;
					else if(chance>550&&chance<=550+110)
						chance=R.drawable.ho_i1;
					else if(chance>660&&chance<=660+110)
						chance=R.drawable.ho_d1;
					else if(chance>770&&chance<=770+120)
						chance=R.drawable.ho_1;
					else if(chance>890&&chance<960)
						chance=R.drawable.hd_a1;
					else if(chance>=960)
						chance=R.drawable.ho_b1;
					
						
					Log.w("hal-slot"," winning icon: "+chance);
					
			}
			winSlot(wheelId,duration,chance,whichPayLine);
			// Reel 3 is the last to be steered, so the shared targets and the counter are reset
			// here for the next spin.
			if(wheelId==R.id.slot_3){ //That last wheel stopped. No more scroll to be called. 
				this.nbOfSpinsWithoutWin=0;
				shouldWinThisTime=-1;
				whichPayLine=-1;
				chance=-1;
				randSpinChanceForWin=-1;
			}
		}
		else{
			scrollWheel(wheel,duration);
		}
	}

	/**
	 * @param wheel
	 */
	private void scrollWheel(WheelView wheel,int duration) {
		// A random distance from -950 to -901 inclusive, since (int)(Math.random()*50) is 0 to 49.
		int a=(int) (Math.random()*50)-950;
		wheel.scroll(a,duration);

	}
	/**
	 * @param wheelId
	 * @param duration
	 */
	private void winSlot(int wheelId, int duration,int which_icon,int which_line) 
	{
		// Finds where the target icon sits on this reel and scrolls by a whole number of turns
		// plus an offset that puts it in the row the line needs on this reel.
		final WheelView wheel = getWheel(wheelId);
		int value = wheel.getCurrentItem();
		SlotMachineAdapter viewAdapter = (SlotMachineAdapter)wheel.getViewAdapter();
		int distance=0;
		// The nine icons are distinct, so only one index matches and only one scroll is issued.
		for(int i=0;i<viewAdapter.getItemsCount();i++){
			if(which_icon==viewAdapter.getReelIcons().get(i)){
				int a=(int) (Math.random()*50)-950;
				// Integer division truncates toward zero, so -950 becomes -945; a is always a
				// multiple of 9, the reel's icon count, and only distance changes the result
				// modulo 9.
				a=a/9;
				a=a*9;
				switch (which_line) {
				case 1:
	
						distance=10-value+i;
					break;
				case 2:
						distance=9-value+i;
					break;
				case 3:
						distance=8-value+i;
					break;
				case 4: //diagonal from top left
					if(wheelId==R.id.slot_1)
						distance=10-value+i;
					else if(wheelId==R.id.slot_2)
						distance=9-value+i;
					else if(wheelId==R.id.slot_3)
						distance=8-value+i;
					break;
				case 5: //diagonal from bottom left
					if(wheelId==R.id.slot_1)
						distance=8-value+i;
					else if(wheelId==R.id.slot_2)
						distance=9-value+i;
					else if(wheelId==R.id.slot_3)
						distance=10-value+i;
					break;
	
				default:
					break;
				}
				
				// Both branches issue the same scroll call.
				if(wheelId==R.id.slot_3){
					wheel.scroll(a+distance,duration);
				}
				else{
					wheel.scroll(a+distance,duration);
				}

			}
		}

	}

	/**
	 * Lines (1–5) with a full three-icon match, in the order they are animated.
	 */
	private ArrayList<Integer> winningLines=new ArrayList<Integer>();
	/**
	 * Lines where at least two of the three cells show ho_i1 but the three cells are not all the
	 * same.
	 */
	private ArrayList<Integer> winning2Icons=new ArrayList<Integer>();
	/**
	 * Base payout of every win of both kinds, before the chip multiplier in updateTotalAmount.
	 */
	private ArrayList<Integer> amountWonPerLine=new ArrayList<Integer>();
	/**
	 * Grid of icon resource ids, first index the reel and second the row (0 top, 1 middle, 2
	 * bottom), filled in getWinningNumbers.
	 */
	int[][] itemsOnSpin=new int[3][3];
	/**
	 * Runs the win sequence one message at a time. what is the index of the next win in its list,
	 * and arg1 is 0 for full lines and 1 for two-icon lines. Full lines play first; after them
	 * come two-icon lines, then payout and the button unlock. Each animation sends the next
	 * message when it finishes.
	 */
	private Handler mHandler=new Handler()
	{
 		@Override
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			//0 for line wins, 1 for two special icon wins
 			int type=msg.arg1; 
  			int wonIndex=msg.arg2; 
 			// One past the current index: it is both the test for reaching the end of a list and
 			// the index carried by the next message.
 			int nextWinningIndex=msg.what+1;
 			// With no two-icon wins the phase ends at once: credits are paid now, and buttons are
 			// cleared and unlocked 500 ms later.
 			if(winning2Icons.size()==0&&type==1){ //ensure animation is completed.
 				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						clearWinningRectDrawables();
						clearAllAnimations(1);
					}
				},500);
 			
 				
 				updateTotalAmount();
 				return;
 			}
 			
 			if(nextWinningIndex>winningLines.size()&&type==0){ //All winning lines animated, continue with the special icons
 				clearAllAnimations(0);
 				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						clearWinningRectDrawables();
						Message msg=new Message();
						msg.what=0;
						msg.arg1=1;
						mHandler.sendMessage(msg);
					}
				},500);
 			}
 			else{
 				if(type==0){
	 				// what indexes winningLines and the value is the line number passed to
	 				// startAnimationForLine.
	 				int whichLine=winningLines.get(msg.what);
	 				
	 				SoundPoolManager.stopSound(spinSoundId);
					SoundPoolManager.playSound(GameActivity.this, R.raw.sswin);
	 				
	 				startAnimationForLine(whichLine,nextWinningIndex);
	 				nbOfSpinsWithoutWin=0;
	 				// Recorded for the ad logic: 1 after a line win, 2 after a two-icon win.
	 				whichAdToShow=1;
 				}
 			}
 			// Past the last two-icon win: pay out, then clear highlights and unlock 500 ms later.
 			if(nextWinningIndex>winning2Icons.size()&&type==1){ //ensure animation is completed.
 				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						clearWinningRectDrawables();
						clearAllAnimations(1);
					}
				},500);
 				updateTotalAmount();
 			}else{
 				if(type==1){
 					Log.w(tag, " in 2 icon win ");
 					// The value is the line number used for the highlight, not an icon id.
 					int whichIcon= winning2Icons.get(msg.what);
 					SoundPoolManager.playSound(GameActivity.this, R.raw.sswin);
	 				
  	 				nbOfSpinsWithoutWin=0;
 					startAnimationFor2Icons(whichIcon,nextWinningIndex);
 	 				whichAdToShow=2;
 				}
 			}
 		}
 	};

	/**
	 * Set by mHandler to 1 or 2 depending on the kind of win last animated.
	 */
	private int whichAdToShow=-1;
	//Called when wheel three stops: collects the winning lines and starts their animations.
	private void getWinningNumbers()
	{

		// Called when reel 3 stops. Clears the previous result, reads the nine visible icons and
		// tests each active line for a full match, then for two ho_i1 icons, recording the line
		// and its base payout. It then starts the animation chain in mHandler.
		winningLines.clear();
		winning2Icons.clear();
		amountWonPerLine.clear();
		winAmount=0;
		// Row 0 is the icon before the current one, row 1 the current one and row 2 the one after
		// it on that reel.
		itemsOnSpin[0][0] = getPreviousItem(wView1);
		itemsOnSpin[0][1] = getCurrentItem(wView1);
		itemsOnSpin[0][2] = getNextItem(wView1);
		itemsOnSpin[1][0] = getPreviousItem(wView2);
		itemsOnSpin[1][1] = getCurrentItem(wView2);
		itemsOnSpin[1][2] = getNextItem(wView2);
		itemsOnSpin[2][0] = getPreviousItem(wView3);
		itemsOnSpin[2][1] = getCurrentItem(wView3);
		itemsOnSpin[2][2] = getNextItem(wView3);

		Log.w(tag, Arrays.toString(itemsOnSpin[0]));
		Log.w(tag, Arrays.toString(itemsOnSpin[1]));
		Log.w(tag, Arrays.toString(itemsOnSpin[2]));
		//Middle row
		int winningAmount=-1;
		if(testLine(itemsOnSpin[0][1], itemsOnSpin[1][1], itemsOnSpin[2][1])){//L M R
			winningAmount=getWinningAmountFromLine(itemsOnSpin[0][1]);
			amountWonPerLine.add(winningAmount);
			winningLines.add(2);
		}
		if(testLine(itemsOnSpin[0][0], itemsOnSpin[1][0], itemsOnSpin[2][0])&&payLine>1){//top row L M R
			winningAmount=getWinningAmountFromLine(itemsOnSpin[0][0]);
			amountWonPerLine.add(winningAmount);
			winningLines.add(1);
		}
		if(testLine(itemsOnSpin[0][2], itemsOnSpin[1][2], itemsOnSpin[2][2])&&payLine>2){//third row l m r
			winningAmount=getWinningAmountFromLine(itemsOnSpin[0][2]);
			amountWonPerLine.add(winningAmount);
			winningLines.add(3);
		}
		if(testLine(itemsOnSpin[0][0], itemsOnSpin[1][1], itemsOnSpin[2][2])&&payLine>3){//diagonal from top left
			winningAmount=getWinningAmountFromLine(itemsOnSpin[0][0]);
			amountWonPerLine.add(winningAmount);
			winningLines.add(4);
		}
		if(testLine(itemsOnSpin[0][2], itemsOnSpin[1][1], itemsOnSpin[2][0])&&payLine>4){//diagonal from bottom left
			winningAmount=getWinningAmountFromLine(itemsOnSpin[0][2]);
			amountWonPerLine.add(winningAmount);
			winningLines.add(5);
		}
		// Two-icon wins use the same line order and thresholds, each paying a base of 8; all three
		// cells matching is excluded here because that counts as a full line.
		if(testTwoSpecialIcons(itemsOnSpin[0][1], itemsOnSpin[1][1], itemsOnSpin[2][1])){//L M R
			winningAmount=getWinningAmountFromTwoSpecialIconLine();
			amountWonPerLine.add(winningAmount);
			winning2Icons.add(2);
		}
		if(testTwoSpecialIcons(itemsOnSpin[0][0], itemsOnSpin[1][0], itemsOnSpin[2][0])&&payLine>1){//top row L M R
			winningAmount=getWinningAmountFromTwoSpecialIconLine();
			amountWonPerLine.add(winningAmount);
			winning2Icons.add(1);
		
		}
		if(testTwoSpecialIcons(itemsOnSpin[0][2], itemsOnSpin[1][2], itemsOnSpin[2][2])&&payLine>2){//third row l m r
			winningAmount=getWinningAmountFromTwoSpecialIconLine();
			amountWonPerLine.add(winningAmount);
			winning2Icons.add(3);
		
		}
		if(testTwoSpecialIcons(itemsOnSpin[0][0], itemsOnSpin[1][1], itemsOnSpin[2][2])&&payLine>3){//diagonal from top left
			winningAmount=getWinningAmountFromTwoSpecialIconLine();
			amountWonPerLine.add(winningAmount);
			winning2Icons.add(4);
		
		}
		if(testTwoSpecialIcons(itemsOnSpin[0][2], itemsOnSpin[1][1], itemsOnSpin[2][0])&&payLine>4){//diagonal from bottom left
			winningAmount=getWinningAmountFromTwoSpecialIconLine();
			amountWonPerLine.add(winningAmount);
			winning2Icons.add(5);
		
		}
		Message msg=new Message();
		msg.what=0;
		msg.arg1=0; //start with the line wins
		if(winningLines.size()>0)
			Log.w(tag, "winning:"+Arrays.asList(winningLines));

		Log.w(tag, "winning 2 icons?:"+Arrays.asList(winning2Icons));
		Log.w(tag, "winning 1 icon?:"+Arrays.asList(amountWonPerLine));
		
		// Sent even when nothing was won, so the chain still clears the state and unlocks the
		// buttons.
		mHandler.sendMessage(msg);
		for(int iVal:amountWonPerLine){
		}
	}
	/**
	 * True only when all three icon ids are equal.
	 */
	private boolean testLine(int a, int b, int c)
	{
		boolean isWin=false;
		isWin=(testWheelValue(b, a)&&testWheelValue(c, a))?true:false;	//a=value at one wheel,b at another c at another					
		return isWin;
	}
	/**
	 * Converts the wheel's current index into the icon's resource id through that reel's shuffled
	 * list.
	 */
	public int getCurrentItem(WheelView wView) {
		int currentPositionItem=wView.getCurrentItem();
		return ((SlotMachineAdapter)wView.getViewAdapter()).getReelIcons().get(currentPositionItem);
	}
	/**
	 * Looks up the current icon's index and returns the icon before it, wrapping from the first
	 * entry to the last.
	 */
	public int getPreviousItem(WheelView wView) {
		int currentPositionItem=wView.getCurrentItem();
		ArrayList<Integer> arr=((SlotMachineAdapter)wView.getViewAdapter()).getReelIcons();
		int currentItem=arr.get(currentPositionItem);
		int previousItem=0;
		for(int j=0;j<arr.size();j++){
			if(currentItem==arr.get(j)){
				if(j==0){
					previousItem=arr.get(arr.size()-1);
					break;
				}else{
					previousItem=arr.get(j-1); //get previous
					break;
				}
			}
		}
		return previousItem;
	}
	//can be obtained from the reelicons
	public int getNextItem(WheelView wView) {
		// Returns the icon after the current one, wrapping from the last entry to the first.
		int currentPositionItem=wView.getCurrentItem();
		ArrayList<Integer> arr=((SlotMachineAdapter)wView.getViewAdapter()).getReelIcons();
		int currentItem=arr.get(currentPositionItem);
		int nextItem=0;
		for(int j=0;j<arr.size();j++){
			if(currentItem==arr.get(j)){
				if(j==arr.size()-1){
					nextItem=arr.get(0);
					break;
				}else{
					nextItem=arr.get(j+1); //get next
					break;
				}
			}
		}
		return nextItem;
	}
	/**
	 * Plain int equality; the parameter names do not limit what may be compared.
	 */
	private boolean testWheelValue(int wheelId, int value)
	{
		return (wheelId==value);
	}
	private int getTypeOfLineWon()
	{
		return 0;
	}

	/**
	 * Base payout for a full line of the given icon, from 1000 for hd_a1 down to 15 for ho_i1; any
	 * other value pays 0.
	 */
	private int getWinningAmountFromLine(int typeOfLine)
	{
		switch (typeOfLine) {

		case R.drawable.ho_b1:
			return 500;
		case R.drawable.hd_a1:
			return 1000;
		case R.drawable.ho_1:
			return 300;
		case R.drawable.ho_h1:
			return 100;
		case R.drawable.ho_g1:
			return 200;
		case R.drawable.ho_e1:
			return 20;
		case R.drawable.ho_d1:
			return 30;
		case R.drawable.ho_i1:
			return 15;
		case R.drawable.ho_f1:
			return 50;
		default:
			return 0;
		}
	}
	private int getWinningAmountFromSpecialIconLine() {
		return 2;
	}
	private int getWinningAmountFromTwoSpecialIconLine() {
		return 8;
	}
	/**
	 * True when the three icons are not all the same and at least one of them is ho_f1.
	 */
	private boolean testSpecialIcon(int a, int b, int c){
		if(!(a==b&&b==c)){
			if(a==R.drawable.ho_f1||b==R.drawable.ho_f1||c==R.drawable.ho_f1)
				return true;
		}
		return false;
	}
	/**
	 * True when the three icons are not all equal and at least two are ho_i1; e.g. ho_i1, ho_i1,
	 * ho_d1 qualifies.
	 */
	private boolean testTwoSpecialIcons(int a, int b, int c){
		if(!(a==b&&b==c)){
			if(a==R.drawable.ho_i1&&b==R.drawable.ho_i1||a==R.drawable.ho_i1&&c==R.drawable.ho_i1||b==R.drawable.ho_i1&&c==R.drawable.ho_i1)
				return true;
		}
		return false;
	}
	/**
	 * Wheel scrolled flag
	 */
	private boolean wheelScrolled = false;

	/**
	 * scrollingListener,when reel is stopped it will be called. 
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		// Marks that a wheel is moving; changedListener checks this flag.
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			int wid = wheel.getId();
			// Only reel 3 triggers evaluation; it starts 600 ms after reel 1 with the same 3000 ms
			// duration.
			if(wid==R.id.slot_3){ 
				//last reel stopped, evaluate the result
				getWinningNumbers();
			}
		}
	};
	/**
	 * Wheel changed listener
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		// Called on each index change of any wheel; nothing is done while the wheels are
		// scrolling.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
			}
		}
	};

	/**
	 * Set on reel 1 of a steered spin and reset to -1 after reel 3.
	 */
	private int shouldWinThisTime=-1;
	/**
	 * Line chosen for a steered spin, 1 to 5, or -1 between spins.
	 */
	private int whichPayLine=-1;
	/**
	 * Current credits, saved on pause and restored on start.
	 */
	private int totalAmount=1500;
	private int winAmount=0;
	int whichIcon=-1;
	/**
	 * Holds the random roll and then the chosen icon's resource id for the reels of a steered
	 * spin.
	 */
	private int chance=-1;
	/**
	 * Threshold redrawn on reel 1 of each spin and compared against nbOfSpinsWithoutWin.
	 */
	int randSpinChanceForWin=-1;
	/**
	 * Height of the three visible rows, set by getWheelViewHeight and used by all row and line
	 * positions.
	 */
	private float mWheelViewHeight;

	
	@Override
	public void onSoundLoadedListener() {
		//Now sound is loaded. You can play sounds now.
		isSoundLoaded=true;
	}

	/**
	 * Called through gameInterface at the end of each win sequence, including spins with no win;
	 * it calls showAd on every 15th spin of this instance.
	 */
	@Override
	public void onWinAnimationDone() {
		//Win animations for winning lines are over
		if((this.nbOfSpins%15)==0){ //show ad.
			showAd();
		}
	}

	private void checkAndStartAnimation(WheelView wView) {

	}
	
	/**
	 * Row that each line crosses on reel 1 (0 top, 1 middle, 2 bottom); unknown lines map to the
	 * bottom.
	 */
	private int getPositionForReelOne(int line) {
		switch(line){
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 0;
		case 5:
			return 2;
		default:
			return 2;
		}	
	}
	private int getPositionForReelThree(int line) {
		switch(line){
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 2;
		case 5:
			return 0;
		default:
			return 0;
		}	
	}
	/**
	 * Row on reel 2: both diagonals and unknown lines cross the middle.
	 */
	private int getPositionForReelTwo(int line) {
		switch(line){
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 1;
		case 5:
			return 1;
		default:
			return 1;
		}	
	}

	/**
	 * Lowers its own thread to background priority, then loads the sounds through SoundPoolManager
	 * with this activity.
	 */
	class SoundPoolRunnable implements Runnable
	{
		@Override
		public void run() 
		{
			//set the thread priority to background
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			SoundPoolManager.initSounds(GameActivity.this);
		}    
	}
	private int scaleX(float x) {
		// Truncates toward zero, e.g. 150 x 1.6875 = 253.1 becomes 253.
		return (int)(x*mScale);
	}

	private int scaleY(float y) {
		return (int)(y*mScale);
	}
	/**
	 * Get a wheel by ID.
	 * @param id the wheel ID
	 * @return the wheel object
	 */
	private WheelView getWheel(int id) {
		// Returns the wheel with the given view id from the content layout.
		return (WheelView) findViewById(id);
	}
	private float scaleContents(){
		// Fits a 960x640 area, smaller factor wins, e.g. 1080x1920 gives min(1.125, 3.0) = 1.125.
		float s= Math.min(mWidth / 960f, mHeight / 640f);
		return s;
	}
	/**
	 * px from dip
	 * @param dp
	 * @return
	 */
	private int px(float dp){
		// Rounds dp times density to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.
		final float scale = getResources().getDisplayMetrics().density;
		return Math.round(dp * scale);
	}

}
