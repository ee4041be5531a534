/*
 * Builds a list whose first row uses a header layout and whose other rows show a title, info text
 * and an icon. getItemViewType splits rows into these two kinds, so the list passes a recycled
 * header view only to row 0 and a recycled type view only to the other rows, matching the layout
 * chosen in getView. Each row's MyValue03 holds a drawable resource id as decimal text. When row 0
 * carries the graycall icon, its checkbox is shown and its state is written back into row 0's
 * MyValue02 as "true" or "false".
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

public class RegisterTypeAdapter extends BaseAdapter {
	
	/*
     * UI Class
     */
	static class ViewHolder {
		TextView lblTitle;
		TextView lblInfo;
		ImageView imgIcon;
		CheckBox cbNotInSingapore;
        int position;
    }
	
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<ParamEntity> arrContent;
	/**
	 * When false, the icons on rows after the first are hidden; row 0 always shows its icon.
	 */
	boolean bIcon = true;
	
	public RegisterTypeAdapter(Context context){
		mContext = context;
		arrContent = new ArrayList<ParamEntity>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public boolean isbIcon() {
		return bIcon;
	}

	public void setbIcon(boolean bIcon) {
		this.bIcon = bIcon;
	}

	/**
	 * A null argument is ignored; otherwise the rows are replaced, not appended.
	 */
	public void addContent(ArrayList<ParamEntity> content){
		if (content != null) {
			if (!arrContent.isEmpty()) {
				arrContent.clear();
			}
			for(ParamEntity objParamEntity: content){
				arrContent.add(objParamEntity);
			}
			
			notifyDataSetChanged();
       }
	}
	
	/**
	 * An index outside 0 to getCount()-1 throws IndexOutOfBoundsException from ArrayList.remove.
	 */
	public void removeContent(int index){
		arrContent.remove(index);
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return arrContent.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrContent.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			// Position 0 gets the header layout, and the view-type methods below stop a recycled
			// view of one layout from being handed to the other kind of row.
			if (position > 0) {
				convertView = mLayoutInflater.inflate(R.layout.listitem_registertype, null, false);
			}else{
				convertView = mLayoutInflater.inflate(R.layout.listitem_register_dns_info, null, false);
			}
			
			holder = new ViewHolder();
        	holder.lblTitle = (TextView)convertView.findViewById(R.id.lblTitle);
        	holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
        	holder.lblInfo = (TextView)convertView.findViewById(R.id.lblInfo);
        	holder.cbNotInSingapore = (CheckBox)convertView.findViewById(R.id.cbNotInSingapore);
        	
        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblTitle);
        	FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.lblInfo);
        	
        	// MyValue03 must parse as an int, or NumberFormatException is thrown. The listener is
        	// attached once, when the header view is created, and always writes to row 0; this
        	// holds because only row 0 uses this view type.
        	if (position == 0 && Integer.parseInt(arrContent.get(position).getMyValue03()) == R.drawable.graycall) {
        		FontUtil.getInstance(this.mContext.getAssets()).setCustomFont(holder.cbNotInSingapore);
        		holder.cbNotInSingapore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						arrContent.get(0).setMyValue02(Boolean.toString(isChecked));
					}
				});
        		
        		holder.cbNotInSingapore.setVisibility(View.VISIBLE);
        	}
        	
        	convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (arrContent.size() > 0) {
			ParamEntity objType = arrContent.get(position);
			holder.lblTitle.setText(objType.getMyValue01());
			// Row 0's MyValue02 is not displayed; when its checkbox is present, that field holds
			// the checkbox state.
			if (position > 0) {
				holder.lblInfo.setText(objType.getMyValue02());
			}
			
			// Example: with bIcon false, row 2 hides its icon while row 0 still shows the drawable
			// whose id is in MyValue03.
			if (!bIcon && position != 0){
				holder.imgIcon.setVisibility(View.GONE);
			}else {
				holder.imgIcon.setImageResource(Integer.parseInt(objType.getMyValue03()));
			}
			

			holder.position = position;
		}
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns 0 for the header row and 1 for every other row; both values stay below the 2
		// that getViewTypeCount reports.
		return position == 0 ? 0 : 1;
	}

}
