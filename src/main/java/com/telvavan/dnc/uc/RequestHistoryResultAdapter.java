/*
 * Backs a list of request result rows, each a ParamEntity, for an Android list view. addContent
 * replaces the held rows and appendContent adds to them, and both call notifyDataSetChanged so the
 * list asks again for getCount and getView. getView inflates a row only when no recycled view is
 * given, and caches its widgets in a ViewHolder stored as the view's tag. It then styles the row
 * from the entity's status field. Rows that are not completed show a status text and hide the
 * three icons. Completed rows show a date value, turn red when that value fails the date check,
 * and show an ok or not-ok icon for each channel.
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

public class RequestHistoryResultAdapter extends BaseAdapter{

	Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * The same list object is kept for the adapter's whole life and is only cleared or added to,
	 * never replaced.
	 */
	ArrayList<ParamEntity> arrDNCResults;
	
	public RequestHistoryResultAdapter(Context context) {
		mContext = context;
		arrDNCResults= new ArrayList<ParamEntity>();

		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces all rows with the given ones. A null argument leaves the current rows and skips the
	 * refresh, while an empty list clears them.
	 */
	public void addContent(ArrayList<ParamEntity> contents){
		if(contents!=null){
			if(!arrDNCResults.isEmpty()){
				arrDNCResults.clear();
			}
			for (ParamEntity objContent : contents) {
				arrDNCResults.add(objContent);			
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds rows after the current ones, so 20 held plus 10 given makes getCount return 30. A null
	 * argument is ignored.
	 */
	public void appendContent(ArrayList<ParamEntity> contents){
		if(contents!=null){			
			for (ParamEntity objContent : contents) {
				arrDNCResults.add(objContent);			
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return arrDNCResults.size();
	}

	@Override
	public Object getItem(int position) {
		return arrDNCResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when addContent replaces the rows.
		return position;
	}
	
	/**
	 * Caches the row widgets so that a recycled view skips the findViewById lookups.
	 */
	static class ViewHolder{
		TextView lblMobile,lblExpire;
		ImageView imgFax,imgCall,imgSMS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup aparent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_dncresult,
					null, false);
			holder = new ViewHolder();
			holder.lblExpire = (TextView) convertView.findViewById(R.id.lblExpire);
			holder.lblMobile = (TextView) convertView.findViewById(R.id.lblMobile);
			holder.imgFax = (ImageView) convertView.findViewById(R.id.imgFax);
			holder.imgCall = (ImageView) convertView.findViewById(R.id.imgCall);
			holder.imgSMS = (ImageView) convertView.findViewById(R.id.imgSMS);
			// Storing the holder as the tag is what lets the else branch recover it for a recycled
			// view.
			convertView.setTag(holder);
			// The font is set only when a row is inflated, and recycled views keep it.
			FontUtil.getInstance(mContext.getAssets()).setCustomFont(holder.lblExpire);
			FontUtil.getInstance(mContext.getAssets()).setCustomFont(holder.lblMobile);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(arrDNCResults.size()>0){
			ParamEntity objSettings = arrDNCResults.get(position);
			holder.lblMobile.setText(objSettings.getMyValue01());

			String status = objSettings.getMyValue09();

			// Any status other than "Completed", in any letter case, takes this branch. A null
			// status falls through to the completed branch.
			if(status != null && !status.equalsIgnoreCase("Completed")){
				holder.lblMobile.setTextColor(Color.BLACK);

				if(status.equalsIgnoreCase("Added")){
					holder.lblExpire.setTextColor(Color.parseColor("#FFA500"));
					holder.lblExpire.setText(mContext.getResources().getString(R.string.ProcessingKey));
				}else if(status.equalsIgnoreCase("Error")){
					holder.lblExpire.setTextColor(Color.parseColor("#333333"));
					holder.lblExpire.setText(mContext.getResources().getString(R.string.ErrorKey));
				}
				else{
					holder.lblExpire.setTextColor(Color.parseColor("#000000"));
					holder.lblExpire.setText(objSettings.getMyValue07());
				}

				// The icons are hidden here and made visible again in the other branch because one
				// recycled view can serve rows of either kind.
				holder.imgFax.setVisibility(View.GONE);
				holder.imgCall.setVisibility(View.GONE);
				holder.imgSMS.setVisibility(View.GONE);
			}
			else{

				// Red marks a row whose getMyValue06 value fails DateTimeHelper's check against
				// this pattern.
				boolean isValidDate = DateTimeHelper.checkDateValid(arrDNCResults.get(position).getMyValue06(),"yyyy-MM-dd HH:mm:ss");
				if(isValidDate==false){
					holder.lblMobile.setTextColor(Color.RED);
					holder.lblExpire.setTextColor(Color.RED);
				}
				else{
					holder.lblMobile.setTextColor(Color.BLACK);
					holder.lblExpire.setTextColor(Color.BLACK);
				}
				holder.lblExpire.setText(objSettings.getMyValue06());

				// Each of the three fields is compared to "ok" ignoring case, so "OK" shows the ok
				// icon and any other value shows the not-ok icon.
				if(objSettings.getMyValue02().equalsIgnoreCase("ok")){
					holder.imgFax.setImageResource(R.drawable.fax_ok);
				}else{
					holder.imgFax.setImageResource(R.drawable.fax_nok);
				}

				if(objSettings.getMyValue03().equalsIgnoreCase("ok")){
					holder.imgCall.setImageResource(R.drawable.phone_ok);
				}else{
					holder.imgCall.setImageResource(R.drawable.phone_nok);
				}
				if(objSettings.getMyValue04().equalsIgnoreCase("ok")){
					holder.imgSMS.setImageResource(R.drawable.sms_ok);
				}else{
					holder.imgSMS.setImageResource(R.drawable.sms_nok);
				}

				holder.imgFax.setVisibility(View.VISIBLE);
				holder.imgCall.setVisibility(View.VISIBLE);
				holder.imgSMS.setVisibility(View.VISIBLE);
			}//else

		}//if
		return convertView;
	}

}
