/*
 * Shows the results of number checks. Each row holds a number (MyValue01), fax, call and SMS
 * statuses (MyValue02–04, where "ok" picks the _ok icon), a timestamp in MyValue06 checked by
 * DateTimeHelper.checkDateValid, a selected flag (MyValue07) and an excluded flag (MyValue08).
 * addContent replaces the rows and recounts the selections; appendContent adds rows at the end.
 * When selection is allowed, tapping a row toggles its flag, keeps checkCount in step and refuses
 * more than 100 selections. Rows that fail the date check or are excluded show an alert instead.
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
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

public class DNCResultAdapter extends BaseAdapter {
	
	/*
     * UI Class
     */
	static class ViewHolder {
		TextView lblExpire;
		TextView lblMobile;
    	ImageView imgFax ;
    	ImageView imgCall ;
    	ImageView imgSMS ;
    	ImageView cbSelected ;
    }
	
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<ParamEntity> arrDNCResults;
	/**
	 * Read when a row view is first inflated and again on every bind. It decides whether rows get
	 * a tap handler, whether excluded numbers are bracketed and whether the selection tick can
	 * show.
	 */
	boolean bAllowSelection = false;
	
	/**
	 * Number of rows currently selected, changed by row clicks and capped at 100. addContent
	 * counts it again from the new rows; appendContent leaves it as it is.
	 */
	int checkCount = 0;
	
	public DNCResultAdapter(Context context){
		mContext = context;
		arrDNCResults = new ArrayList<ParamEntity>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Set this before the list creates its row views. Views inflated while it is false keep no
	 * click handler, even after it becomes true.
	 */
	public void setbAllowSelection(boolean bAllowSelection) {
		this.bAllowSelection = bAllowSelection;
	}

	/**
	 * A null argument leaves the rows and checkCount untouched. checkCount becomes the number of
	 * rows whose MyValue07 parses as true, so rows "true", "false" and "TRUE" give 2.
	 */
	public void addContent(ArrayList<ParamEntity> contents){
		if (contents != null) {
			if (!arrDNCResults.isEmpty()) {
				arrDNCResults.clear();
			}
			checkCount = 0;
			for(ParamEntity objContent: contents){
				arrDNCResults.add(objContent);
				if (Boolean.parseBoolean(objContent.getMyValue07())) {
					checkCount++;
				}
			}
	
			notifyDataSetChanged();
       }
	}
	
	/**
	 * New rows go after the existing ones, and a null argument does nothing.
	 */
	public void appendContent(ArrayList<ParamEntity> contents){
		if (contents != null) {
			for(ParamEntity objContent: contents){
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
	public Object getItem(int arg0) {
		return arrDNCResults.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// The holder and the click handler are built only for a new view, and recycled views reuse
		// both. This is why the handler reads the row index from a tag instead of capturing
		// position.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_dncresult, null, false);
			holder = new ViewHolder();
        	holder.lblExpire = (TextView)convertView.findViewById(R.id.lblExpire);
        	holder.lblMobile = (TextView)convertView.findViewById(R.id.lblMobile);
        	holder.imgFax = (ImageView)convertView.findViewById(R.id.imgFax);
        	holder.imgCall = (ImageView)convertView.findViewById(R.id.imgCall);
        	holder.imgSMS = (ImageView)convertView.findViewById(R.id.imgSMS);
        	holder.cbSelected = (ImageView)convertView.findViewById(R.id.cbSelected);
        	
        	new SMSExclusionAdapter();
        	
        	if (bAllowSelection) {
        		convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean bSelected = false;
						boolean bExcluded = false;
						boolean isValidDate = false;
			        	ImageView cbSelected = (ImageView)v.findViewById(R.id.cbSelected);    	
			        	// The tag is the Integer written at bind time, so it points at whichever
			        	// row this recycled view currently shows.
			        	int getPosition = (Integer) cbSelected.getTag();
			        	bSelected = Boolean.parseBoolean(arrDNCResults.get(getPosition).getMyValue07());
			        	bExcluded = Boolean.parseBoolean(arrDNCResults.get(getPosition).getMyValue08());
			        	isValidDate = DateTimeHelper.checkDateValid(arrDNCResults.get(getPosition).getMyValue06(), "yyyy-MM-dd HH:mm:ss");
			        	
			        	UIUtil uiUtil = new UIUtil();
			        	// Only rows that are not excluded and pass the date check can change their
			        	// selection.
			        	if (!bExcluded && isValidDate) { 
				        	if (bSelected) {
				        		cbSelected.setVisibility(View.GONE);
				        		checkCount--;
				        	}else {
				        		// Example: with 100 rows selected, tapping an unselected row only
				        		// shows the limit alert. Deselecting one row first brings the
				        		// count to 99 and allows another selection.
				        		if (checkCount == 100) {
				        			uiUtil.alertMessage(mContext.getResources().getString(R.string.SMSLimiteReachedKey), mContext);
				        			// limit reached: leave the item unselected
				        			return;
				        		}else {
					        		cbSelected.setVisibility(View.VISIBLE);
					        		checkCount++;
				        		}
				        	}
				        	// The flag is stored as the text "true" or "false" so that getView and
				        	// addContent can read it back with Boolean.parseBoolean.
				        	arrDNCResults.get(getPosition).setMyValue07(Boolean.toString(!bSelected));
			        	}else{
			        		// When a row is both excluded and fails the date check, the expired
			        		// message is shown.
			        		if (!isValidDate) {
			        			uiUtil.alertMessage(mContext.getResources().getString(R.string.NumberExpiredKey), mContext);
			        		}else {
			        			uiUtil.alertMessage(mContext.getResources().getString(R.string.NumberInExclusionListKey), mContext);
			        		}
			        	}
					}
				
				});
        	}
        	
        	convertView.setTag(holder);
        	
        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblExpire);
        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblMobile);
        	
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (arrDNCResults.size() > 0) {
			ParamEntity objSettings = arrDNCResults.get(position);
			
			boolean bExcluded = false;
			bExcluded = Boolean.parseBoolean(objSettings.getMyValue08());
			
			
			// Example: an excluded number 123 appears as "(123)", but only in selection mode.
			if (bAllowSelection && bExcluded) {
				holder.lblMobile.setText("(" + objSettings.getMyValue01() + ")");
			}else {
				holder.lblMobile.setText(objSettings.getMyValue01());
			}
			
			boolean isValidDate = DateTimeHelper.checkDateValid(arrDNCResults.get(position).getMyValue06(), "yyyy-MM-dd HH:mm:ss");
			if (!isValidDate) {
				holder.lblMobile.setTextColor(Color.RED);
				holder.lblExpire.setTextColor(Color.RED);
			}else {
				holder.lblMobile.setTextColor(Color.BLACK);
				holder.lblExpire.setTextColor(Color.BLACK);
			}
			
			holder.lblExpire.setText(objSettings.getMyValue06());
			
			// A null status throws NullPointerException here. Any value other than "ok", in any
			// letter case, shows the not-ok icon.
			if (objSettings.getMyValue02().equalsIgnoreCase("ok")) {
				holder.imgFax.setImageResource(R.drawable.fax_ok);
			}else {
				holder.imgFax.setImageResource(R.drawable.fax_nok);
			}
			
			if (objSettings.getMyValue03().equalsIgnoreCase("ok")) {
				holder.imgCall.setImageResource(R.drawable.phone_ok);
			}else {
				holder.imgCall.setImageResource(R.drawable.phone_nok);
			}
			
			if (objSettings.getMyValue04().equalsIgnoreCase("ok")) {
				holder.imgSMS.setImageResource(R.drawable.sms_ok);
			}else {
				holder.imgSMS.setImageResource(R.drawable.sms_nok);
			}
			
			boolean isSelected = false;
			isSelected = Boolean.parseBoolean(arrDNCResults.get(position).getMyValue07());
			if (bAllowSelection && isSelected){
				holder.cbSelected.setVisibility(View.VISIBLE);
			}else{
				holder.cbSelected.setVisibility(View.GONE);
			}
			// This is rewritten on every bind because recycled views move between rows, and the
			// click handler depends on it.
			holder.cbSelected.setTag(Integer.valueOf(position));
		}
		return convertView;
	}

}
