/*
 * Lists the contacts of SMSExclusion entries, one label per row, and recycles row views through a
 * ViewHolder kept in the view tag. addExclusions replaces the whole list and refreshes the
 * display, and the rows are otherwise only read.
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.entity.SMSExclusion;

import java.util.ArrayList;

public class ExclusionListAdapter extends BaseAdapter {
	
	/*
     * UI Class
     */
	static class ViewHolder {
		TextView lblTitle;
		
    }
	
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<SMSExclusion> arrTitle;
	
	public ExclusionListAdapter(Context context){
		mContext = context;
		arrTitle = new ArrayList<SMSExclusion>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * A null list leaves the current rows and display unchanged; an empty list clears them.
	 */
	public void addExclusions(ArrayList<SMSExclusion> messages){
		if (messages != null) {
			if (!arrTitle.isEmpty()) {
				arrTitle.clear();
			}
			for(SMSExclusion objChat: messages){
				arrTitle.add(objChat);
			}
			notifyDataSetChanged();
       }
	}
	

	@Override
	public int getCount() {
		return arrTitle.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrTitle.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// The custom font is applied once, when the view is created, and recycled views keep it.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_exclusion, null, false);
			holder = new ViewHolder();
        	 holder.lblTitle = (TextView)convertView.findViewById(R.id.lblTitle);
        	 convertView.setTag(holder);
        	 
	         FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblTitle);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (arrTitle.size() > 0) {
			// The row text is the getContact value of the item at this position, and it is set on
			// every bind, so a recycled view never shows a stale contact.
			String strMessage = arrTitle.get(position).getContact();
			
			holder.lblTitle.setText(strMessage);
		
		}
		return convertView;
	}

}
