/*
 * Shows one page in a WebView under a custom title bar that holds exit, back, forward and refresh
 * buttons. onCreate reads the "url" and "apkname" extras from the launching Intent and loads the
 * URL. It gives each button and the web view a listener class that receives this activity. Back
 * and forward start disabled and the progress bar starts hidden. The back key steps through the
 * page history before the default key handling applies.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.videoringtone.R;

public class WebViewActivity extends Activity {
    final Activity activity = this;
    WebView webView;
    private ImageButton exitButton;
    ImageButton backButton, forwardButton;
    private ImageButton refreshButton;
    ProgressBar progressBar;
    TextView titleView;
    private String pendingUrl;
    static final String TAG = WebViewActivity.class.getSimpleName();
    String apkName;

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The custom-title feature must be requested before setContentView. The title layout is
    	// then set with setFeatureInt once the content view exists.
    	this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.webview_activity);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.web_activity_title);
    	exitButton = (ImageButton) findViewById(R.id.btn_exit_web_activity);
    	exitButton.setOnClickListener(new WebViewCloseListener(this));
    	backButton = (ImageButton) findViewById(R.id.web_back);
    	backButton.setEnabled(false);
    	backButton.setOnClickListener(new WebViewBackListener(this));
    	forwardButton = (ImageButton) findViewById(R.id.web_forward);
    	forwardButton.setEnabled(false);
    	forwardButton.setOnClickListener(new WebViewForwardListener(this));
    	refreshButton = (ImageButton) findViewById(R.id.web_refresh);
    	refreshButton.setOnClickListener(new WebViewReloadListener(this));
    	progressBar = (ProgressBar) findViewById(R.id.progressWebLoading);
    	titleView = (TextView) findViewById(R.id.textWebActivityTitle);
    	progressBar.setVisibility(View.GONE);
    	Intent intent = getIntent();
    	// A missing "url" extra gives null, and that null is passed straight to loadUrl below.
    	String url = intent.getStringExtra("url");
    	// Kept in a package-visible field; nothing in this class reads it.
    	this.apkName = intent.getStringExtra("apkname");
    	webView = (WebView) findViewById(R.id.webview_window);
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setSupportZoom(true);
    	webView.requestFocus(View.FOCUS_DOWN);
    	webView.setOnTouchListener(new WebViewTouchFocusListener(this));
    	webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setWebViewClient(new WebViewUrlClient(this));
        webView.loadUrl(url);
    	com.umeng.a.f.b(this,"ECOMMERCE_CLICK_GOODS");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	// Back moves to the previous page while the WebView has history and consumes the key. Any
    	// other key, or back with no history, goes to the default Activity handling, which
    	// finishes the activity on back.
    	boolean ret = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
    		webView.goBack(); // goBack()表示返回WebView的上一页面
    		ret = true;
    	}
    	else {
    		ret = super.onKeyDown(keyCode, event);
    	}
    	
    	return ret;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	com.umeng.a.f.b(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	com.umeng.a.f.a(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
