/*
 * List adapter that shows contacts as rows with a name, a number, an avatar and a selection mark.
 * Tapping a row toggles the entity's blocked flag, and a filter matches first names by prefix.
 * addContent loads mArrayItems. The first filter run copies that list into mOriginalValues, and
 * each run's publishResults replaces mArrayItems with the matches, so getView always draws from
 * the current filtered list. An empty list shows one message row, and avatars load through
 * Universal Image Loader, are drawn circular, and fade in the first time each URI appears.
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.ImageUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.ProfileEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements Filterable {

	Context mContext;
	ArrayList<ProfileEntity> mArrayItems;
	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;
	/**
	 * Static, so it is shared by every adapter and rebuilt by each new constructor.
	 */
	static DisplayImageOptions options; 
	/**
	 * One static listener shared by all adapters; the record it keeps of images already shown
	 * lasts as long as the class.
	 */
	static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Guards the copying of mOriginalValues in performFiltering, which Filter runs on a worker
	 * thread.
	 */
	private final Object mLock = new Object();
	private ContactArrayFilter mFilter;
    /**
     * Snapshot of the full list, taken on the first filter run after addContent. From then on the
     * filter works from it, and getContent returns it instead of the filtered view.
     */
    ArrayList<ProfileEntity> mOriginalValues;
    /**
     * Set once a non-blank constraint is filtered; nothing in this class resets it.
     */
    boolean isSearch = false;
    /**
     * When true, rows get no click listener. It must be set before rows are inflated, because the
     * listener is only added at inflation.
     */
    boolean isSingle = false;
    
	public ContactsAdapter(Context context, ImageLoader imgLoader) {
		mContext = context;
		mArrayItems = new ArrayList<ProfileEntity>();
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = imgLoader;
		
		// Shows the profile icon while loading, caches in memory only, and rounds corners with
		// radius 20.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_profile)
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();
	}
	
	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}
	
	public ArrayList<ProfileEntity> getContent() {
		// After filtering, this returns the full snapshot. Filtered rows hold the same entity
		// objects, so flags toggled while a filter is active show up here.
		if (mOriginalValues != null)
			return mOriginalValues;
		else
			return mArrayItems;
	}
	
	/**
	 * A null list is ignored; otherwise the shown list is replaced, and the old snapshot is
	 * dropped so the next filter copies the new data.
	 */
	public void addContent(ArrayList<ProfileEntity> contents) {
		
		if (contents != null) {
			
			mOriginalValues = null;
			if (!mArrayItems.isEmpty())
				mArrayItems.clear();
			
			for (ProfileEntity objContent: contents)
				mArrayItems.add(objContent);	
			
			notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Adds to the list now shown and leaves mOriginalValues unchanged.
	 */
	public void appendContent(ArrayList<ProfileEntity> contents) {
		
		if (contents != null) {
						
			for (ProfileEntity objContent: contents)
				mArrayItems.add(objContent);	
			
			notifyDataSetChanged();
			
		}
	}
	
	@Override
	public int getCount() {		
		// An empty list still reports one row, for the message shown by getView; for example, 0
		// items give 1 row and 3 items give 3.
		return (mArrayItems == null || mArrayItems.size() == 0) ? 1 : mArrayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = null;
		ViewHolder holder;

		// The message row is inflated fresh each time and never tagged, so it is not reused as a
		// contact row.
		if (mArrayItems.size() == 0) {
			holder = new ViewHolder();
			mView = mLayoutInflater.inflate(R.layout.listitem_contact, null);
			holder.imgProfile = (ImageView) mView.findViewById(R.id.imgProfile);
			holder.lblContact = (TextView) mView.findViewById(R.id.lblContact);
			holder.lblName = (TextView) mView.findViewById(R.id.lblName);
			holder.lblMessage = (TextView) mView.findViewById(R.id.lblMessage);
			holder.cbSelected = (ImageView) mView.findViewById(R.id.cbSelected);
			
			holder.imgProfile.setVisibility(View.GONE);
			holder.lblMessage.setVisibility(View.VISIBLE);
			holder.lblName.setVisibility(View.GONE);
			holder.lblContact.setVisibility(View.GONE);
			holder.cbSelected.setVisibility(View.GONE);
		}
		else {

			// A missing tag means the view is a message row or a new view, so a contact row is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {

				convertView = mLayoutInflater.inflate(R.layout.listitem_contact, null, false);			
				
				if (!isSingle) {
					
					convertView.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
		
							ImageView cbSelected = (ImageView)v.findViewById(R.id.cbSelected);
							// The row's current position is read from the tag getView stores on
							// cbSelected, because a recycled row changes position.
							int index = (Integer)cbSelected.getTag();
							
							boolean bSelected = mArrayItems.get(index).getIsBlocked();						
							
							if (bSelected) {
								cbSelected.setVisibility(View.GONE);
							}
							else {
								cbSelected.setVisibility(View.VISIBLE);
							}
							
							// Flips the flag on the entity in the list now shown. The mark's
							// visibility is changed directly, with no data-set notification.
							mArrayItems.get(index).setIsBlocked(!bSelected ? true : false);
							
							
						}
					});
					
				}

				holder = new ViewHolder();

				holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
				holder.lblContact = (TextView) convertView.findViewById(R.id.lblContact);
				holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
				holder.cbSelected = (ImageView) convertView.findViewById(R.id.cbSelected);
				holder.lblMessage = (TextView) convertView.findViewById(R.id.lblMessage);
				convertView.setTag(holder);
				
				// The custom font is set once per inflated row, not on every bind.
				FontUtil.getInstance(mContext.getAssets()).setCustomFont(holder.lblContact);
				FontUtil.getInstance(mContext.getAssets()).setCustomFont(holder.lblName);
				
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mArrayItems.size() > 0) {
				
				ProfileEntity objContact = mArrayItems.get(position);

				if (objContact.getFirstName() != null) {
					holder.lblName.setText(objContact.getFirstName()); 
				}
				else {
					holder.lblName.setText("");
				}
				holder.lblContact.setText(objContact.getContact());
				
				boolean isSelected = mArrayItems.get(position).getIsBlocked();
				
				if (isSelected) {
					holder.cbSelected.setVisibility(View.VISIBLE);
				}
				else {
					holder.cbSelected.setVisibility(View.GONE);	
				}
				
				// Refreshed on every bind so the click listener finds the right entity.
				holder.cbSelected.setTag(position); 
								
				// Contacts without an icon URI show the default drawable instead of going through
				// the loader.
				if (objContact.getProfileIcon() != null) {
					imageLoader.displayImage(objContact.getProfileIcon(), holder.imgProfile, options, animateFirstListener);
				}
				else {
					holder.imgProfile.setImageResource(R.drawable.icon_profile);
				}
				
				// Hides the message label, since this row now shows a contact.
				holder.lblMessage.setVisibility(View.GONE);
			}					
			
			mView = convertView;
		}
		
		return mView;
	}
	
	@Override
    public Filter getFilter() {
		
		// Created lazily and then reused for every filter request.
		if (mFilter == null) {
			mFilter = new ContactArrayFilter();
		}
		
        return mFilter;
    }
	
	static class ViewHolder {
		ImageView   imgProfile;
		TextView	lblName;
		TextView	lblContact;
		TextView	lblMessage;
		ImageView	cbSelected;
	}
	
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Grows by one entry for each new URI and is never cleared.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {				
				ImageView imageView = (ImageView) view;
				// Every loaded image is drawn circular; the 500 ms fade runs only the first time
				// its URI is shown.
				imageView.setImageBitmap(ImageUtil.getCircularBitmap(loadedImage));
				boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}								
			}
		} 
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Failures are only logged, so the stub image stays.
			Util.verboseLog("Error", failReason.getCause()+"");
		}
	}
	
	private class ContactArrayFilter extends Filter
	{						
		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {	    	
	    	
			// Swaps in the filtered list object. A count of 0 invalidates the list, and getCount
			// then shows the single message row.
			mArrayItems = (ArrayList<ProfileEntity>)results.values;
	    	
	        if (results.count > 0) {
	            notifyDataSetChanged();
	        } 
	        else {
	            notifyDataSetInvalidated();
	        }
	    }
	
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
							
			FilterResults results = new FilterResults();
	        
	        String strConstraint = null;
			if (constraint != null) {
				strConstraint = constraint.toString().trim();
			}
					
			// The snapshot is taken only once, so later filters start from the full list rather
			// than from the current filtered one.
			if (mOriginalValues == null) {
	            synchronized (mLock) {
	            	mOriginalValues = new ArrayList<ProfileEntity>(mArrayItems);
	            }
	        }
	        
	        // A null or blank constraint returns a copy of the whole snapshot; for example, "  "
	        // trims to "" and shows every contact.
	        if (strConstraint == null || strConstraint.length() == 0) {
            	
	            synchronized (mLock) {
	                ArrayList<ProfileEntity> mlist = new ArrayList<ProfileEntity>(mOriginalValues);
	                results.count = mlist.size();
	                results.values = mlist;
	            }
	            
	            return results;
	        }
	                    
	        isSearch = true;
	        
	        String prefixString = strConstraint.toLowerCase();
	        prefixString = prefixString.trim();
	        
	        ArrayList<ProfileEntity> mValues = mOriginalValues;
	        int count = mValues.size();
	        ArrayList<ProfileEntity> newValues = new ArrayList<ProfileEntity>(count);
	
	        for (int i=0; i<count; i++) {
	        	
	            ProfileEntity objProfileEntity = mValues.get(i);
	            // Contacts without a first name cannot match
	            if (objProfileEntity.getFirstName() == null) {
	            	continue;
	            }
	            String valueText = objProfileEntity.getFirstName().toString().toLowerCase();            
	            
	            // First match against the whole, non-splitted value
	            if (valueText.startsWith(prefixString.toString())) {
	            	           	
	            	newValues.add(objProfileEntity);
	            }
	            else {
	                // Splitting on single spaces can give empty words, and those never match the
	                // non-blank prefix.
	                final String[] words = valueText.split(" ");
	                final int wordCount = words.length;
	
	                // Start at index 0, in case valueText starts with space(s)
	                for (int k=0; k<wordCount; k++) {

	                    if (words[k].startsWith(prefixString.toString())) {	                    	
	    	            	newValues.add(objProfileEntity);	    	            	
	                        // Stops after the first matching word so that an entity is added only
	                        // once.
	                        break;
	                    }
	                }
	            }
	        }
	
	        results.values = newValues;
	        results.count = newValues.size();
	
	        return results;
		}
    }
	
}
