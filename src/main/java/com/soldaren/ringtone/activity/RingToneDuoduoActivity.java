/*
 * Hosts the main screen: a header bar, a row of bottom radio tabs and a frame (framework) whose
 * five child views are switched by tab index. onCreate sets up the shared singletons, counts
 * launches in preferences, binds the player service and selects the homepage tab. Later tabs build
 * their scene objects lazily the first time they are selected. Launch extras from a shortcut or a
 * push are handled once in onResume and then cleared; onNewIntent only stores the new intent for
 * that step. Config, update and ad events arrive as messages on the shared handler, and onDestroy
 * releases the singletons and stops the service.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.activity.cailing.CailingMenu;
import com.soldaren.ringtone.data.BannerAd;
import com.soldaren.ringtone.data.CategoryRepository;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.service.PushService;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.ConfigListener;
import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.RingDownloadDatabase;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.ShareManager;
import com.soldaren.ringtone.util.chinamobile.CaiLingProvider;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.DualSimHelper;
import com.soldaren.ringtone.util.widget.DialogFactory.AlertDialogBuilder;
import com.soldaren.videoringtone.R;

import java.io.File;

/**
 * Registers itself with AppConfig at the end of onCreate so onConfigLoaded can check the remote
 * update version; the listener is removed again in onDestroy.
 */
