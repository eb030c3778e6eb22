/*
 * Fills a list of banks, one row per ListBean, with the bank image and name, recycling rows
 * through a ViewHolder stored in each view's tag. The image goes through CBaseActivity's
 * displayImage, so the context given to the constructor must be a CBaseActivity whenever a bank
 * has an image URL.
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
import com.velvaren.credit.bean.CreditCardInfo;

import java.util.List;

/**
 * 类的介绍：信用卡银行列表适配器
 */
public class CreditCardAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    Context mContext;
    /**
     * The caller's list, kept by reference; its size is the row count.
     */
    List<CreditCardInfo.ReturnValueBean.ListBean> cardLists;

    public CreditCardAdapter(Context context, List<CreditCardInfo.ReturnValueBean.ListBean> cardlists) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        cardLists = cardlists;

    }


    @Override
    public int getCount() {
        return cardLists.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.credit_card_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CreditCardInfo.ReturnValueBean.ListBean cardListvo = cardLists.get(i);

        // TextUtils.isEmpty treats null and "" alike, so both take the else branch.
        if(!TextUtils.isEmpty(cardListvo.getBankImg())){
            ((CBaseActivity) mContext).displayImage(cardListvo.getBankImg(), holder.ivCreditCard);
        } else {
            CBaseActivity.displayImage(null, holder.ivCreditCard); // also drops a pending load
        }
        // Set on every bind, so a reused row always shows this bank's name.
        holder.tvCreditCardName.setText(cardListvo.getBankName());

        return convertView;
    }

    /**
     * Caches the row's image and name views, found once at inflation.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivCreditCard;
        public TextView tvCreditCardName;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivCreditCard = (ImageView) rootView.findViewById(R.id.iv_credit_card);
            this.tvCreditCardName = (TextView) rootView.findViewById(R.id.tv_credit_card_name);
        }

    }
}
