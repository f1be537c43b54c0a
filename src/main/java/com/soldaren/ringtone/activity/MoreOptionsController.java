/*
 * Drives a "more options" screen built from sibling panels inside the host activity, showing one
 * at a time. The constructor looks up every panel and list by id, makes itself the item-click
 * listener of both lists and registers as the SoftwareManager's status listener. A click calls
 * showPanel to switch visibility, then stores the new panel in currentPanel; getHeaderType,
 * onItemClick and onStatusChanged all branch on that field. Slow work such as feedback submission,
 * cache clearing and software downloads is started on helper threads that are handed this
 * controller. downloadFile performs a resumable HTTP download and records its progress in
 * preferences.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.activity.RingToneDuoduoActivity.HeaderType;
import com.soldaren.ringtone.data.DataListener;
import com.soldaren.ringtone.data.SoftwareInfo;
import com.soldaren.ringtone.data.SoftwareManager;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ImageLoader;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One onItemClick serves both the options list and the software list, so it tells them apart by
 * currentPanel rather than by the parent view.
 */
public class MoreOptionsController
    implements AdapterView.OnItemClickListener,
	       DataListener<SoftwareManager>{
  static final String TAG = MoreOptionsController.class.getSimpleName();
  /**
   * Standard HTTP status codes; downloadFile compares the response code against STATUS_OK and
   * STATUS_PARTIAL_CONTENT.
   */
  public static final int STATUS_OK = 200;
  public static final int STATUS_CREATED = 201;
  public static final int STATUS_ACCEPTED = 202;
  public static final int STATUS_NON_AUTHORITATIVE = 203;
  public static final int STATUS_NO_CONTENT = 204;
  public static final int STATUS_RESET_CONTENT = 205;
  public static final int STATUS_PARTIAL_CONTENT = 206;
  /**
   * Fixed id given to NotificationManager.notify, so a new download notification replaces the
   * previous one instead of adding another.
   */
  public static final int NOTIFICATION_DOWNLOAD_ID = 1001;
  /**
   * Host callback fired by showPanel: onEntranceShown for the entrance panel, onTitleChanged with
   * the header string for every other panel. As a non-static inner class it can only be
   * instantiated through a controller instance.
   */
  public abstract class PanelListener {
    public abstract void onEntranceShown();
    public abstract void onTitleChanged(String title);
  };
  /**
   * One value per panel that showPanel can reveal; the loading and failed states map to
   * loadingFamilyPanel and loadFailedPanel.
   */
  enum PanelState {
    PANEL_ENTRANCE,
    PANEL_DUODUO_FAMILY,
    PANEL_USER_FEEDBACK,
    PANEL_ABOUT_INFO,
    PANEL_LOADING_DUODUO_FAMILY,
    PANEL_DUODUO_FAMILY_LOAD_FAILED,
  };
  private LinearLayout entrancePanel;
  LinearLayout familyPanel;
  private LinearLayout feedbackPanel;
  private RelativeLayout aboutPanel;
  RelativeLayout loadingFamilyPanel;
  private RelativeLayout loadFailedPanel;
  /**
   * The panel recorded as shown. showPanel does not set it, so every caller assigns it right after
   * switching, and the header and click logic read it.
   */
  View currentPanel;

  private ListView optionsList;
  private BaseAdapter optionsAdapter;
  private Button submitButton;
  private View.OnClickListener submitClickListener = new SubmitFeedbackClickListener(this);

  /**
   * May stay null; showPanel checks it before every callback.
   */
  PanelListener panelListener;
  ListView familyList;
  private BaseAdapter familyAdapter;
  Activity activity;
  /**
   * Shared with familyAdapter; onItemClick reads its count to decide between showing the list and
   * loading it.
   */
  SoftwareManager softwareList;
  /**
   * Replaced on each submitFeedback or clearCache call, so only the most recent spinner is
   * referenced here.
   */
  ProgressDialog progressDialog;
  /**
   * ClearCacheOkListener sends empty message 200 to this handler.
   */
  Handler handler = new BgMessageHandler(this);
  private ImageButton backButton;
  /**
   * Built in the constructor; onItemClick creates its own local Notification for downloads, which
   * shadows this field.
   */
  private Notification notification;
  private NotificationManager notificationManager;
  /**
   * Besides showing the entrance panel, this restores the header when the host is a
   * RingToneDuoduoActivity and resets currentPanel. BackButtonListener calls it, so back always
   * returns to the entrance from any panel.
   */
  public void showEntrancePanel() {
    showPanel(PanelState.PANEL_ENTRANCE);
    if (activity instanceof RingToneDuoduoActivity) {
      RingToneDuoduoActivity duoduoActivity = (RingToneDuoduoActivity)activity;
      duoduoActivity.setHeader(HeaderType.HEADER_MORE_OPTIONS);
    }
    currentPanel = entrancePanel;
  }

  /**
   * The button can be attached after construction, so its visibility is synced here with the panel
   * current at that moment. Before this call, showPanel skips the button because it is null.
   */
  public void setBackButton(ImageButton button) {
    this.backButton = button;
    this.backButton.setVisibility(currentPanel == entrancePanel ? View.INVISIBLE : View.VISIBLE);
    this.backButton.setOnClickListener(new BackButtonListener(this));
  }

  /**
   * Static, so it is shared by every controller. onItemClick and MoreOptionsAdapter.getView choose
   * their row layout from it, and MoreOptionsAdapter.getCount returns it directly as the row
   * count.
   */
  private static int panelVariant;
  /**
   * Must run after the activity's content view is set, because every panel, list and button is
   * looked up by id and then used directly. Only the about-name view is null-checked.
   */
  public MoreOptionsController (Activity activity) {
    this.activity = activity;

    entrancePanel = (LinearLayout)this.activity.findViewById(R.id.more_options_entrance_panel);
    feedbackPanel = (LinearLayout)this.activity.findViewById(R.id.user_feedback_panel);
    aboutPanel = (RelativeLayout)this.activity.findViewById(R.id.about_info_panel);
    panelVariant = 4;
    AppInfoUtils.getVersionWithChannel();
    // The value left here selects the variant that onItemClick and MoreOptionsAdapter use.
    panelVariant = 3;

    // 细分版本号，只显示大版本号，如2.2
    String appVersion = "";
    // versionName must contain a dot. For "2.2.1", lastIndexOf('.') is 3, so substring gives
    // "2.2"; with no dot, lastIndexOf returns -1 and substring throws.
    try {
      appVersion = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
      appVersion = appVersion.substring (0, appVersion.lastIndexOf('.'));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    TextView aboutNameView = (TextView) this.activity.findViewById(R.id.about_app_name);
    if (aboutNameView != null) {
      aboutNameView.setText(this.activity.getResources().getText(R.string.app_name) + " " + appVersion);
    }

    familyPanel = (LinearLayout)this.activity.findViewById(R.id.duoduo_family_panel);
    loadingFamilyPanel = (RelativeLayout)this.activity.findViewById(R.id.loading_duoduo_family_panel);
    loadFailedPanel =(RelativeLayout)this.activity.findViewById(R.id.loading_duoduo_family_fail_panel);
    // Starting on the entrance panel makes getHeaderType return HEADER_MORE_OPTIONS and makes
    // setBackButton hide the button until another panel is chosen.
    currentPanel = entrancePanel;

    optionsList = (ListView)this.activity.findViewById(R.id.more_options_list);
    optionsAdapter = new MoreOptionsAdapter(this.activity);
    optionsList.setAdapter(optionsAdapter);
    // This same listener is set on familyList below; onItemClick separates the two lists by
    // currentPanel.
    optionsList.setOnItemClickListener(this);

    submitButton = (Button)this.activity.findViewById(R.id.btn_submit_advice);
    submitButton.setOnClickListener(submitClickListener);

    // The manager is created before its adapter because the adapter sizes its icon cache from the
    // current count, which is 0 here, giving 10 slots.
    softwareList = new SoftwareManager();
    softwareList.setListener(this);
    familyList = (ListView)this.activity.findViewById(R.id.duoduo_family_list);
    familyAdapter = new SoftwareListAdapter(softwareList, this.activity);
    familyList.setAdapter(familyAdapter);
    familyList.setOnItemClickListener(this);
    // A tap anywhere on the failed-load panel is routed to DuoduoFamilyClickListener.
    loadFailedPanel.setOnClickListener(new DuoduoFamilyClickListener(this));

    notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
    notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    TextView aboutIntroView = (TextView)this.activity.findViewById(R.id.about_app_intro);
    // Five intro strings joined by newlines, with no newline after the last one.
    aboutIntroView.setText(this.activity.getResources().getString(R.string.app_intro1) + '\n'
                             + this.activity.getResources().getString(R.string.app_intro2) + '\n'
                             + this.activity.getResources().getString(R.string.app_intro3) + '\n'
                             + this.activity.getResources().getString(R.string.app_intro4) + '\n'
                             + this.activity.getResources().getString(R.string.app_intro5));
  }

  /**
   * Maps currentPanel by identity to a header. The family list, loading and failed panels all
   * share HEADER_DUODUO_FAMILY. Returns null if currentPanel is none of the known panels.
   */
  public HeaderType getHeaderType() {
    if (currentPanel == entrancePanel) {
      return HeaderType.HEADER_MORE_OPTIONS;
    }else if (currentPanel == familyPanel || currentPanel == loadingFamilyPanel || currentPanel == loadFailedPanel) {
      return HeaderType.HEADER_DUODUO_FAMILY;
    }else if (currentPanel == feedbackPanel) {
      return HeaderType.HEADER_USER_FEEDBACK;
    }else if (currentPanel == aboutPanel) {
      return HeaderType.HEADER_ABOUT_INFO;
    }
    return null;
  }


  /**
   * Only the advice text is required. An empty string shows a hint and refocuses the field without
   * starting any work, while whitespace-only text passes because only the length is checked. The
   * contact info may be empty and is passed along as is.
   */
  final void submitFeedback (){
    //提交建议
    EditText adviceEdit = (EditText)activity.findViewById(R.id.user_feedback_edit);
    EditText infoEdit = (EditText)activity.findViewById(R.id.contact_info_edit);
    String adviceText = adviceEdit.getText().toString();
    String infoText = infoEdit.getText().toString();
    if (adviceText.length() == 0) {
      Toast.makeText(activity, R.string.user_feedback_hint, Toast.LENGTH_SHORT).show();
      adviceEdit.requestFocus();
    }else {
      progressDialog = new ProgressDialog(activity);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setIndeterminate(true);
      progressDialog.setTitle("");
      progressDialog.setMessage(activity.getResources().getString(R.string.submitting));
      // The back key cannot dismiss this spinner, so it stays until code closes it.
      progressDialog.setCancelable(false);
      progressDialog.show();
      // The thread receives both texts and this controller; it runs while the modal spinner blocks
      // the screen.
      new SubmitAdviceThread(this, adviceText, infoText).start();
    }
  }

  public void setPanelListener(PanelListener listener){
    this.panelListener = listener;
  }

  /**
   * Each case hides the other five panels, shows the target, sets the back button (hidden only on
   * the entrance) and notifies panelListener. It never changes currentPanel. For example, choosing
   * about in variant 4 runs showPanel(PANEL_ABOUT_INFO), then sets currentPanel = aboutPanel, then
   * calls setHeader.
   */
  void showPanel (PanelState newState){
    switch (newState){
      case PANEL_ENTRANCE:
        familyPanel.setVisibility(View.INVISIBLE);
        feedbackPanel.setVisibility(View.INVISIBLE);
        aboutPanel.setVisibility(View.INVISIBLE);
        loadingFamilyPanel.setVisibility(View.INVISIBLE);
        loadFailedPanel.setVisibility(View.INVISIBLE);
        if (backButton != null) {
          backButton.setVisibility(View.INVISIBLE);
        }
        entrancePanel.setVisibility(View.VISIBLE);
        if(panelListener != null){
          panelListener.onEntranceShown();
        }
        break;

      case PANEL_DUODUO_FAMILY:
        entrancePanel.setVisibility(View.INVISIBLE);
        feedbackPanel.setVisibility(View.INVISIBLE);
        aboutPanel.setVisibility(View.INVISIBLE);
        loadingFamilyPanel.setVisibility(View.INVISIBLE);
        loadFailedPanel.setVisibility(View.INVISIBLE);
        if (backButton != null) {
          backButton.setVisibility(View.VISIBLE);
        }
        familyPanel.setVisibility(View.VISIBLE);
        if(panelListener != null) {
          panelListener.onTitleChanged(activity.getResources().getString(R.string.duoduo_family_header));
        }
        break;

      case PANEL_USER_FEEDBACK:
        entrancePanel.setVisibility(View.INVISIBLE);
        familyPanel.setVisibility(View.INVISIBLE);
        aboutPanel.setVisibility(View.INVISIBLE);
        loadingFamilyPanel.setVisibility(View.INVISIBLE);
        loadFailedPanel.setVisibility(View.INVISIBLE);
        feedbackPanel.setVisibility(View.VISIBLE);
        if (backButton != null) {
          backButton.setVisibility(View.VISIBLE);
        }
        if(panelListener != null){
          panelListener.onTitleChanged(activity.getResources().getString(R.string.user_feedback_header));
        }
        break;

      case PANEL_ABOUT_INFO:
        entrancePanel.setVisibility(View.INVISIBLE);
        feedbackPanel.setVisibility(View.INVISIBLE);
        familyPanel.setVisibility(View.INVISIBLE);
        loadingFamilyPanel.setVisibility(View.INVISIBLE);
        loadFailedPanel.setVisibility(View.INVISIBLE);
        aboutPanel.setVisibility(View.VISIBLE);
        if (backButton != null) {
          backButton.setVisibility(View.VISIBLE);
        }
        if(panelListener != null){
          panelListener.onTitleChanged(activity.getResources().getString(R.string.about_info_header));
        }
        break;

      // Loading and failed states reuse the family title, so the header stays the same while the
      // list loads or fails.
      case PANEL_LOADING_DUODUO_FAMILY:
        entrancePanel.setVisibility(View.INVISIBLE);
        feedbackPanel.setVisibility(View.INVISIBLE);
        familyPanel.setVisibility(View.INVISIBLE);
        loadFailedPanel.setVisibility(View.INVISIBLE);
        aboutPanel.setVisibility(View.INVISIBLE);
        loadingFamilyPanel.setVisibility(View.VISIBLE);
        if (backButton != null) {
          backButton.setVisibility(View.VISIBLE);
        }
        if(panelListener != null) {
          panelListener.onTitleChanged(activity.getResources().getString(R.string.duoduo_family_header));
        }
        break;

      case PANEL_DUODUO_FAMILY_LOAD_FAILED:
        entrancePanel.setVisibility(View.INVISIBLE);
        feedbackPanel.setVisibility(View.INVISIBLE);
        familyPanel.setVisibility(View.INVISIBLE);
        aboutPanel.setVisibility(View.INVISIBLE);
        loadingFamilyPanel.setVisibility(View.INVISIBLE);
        loadFailedPanel.setVisibility(View.VISIBLE);
        if (backButton != null) {
          backButton.setVisibility(View.VISIBLE);
        }
        if(panelListener != null) {
          panelListener.onTitleChanged(activity.getResources().getString(R.string.duoduo_family_header));
        }
        break;

      default:
        break;
    }

  }

  /**
   * Same non-cancelable spinner pattern as submitFeedback; ClearCacheThread receives this
   * controller and runs separately from the caller.
   */
  final void clearCache() {
    progressDialog = new ProgressDialog(activity);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setIndeterminate(true);
    progressDialog.setTitle("");
    progressDialog.setMessage(activity.getResources().getString(R.string.cleaning_cache));
    progressDialog.setCancelable(false);
    progressDialog.show();
    new ClearCacheThread(this).start();
  }
  
  /**
   * Blocking network and disk I/O, so it must not run on the UI thread. start_pos is the byte
   * offset to resume from. Returns true only after the whole response body is written; any error
   * status, unknown length or exception returns false.
   */
  final boolean downloadFile(String fileUrl, String downloadPath, int start_pos) {
    AppLogger.verbose(TAG, "download soft: url = " + fileUrl);
    AppLogger.verbose(TAG, "download soft: path = " + downloadPath);
    AppLogger.verbose(TAG, "start_pos = " + start_pos);
    try {
      URL destUrl = new URL(fileUrl);
      HttpURLConnection conn = (HttpURLConnection)destUrl.openConnection();//打开道指定地址的链接
      AppLogger.verbose(TAG, "download soft: conn = " + conn.toString());
      //设置从哪个字节开始下载
      conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
      conn.connect();
      AppLogger.verbose(TAG, "download soft: connect finished!");
      int response_code = conn.getResponseCode(); 
      // Any code other than 200 or 206 aborts, for example 416 when the offset lies past the end
      // of the file.
      if ( response_code != STATUS_OK && response_code != STATUS_PARTIAL_CONTENT) { 
        AppLogger.verbose(TAG, "download soft: filesize Error! response code = " + 
                          conn.getResponseCode());
        return false; 
      }
      // 服务器不支持断点续传时返回整个文件，从头写起
      if (response_code != STATUS_PARTIAL_CONTENT) {
        start_pos = 0;
      }
      // This is the length of this response body, not of the whole file; -1 (unknown) or 0 aborts
      // below.
      int filesize = conn.getContentLength(); 
      int downloadFilesize = start_pos;
      if (filesize <= 0) {
        AppLogger.verbose(TAG, "download soft: filesize Error! filesize= " + 
                          filesize);
        return false;
      }
      AppLogger.verbose(TAG, "download soft: filesize = " + filesize);
      // For a 206 the body is only the remainder. With start_pos 4000 and a content length of
      // 6000, the stored total is 10000 under "<path>:total".
      PrefsHelper.putInt(activity, downloadPath + ":total", filesize + start_pos);
      InputStream is = conn.getInputStream();
      // "rw" creates the file when it is missing and keeps existing bytes, so seeking to start_pos
      // appends the new data after the part already downloaded.
      RandomAccessFile oSavedFile = new RandomAccessFile(downloadPath, "rw"); 
      oSavedFile.seek(start_pos); 
      byte[] b = new byte[1024]; 
      int nRead; 
      // read returns -1 at end of stream, which ends the loop. Progress is stored after every
      // chunk: resuming at 4000, three full 1024-byte chunks leave ":current" at 7072.
      while ((nRead = is.read(b, 0, 1024)) > 0 ) {
        oSavedFile.write(b, 0, nRead); 
        downloadFilesize += nRead;
        PrefsHelper.putInt(activity, downloadPath + ":current", downloadFilesize);
      }
      oSavedFile.close();
      conn.disconnect();
      return true;
    }catch(MalformedURLException e) { 
      e.printStackTrace();
      return false;
    }catch(IOException e) { 
      e.printStackTrace();
      return false;
    }
  }

  /**
   * On the entrance panel, the position's meaning depends on panelVariant. On the family panel, a
   * click starts downloading the software at that position. Clicks on any other panel are ignored.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position,
                          long id) {
    if(currentPanel == entrancePanel){
      // Variant 3 rows: 0 feedback, 1 about, 2 clear cache, 3 clear list; there is no family
      // entry.
      if (panelVariant == 3) {
        if(position == 0){
          AppLogger.verbose(TAG, "enter User-Feedback panel.");
          // In this variant feedback does not use feedbackPanel; this call is made instead and the
          // current panel stays unchanged.
          com.umeng.fb.l fba = new com.umeng.fb.l(activity);
          fba.f();
        }else if(position == 1){
          showPanel(PanelState.PANEL_ABOUT_INFO);
          currentPanel = aboutPanel;
          if (activity instanceof RingToneDuoduoActivity) {
            RingToneDuoduoActivity duoduoActivity = (RingToneDuoduoActivity)activity;
            duoduoActivity.setHeader(HeaderType.HEADER_ABOUT_INFO);
          }
        }else if(position == 2){
          // The dialog only asks for confirmation; any work starts from the positive button's
          // listener.
          AlertDialog.Builder clearCacheWarningDlg = new AlertDialog.Builder(activity);
          clearCacheWarningDlg.setTitle(R.string.hint)
          .setMessage(R.string.clean_cache_confirm)
          .setIcon(android.R.drawable.ic_dialog_alert)		
          .setPositiveButton(R.string.ok, new ClearCacheConfirmListener(this))
          .setNegativeButton(R.string.cancel, new IgnoreDialogListener(this))
          .show();
        }else if(position == 3){
          AlertDialog.Builder clearListWarningDlg = new AlertDialog.Builder(activity);
          clearListWarningDlg.setTitle(R.string.hint)
          .setMessage(R.string.clean_list_confirm)
          .setIcon(android.R.drawable.ic_dialog_alert)		
          .setPositiveButton(R.string.ok, new ClearListOkListener(this))
          .setNegativeButton(R.string.cancel, new NoopDialogListener(this))
          .show();
        }
      } else if (panelVariant == 4) {
        if (position==0) {
          // A list that is already loaded is shown directly. An empty one shows the loading panel
          // and calls refresh, and onStatusChanged later switches panels while currentPanel is
          // still loadingFamilyPanel.
          if (softwareList.getCount() > 0) {
            showPanel(PanelState.PANEL_DUODUO_FAMILY);
            currentPanel = familyPanel;
          }else if (softwareList.getCount()==0){
            showPanel(PanelState.PANEL_LOADING_DUODUO_FAMILY);
            currentPanel = loadingFamilyPanel;
            softwareList.refresh();
          }
          ((RingToneDuoduoActivity)activity).setHeader(HeaderType.HEADER_DUODUO_FAMILY);
        }else if(position==1){
          AppLogger.verbose(TAG, "enter User-Feedback panel.");
          showPanel(PanelState.PANEL_USER_FEEDBACK);
          currentPanel = feedbackPanel;
          ((RingToneDuoduoActivity)activity).setHeader(HeaderType.HEADER_USER_FEEDBACK);
        }else if(position==2){
          showPanel(PanelState.PANEL_ABOUT_INFO);
          currentPanel = aboutPanel;
          ((RingToneDuoduoActivity)activity).setHeader(HeaderType.HEADER_ABOUT_INFO);
        }else if(position==3){
          AlertDialog.Builder clearCacheWarningDlg = new AlertDialog.Builder(activity);
          clearCacheWarningDlg.setTitle(R.string.hint)
          .setMessage(R.string.clean_cache_confirm)
          .setIcon(android.R.drawable.ic_dialog_alert)		
          .setPositiveButton(R.string.ok, new ClearCacheOkListener(this))
          .setNegativeButton(R.string.cancel, new ClearCacheCancelListener(this))
          .show();
        }else if(position==4){
          AlertDialog.Builder clearListWarningDlg = new AlertDialog.Builder(activity);
          clearListWarningDlg.setTitle(R.string.hint)
          .setMessage(R.string.clean_list_confirm)
          .setIcon(android.R.drawable.ic_dialog_alert)		
          .setPositiveButton(R.string.ok, new ClearListConfirmListener(this))
          .setNegativeButton(R.string.cancel, new ClearListCancelListener(this))
          .show();
        }
      }
    }else if(currentPanel == familyPanel){
      String tickerStr = "正在下载" + softwareList.getSoftware(position).name;
      String contentTitleStr = activity.getResources().getString(R.string.app_name);
      String contentTextStr = activity.getResources().getString(R.string.downloading) + softwareList.getSoftware(position).name;
      Intent notificationIntent = new Intent(activity, activity.getClass());
        /* 如果startActivity启动的程序已经存在于栈顶，就不会新开启一个，而是会调用原有Activity的 onNewIntent() */  
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
      PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,  
                                                              notificationIntent, 0);
      // This local notification shadows the field. FLAG_AUTO_CANCEL removes it when the user taps
      // it.
      Notification notification = new Notification(R.drawable.icon_download, tickerStr, System.currentTimeMillis());
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.setLatestEventInfo(activity, contentTitleStr, contentTextStr, contentIntent);
      // Uses the same id 1001 every time, so starting a second download replaces the first
      // notification.
      notificationManager.notify(NOTIFICATION_DOWNLOAD_ID, notification);
      new DownloadSoftThread(this, position).start();
    }
  }

  /**
   * Opens the in-app feedback panel directly, whatever panelVariant is, with the same three steps
   * onItemClick uses. It casts the host without checking.
   */
  public void showUserFeedback() {
    showPanel(PanelState.PANEL_USER_FEEDBACK);
    currentPanel = feedbackPanel;
    ((RingToneDuoduoActivity)activity).setHeader(HeaderType.HEADER_USER_FEEDBACK);
  }

  /**
   * Adapter over the shared SoftwareManager; it reads the manager live for count and items and
   * keeps a per-position icon cache beside it.
   */
  class SoftwareListAdapter extends BaseAdapter {
    final MoreOptionsController controller = MoreOptionsController.this;
    private SoftwareManager softwareList; 
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Indexed by list position; it has at least minIconCount slots and grows to the list size when
     * the list is larger.
     */
    private Drawable[] iconCache;
    final int minIconCount = 10;

    public Object getItem(int position) {
      return getSoftware(position);
    }
    
    @SuppressWarnings("unused")
    private SoftwareListAdapter(){}
    
    public SoftwareListAdapter(SoftwareManager list, Activity activity) {
      softwareList = list;
      this.activity = activity;
      inflater = LayoutInflater.from(this.activity);
      // Sized once at construction: an empty list gets 10 slots, and a list of 25 gets 25.
      if (softwareList.getCount() <= minIconCount) {
        iconCache = new Drawable [minIconCount];
      }else {
        iconCache = new Drawable [softwareList.getCount()];
      }
    }

    /**
     * The cache is rebuilt only when the count exceeds 10. With 12 items it becomes 12 empty slots
     * and every icon is loaded again. With 8 items the old array is kept along with its icons,
     * indexed by position.
     */
    public void notifyDataSetChanged() {
      AppLogger.verbose(TAG, "notifyDataSetChanged Thread ID: " + Thread.currentThread().getName());
      AppLogger.verbose(TAG, "Adapter:notifyDataSetChanged, software list size = " + softwareList.getCount());
      if (softwareList.getCount() > minIconCount) {
        iconCache = new Drawable[softwareList.getCount()];
      }
      super.notifyDataSetChanged();
    }
    
    public int getCount(){
      return softwareList.getCount();
    } 
    
    public SoftwareInfo getSoftware(int position) {
      return softwareList.getSoftware(position);
    }   

    public long getItemId(int position) {
      return position;
    }   

    /**
     * Uses the view-holder pattern: a row is inflated once with its child views stored in its tag,
     * and recycled rows reuse those views.
     */
    public View getView(int position, View view, ViewGroup vg){
      AppLogger.verbose(TAG, "getView Thread ID: " + Thread.currentThread().getName());
      SoftwareViewHolder holder;
      if (view == null) {
        view = inflater.inflate(R.layout.duoduo_soft, null);
        holder = new SoftwareViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.software_pic);
        holder.nameView = (TextView) view.findViewById(R.id.software_name);
        holder.introView = (TextView) view.findViewById(R.id.software_intro);
        view.setTag(holder);
      }else {
        holder = (SoftwareViewHolder) view.getTag();
      }

      SoftwareInfo software = softwareList.getSoftware(position);
      holder.nameView.setText(software.name);
      holder.introView.setText(software.description);
      // Tags the icon view with the picture key; when a row is recycled, this replaces the key
      // left by the earlier item.
      holder.iconView.setTag(software.pic);
      AppLogger.verbose(TAG, "DuoduoSoftwareAdapter:getView:pos = " + position);
      // On a cache miss, only a non-null result from ImageLoader.loadImage is shown and cached. A
      // null result shows the default picture, leaves the slot empty and retries on the next
      // getView.
      if (iconCache[position] == null) {
        Drawable softwarePic = ImageLoader.loadImage(software.pic, new TaggedImageLoadCallback(this));
        if (softwarePic != null) {
          holder.iconView.setImageDrawable(softwarePic);
          iconCache[position] = softwarePic;
        }else {
          holder.iconView.setImageResource(R.drawable.default_software_pic);
        }
      } else {
        holder.iconView.setImageDrawable(iconCache[position]);
      }
      return view;
    }
    
    class SoftwareViewHolder {
      TextView nameView;
      TextView introView;
      ImageView iconView;
    }
  }

  /**
   * The row count equals panelVariant. Text and background are set only when a row is first
   * inflated; a recycled view is returned with the text and background it was given then.
   */
  class MoreOptionsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private MoreOptionsAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(this.context);
    }
          
    public int getCount() {
      return panelVariant;
    } 
    
    public Object getItem(int position) {
      return position;
    }   

    public long getItemId(int position) {
      return position;
    }   

    public View getView(int position, View view, ViewGroup vg) {
      // Variant 4 maps rows 0 to 4 onto texts 0 to 4. Variant 3 drops the family row, so its row 0
      // uses text1 and the feedback background.
      if (panelVariant == 4) {
        if (view == null) {
          view = inflater.inflate(R.layout.more_options_list_item, null);
          TextView optionView = (TextView) view.findViewById(R.id.more_options_list_item_text);
          if(position == 0){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_duoduo_family));
            optionView.setText(R.string.more_options_text0);
          }else if(position == 1){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_feedback));
            optionView.setText(R.string.more_options_text1);
          }else if(position == 2){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_about));
            optionView.setText(R.string.more_options_text2);
          }else if (position == 3){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_buffer));
            optionView.setText(R.string.more_options_text3);
          }else if (position == 4){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_search_record));
            optionView.setText(R.string.more_options_text4);
          }
        }
      } else if (panelVariant == 3) {
        if (view == null) {
          view = inflater.inflate(R.layout.more_options_list_item, null);
          TextView optionView = (TextView) view.findViewById(R.id.more_options_list_item_text);
          if(position == 0){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_feedback));
            optionView.setText(R.string.more_options_text1);
          }else if(position == 1){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_about));
            optionView.setText(R.string.more_options_text2);
          }else if(position == 2){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_buffer));
            optionView.setText(R.string.more_options_text3);
          }else if (position == 3){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_search_record));
            optionView.setText(R.string.more_options_text4);
          }
        }
      } else {
        // Any variant other than 3 or 4 produces no row view.
        view = null;
      }
      return view;
    }
  }

  /**
   * Acts only while the loading panel is current, so a status that arrives after the user has left
   * it is ignored. Status 0 or 2 shows the loaded list, 1 shows the failed panel, and other values
   * change nothing.
   */
  @Override
  public void onStatusChanged(SoftwareManager list, int status) {
    if (currentPanel == loadingFamilyPanel) {
      switch (status) {
        case 0:
        case 2:
          // Notified before the list is shown so the adapter can resize its icon cache and redraw
          // with the new count.
          familyAdapter.notifyDataSetChanged();
          showPanel(PanelState.PANEL_DUODUO_FAMILY);
          currentPanel = familyPanel;
          ((RingToneDuoduoActivity)activity).setHeader(HeaderType.HEADER_DUODUO_FAMILY);
          break;

        case 1:
          showPanel(PanelState.PANEL_DUODUO_FAMILY_LOAD_FAILED);
          currentPanel = loadFailedPanel;
          ((RingToneDuoduoActivity)activity).setHeader(HeaderType.HEADER_DUODUO_FAMILY);
          break;

        default:
          break;
      }
    }
  }
}
