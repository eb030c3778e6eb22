/*
 * Lists Financevo news entries in activity_discover_item rows, each with a picture, a title, a
 * publish date and a read count. It reads the public fields of each entry directly. Rows are
 * recycled through a ViewHolder kept as the view's tag. Each call sets or clears the picture and
 * then writes the three text views.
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
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.bean.Financevo;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context context;

	private final LayoutInflater mInflater;

	List<Financevo> newsBeans;

	/**
	 * The list must be non-null. The context must be a CMainActivity whenever an entry has an
	 * ImgUrl, because getView casts it to load the picture.
	 */
	public NewsAdapter(Context context, List<Financevo> newsBeans) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.newsBeans = newsBeans;
	}

	@Override
	public int getCount() {
		return newsBeans.size();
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
			convertView = mInflater.inflate(R.layout.activity_discover_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Financevo financevo = newsBeans.get(position);
		if (!TextUtils.isEmpty(financevo.ImgUrl)) {
			((CMainActivity) context).displayImage(financevo.ImgUrl,holder.ivNewsPic);
		} else {
			CMainActivity.displayImage(null, holder.ivNewsPic); // also drops a pending load
		}
		holder.tvNewsContent.setText(financevo.Title);
		// Keeps only the text before the first "T", so "abcTdef" gives "abc". PubTime must be
		// non-null and contain a "T"; otherwise indexOf returns -1 and substring throws.
		holder.tvNewsDate.setText(financevo.PubTime.substring(0,financevo.PubTime.indexOf("T")));
		// The count is joined to the suffix with a space between them.
		holder.tvNewsReadnum.setText(financevo.ReadCounts+" 阅读");
		return convertView;
	}

	public static class ViewHolder {
		public View rootView;
		public ImageView ivNewsPic;
		public TextView tvNewsContent;
		public TextView tvNewsDate;
		public TextView tvNewsReadnum;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.ivNewsPic = (ImageView) rootView.findViewById(R.id.iv_news_pic);
			this.tvNewsContent = (TextView) rootView.findViewById(R.id.tv_news_content);
			this.tvNewsDate = (TextView) rootView.findViewById(R.id.tv_news_date);
			this.tvNewsReadnum = (TextView) rootView.findViewById(R.id.tv_news_readnum);
		}

	}

}
