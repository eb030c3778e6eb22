/*
 * Fills a list of credit cards, one row per ListEntity, with the card image, name, introduction
 * and a feature tag chosen by the entity's memo code. getView recycles rows through a ViewHolder
 * kept in the view's tag and sets every field on each bind, so a reused row does not keep text
 * from the card it showed before. Images load through CBaseActivity's displayImage, which ties the
 * adapter to a context of that type.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.bean.CardListvo;

import java.util.List;

/**
 * 类的介绍：信用卡列表适配器
 */
public class CreditAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Kept by reference, so getCount and getView see whatever the caller's list holds at the time;
     * a change needs notifyDataSetChanged before the list redraws.
     */
    List<CardListvo.ReturnValueEntity.ListEntity> localList;
    private final LayoutInflater mInflater;

    public CreditAdapter(Context context, List<CardListvo.ReturnValueEntity.ListEntity> localList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.localList = localList;
    }


    @Override
    public int getCount() {
        return localList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.credit_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardListvo.ReturnValueEntity.ListEntity localItemvo = localList.get(position);
        // The cast means the context passed in must be a CBaseActivity, or this line throws
        // ClassCastException; a null or empty image URL takes the other branch instead.
        if(!TextUtils.isEmpty(localItemvo.getCardImg())){
            ((CBaseActivity) mContext).displayImage(localItemvo.getCardImg(), holder.ivCreditItemPic);
        } else {
            CBaseActivity.displayImage(null, holder.ivCreditItemPic); // also drops a pending load
        }

        holder.ivCreditItemName.setText(localItemvo.getCardName());
        holder.ivCreditItemText.setText(localItemvo.getCardIntro());
        // Switching on a String throws NullPointerException when the memo is null. Codes "1" to
        // "7" each map to one feature tag; any other value clears the text.
        switch (localItemvo.getSpecailMemo()){
            case "1":
                holder.ivCreditItemSign.setText("取现比例高");
                break;
            case "2":
                holder.ivCreditItemSign.setText("新户有礼");
                break;
            case "3":
                holder.ivCreditItemSign.setText("航空保险");
                break;
            case "4":
                holder.ivCreditItemSign.setText("健康保险");
                break;
            case "5":
                holder.ivCreditItemSign.setText("机场贵宾服务");
                break;
            case "6":
                holder.ivCreditItemSign.setText("健康服务");
                break;
            case "7":
                holder.ivCreditItemSign.setText("汽车救援");
                break;
            default:
                // Clearing matters because the row may be recycled and still show the tag of an
                // earlier card; for example, a memo of "8" or "" shows no tag.
                holder.ivCreditItemSign.setText("");
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's four views, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivCreditItemPic;
        public TextView ivCreditItemName;
        public TextView ivCreditItemText;
        public TextView ivCreditItemSign;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivCreditItemPic = (ImageView) rootView.findViewById(R.id.iv_credit_item_pic);
            this.ivCreditItemName = (TextView) rootView.findViewById(R.id.iv_credit_item_name);
            this.ivCreditItemText = (TextView) rootView.findViewById(R.id.iv_credit_item_text);
            this.ivCreditItemSign = (TextView) rootView.findViewById(R.id.iv_credit_item_sign);
        }

    }
}
