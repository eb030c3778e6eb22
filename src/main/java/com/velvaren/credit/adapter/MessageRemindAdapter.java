/*
 * Lists MessageInfo notices as item_message_list rows, each with a title, a timestamp and a body.
 * Unlike the other adapters here, getView builds its holder by hand and reads each entry through
 * getItem. getItem returns the list element, and getItemId returns the position itself.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageRemindAdapter extends BaseAdapter {

    private Context context;
    /**
     * This empty list is replaced in the constructor by the argument, so the argument is what
     * getCount reads, and it must be non-null.
     */
    private List<MessageInfo> noticeList = new ArrayList<>();
    private LayoutInflater mInflater;

    public MessageRemindAdapter(Context context, List<MessageInfo> noticeList) {
        this.context = context;
        this.noticeList = noticeList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_message_list, null);
            holder.messageStyle = (TextView) convertView.findViewById(R.id.message_style);
            holder.informationDate = (TextView) convertView.findViewById(R.id.information_date);
            holder.informationBrief = (TextView) convertView.findViewById(R.id.information_brief);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast is needed because getItem is declared to return Object. Every entry must be
        // non-null, since its getters are called without a check.
        MessageInfo messageInfo = (MessageInfo) getItem(position);
        // Each field is set from its value when it is non-null. A null clears the field, so a
        // recycled row does not keep the text from the message it showed before.
        if (messageInfo.getTitle() != null) {
            holder.messageStyle.setText(messageInfo.getTitle());
        } else {
            holder.messageStyle.setText("");
        }
        if (messageInfo.getDateTime() != null) {
            // String.replace swaps every "T" in the timestamp for a space, not only the first, so
            // a "T" elsewhere in the text is replaced too.
            holder.informationDate.setText(messageInfo.getDateTime().replace("T"," "));
        } else {
            holder.informationDate.setText("");
        }
        if (messageInfo.getMessage() != null) {
            holder.informationBrief.setText(messageInfo.getMessage());
        } else {
            holder.informationBrief.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        public TextView messageStyle;
        public TextView informationDate;
        public TextView informationBrief;
    }


}
