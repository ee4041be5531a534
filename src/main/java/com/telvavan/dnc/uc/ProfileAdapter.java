/*
 * Displays ParamEntity rows in the listitem_checkleft layout, with each row's MyValue01 as its
 * title. addContent swaps in a new set of rows and refreshes the list. getView reuses row views
 * through a ViewHolder stored in the view tag, and applies the custom font once for each new view.
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {
	
	/*
     * UI Class
     */
	static class ViewHolder {
		TextView lblTitle;
		ImageView imgIcon;
    }
	
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<ParamEntity> arrSettings;
	
	public ProfileAdapter(Context context){
		mContext = context;
		arrSettings = new ArrayList<ParamEntity>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * The rows are copied into this adapter's own list, so adding to or removing from the passed
	 * list later does not change what is shown. A null argument is ignored.
	 */
	public void addContent(ArrayList<ParamEntity> contents){
		if (contents != null) {
			if (!arrSettings.isEmpty()) {
				arrSettings.clear();
			}
			for(ParamEntity objContent: contents){
				arrSettings.add(objContent);
			}
	
			notifyDataSetChanged();
       }
	}

	@Override
	public int getCount() {
		return arrSettings.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrSettings.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_checkleft, null, false);
			holder = new ViewHolder();
        	holder.lblTitle = (TextView)convertView.findViewById(R.id.lblTitle);
        	holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
        	convertView.setTag(holder);
        	
	        FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblTitle);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title is set on every bind, even when blank, because a recycled view may still show
		// the previous row's text.
		if (arrSettings.size() > 0) {
			ParamEntity objSettings = arrSettings.get(position);
			
			// Blank titles show an empty label. A null MyValue01 throws.
			if (objSettings.getMyValue01().trim().length() > 0) {
				holder.lblTitle.setText(objSettings.getMyValue01());
			}
			else {
				holder.lblTitle.setText("");
			}
			
		}
		return convertView;
	}

}
