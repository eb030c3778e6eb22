/*
 * Shows one web page with an optional title bar and share menu. processLogic reads the page and
 * share details from the intent, sets up the title bar, configures the WebView and loads the
 * address. The WebView clients keep http and https links inside, hand other links to the system,
 * drive the progress bar and may fill in the title. The first share tap creates the WeChat, Weibo
 * and QQ objects and the dialog, whose item clicks come back to onItemClick to build the card for
 * the chosen target.
 */
package com.velvaren.credit.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaren.credit.R;
import com.velvaren.credit.dialog.ShareDialog;
import com.velvaren.credit.util.Util;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A web page in the app. Extras: "url" (the page), "title" (title text; the page's own title
 * when empty), "isShowTitle" (show the title bar, default true), "isShare" (a share button in
 * the title bar) with "shareTitle", "shareContent" and "imageUrl" for the shared card. Sharing
 * goes through ShareDialog: QQ, WeChat friend, Weibo, WeChat timeline, Qzone.
 */
public class CommonWebViewActivity extends CBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Keys the three share SDKs are created and registered with in initShare.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    private View titleLayout;
    private ImageView leftIcon;
    private TextView commonTitle;
    private TextView rightTxt;
    private ProgressBar pbWebView;
    private WebView webView;

    /**
     * Filled from the intent in processLogic and read again whenever a share card is built.
     */
    private String url;
    private String title;
    private String shareTitle;
    private String shareContent;
    private String imageUrl;

    private ShareDialog shareDialog;
    /**
     * These three and shareDialog stay null until the first share tap; onActivityResult checks
     * mTencent for that reason.
     */
    private IWXAPI winxinApi;
    private IWeiboShareAPI mWeiboShareAPI;
    private Tencent mTencent;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_webview);
        setImmerseLayout(findViewById(R.id.title_layout));
    }

    @Override
    protected void findViewById() {
        titleLayout = findViewById(R.id.title_layout);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        commonTitle = (TextView) findViewById(R.id.common_title);
        rightTxt = (TextView) findViewById(R.id.right_txt);
        pbWebView = (ProgressBar) findViewById(R.id.pb_webview);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        rightTxt.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // Without the extras, the title bar is shown and the share button hidden.
        boolean isShowTitle = intent.getBooleanExtra("isShowTitle", true);
        boolean isShare = intent.getBooleanExtra("isShare", false);
        shareTitle = intent.getStringExtra("shareTitle");
        shareContent = intent.getStringExtra("shareContent");
        imageUrl = intent.getStringExtra("imageUrl");

        titleLayout.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        // The intent title is shown at once; when it is empty, onReceivedTitle may replace it with
        // the page's own title.
        commonTitle.setText(title == null ? "" : title);
        rightTxt.setVisibility(isShare ? View.VISIBLE : View.GONE);

        initWebView();
        // Without an address nothing is loaded, and the view stays blank after the toast.
        if (TextUtils.isEmpty(url)) {
            showShortToast("页面地址为空");
        } else {
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are enabled; wide viewport with overview mode lays the page out
        // at its own width and zooms out to fit the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Web pages stay in this view; other schemes (tel:, mailto:, app links) go to
                // the app that handles them.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    view.loadUrl(link);
                } else {
                    try {
                        // ACTION_VIEW lets the system choose the app; when none can handle the
                        // link, the exception is caught and a toast is shown.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (ActivityNotFoundException e) {
                        showShortToast("无法打开该链接");
                    }
                }
                // Returning true in both branches means every navigation passed here is handled by
                // this method, not by the WebView itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbWebView.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new load reports
                // less.
                pbWebView.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The caller's title wins; the page names itself only when none was given.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    commonTitle.setText(pageTitle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.right_txt:
                // Created on the first tap only, so the share SDKs are not set up unless the user
                // shares.
                if (shareDialog == null) {
                    initShare();
                }
                // The same button both opens and closes the dialog.
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    shareDialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void initShare() {
        winxinApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        winxinApi.registerApp(WX_APP_ID);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
        // This activity is passed as the dialog's item listener, so a pick lands in onItemClick.
        shareDialog = new ShareDialog(this, R.style.MyDialog, R.layout.share_dialog, this);
    }

    /**
     * Share targets by position: 0 QQ, 1 WeChat friend, 2 Weibo, 3 WeChat timeline, 4 Qzone.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a share title, the card uses whatever the title bar shows, either the intent
        // title or the page title.
        String cardTitle = !TextUtils.isEmpty(shareTitle) ? shareTitle : commonTitle.getText().toString();
        String cardContent = shareContent == null ? "" : shareContent;
        // One Bundle serves both QQ branches; only the chosen case fills it.
        Bundle params = new Bundle();
        switch (position) {
            case 0:
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, cardTitle);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, cardContent);
                if (!TextUtils.isEmpty(imageUrl)) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                }
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例借款");
                mTencent.shareToQQ(this, params, qqShareListener);
                break;
            case 1:
                shareToWeixin(cardTitle, cardContent, SendMessageToWX.Req.WXSceneSession);
                break;
            case 2:
                TextObject textObject = new TextObject();
                textObject.title = cardTitle;
                // Weibo receives plain text: the title, a space, then the page address, with
                // actionUrl pointing at the page.
                textObject.text = cardTitle + " " + url;
                textObject.actionUrl = url;
                WeiboMessage weiboMessage = new WeiboMessage();
                weiboMessage.mediaObject = textObject;
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                // The current time in milliseconds serves as the transaction id, keeping requests
                // apart.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                mWeiboShareAPI.sendRequest(this, request);
                break;
            case 3:
                shareToWeixin(cardTitle, cardContent, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 4:
                params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                params.putString(QzoneShare.SHARE_TO_QQ_TITLE, cardTitle);
                params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, cardContent);
                params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
                // Qzone takes a list of image addresses; it stays empty when no imageUrl was
                // given.
                ArrayList<String> images = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    images.add(imageUrl);
                }
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
                mTencent.shareToQzone(this, params, qqShareListener);
                break;
            default:
                break;
        }
        // The dialog closes after any pick, including positions outside 0 to 4.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * The page as a WeChat web card, to a friend (WXSceneSession) or the timeline.
     */
    private void shareToWeixin(String cardTitle, String cardContent, int scene) {
        // Without WeChat installed, no request is sent and only a toast appears.
        if (!winxinApi.isWXAppInstalled()) {
            Toast.makeText(this, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = cardTitle;
        mediaMessage.description = cardContent;
        // The app icon becomes the card's thumbnail as JPEG bytes.
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        if (thumbBmp != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The bitmap is recycled once its bytes are in the stream; only thumbData is kept.
            thumbBmp.recycle();
            mediaMessage.thumbData = output.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // "webpage" plus the current time gives each WeChat request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = mediaMessage;
        req.scene = scene;
        winxinApi.sendReq(req);
    }

    /**
     * Receives the outcome of both QQ and Qzone shares, delivered through onActivityResult.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Util.toastMessage(CommonWebViewActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(CommonWebViewActivity.this, "分享失败: " + e.errorMessage, "e");
        }

        @Override
        public void onCancel() {
            Util.toastMessage(CommonWebViewActivity.this, "已取消分享");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first, then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ share answers through this result.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed so it does not outlive this window.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (webView != null) {
            // Loading is stopped and the WebView destroyed before the activity itself is
            // destroyed.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
