/*
 * Lists the current user's past requests and reloads the list when the screen comes back or a
 * refresh broadcast arrives. Each load goes through getRequestHistory, which runs VersionChecker
 * only when online and shows the loading indicator. VersionChecker reports back through
 * TaskCompleted, which then asks DNCWebManager for the request list. The getRequestList callback
 * rewrites each row's timestamp for display, refills arrayResults and hides the indicator. Tapping
 * a row opens RequestHistoryResultsActivity for that request's ID.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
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
import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseMenuActivity;
import com.telvavan.dnc.uc.RequestHistoryAdapter;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.Date;

public class RequestHistoryActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener, OnAsyncTaskCompletedListener{

	LoadMoreListView loadMoreListView;
	ArrayList<ParamEntity> arrayResults;
	RequestHistoryAdapter resultHistoryAdapter;
	
	private final int pageSize = 20;
	private String message;
	private int index = 0;
	private boolean bSelection = false;
	/**
	 * Stays true until the first onResume. That resume comes right after onCreate has already
	 * started a load, so it is skipped to avoid a second request.
	 */
	private boolean bInit = true;
	private Button btnMenu;
	
	/**
	 * Matches only Consts.BROADCAST_REFRESH_LIST. The receiver is registered in onResume and
	 * unregistered in onPause, so refreshes are handled only while the screen is in the
	 * foreground.
	 */
	IntentFilter refreshListFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_history);
		
		refreshListFilter = new IntentFilter();
        refreshListFilter.addAction(Consts.BROADCAST_REFRESH_LIST);
       
		ApplicationTopBar objTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		objTopBar.setTitle(getResources().getString(R.string.RequestHistoryKey));
		objTopBar.setLeftButtonTitle(getResources().getString(R.string.MenuKey));
		initControls();
	}
	
	private void initControls() {

		arrayResults = new ArrayList<ParamEntity>();

		btnMenu = (Button) findViewById(R.id.btnBack);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.listViewRequestHistory);

		loadMoreListView.setOnItemClickListener(this);

		resultHistoryAdapter = new RequestHistoryAdapter(this);
		
		resultHistoryAdapter.addContent(arrayResults);
		
		loadMoreListView.setAdapter(resultHistoryAdapter);


		// btnBack shows the Menu title set in onCreate. Here it opens or closes the side menu,
		// depending on whether the menu is open.
		btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resideMenu.isOpened()){
                    resideMenu.closeMenu();
                }else {
                   resideMenu.openMenu();
                }
            }
        });

		getRequestHistory();
	}

	private void getRequestHistory() {
		// When offline, nothing is requested and no loading indicator appears, so a reload leaves
		// the list empty after it has been cleared.
		if (Util.isOnline(this)) {
			VersionChecker objVersionChecker = new VersionChecker(this, this);
			objVersionChecker.execute();

			showLoading();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume after the first scrolls to the top, empties the list and redraws it before
		// requesting again, so old rows do not stay visible during the reload.
		if (!bInit) {
			loadMoreListView.smoothScrollToPosition(0);
			this.index = 0;
			arrayResults.clear();

			resultHistoryAdapter.notifyDataSetChanged();

			getRequestHistory();
		} else {
			bInit = false;
		}
		
		// This call pairs with the unregister in onPause. Unregistering a receiver that is not
		// registered throws, so the two calls must stay balanced.
		registerReceiver(refreshListReceiver, refreshListFilter);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    	// Taps are ignored while the list is empty, including while a reload has just cleared it.
    	if (arrayResults.size()!=0){
    		ParamEntity entity = arrayResults.get(position);
    		
    		Intent intent = new Intent(RequestHistoryActivity.this, RequestHistoryResultsActivity.class);
    		// The request ID goes under EXTRA_MESSAGE, which the results screen reads as its
    		// request ID. The tab value goes under EXTRA_PARAM_ENTITY, the key that screen reads
    		// as a search term.
    		intent.putExtra(Consts.EXTRA_PARAM_ENTITY, Consts.TAB.All);
        	intent.putExtra(Consts.EXTRA_MESSAGE, arrayResults.get(position).getMyID());
        	startActivity(intent);
    	}
	}
	
	private void showPopup(final ParamEntity objResult){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Builds the choices from two flags. MyValue03 equal to "ok" (any case) allows a call, and
		// MyValue04 equal to "ok" allows an SMS. Both give Call, SMS and Cancel; one gives that
		// action plus Cancel; neither gives null, and no dialog is shown.
		final String[] options = ((objResult.getMyValue03().equalsIgnoreCase("ok"))?
				(objResult.getMyValue04().equalsIgnoreCase("ok")?
						new String[]{"Call " + objResult.getMyValue01(), "SMS " + objResult.getMyValue01(), "Cancel"}:
						new String[]{"Call " + objResult.getMyValue01(), "Cancel"})
						:(objResult.getMyValue04().equalsIgnoreCase("ok")?
								new String[]{"SMS " + objResult.getMyValue01(), "Cancel"}
								:null));
		
		if (options != null){
			builder.setItems(options, new DialogInterface.OnClickListener() {	    
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Cancel is always last and only dismisses. A choice naming SMS opens the
		        	// messaging app addressed to MyValue01. The remaining choice places a call
		        	// through ACTION_CALL, which calls at once instead of opening the dialer.
		        	if (which == (options.length - 1))
		        		dialog.dismiss();
		        	else if (options[which].contains("SMS")){
		        		dialog.dismiss();
		        		String uri = "smsto:" + objResult.getMyValue01();
		                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
		                i.putExtra("sms_body", "");  
		                i.putExtra("compose_mode", true);  
		                startActivity(i);
		        	}
		        	else{
		        		dialog.dismiss();
		        		String uri = "tel:" + objResult.getMyValue01();
		                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		                startActivity(i);
		        	}
		        }
		    });
	
			builder.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshListReceiver);

    }
	
	/**
	 * Does the same reset and reload as onResume, for refreshes signalled by broadcast from
	 * elsewhere.
	 */
	private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			Util.verboseLog("trigger- listing refresh", "here");
			loadMoreListView.smoothScrollToPosition(0);
			index = 0;
			arrayResults.clear();

			resultHistoryAdapter.notifyDataSetChanged();

			getRequestHistory();
		}
	};

	@Override
	public void TaskCompleted(boolean status) {
		// A false status only hides the indicator, and the list is left as it is.
		if (status) {
			SharedPreferences cacheContent = getApplicationContext()
					.getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
			String strUserID = cacheContent.getString(Consts.CACHE_CURRENT_USERID, "");

			DNCWebManager objDNCWebManager = new DNCWebManager();
			objDNCWebManager.context = getApplicationContext();
			objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler() {

				@Override
				public void successDidProcess(String strResponse) {
				}

				@Override
				public void errorDidProcess(String strResponse) {
					// On failure the indicator is hidden and a general error alert is shown.
					// arrayResults is not changed.
					hideLoading();
					UIUtil objUIUtil = new UIUtil();
					objUIUtil.alertMessage(getResources().getString(
							R.string.GeneralErrorKey),
							RequestHistoryActivity.this);
				}

				@Override
				public void getDNC(ArrayList<ParamEntity> objResults) {
				}

				@Override
				public void searchDNC(int skipCount) {
				}

				@Override
				public void getRequestList(
						ArrayList<ParamEntity> objResults) {
					if (objResults != null) {
						arrayResults.clear();

						for (ParamEntity objParamEntity : objResults) {
							// Timestamps arrive with a zone offset. A value that parses is
							// rewritten in MyValue01 without the offset; one that fails to parse
							// is kept as received.
							Date displayDateTime = DateTimeHelper
									.getDateTimeFromString(
											objParamEntity.getMyValue01(),
											"yyyy-MM-dd HH:mm:ssZ");
							if (displayDateTime != null)
								objParamEntity
										.setMyValue01(DateTimeHelper
												.getDisplayDateTimeFormat(
														displayDateTime,
														"yyyy-MM-dd HH:mm:ss"));

							arrayResults.add(objParamEntity);
						}

						resultHistoryAdapter.addContent(objResults);
						resultHistoryAdapter.notifyDataSetChanged();

						loadMoreListView.onLoadMoreComplete();
					} else {
						// A null result detaches any load-more listener, so the list stops asking
						// for further pages.
						loadMoreListView.setOnLoadMoreListener(null);

					}
					hideLoading();
				}

				@Override
				public void getRequestListDet(
						final ArrayList<ParamEntity> objResults) {
				}

				public void checkLiveDNC(ParamEntity objResult) {
				}
			};

			objDNCWebManager.GetRequestList(strUserID);
		}
		else
			hideLoading();
		
	}

}