public class RingToneDuoduoActivity extends Activity implements
		ConfigListener {

	/**
	 * Message codes sent through handler; the same handler object is also given to BannerAd and
	 * the category scene.
	 */
	private static final int MSG_UPDATE_DIALOG = 1100;
	private static final int MSG_PUSH_PLAY = 1101;
	private static final int MSG_PUSH_SEARCH = 1102;
	private static final int MSG_HOMEPAGE = 1130;
	private static final int MSG_CATEGORY = 1131;
	private static final int MSG_MY_RINGTONE = 1132;
	private static final int MSG_LOGIN_DONE = 1134; 
	private static final int MSG_AD_REFRESH = 1135;
    public static final int REQUEST_SHARE = 1136; 
    public static final int REQUEST_PAY = 1137; 
    public static final int MSG_CAILING = 1138;
	
	/**
	 * Preference flag for the launcher shortcut: 0, the default, means it has not been created
	 * yet, and it is set to 1 right after creation so later launches skip it.
	 */
	private static final String SHORTCUT_PREF_KEY = "preference_create_shortcut_ring";
	static final String TAG = RingToneDuoduoActivity.class.getSimpleName();
	/**
	 * onActivityResult posts MSG_LOGIN_DONE only when both requestCode and resultCode equal this
	 * value, 100.
	 */
	final int makeRingRequestCode = 100;
	
	private DuoduoAdContainer adContainer = null;
    /**
     * These keys are built once at class load and carry the version and channel suffix, so the
     * launch count and ad-click state start fresh for each version/channel build.
     */
    private static final String AD_CLICK_KEY = "user_click_ad:" + AppInfoUtils.getVersionWithChannel();
    private static final String START_TIME_KEY = "start_time:" + AppInfoUtils.getVersionWithChannel();
    private static final String AD_CLICK_TIME_KEY = "user_click_ad_time:" + AppInfoUtils.getVersionWithChannel();
	
	private RelativeLayout headerLayout;
	private ImageButton backButton;
	private ImageButton settingsButton;
	private RadioButton moreOptionsButton;
    private Button recordButton;// 录音按钮
	private Drawable moreOptionsIcon;
	/**
	 * True while the "more" tab shows the emphasized icon; cleared the first time that tab is
	 * selected.
	 */
	private boolean showMoreOptionsHint = false;
	
	private PlayerStatusReceiver playerReceiver;	
	private InstallApkReceiver installReceiver;
	private RingToneDuoduoFramework framework;
	TextView headerText;
	RadioButton homepageButton;
    RadioButton searchButton;
	RadioButton myRingtoneButton;
	private MoreOptionsController moreOptionsScene;	

	HomepageScene homepageScene;
	CategoryPanel categoryScene;
	MyRingtoneScene myRingtoneScene;
	SearchPanel searchScene;
	private WallAdView wallAdView;

	/** 播放服务 */
    PlayerService playService;

    /**
     * The same connection object goes to bindService in onCreate and to unbindService in
     * onDestroy, which then nulls it.
     */
    private ServiceConnection serviceConnection = new PlayServiceConnection(
            this);

    /**
     * 更新“更多”按钮的图标
     */
    private void updateMoreOptionsIcon() {
        // Only the wall-ad configuration chooses between the emphasized and the normal icon;
        // otherwise the plain "more" icon is used and showMoreOptionsHint keeps its default of
        // false.
        if (AppInfoUtils.shouldShowWallAd()) {
            if (PrefsHelper
                    .getInt(this, AD_CLICK_KEY, 0) != 0) {
                long lastAdClicked = PrefsHelper
                        .getLong(this, AD_CLICK_TIME_KEY, 0);
                // 3 days is 259,200,000 ms; once that much time has passed since the recorded
                // click, the emphasized icon comes back.
                if (System.currentTimeMillis() - lastAdClicked > 3 * 24 * 60 * 60 * 1000L) {
                    moreOptionsIcon = getResources().getDrawable(R.drawable.btn_navi_rec_emp_icon);
                    showMoreOptionsHint = true;
                } else {
                    moreOptionsIcon = getResources().getDrawable(R.drawable.btn_navi_rec_icon);
                    showMoreOptionsHint = false;
                }
            } else {// 没有点过按钮，那么判断是否启动了4次以上
                // onCreate increments the count before calling here, so a first launch reads 1.
                // Launches 1–3 show the emphasized icon; on launch 4 the count is 4 > 3, so a
                // click is recorded with the current time and the 3-day rule above applies from
                // then on.
                int count = PrefsHelper.getInt(this, START_TIME_KEY, 1);
                if (count > 3) {
                    moreOptionsIcon = getResources().getDrawable(R.drawable.btn_navi_rec_icon);
                    showMoreOptionsHint = false;
                    PrefsHelper.putInt(this, AD_CLICK_KEY, 1);
                    PrefsHelper.putLong(this, AD_CLICK_TIME_KEY, System.currentTimeMillis());
                } else {
                    moreOptionsIcon = getResources().getDrawable(R.drawable.btn_navi_rec_emp_icon);
                    showMoreOptionsHint = true;
                }
            }
        } else {
            moreOptionsIcon = getResources().getDrawable(R.drawable.btn_navi_more_icon);
        }
    }
    
    /**
     * 启动app时调用的函数
     */
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.verbose(TAG, "RingToneDuoduoActivity:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame);
        PushService.recordAppStartDate(this);
        // 每次启动app都要执行这几句话
        NetUtils.init();
        com.umeng.a.f.d(getApplicationContext());
        DualSimHelper.getInstance(getApplicationContext());
        ShareManager.getInstance(this);  // 实例化ShareManager
        ChinaMobileSdk.getInstance(getApplicationContext()).checkSdkOnStartup();
        // handler is a field initializer, so it already exists here even though onCreate has just
        // started.
        BannerAd.getInstance().setHandler(handler);	// 实例化广告单例，横幅加载完成后通知分类页
        RingDownloadDatabase.getInstance(getApplicationContext());
        RingSetter.getInstance(getApplicationContext());
        CaiLingProvider.getInstance(getApplicationContext());

		// framework must be initialized before any tab is selected, because onRadioButtonClicked
		// switches its child views by index.
		framework = (RingToneDuoduoFramework) findViewById(R.id.sceneGroup);
		framework.init(this);

		// pref to remember start times
        int count = PrefsHelper.getInt(this, START_TIME_KEY, 0);
        // The prefix increment stores the new count, so the first launch saves 1;
        // updateMoreOptionsIcon reads this value later in the same onCreate.
        PrefsHelper.putInt(this, START_TIME_KEY, ++count);

		// create the launcher's cailing shortcut once
		if (PrefsHelper.getInt(this, SHORTCUT_PREF_KEY, 0) == 0) {
			// The "cailing" launch type passed here is the same value handleLaunchIntent compares
			// against before posting MSG_CAILING.
			AppInfoUtils.installShortcutWithLaunchType(this, getString(R.string.shortcut_cailing_title), "cailing");
			PrefsHelper.putInt(this, SHORTCUT_PREF_KEY, 1);
		}

		// set the more options button icon
        updateMoreOptionsIcon();

		// Locate widgets

		bindViews();
		
		AppLogger.verbose(TAG, "OnCreate 4");
		
		// 广告控件
		adContainer = (DuoduoAdContainer) findViewById(R.id.ad_container);
		// When banner ads are off, the container is hidden with GONE, so it takes no layout space.
		if (AppInfoUtils.shouldShowBannerAd()) {
		    adContainer.start();
		} else {
		    adContainer.setVisibility(View.GONE);
		}
		
		homepageScene = new HomepageScene(this);
		homepageScene.init();
		
		// searchScene is created eagerly here, so the null check in the search tab branch does not
		// normally fire.
		searchScene = new SearchPanel(this);
        searchScene.setBackButton(backButton);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The service is started as well as bound, so it does not depend on the binding alone to
		// stay alive; onDestroy both unbinds it and calls stopService.
		startService(new Intent(this, PlayerService.class));
		AppLogger.verbose(TAG, "Service: startService Finished!");
		bindService(new Intent(this, PlayerService.class),
				serviceConnection, BIND_AUTO_CREATE);
		AppLogger.verbose(TAG, "Service: bindService Finished!");
		
		// Simulates a tap so the homepage tab starts checked; this has to come after bindViews and
		// framework.init because the tab handling uses those views.
		homepageButton.performClick();
		
		// Registered last, after handler and the views exist, since onConfigLoaded posts to
		// handler.
		AppConfig.getInstance().addConfigListener(this);
	}

    /**
     * Must run after updateMoreOptionsIcon because it applies moreOptionsIcon as the top drawable
     * of the "more" tab; a null icon would leave that tab without an image.
     */
    private void bindViews() {
		// Locate header which will display different content:
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		// Locate header buttons
		homepageButton = (RadioButton) findViewById(R.id.buttonHomepage);
		searchButton = (RadioButton) findViewById(R.id.buttonSearch);
		myRingtoneButton = (RadioButton) findViewById(R.id.buttonMyRingtone);
		moreOptionsButton = (RadioButton) findViewById(R.id.buttonMoreOptions);
        //修改“更多”按钮的图标
		moreOptionsButton.setCompoundDrawablesWithIntrinsicBounds(null, moreOptionsIcon, null, null);
        //不显示广告墙时，按钮文字改为“更多”
        if (!AppInfoUtils.shouldShowWallAd()) {
            moreOptionsButton.setText(R.string.more_options_header);
        }
		// Locate header content and right button
		headerText = (TextView) findViewById(R.id.header_text);
		backButton = (ImageButton) findViewById(R.id.backButton);
		settingsButton = (ImageButton) findViewById(R.id.startSettingButton);
		// clickListener is a field initializer, so it is already set when bindViews runs from
		// onCreate.
		settingsButton.setOnClickListener(clickListener);
		recordButton = (Button) findViewById(R.id.btn_frame_record);
        recordButton.setOnClickListener(new RecordClickListener(this));
	}
    
	/**
	 * A case-insensitive "cailing" launch_type takes priority and skips push handling. Otherwise
	 * any non-null "action" extra is treated as a push click: "search" and "play" hand the "para"
	 * extra to delayed threads, while "ad", "update" and unknown values do nothing more. A null
	 * intent or a null "para" is ignored.
	 */
	private void handleLaunchIntent(Intent intent) {
	    if (intent != null) {
            String launchType = intent.getStringExtra("launch_type");

            if (!TextUtils.isEmpty(launchType) && launchType.equalsIgnoreCase("cailing")) {
                handler.sendEmptyMessage(MSG_CAILING);
            } else {
                String action = intent.getStringExtra("action");
                AppLogger.verbose(TAG, "action = "+action);
                if (action != null) {
                    com.umeng.a.f.b(this, "PUSH_NOTIF_CLICKED");
                    if (action.equalsIgnoreCase("search")) {
                        String keyword = intent.getStringExtra("para");
                        AppLogger.verbose(TAG, "push task: search, keyword = " + keyword);
                        if (keyword != null) {
                            // The search runs on its own thread, so onResume is not held up by it.
                            new DelayedKeywordSearchThread(this, keyword).start();
                        }
                    } else if (action.equalsIgnoreCase("play")) {
                        String keyword = intent.getStringExtra("para");
                        AppLogger.verbose(TAG, "push task: play, keyword = " + keyword);
                        if (keyword != null) {
                            new DelayedRingIdSearchThread(this, keyword).start();
                        }
                    } else if (action.equalsIgnoreCase("ad")) {
                        // do nothing
                    } else if (action.equalsIgnoreCase("update")) {
                        // do nothing
                    }
                }
            }
        }
	}
	/**
	 * 处理分享回调以及其它页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.umeng.socialize.controller.r shareController = ShareManager.getInstance().getShareService().a().a(requestCode);
		if (shareController != null) {
			shareController.a(requestCode, resultCode, data);
		}
		// Request codes other than 100 are only offered to the share lookup above.
		if (requestCode == makeRingRequestCode && resultCode == makeRingRequestCode) {
       		this.handler.sendEmptyMessage(MSG_LOGIN_DONE);
		}
	}
	
	/**
	 * Called when the activity is becoming visible to the user
	 */
	@Override
	protected void onStart() {
		// Fresh receivers are registered on every start and unregistered in onStop. The two
		// methods must stay balanced, because unregisterReceiver throws IllegalArgumentException
		// for a receiver that is not registered.
		AppLogger.verbose(TAG, "RingToneDuoduoActivity:onStart");
		super.onStart();
		// Register the player background receiver
		playerReceiver = new PlayerStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soldaren.ringtone.player");
		registerReceiver(playerReceiver, filter);
		// Register the install apk receiver
		installReceiver = new InstallApkReceiver();
		IntentFilter apkfilter = new IntentFilter();
		apkfilter.addAction("install_apk_from_start_ad");
		registerReceiver(installReceiver, apkfilter);
		
		// Skipped while playService is still null, e.g. before the service connection has
		// delivered it.
		if(playService != null) {
    		playService.onActivityStart();
    	}
	}

	/**
	 * Called when the activity no longer visible to the user, because another
	 * activity has been resumed and is covering this one. This may happen
	 * because a new activity is being started, an existing one is being brought
	 * in to the foreground, or this one is being destroyed.
	 */
	@Override
	protected void onStop() {
		AppLogger.verbose(TAG, "RingToneDuoduoActivity:onStop");

		// Removes the two receivers registered in onStart, before super.onStop runs.
		unregisterReceiver(playerReceiver);
		unregisterReceiver(installReceiver);
		
		if (playService != null) {
			playService.onActivityStop();
		}

		super.onStop();
	}

	/**
	 * 退出程序时会调用此函数
	 * The final call you receive before your activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.verbose(TAG, "RingToneDuoduoActivity:onDestroy");
		
		ClientLogger.getInstance().logClose();// 记录退出程序日志
		// AppConfig取消监听
		if (AppConfig.getInstance() != null) {
			AppConfig.getInstance().removeConfigListener(this);
		}
		// 停止旋转
		if (categoryScene != null) {
			categoryScene.stopRotation();
		}		
		PlayerManager.getInstance().release();

		// The user ring singletons are released only if the lazily created myRingtoneScene exists,
		// that is, if the "my ringtone" tab was opened at least once.
		if (myRingtoneScene != null) {
			UserRingMake.getInstance().release();
			UserRingCollect.getInstance().release();
		}
		
		if (adContainer != null) {
		    adContainer.destroy();
		}
	
		AppConfig.releaseInstance();
		// release the cailing menu
		CailingMenu.getInstance(this).destroy();
		// release the chinamobile sdk instance
		ChinaMobileSdk.getInstance(this).release();
		// release dualsim instance
		if (DualSimHelper.getCachedInstance() != null) {
		    DualSimHelper.getCachedInstance().release();
		}
		if (ShareManager.getInstance() !=null) {
		    ShareManager.getInstance().release();
		}
		SharePopupDialog.dismissShare();
        if (PlayerManager.getInstance() != null) {
            PlayerManager.getInstance().release();
        }
        if (CategoryRepository.getInstance() != null) {
            CategoryRepository.getInstance().reset();
        }
        if (BannerAd.getInstance() != null) {
            BannerAd.getInstance().reset();
        }
		// 解除绑定,重置playService
		if (playService != null) {
        	AppLogger.verbose(TAG, "onDestroy: mPlayService = null now!");
        	playService = null;
		}
		// After unbindService and stopService the service has neither a binding nor a start
		// request keeping it alive.
		unbindService(serviceConnection);
		serviceConnection = null;
		Intent intent = new Intent(this, PlayerService.class);
		stopService(intent);
        // Clears PlayerManager's reference so it no longer points at the stopped service.
        PlayerManager.getInstance().setPlayerService(null);
		playService = null;

		RingSetter.getInstance(this).release();
		// 退出程序时去除所有message
		if (handler != null){
			// Drops every pending message and callback, so queued codes such as MSG_UPDATE_DIALOG
			// are not delivered after teardown.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 获取焦点之后会调用此函数
	 */
	@Override
	protected void onResume() {
	    AppLogger.verbose(TAG, "RingToneDuoduoActivity:onResume");
		super.onResume();
		com.umeng.a.f.b(this);
		// This is the intent set at launch or replaced in onNewIntent.
		Intent currentIntent = this.getIntent();
		if (currentIntent == null )
		    return;

        // 更新失败时提示错误，否则处理启动参数
        String resultString = currentIntent.getStringExtra("update_fail");
        // An "update_fail" extra of exactly "yes" shows the error toast and skips launch handling
        // for this intent.
        if (resultString != null && "yes".equals(resultString)) {
            Toast.makeText(this, R.string.update_error, Toast.LENGTH_LONG).show();
        } else {
            // The extras are cleared right after this, so returning to the activity later does not
            // repeat a push search or the cailing jump.
            handleLaunchIntent(currentIntent);
        }
        // 启动参数只处理一次
        currentIntent.replaceExtras((Bundle) null);
	}

	/**
	 * Called when the activity is going into the background.
	 */
	@Override
	protected void onPause() {
		AppLogger.verbose(TAG, "RingToneDuoduoActivity:onPause");
		super.onPause();
		com.umeng.a.f.a(this);
	}

	/**
	 * Called after your activity has been stopped, prior to it being started
	 * again.
	 */
	@Override
	protected void onRestart() {
		AppLogger.verbose(TAG, "RingToneDuoduoActivity:onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		AppLogger.verbose(TAG, "RingToneDuoduoActivity:onNewIntent");
		super.onNewIntent(intent);
		// 在随后的 onResume 中处理
		setIntent(intent);
	}
	
	public void setHeaderText(String text) {
		headerText.setText(text);
	}

	/**
	 * This simple enum represents every scene's header and help us set header
	 * easily.
	 */
	public static enum HeaderType {
		HEADER_HOMEPAGE, HEADER_CATEGORY, HEADER_MY_RINGTONE, HEADER_MORE_OPTIONS, HEADER_DUODUO_FAMILY, HEADER_USER_FEEDBACK, HEADER_ABOUT_INFO, HEADER_SEARCH, HEADER_UMENG_AD;
	}

	/**
	 * Set a new header text for the header bar according to the given type.
	 */
	public void setHeader(HeaderType type) {
		// Every HeaderType has a case, so the text always changes. The category tab does not go
		// through here and uses setHeaderText with the scene's own title instead.
		switch (type) {
		case HEADER_HOMEPAGE:
			headerText.setText(R.string.homepage_header);
			break;
		case HEADER_CATEGORY:
		    headerText.setText(R.string.category_header);
			break;
		case HEADER_MY_RINGTONE:
		    headerText.setText(R.string.my_ringtone_header);
			break;
		case HEADER_MORE_OPTIONS:
		    headerText.setText(R.string.more_options_header);
			break;
		case HEADER_USER_FEEDBACK:
		    headerText.setText(R.string.user_feedback_header);
			break;
		case HEADER_ABOUT_INFO:
		    headerText.setText(R.string.about_info_header);
			break;
		case HEADER_SEARCH:
            headerText.setText(R.string.search_header);
            break;
		case HEADER_UMENG_AD:
            headerText.setText(R.string.umeng_ad_header);
            break;
		case HEADER_DUODUO_FAMILY:
		    headerText.setText(R.string.duoduo_family_header);
		    break;
		}
	}

	/**
	 * 点击底部导航按钮时切换页面
	 * @param view
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		// Child indices 0–4 of framework are homepage, category, search, my ringtone and more
		// options, and onKeyDown relies on the same numbering. Each branch acts only when the
		// tapped button has become checked.
		case R.id.buttonHomepage:
			if (checked) {
				framework.showChildView(0);
				this.setHeader(HeaderType.HEADER_HOMEPAGE);
				backButton.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.VISIBLE);
				settingsButton.setVisibility(View.INVISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonCategory:
		    if (checked) {
				// Built on first selection and given the back button and handler; setActionButton
				// is repeated below on every selection.
				if (categoryScene == null) {
					categoryScene = new CategoryPanel(this);
                    categoryScene.setActionButton(backButton);
                    categoryScene.setUiHandler(handler);
				}
				framework.showChildView(1);
				settingsButton.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.INVISIBLE);
				this.setHeaderText(categoryScene.getTitle());
				categoryScene.setActionButton(backButton);
				headerLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonSearch:
			if (checked) {
				if (searchScene == null) {
					searchScene = new SearchPanel(this);
                    searchScene.setBackButton(backButton);
				}
				framework.showChildView(2);
				this.setHeader(HeaderType.HEADER_SEARCH);
                searchScene.setBackButton(backButton);
				settingsButton.setVisibility(View.INVISIBLE);
				recordButton.setVisibility(View.INVISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonMyRingtone: 
			if (checked) {
				// Created and initialized once; onDestroy uses whether it exists to decide on
				// releasing the user ring singletons.
				if (myRingtoneScene == null) {
					myRingtoneScene = new MyRingtoneScene(this);
					myRingtoneScene.init();
				}
				framework.showChildView(3);
				this.setHeader(HeaderType.HEADER_MY_RINGTONE);
				backButton.setVisibility(View.INVISIBLE);
				settingsButton.setVisibility(View.VISIBLE);
		        recordButton.setVisibility(View.INVISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonMoreOptions:
			if (checked) {
			    // 初始化
			    if (AppInfoUtils.shouldShowWallAd()) {
			        if (wallAdView == null) {
	                    wallAdView = new WallAdView(this);
	                }
			    } else {
			        if (moreOptionsScene == null) {
	                    moreOptionsScene = new MoreOptionsController(this);
	                    moreOptionsScene.setBackButton(backButton);
	                }
			    }
				framework.showChildView(4);
								
                recordButton.setVisibility(View.INVISIBLE);
				// On the first visit after the emphasized icon was shown, the normal icon is
				// swapped in and the click flag is stored, so the next launch takes the 3-day
				// path.
				if (showMoreOptionsHint) {
		    		moreOptionsIcon = this.getResources().getDrawable(R.drawable.btn_navi_rec_icon);
		    		moreOptionsButton.setCompoundDrawablesWithIntrinsicBounds(null, moreOptionsIcon, null, null);
		    		showMoreOptionsHint = false;
					PrefsHelper.putInt(this, AD_CLICK_KEY, 1);
				}
                // With the wall ad, every visit refreshes the click time, so the emphasized icon
                // returns only after 3 days without opening this tab.
                if (AppInfoUtils.shouldShowWallAd()) {
                    PrefsHelper.putLong(this, AD_CLICK_TIME_KEY, System.currentTimeMillis());
                }
				
				if (!AppInfoUtils.shouldShowWallAd()) {
                    this.setHeader(moreOptionsScene.getHeaderType());

                    moreOptionsScene.setBackButton(backButton);
                    settingsButton.setVisibility(View.INVISIBLE);					
                    headerLayout.setVisibility(View.VISIBLE);
				} else {
                    backButton.setVisibility(View.INVISIBLE);
                    this.setHeader(HeaderType.HEADER_UMENG_AD);
                    settingsButton.setVisibility(View.INVISIBLE);                    
                    // The header bar is hidden (GONE) for the ad wall; every other tab sets it
                    // back to VISIBLE.
                    headerLayout.setVisibility(View.GONE);
                    
                    // The current wall type decides what is loaded: game and ebusiness load their
                    // walls, and app loads nothing here.
                    WallAdView.AdWallType type = wallAdView.getCurrentType();
                    switch(type) {
                        case game:{
                            AppLogger.verbose("ad", "switch log game");
                            wallAdView.loadGameWall();
                            com.umeng.a.f.b(this, "USER_SEE_GAME");
                            break;
                        } 
                        case ebusiness: {
                            AppLogger.verbose("ad", "switch log ebusiness");
                            wallAdView.loadTaobaoWall();
                            com.umeng.a.f.b(this, "USER_SEE_EBUSINESS_WALL");
                            break;
                        }
                        case app:{ 
                            AppLogger.verbose("ad", "switch log app");
                            com.umeng.a.f.b(this, "USER_SEE_APPWALL");
                            break;
                        }
                    }
				}
			}
			break;
		}

	}

	/**
	 * 按下 back和menu键时执行的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu return true, so the default Back handling, which would finish the
		// activity, never runs; other keys go to the superclass.
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// consume this event when we have decided what is going on...
			if (backButton.isShown()) {
				// While the header back button is visible, Back is routed to the current scene by
				// framework index: 1 shows the category list, 2 resets search and 4 shows the
				// more-options entrance panel. Any other index consumes the key without doing
				// anything.
				int nCur = framework.getCurrentChildView();
				 // Handle current scene finishing...
				switch(nCur) {
				case 1:
					this.categoryScene.showCategories();
					break;
				case 4:
					this.moreOptionsScene.showEntrancePanel();
					break;
				case 2:
                    searchScene.resetSearch();
                    break;
				}
			} else {
				// With no back button visible, Back asks for confirmation first; the positive
				// button uses FinishDialogListener.
				new AlertDialog.Builder(this)
				.setTitle(R.string.hint)
				.setMessage(R.string.exit_hint)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok, new FinishDialogListener(this))
				.setNegativeButton(R.string.cancel, new NoopDialogClickListener(this))
				.show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// A new popup is created on each Menu press and anchored at the bottom center of the
			// framework view.
			MenuPopupWindow menu = new MenuPopupWindow(this, true);
			menu.showAtLocation((View) findViewById(R.id.framework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}



	/**
	 * A null or empty url shows nothing. The url is only checked here; both listeners are built
	 * with the activity alone.
	 */
	final void showUpdateDialog(String url) {
	    if (url != null && url.length() > 0) {
	        new AlertDialog.Builder(this)
	        .setTitle(R.string.update_hint)
	        .setMessage(R.string.has_update_hint)
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setPositiveButton(R.string.ok, new UpdateConfirmListener(this))
	        .setNegativeButton(R.string.cancel, new UpdateCancelListener(this))
	        .show();
	    }
	}
	
	/**
	 * 实现ConfigListener中的回调函数，当获取到网络参数时响应该函数
	 */
	@Override
	public void onConfigLoaded() {
		// The remote value is prefixed with app_version_prefix before comparing; compareVersion
		// then drops letters and any other characters that are not digits or dots from both
		// strings.
		String version = AppConfig.getInstance().getConfigValue("update_version");
		version = this.getResources()
				.getString(R.string.app_version_prefix) + version;
		AppLogger.verbose(TAG, "onConfigListener: update version: " + version);
		String curVersion = AppInfoUtils.getAppVersionName();
		AppLogger.verbose(TAG, "onConfigListener: cur version: " + curVersion);
		// Only a strictly newer remote version with a non-empty update_url posts
		// MSG_UPDATE_DIALOG, with the URL carried as msg.obj.
		if (compareVersion(version, curVersion) > 0) {
			        String url = AppConfig.getInstance().getConfigValue("update_url");
                    if (url != null && url.length() > 0) {
                        Message msg = handler.obtainMessage(MSG_UPDATE_DIALOG, url);
                        AppLogger.verbose(TAG, "onConfigListener: update url: " + url);
                        handler.sendMessage(msg);
                    }
		}
	}
	
	/**
	 * 按数字逐段比较版本号（前缀等非数字字符不计），如V2.10比V2.9新
	 */
	private static int compareVersion(String a, String b) {
		// Example: "V2.10" against "2.9" becomes "2.10" and "2.9", split into [2,10] and [2,9].
		// The first parts tie, then 10 > 9 returns a positive value.
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		// Runs to the longer list, so a missing part counts as 0 and "2.1" equals "2.1.0".
		for (int i = 0; i < x.length || i < y.length; i++) {
			int c = Long.compare(versionPart(x, i), versionPart(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** 第i段的数值，缺少或为空时为0 */
	private static long versionPart(String[] parts, int i) {
		// Empty segments count as 0, such as the middle one in "2..1", or the single empty string
		// that split returns when no digits are left.
		return i < parts.length && parts[i].length() > 0 ? Long.parseLong(parts[i]) : 0;
	}

	private View.OnClickListener clickListener = new ShowPopupClickListener(
			this);
	
	/**
	 * Built when the activity object is constructed, before onCreate, so it can be handed to
	 * BannerAd at the start of onCreate.
	 */
	Handler handler = new ActivityMessageHandler(this);

    ProgressDialog progressDialog;

	public void clearCache() {
		// The spinner cannot be cancelled and is stored in the field rather than a local, so it
		// stays reachable after this method returns while CleanCacheThread runs.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setTitle("");
		this.progressDialog.setMessage(this.getResources().getString(
				R.string.cleaning_cache));
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
		// 在后台线程中清理缓存
		new CleanCacheThread(this).start();
	}
	
	// ----------------- broadcast receiver ----------------------
	/**
	 * 接收播放器状态广播，SD卡空间不足时提示用户
	 */
	private class PlayerStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    int status = intent.getIntExtra("StatusChange", -1);
		    int errorCode = intent.getIntExtra("FailedReason", 0);
		    // Only a FailedReason of -12 shows the sdcard_full toast; a missing extra reads as 0
		    // and shows nothing.
		    if (errorCode == -12) {
		        Toast.makeText(RingToneDuoduoActivity.this, R.string.sdcard_full, Toast.LENGTH_LONG).show();
		    }
		    AppLogger.verbose(TAG, "PlayerReceiver Thread Name: " + Thread.currentThread().getName());
		}
	}

	class InstallApkReceiver extends BroadcastReceiver{
		/**
		 * intent 'PackageName' -string 包名
		 * intent 'PackagePath' -string 包路径，只处理应用缓存目录中的文件
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;

			AppLogger.verbose(TAG, "receive broadcast");
			action = intent.getAction();
			// Broadcasts with any other action are ignored.
			if(action.equals("install_apk_from_start_ad")){
				String pkgPath, pkgName;
				AlertDialogBuilder builder;
				
				pkgPath = intent.getStringExtra("PackagePath");
				pkgName = intent.getStringExtra("PackageName");
				// The broadcast is dropped unless both extras are non-empty and the file sits
				// directly in FileCache's cache directory. File.equals compares the path strings,
				// not resolved locations, so the path must be written in the same form as the
				// cache directory.
				if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(pkgPath)
						|| !new File(FileCache.getCacheDir()).equals(new File(pkgPath).getParentFile())){
					return;
				}

				Resources res = getResources();
				String hintText = res.getString(R.string.start_ad_down_apk_hint);
				// The dialog text is the package name followed directly by the hint string.
				hintText = pkgName + hintText;
				builder = new AlertDialogBuilder(RingToneDuoduoActivity.this)
				.setTitle(R.string.hint)
				.setMessage(hintText)
				.setPositiveButton(R.string.ok, new InstallApkDialogListener(this, pkgPath))
				.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
				builder.create().show();
			}
		}
	}
}
