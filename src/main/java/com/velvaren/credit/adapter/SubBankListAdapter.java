/*
 * Shows SubBankAdressInfo entries as single-line item_bank_address rows that display each branch's
 * BankName. Unlike the other adapters here, it tolerates a null list: getCount returns 0 and
 * getItem returns null. getView reads each entry through getItem.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.bean.SubBankAdressInfo;

import java.util.List;

public class SubBankListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Assigned once in the constructor from the given context.
     */
    private LayoutInflater mInflater = null;
    private List<SubBankAdressInfo> subbankList;
    public SharePreferenceUtil sp;

    public SubBankListAdapter(Context context, List<SubBankAdressInfo> subbankList) {
        this.context = context;
        this.subbankList = subbankList;
        mInflater = LayoutInflater.from(context);
        sp = new SharePreferenceUtil(context, "CreditLocalCache");

    }

    @Override
    public int getCount() {
        return subbankList != null ? subbankList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position outside a non-null list still throws IndexOutOfBoundsException from List.get.
        return subbankList != null ? subbankList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids follow list order and shift when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_bank_address, null);
            holder.subaddress = (TextView) convertView.findViewById(R.id.tv_subaddress);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SubBankAdressInfo subBankAdressInfo = (SubBankAdressInfo) getItem(position);
        // A null entry writes nothing, so the row keeps any text from the bank it showed before.
        if (subBankAdressInfo != null) {
            // Only a non-empty BankName is written. Otherwise the recycled row is cleared.
            if(!TextUtils.isEmpty(subBankAdressInfo.BankName))
                holder.subaddress.setText(subBankAdressInfo.BankName);
            else
                holder.subaddress.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        public TextView subaddress;
    }

}
