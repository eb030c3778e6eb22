/*
 * Shows an animated GIF for about one second, then opens CommonWebViewActivity with the url, title
 * and isShowTitle extras this screen was started with, and closes itself.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvaren.credit.R;
import com.velvaren.credit.util.MyLog;

public class CThirdTransitionActivity extends CBaseActivity {

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_third_transition);
    }

    @Override
    protected void findViewById() {
        ImageView ivGif = (ImageView) findViewById(R.id.ivGif);
        // Glide plays the GIF from resources and keeps it in its disk cache for later displays.
        Glide.with(this)
                .load(R.drawable.gif)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivGif);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        final String url = getIntent().getStringExtra("url");
        final String title = getIntent().getStringExtra("title");
        // isShowTitle defaults to true when the caller leaves it out.
        final boolean isShowTitle = getIntent().getBooleanExtra("isShowTitle", true);
        // The pause runs on a worker thread so the main thread keeps animating the GIF meanwhile.
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // If the user left during the pause, the web view is not opened.
                        if (isFinishing()) return;
                        MyLog.d("dd"," CThirdTransitionActivity.this.finish()");
                        Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("isShowTitle", isShowTitle);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        finish();
                    }
                });
        t.start();
    }
}
