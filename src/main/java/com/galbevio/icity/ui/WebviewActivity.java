/*
 * Full-screen browser activity that opens a URL and title passed in the intent. JavaScript, DOM
 * storage and geolocation are enabled, and every followed link stays inside the same WebView. The
 * menu can load an address typed into a dialog or reload the page. The back key first closes the
 * share panel, then steps back through the page history, and only then falls through to default
 * handling. startNewWebActivity is the helper that fills the two intent extras and launches it.
 */
package com.galbevio.icity.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galbevio.icity.R;

/**
 * 封装WebView
 */

public class WebviewActivity extends BootstrapActivity {

    /**
     * Intent extra keys read in onCreate; startNewWebActivity always sets both.
     */
    public static final String TITLE_FLAG = "TITLE_FLAG";
    public static final String URL_FLAG = "URL_FLAG";

    private static final boolean NEED_LOADING_MASK = true;

    @Bind(R.id.main_webview)
    WebView mWebView;

    @Bind(R.id.loading_view)
    View loadingView;

    String sharePortraitUrl;
    String currentUrl;
    String shareText;
    String shareUrl;
    String shareTitle;
    String shareTips;
    @Bind(R.id.share_layout)
    LinearLayout shareLayout;

    @Bind(R.id.share_gv)
    GridView shareGV;

    Menu mMenu;
    String moreTitle = null;
    String moreUrl = null;

    private ValueCallback<Uri> mUploadMessageOld;
    private Uri outputFileUri;

    private final static int REQUEST_SELECT_FILE_OLD = 1000;
    public final static int REQUEST_SELECT_FILE_MODERN = 1001;
    public final static int REQUEST_TO_PICK_LOCATION_IN_MAP = 1002;

    private ValueCallback<Uri[]> uploadMessageModern;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button closes the screen with RESULT_CANCELED for the
                // caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        if (getIntent().hasExtra(TITLE_FLAG)) {
            String title = getIntent().getStringExtra(TITLE_FLAG);
            setTitle(title);
        }

        initWebView();

        if (getIntent().hasExtra(URL_FLAG)) {
            String extraUrl = getIntent().getStringExtra(URL_FLAG);
            loadUrl(extraUrl);
        }
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView() {

        syncCookie();

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(this.getFilesDir().getPath());
        webSettings.setDomStorageEnabled(true);
        initJavascriptInterface();

        // Each clicked link is loaded in this same view and true is returned, so no link opens in
        // another app; currentUrl is not updated for these navigations.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    private void initJavascriptInterface() {
    }


    /**
     * A null title becomes an empty string. FLAG_ACTIVITY_NEW_TASK lets the launch work from a
     * Context that is not an Activity.
     */
    public static void startNewWebActivity(@NonNull Context context, @NonNull String url, @Nullable String title) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(URL_FLAG, url);
        intent.putExtra(TITLE_FLAG, title == null ? "" : title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Null or empty URLs are rejected without loading and return false; otherwise the URL is
     * recorded as currentUrl and loaded.
     */
    public boolean loadUrl(String url) {
        boolean isValidUrl;
        Log.i("Ninja", "webView loadUrl: " + url);
        if (!TextUtils.isEmpty(url)) {
            isValidUrl = true;
            currentUrl = url;
            mWebView.loadUrl(currentUrl);
        } else {
            isValidUrl = false;
        }
        return isValidUrl;
    }


    private void syncCookie() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_input_url:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请输入网址");
                final EditText input = new EditText(this);
                // The dialog starts with the current page address, or a fixed default address when
                // nothing has loaded yet; an empty entry is ignored on confirm.
                if (TextUtils.isEmpty(mWebView.getUrl())) {
                    input.setText("http://www.baidu.com/");
                } else {
                    input.setText(mWebView.getUrl());
                }

                builder.setView(input);
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString();
                        if (!TextUtils.isEmpty(url)) {
                            loadUrl(url);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

                break;
            case R.id.action_reload:
                mWebView.reload();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Appends the current time in milliseconds to the type: type "text" at time 1000 gives
     * "text1000", and a null type gives "1000".
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.setVisibility(View.GONE);
                return handled;
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return handled;
                }
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @OnClick(R.id.cancel_tv)
    public void onClickCancel(View view) {
        shareLayout.setVisibility(View.GONE);
    }

}
