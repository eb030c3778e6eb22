/*
 * Binds a list of credit card offers to rows that show a card image, name and quota. getView reads
 * cardLists directly by position, while getItem always returns null and getItemId always returns
 * 0, so any click handling has to use the list rather than these methods. The list must be
 * non-null, since getCount reads its size without a check.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.CardListvo;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.BitmapCache;

import java.util.List;

/**
 * Shows credit card offers with a network image, name and quota. Images load through the app's
 * shared Volley queue (MyRequestQueue); each adapter creates its own bitmap cache.
 */
public class HomeCardAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    Context mContext;
    List<CardListvo.ReturnValueEntity.ListEntity> cardLists;
    private final RequestQueue queue;
    /**
     * Serves image requests for every row and asks the BitmapCache before issuing a network
     * request, so rows scrolled back into view can reuse loaded bitmaps.
     */
    private final ImageLoader imageLoader;

    public HomeCardAdapter(Context mContext, List<CardListvo.ReturnValueEntity.ListEntity> cardLists) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.cardLists = cardLists;
        this.queue = new MyRequestQueue().getRequestQueue(Request.Method.GET, mContext);
        this.imageLoader = new ImageLoader(queue, new BitmapCache());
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated; a recycled one reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_home_card_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardListvo.ReturnValueEntity.ListEntity cardListvo = cardLists.get(position);
        if (!TextUtils.isEmpty(cardListvo.getCardImg())){
            // Placeholder and error drawables are set before the URL, so the row shows the default
            // image while loading and when the load fails.
            holder.ivHomeCard.setDefaultImageResId(R.drawable.defult);
            holder.ivHomeCard.setErrorImageResId(R.drawable.defult);
            holder.ivHomeCard.setImageUrl(cardListvo.getCardImg(),imageLoader);
        } else {
            // A null URL makes NetworkImageView cancel any pending load, so a recycled row does
            // not finish loading the previous card's picture.
            holder.ivHomeCard.setImageUrl(null, imageLoader);
        }
        holder.tvHomeCardName.setText(cardListvo.getCardName());
        holder.tvHomeCardQuota.setText(cardListvo.getCardQuota());
        return convertView;
    }

    /**
     * Views looked up once per inflated row and reused while the row is recycled.
     */
    public static class ViewHolder {
        public View rootView;
        public NetworkImageView ivHomeCard;
        public TextView tvHomeCardName;
        public TextView tvHomeCardTip;
        public TextView tvHomeCardQuota;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivHomeCard = (NetworkImageView) rootView.findViewById(R.id.iv_home_card);
            this.tvHomeCardName = (TextView) rootView.findViewById(R.id.tv_home_card_name);
            this.tvHomeCardTip = (TextView) rootView.findViewById(R.id.tv_home_card_tip);
            this.tvHomeCardQuota = (TextView) rootView.findViewById(R.id.tv_home_card_quota);
            this.tvHomeCardQuota = (TextView) rootView.findViewById(R.id.tv_home_card_quota);
        }

    }
}
