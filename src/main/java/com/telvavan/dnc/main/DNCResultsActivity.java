/*
 * Shows a paged list of numbers from the DNC web service, filtered by the tab passed in the
 * intent, and in selection mode lets the user tick entries and broadcast one SMS to them. Each
 * fetch starts in getDNC, which runs a VersionChecker; its completion calls TaskCompleted, which
 * asks DNCWebManager for pageSize+1 rows from offset index. The getDNC callback appends rows to
 * arrayResults and flags each against the local SMS exclusion store. onResume clears the list and
 * refetches on every resume after the first, and it registers the refresh receiver that onPause
 * unregisters.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.data.SMSManager;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.entity.SMSExclusion;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.DNCResultAdapter;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;

public class DNCResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnAsyncTaskCompletedListener {
	ArrayList<ParamEntity> arrayResults;
	DNCResultAdapter dncResultAdapter;
	LoadMoreListView loadMoreListView;
	/**
	 * Rows kept per page; 20 when browsing, raised to 100 in selection mode, and each request asks
	 * for one row more than this.
	 */
	private int pageSize = 20;
	/**
	 * Offset of the next page, advanced by the rows kept; after a first page of 20 it is 20, so
	 * the next request starts there.
	 */
	private int index = 0;
	private Consts.TAB type;
	private Button btnBack;
	/**
	 * True when opened for contact selection: the adapter shows selection state, Next/Back are
	 * wired and item clicks are not.
	 */
	private boolean bSelection = false;
	/**
	 * Lets the first onResume skip a refetch, since initControls has already started one.
	 */
	private boolean bInit = true;
	private Button btnNext;
	private String message;
	IntentFilter refreshListFilter;
	/**
	 * Only hides the loading dialog when BROADCAST_REFRESH_LIST arrives, which closes the progress
	 * dialog shown after confirming an SMS broadcast.
	 */
	private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
	     @Override
	       public void onReceive(Context mContext, Intent intent) {
	    	 Util.verboseLog("completed - SMS", "here");
	    	 hideLoading();
	    }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnc_results);
        refreshListFilter = new IntentFilter();
		refreshListFilter.addAction(Consts.BROADCAST_REFRESH_LIST);
		
        Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		type = (Consts.TAB) extras.getSerializable(Consts.EXTRA_PARAM_ENTITY);
    		bSelection = extras.getBoolean(Consts.intent_param_iscontactselection, false);
    		message = extras.getString(Consts.EXTRA_MESSAGE);
    	} else {
    		type = Consts.TAB.All;
    	}
    	initControls();
    }
											
	private void initControls() {
		arrayResults = new ArrayList<ParamEntity>();
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listViewDNCResults);
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
            	getDNC();
            }
        });
		// Only in browse mode does tapping a row open the Call/SMS popup.
		if (!bSelection) loadMoreListView.setOnItemClickListener(this);
		
		dncResultAdapter = new DNCResultAdapter(DNCResultsActivity.this);
		dncResultAdapter.setbAllowSelection(bSelection);
		dncResultAdapter.addContent(arrayResults);
		loadMoreListView.setAdapter(dncResultAdapter);
		// The request is built later in TaskCompleted, so it reads pageSize at that time rather
		// than now.
		getDNC();
		
		if (bSelection) {
			ApplicationTopBar topBar = (ApplicationTopBar)findViewById(R.id.top_bar_application);
			topBar.setTitle(getResources().getString(R.string.SMSKey));
			topBar.setRightButtonTitle(getResources().getString(R.string.NextKey));
			topBar.setVisibility(View.VISIBLE);
			
			btnNext = (Button)findViewById(R.id.btnNext);
			btnBack = (Button)findViewById(R.id.btnBack);
			
			btnNext.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Rows whose getMyValue07 parses as true are selected; their numbers are
	            	// joined with a trailing ";", e.g. 111 and 222 give "111;222;" and nCount 2.
	            	int nCount = 0;
	        		StringBuilder sb = new StringBuilder();
	        		for (ParamEntity paramEntity : arrayResults) {
	        			if (Boolean.parseBoolean(paramEntity.getMyValue07())) {
	        				sb.append(paramEntity.getMyValue01()).append(";");
	        				nCount++;
	        			}
	        		}
	        		
	        		AlertDialog.Builder builder = new AlertDialog.Builder(DNCResultsActivity.this);
					builder.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int id) 
						    {
						    	// Confirming sends the SMS and then shows a cancellable progress
						    	// dialog until the refresh broadcast hides it.
						    	Util.verboseLog("Broadcast", sb.toString() + message);
						    	sendSMS(sb.toString(), message);
						    	currloadingDialog = new ProgressDialog(DNCResultsActivity.this);
								currloadingDialog.setMessage(DNCResultsActivity.this.getResources().getString(R.string.SMSSendingKey));
								currloadingDialog.setIndeterminate(true);
								currloadingDialog.setCancelable(true);
								currloadingDialog.show();
						    }
						});
					builder.setNegativeButton(R.string.NoKey, new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int id) 
			            {
			               dialog.dismiss();
			            }
			        });
					
					String strMessage = DNCResultsActivity.this.getResources().getString(R.string.BroadcastSMSConfirmKey);
					// Fills the [NUMBER] and [MESSAGE] placeholders of the confirmation text with
					// the selected count and the message.
					strMessage = strMessage.replace("[NUMBER]", nCount + "");
					strMessage = strMessage.replace("[MESSAGE]", message);
					builder.setMessage(strMessage);
					builder.setTitle(R.string.SMSKey);
					
					AlertDialog dialog = builder.create();
					dialog.show();
	            }
	        });
			
			btnBack.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Back reopens SMSActivity and finishes this one instead of returning through
	            	// the stack.
	            	Intent intent = new Intent(DNCResultsActivity.this, SMSActivity.class);
	            	DNCResultsActivity.this.startActivity(intent);
	            	finish();
	            }
	        });
			
			pageSize = 100;
		}
	}
	
	/**
	 * Offline, nothing happens and no loading is shown; online, the VersionChecker result drives
	 * TaskCompleted, which makes the real request.
	 */
	private void getDNC() {
		if (Util.isOnline(DNCResultsActivity.this)) {
			VersionChecker objVersionChecker = new VersionChecker(DNCResultsActivity.this, DNCResultsActivity.this);
			objVersionChecker.execute();
			showLoading();
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    registerReceiver(refreshListReceiver, refreshListFilter);
	    
	    // Later resumes restart from the first page: scroll to top, reset the offset, clear the
	    // rows and reinstall the load-more listener, which a last page may have removed.
	    if (!bInit) {
	    	loadMoreListView.smoothScrollToPosition(0);
	    	index = 0;
	    	arrayResults.clear();
	    	dncResultAdapter.notifyDataSetChanged();
	    	
	    	loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
	            public void onLoadMore() {
	            	getDNC();
	            }
	        });
	    	getDNC();
	    } else {
	    	bInit = false;
	    }
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores clicks while no rows are loaded.
		if (arrayResults.size() == 0) return;
		ParamEntity objSelected = (ParamEntity)loadMoreListView.getAdapter().getItem(position);
		this.showPopup(objSelected);
	}
	
	private void showPopup(final ParamEntity objResult) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] options = null;
		
		// getMyValue03 "ok" allows Call and getMyValue04 "ok" allows SMS; if neither is ok,
		// options stays null and no dialog is shown.
		if (objResult.getMyValue03().equalsIgnoreCase("ok")) {
			if (objResult.getMyValue04().equalsIgnoreCase("ok")) {
				options = new String[]{"Call " + objResult.getMyValue01(), "SMS " + objResult.getMyValue01(), "Cancel"};
			} else {
				options = new String[]{"Call " + objResult.getMyValue01(), "Cancel"};
			}
		} else if (objResult.getMyValue04().equalsIgnoreCase("ok")) {
			options = new String[]{"SMS " + objResult.getMyValue01(), "Cancel"};
		}
		
		if (options != null) {
			final String[] rOptions = options;
			builder.setItems(options, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        // Cancel is always the last option, so its index is checked first; other
			        // options are told apart by whether the label contains "SMS".
			        if (which == rOptions.length - 1) {
			        	dialog.dismiss();
			        } else if (rOptions[which].contains("SMS")) {
			        	dialog.dismiss();
			        	// Opens the messaging app with an empty draft to this number rather than
			        	// sending directly.
			        	String uri = "smsto:" + objResult.getMyValue01();
			        	makeLog(objResult.getMyValue01(), "SMS");
			        	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));  
			            intent.putExtra("sms_body", "");
			            intent.putExtra("compose_mode", true);
			            startActivity(intent);
			        } else {
			        	dialog.dismiss();
			        	makeLog(objResult.getMyValue01(), "Call");
			        	String uri = "tel:" + objResult.getMyValue01();
			        	// ACTION_CALL dials immediately instead of only opening the dialer.
			        	Intent intent = new Intent(Intent.ACTION_CALL);  
			            intent.setData(Uri.parse(uri));  
			            startActivity(intent);
			        }
			    }
			});
			builder.show();
		}
	}
	
	/**
	 * Reports a Call or SMS action to the web service with the cached user id, which is empty if
	 * none is stored; every callback is left empty, so the outcome is ignored.
	 */
	private void makeLog(String phoneNumber, String action) {
		SharedPreferences spacache = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
		String strUserID = spacache.getString(Consts.CACHE_CURRENT_USERID, "");
		
		DNCWebManager web = new DNCWebManager();
		web.context = getApplicationContext();
		web.objHandler = new DNCWebManagerCallBackHandler() {

			@Override
			public void successDidProcess(String strResponse) {
			}

			@Override
			public void getRequestListDet(ArrayList<ParamEntity> objResults) {
			}

			@Override
			public void getRequestList(ArrayList<ParamEntity> objResults) {
			}

			@Override
			public void errorDidProcess(String strResponse) {
			}

			@Override
			public void checkLiveDNC(ParamEntity objResult) {
			}

			@Override
			public void getDNC(ArrayList<ParamEntity> objProfile) {
			}

			@Override
			public void searchDNC(int skipCount) {}
		};
		web.actionLog(strUserID, phoneNumber, "Android", action);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Pairs with the registration in onResume so the receiver is only live while the activity
	    // is in front.
	    unregisterReceiver(refreshListReceiver);
	}
	
	private void sendSMS(String recipient, String message) {
		SMSManager.sendSMS(recipient, message, this, false);
    }

	/**
	 * When status is false, the fetch stops here and only the loading dialog is hidden.
	 */
	public void TaskCompleted(boolean status) {
		if (status) {
			SharedPreferences spacache = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
	    	String strUserID = spacache.getString(Consts.CACHE_CURRENT_USERID, "");
	    	
	    	DNCWebManager objDNCWebManager = new DNCWebManager();
			objDNCWebManager.context = getApplicationContext();
			objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler() {
				@Override
				public void successDidProcess(String strResponse) {}
				@Override
				public void searchDNC(int skipCount) {}
				@Override
				public void getRequestList(ArrayList<ParamEntity> objResults) {}
	
				@Override
				public void getRequestListDet(ArrayList<ParamEntity> objResults) {}
	
				// On failure it clears both the loading dialog and the list's load-more state
				// before showing a general error.
				@Override
				public void errorDidProcess(String strResponse) {
					hideLoading();
					loadMoreListView.onLoadMoreComplete();
					UIUtil objUIUtil = new UIUtil();
		            objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), DNCResultsActivity.this);
				}
	
				@Override
				public void getDNC(ArrayList<ParamEntity> objResults) {
					if(objResults != null) {
						// One extra row is requested to detect whether another page exists
						if (pageSize + 1 == objResults.size()) {
							// With pageSize 20, a reply of 21 rows means more exist, so the probe
							// row is dropped and 20 kept; a reply of 20 or fewer is the last page
							// and load-more is turned off.
							objResults.remove(objResults.size() - 1);
						} else {
							loadMoreListView.setOnLoadMoreListener(null);
						}
						index += objResults.size();
						SMSExclusionAdapter dbAdapter = new SMSExclusionAdapter();
				    	dbAdapter.context = DNCResultsActivity.this;
						for (ParamEntity paramEntity : objResults) {
							// Each row gets getMyValue08 "true" if its number has a local
							// exclusion record and "false" otherwise.
							SMSExclusion contact = dbAdapter.getExclusion(paramEntity.getMyValue01());
							if (contact == null) {
								paramEntity.setMyValue08(Boolean.toString(false));
							} else {
								paramEntity.setMyValue08(Boolean.toString(true));
							}
							arrayResults.add(paramEntity);
						}
					    // The adapter receives the whole accumulated list after each page, not
					    // only the new rows.
					    dncResultAdapter.addContent(arrayResults);
					    dncResultAdapter.notifyDataSetChanged();
					    loadMoreListView.onLoadMoreComplete();
					} else {
						// A null result is treated as the end of the data, so no further pages are
						// requested.
						loadMoreListView.setOnLoadMoreListener(null);
					}
					hideLoading();
				}
	
				@Override
				public void checkLiveDNC(ParamEntity objResult) {}
			};
			
			// Each tab maps to a channel/status filter pair, e.g. SMS_Unblocked asks for "SMS" and
			// "Ok".
			if (type == Consts.TAB.All) {
				objDNCWebManager.getDNC(strUserID, (pageSize + 1) + "", index + "", "", "All", "All");
			} else if (type == Consts.TAB.Blocked) {
				objDNCWebManager.getDNC(strUserID, (pageSize + 1) + "", index + "", "", "All", "Blocked");
			} else if (type == Consts.TAB.Unblocked) {
				objDNCWebManager.getDNC(strUserID, (pageSize + 1) + "", index + "", "", "All", "Ok");
			} else if (type == Consts.TAB.SMS_Unblocked) {
				objDNCWebManager.getDNC(strUserID, (pageSize + 1) + "", index + "", "", "SMS", "Ok");
			}
		}
		else
			hideLoading();
	}
    
}
