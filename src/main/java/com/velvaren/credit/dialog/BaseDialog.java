/*
 * Base for the app's custom dialogs: the constructor inflates the layout up front, and onCreate
 * then installs it as a title-less, transparent-backed window before calling the subclass hooks,
 * first to look up views and then to attach listeners.
 */
package com.velvaren.credit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected View contentView;

    public BaseDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        // 根据布局文件生成布局对象
        contentView = View.inflate(context, layoutId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first, because the views in contentView can only be found through
        // findViewById once it is attached to the window.
        setDialogContentView();
        setDialogContentViewIds();
        setDialogListener();
    }

    protected void setDialogContentView() {
        // 去掉自带的标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 去掉背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 加载根据布局文件生成的根布局
        setContentView(contentView);
    }

    // 寻找控件id
    protected abstract void setDialogContentViewIds();

    // 设置监听
    protected abstract void setDialogListener();
}
