/*
 * Shows one web page in a WebView under a custom action bar that carries a title; the caller
 * passes the page address and the title as the "url" and "title" intent extras. onCreate reads
 * those extras before handing over to the base class. initViews then sets the title, attaches a
 * client that shows a loading dialog while a page loads and a message when loading fails, and
 * finally loads the address. Links that start with "mailto:" go to a send intent instead of the
 * view, and the left action bar button, wired in initData, closes the screen.
 */
package jp.co.seltarel.petaco.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * 汎用的にWebviewを表示するActivity.
 * 外部からは、このActivityをstartActivityして利用する。
 */
public class WebviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * These start empty but are overwritten in onCreate with the intent extras, which are null
     * when the caller did not supply them.
     */
    private String url = "";
    private String title = "";
    private WebView webView = null;

    /**
     * 初期化.
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.evernote_open);

        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.title = intent.getStringExtra("title");

        // The layout and both extras are set before the base onCreate runs, so url and title are
        // already filled for any setup it triggers.
        super.onCreate(savedInstanceState);
    }

    /**
     * 画面初期化.
     */
    @Override
    protected final void initViews() {
        /*
         * ActionBar Setting
         */
        actionBar.setDisplayOptions(0, 2);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_layout);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(title);

        /*
         * Webview
         */
        webView = (WebView) findViewById(R.id.webView);
        // One DialogUtil is shared by the callbacks, so hideLoading closes the same dialog that
        // showLoading opened.
        final DialogUtil dialogUtil = new DialogUtil(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // start loading
                dialogUtil.showLoading(true);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // finish loading
                dialogUtil.hideLoading();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                DialogUtil.showMessage(R.string.error_webview);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = url.substring(0, 7);
                Intent intent = null;

                // Only mailto links are handed to another app; every other URL is loaded in this
                // web view, because the method then returns false.
                if (scheme.equals("mailto:")) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                }
                if (intent != null) {
                    WebviewActivity.this.startActivity(intent);
                    // The current page is reloaded and true is returned, so the WebView does not
                    // try to load the mailto address itself.
                    view.reload();
                }
                return intent != null;
            }
        });

        // Loading starts only after the client is attached, so the first page's start and finish
        // events also drive the loading dialog.
        webView.loadUrl(url);

        super.initViews();
    }

    @Override
    protected final void registerHandlers() {
    	super.registerHandlers();
    }

    /**
     * 画面初期化.
     */
    @Override
    protected final void initData() {
        // The left action bar button gets its listener here, and onClick closes the screen for it.
        findViewById(R.id.left_button).setOnClickListener(this);
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
        case R.id.left_button:
            finish();
            break;
        default:
            break;
        }
    }

}
