/*
 * Shows a history of requests, each row with a creation text (MyValue01), a status (MyValue02) and
 * a description (MyValue03). addContent replaces the rows and appendContent adds to the end; both
 * refresh the list. getView recycles row views through a ViewHolder tag and colours the status by
 * its text. When the list is empty, a separate path builds an untagged view that shows only the
 * message label.
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

public class RequestHistoryAdapter extends BaseAdapter {
	
	/*
     * UI Class
     */
	static class ViewHolder {
		TextView lblCreated;
		TextView lblMessage;
		TextView lblDescription;
		TextView lblStatus;
	
    }
	
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<ParamEntity> arrRequests;
	
	public RequestHistoryAdapter(Context context){
		mContext = context;
		arrRequests = new ArrayList<ParamEntity>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * A null argument leaves the rows as they are; an empty list clears them.
	 */
	public void addContent(ArrayList<ParamEntity> contents){
		if (contents != null) {
			if (!arrRequests.isEmpty()) {
				arrRequests.clear();
			}
			for(ParamEntity objContent: contents){
				arrRequests.add(objContent);
			}
	
			notifyDataSetChanged();
       }
	}
	
	/**
	 * Existing rows are kept, so calling this twice with the same data shows those rows twice.
	 */
	public void appendContent(ArrayList<ParamEntity> contents){
		if (contents != null) {
			for(ParamEntity objContent: contents){
				arrRequests.add(objContent);
			}
	
			notifyDataSetChanged();
       }
	}

	@Override
	public int getCount() {
		return arrRequests.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrRequests.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// This view is built fresh on each call and is never tagged. Every label except lblMessage
		// is hidden, and the custom font is not applied here.
		if (arrRequests.size() == 0) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.listitem_request_history, null);
			holder.lblCreated = (TextView)convertView.findViewById(R.id.lblCreated);
			holder.lblDescription = (TextView)convertView.findViewById(R.id.lblDescription);
			holder.lblMessage = (TextView)convertView.findViewById(R.id.lblMessage);
        	holder.lblStatus = (TextView)convertView.findViewById(R.id.lblStatus);
        	
        	holder.lblCreated.setVisibility(View.GONE);
    		holder.lblMessage.setVisibility(View.VISIBLE);
    		holder.lblDescription.setVisibility(View.GONE);
    		holder.lblStatus.setVisibility(View.GONE);
		}else {
			// The custom font is applied once for each new view, and recycled views already carry
			// it.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.listitem_request_history, null, false);
				holder = new ViewHolder();
				holder.lblCreated = (TextView)convertView.findViewById(R.id.lblCreated);
				holder.lblDescription = (TextView)convertView.findViewById(R.id.lblDescription);
				holder.lblMessage = (TextView)convertView.findViewById(R.id.lblMessage);
	        	holder.lblStatus = (TextView)convertView.findViewById(R.id.lblStatus);
	        	
	        	convertView.setTag(holder);
	        	
	        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblCreated);
	        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblDescription);
	        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblMessage);
	        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblStatus);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (arrRequests.size() > 0) {
				ParamEntity objSettings = arrRequests.get(position);
				holder.lblCreated.setText(objSettings.getMyValue01());
				holder.lblDescription.setText(objSettings.getMyValue03());
				
				// The status text is shown as it is, and its colour comes from the comparisons
				// below: Processing is orange, Completed green, No credits red, and any other
				// value dark grey.
				String strStatus = objSettings.getMyValue02();
				holder.lblStatus.setText(strStatus);
				
				// Matching ignores letter case, so "completed" is also green. A null status throws
				// NullPointerException at this first comparison.
				if (strStatus.equalsIgnoreCase("Processing")) {
					holder.lblStatus.setTextColor(Color.parseColor("#FFA500"));
				}else if (strStatus.equalsIgnoreCase("Completed")) {
					holder.lblStatus.setTextColor(Color.parseColor("#00FF00"));
				}else if (strStatus.equalsIgnoreCase("No credits")) {
					holder.lblStatus.setTextColor(Color.parseColor("#E42F2F"));
				}else {
					holder.lblStatus.setTextColor(Color.parseColor("#333333"));
				}
	
			}
		}
		
	
		return convertView;
	}

}
