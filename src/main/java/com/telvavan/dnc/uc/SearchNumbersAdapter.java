/*
 * Feeds a list of plain strings into single-text rows for an Android list view. addMessages
 * replaces the whole list and triggers a refresh. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag and sets the custom font only when a row is first inflated.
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

import java.util.ArrayList;

public class SearchNumbersAdapter extends BaseAdapter{

	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<String> arrTitle;
		
	public SearchNumbersAdapter(Context context) {
		mContext = context;
		arrTitle= new ArrayList<String>();

		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces all strings with the given ones. A null list leaves the current strings and skips
	 * notifyDataSetChanged.
	 */
	public void addMessages(ArrayList<String> messages){
		if(messages!=null){
			if(!arrTitle.isEmpty()){
				arrTitle.clear();
			}
			for (String objChat : messages) {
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
	public Object getItem(int position) {
		return arrTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder{
		TextView lblTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup aparent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_search_number,
					null, false);
			holder = new ViewHolder();
			
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			// The tag lets a recycled view skip the findViewById lookup on later calls.
			convertView.setTag(holder);
			FontUtil.getInstance(mContext.getAssets()).setCustomFont(holder.lblTitle);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(arrTitle.size()>0){
			String strMessage = arrTitle.get(position);
			holder.lblTitle.setText(strMessage);			
		}		
		return convertView;		
	}

}
