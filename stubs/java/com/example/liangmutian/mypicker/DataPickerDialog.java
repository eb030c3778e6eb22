/*
 * Stand-in for the DataPickerDialog picker module (com.example.liangmutian.mypicker), which no
 * registry here serves: a bottom dialog listing the given strings with one of them preselected.
 * Tapping an item, or "确定" for the marked one, reports the value and its position in the data
 * and closes the dialog; the title (the app passes "取消") and the back key cancel it.
 */
package com.example.liangmutian.mypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataPickerDialog extends Dialog {

    /** Told of the pick, or of the cancel. */
    public interface OnDataSelectedListener {
        /** @param position the index of itemValue in the list given to setData */
        void onDataSelected(String itemValue, int position);

        void onCancel();
    }

    private final List<String> mData;
    private final ListView mListView;
    private final OnDataSelectedListener mListener;

    private DataPickerDialog(Context context, List<String> data, int selection, String title,
                             OnDataSelectedListener listener) {
        super(context);
        mData = data;
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.rgb(240, 240, 240));
        TextView titleView = barButton(context, title);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        TextView confirmView = barButton(context, "确定");
        confirmView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, mData));
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 240)));

        if (!mData.isEmpty()) {
            int initial = Math.max(0, Math.min(selection, mData.size() - 1));
            mListView.setItemChecked(initial, true);
            mListView.setSelection(initial);
        }

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(mListView.getCheckedItemPosition());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void pick(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        dismiss();
        if (mListener != null) {
            mListener.onDataSelected(mData.get(position), position);
        }
    }

    private static TextView barButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.rgb(51, 51, 51));
        int pad = dp(context, 12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** Collects the data, the preselected position, the title and the listener. */
    public static class Builder {
        private final Context mContext;
        private List<String> mData = new ArrayList<String>();
        private int mSelection;
        private String mTitle = "取消";
        private OnDataSelectedListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /** The strings to pick from; positions reported are indexes into this list. */
        public Builder setData(List<String> data) {
            mData = data != null ? data : new ArrayList<String>();
            return this;
        }

        /** The 0-based position marked at first (kept within the data). */
        public Builder setSelection(int selection) {
            mSelection = selection;
            return this;
        }

        /** Text of the dialog's left button, which cancels. */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public DataPickerDialog create() {
            return new DataPickerDialog(mContext, mData, mSelection, mTitle, mListener);
        }
    }
}
