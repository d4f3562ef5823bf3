/*
 * Shows the command page for one device in a WebView. onCreate reads the imei and icon extras and
 * the saved language flag, then setWebSettings configures the WebView, registers this activity as
 * the "android" JavaScript object, copies stored cookies into the WebView's cookie manager and
 * loads the URL built by getUrl. getDomain reduces the API host to the key used to look up
 * cookies, both for syncing and for getUserCookie. The back key walks the page history first, and
 * onDestroy clears the cache and history.
 */
package com.fennovel.app.modules.device;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.PersistentCookieStore;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import okhttp3.Cookie;

@ContentView(R.layout.device_command_activity)
public class CommandActivity extends BaseActivity {
	private String mImei = "";
	private String spvLanguage;
	private String mIcon = "other";
	@ViewInject(R.id.device_command_webView)
	private WebView mWeb;
	static final String API = "API";
	private final PersistentCookieStore cookieStore = new PersistentCookieStore(
			MainApplication.getInstance().getApplicationContext()); 

	@ViewInject(R.id.device_null_view)
	private View mNullView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read without a null check on the Bundle. If "icon" is absent, mIcon
		// becomes null and getUrl appends the text "null".
		mImei = getIntent().getExtras().getString("imei");
		mIcon = getIntent().getExtras().getString("icon");
		// An empty FLAG means no language was saved, so getUrl falls back to Functions.language.
		spvLanguage = new SPUtil(this).getString("FLAG", "");
		setWebSettings();
	}

	private String getUrl(String imei) {

		// For imei 123 this builds API_HOST +
		// "/api/insPage?ver=2&method=queryInstruction&imei=123&loginUserId=…&vehIcon=…&loginUserAccount=…&language=…".
		StringBuffer tSb = new StringBuffer(Constant.API_HOST);
		tSb.append("/api/insPage?");
		tSb.append("ver=");
		tSb.append("2");
		tSb.append("&method=");
		tSb.append("queryInstruction");
		tSb.append("&imei=");
		tSb.append(imei);
		tSb.append("&loginUserId=");
		tSb.append(SharedPre.getInstance(this).getUserID());
		tSb.append("&vehIcon=");
		tSb.append(mIcon);
		tSb.append("&loginUserAccount=");
		tSb.append(SharedPre.getInstance(this).getAccount());
		tSb.append("&language=");
		if (!spvLanguage.equals("")) {
			tSb.append(spvLanguage);
		} else {
			tSb.append(Functions.language(this));
		}
		log(tSb.toString());
		return tSb.toString();
	}

	@JavascriptInterface
	public String getUserCookie(){
		// Returns the value of only the first cookie stored for the host, or an empty string when
		// none are stored.
		List<Cookie> list = cookieStore.get(getDomain(Constant.API_HOST));
		String sessionId = "";
		if (list != null && list.size() > 0) {
			sessionId = list.get(0).value();
		}
		// the session id itself is not written to the log
		Log.e(API, "jsessionId :" + (sessionId.isEmpty() ? "" : "***"));
		return sessionId;
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("main_list_commond"));
	}

	 /**
	  * Called from onCreate after the extras are read, because it loads the page at once. The
	  * bridge and cookies are set up before loadUrl so the first request and page scripts can use
	  * them.
	  */
	 private  void setWebSettings(){


		WebSettings tWebSettings = mWeb.getSettings();
		tWebSettings.setJavaScriptEnabled(true);
		tWebSettings.setUseWideViewPort(true);
		tWebSettings.setSupportZoom(true);
		tWebSettings.setBuiltInZoomControls(true);
		tWebSettings.setDisplayZoomControls(true);
		tWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Pairs with closeProgressDialog in onPageFinished, so each page load shows the
				// loading dialog and then closes it.
				showProgressDialog(mLanguageUtil.getString("common_loading"));
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeProgressDialog();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code") );
				// The placeholder view is shown on error, and nothing here hides it again.
				mNullView.setVisibility(View.VISIBLE);
			}

		});
		mWeb.addJavascriptInterface(this, "android");
		syncCookie();
		mWeb.loadUrl(getUrl(mImei));
	}

	// strips scheme, path and port, leaving the bare host
	private String getDomain(String url) {
		url = url.replace("http://", "").replace("https://", "");

		if (url.contains("/"))
			url = url.substring(0, url.indexOf('/'));
		if (url.contains(":"))
			url = url.substring(0, url.indexOf(':'));
		return url;
	}

	// copies the stored HTTP cookies into the WebView's cookie manager
	private void syncCookie(){
		try {
			// Older platforms need createInstance before CookieSyncManager.getInstance is used
			// below.
			CookieSyncManager.createInstance(MainApplication.getInstance());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			List<Cookie> list = cookieStore.get(getDomain(Constant.API_HOST));
			// A null list, or any other exception, is caught below, and the sync is skipped.
			for (int i = 0; i < list.size(); i++)  {
				cookieManager.setCookie(list.get(i).domain(),list.get(i).name() + "=" + list.get(i).value() );
			}
			// From API 22 flush writes the cookies to storage, and older versions use
			// CookieSyncManager.sync instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				CookieManager.getInstance().flush();
			} else {
				CookieSyncManager.getInstance().sync();
			}
		}catch (Exception e){}
	}

	@Override
	protected void onDestroy() {
		clearWebViewCache();
		super.onDestroy();

	}

	public void clearWebViewCache(){
		mWeb.clearCache(true);
		mWeb.clearHistory();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first, and only closes the activity when there
		// is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
