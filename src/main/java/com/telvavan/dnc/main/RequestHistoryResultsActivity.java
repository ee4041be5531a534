/*
 * Shows the phone numbers for one past request, or the results of a contact search when a
 * non-empty search term is passed in, and pages through them. Each page goes through
 * getHistoryResults, which runs VersionChecker when online. TaskCompleted then asks DNCWebManager
 * for either the search results or the request details, using index as the skip count. The
 * getRequestListDet callback trims the page, advances index, reformats dates and appends rows to
 * arrayResults. Tapping an eligible row offers call or SMS choices, and makeLog reports each
 * chosen action before its intent starts.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.RequestHistoryResultAdapter;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.Date;

public class RequestHistoryResultsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnAsyncTaskCompletedListener {

	LoadMoreListView loadMoreListView;
	RequestHistoryResultAdapter dncHistoryResultAdapter;
	ArrayList<ParamEntity> arrayResults;

	private final int pageSize = 20;
	private String requestID;
	private String searchContact;
	/**
	 * Counts the rows already loaded and is sent as the skip count for the next page. It is reset
	 * to 0 whenever the list reloads.
	 */
	private int index = 0;
	private boolean bInit = true;
	/**
	 * Set in onCreate from the extras and not changed afterwards. It decides which request is
	 * sent, the title, where the back button goes and which rows can be tapped.
	 */
	private boolean bSearch = false;
	private Button btnClose;
	private Button btnBack;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_request_history_results);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// EXTRA_MESSAGE holds the request ID and EXTRA_PARAM_ENTITY holds the search term.
			// Search mode starts only when the search term is a non-empty string.
			requestID = bundle.getString(Consts.EXTRA_MESSAGE);
			searchContact = bundle.getString(Consts.EXTRA_PARAM_ENTITY);
			
			if (searchContact != null && searchContact.length() > 0){
				bSearch = true;
			}
		}

		initControls();
	}

	private void initControls() {

		arrayResults = new ArrayList<ParamEntity>();

		loadMoreListView = (LoadMoreListView) findViewById(R.id.listViewDNCResults);

		// Reaching the end of the list loads the next page. The listener is removed once a short
		// or null page shows that no rows remain.
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				getHistoryResults();
			}
		});

		loadMoreListView.setOnItemClickListener(this);

		dncHistoryResultAdapter = new RequestHistoryResultAdapter(this);
		dncHistoryResultAdapter.addContent(arrayResults);
		loadMoreListView.setAdapter(dncHistoryResultAdapter);

		// The first page is requested here, and bInit stops the first onResume from requesting it
		// again.
		getHistoryResults();

		ApplicationTopBar objTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		
		if (!bSearch){
			objTopBar.setTitle(getResources().getString(R.string.RequestHistoryKey));
		}
		else{
			objTopBar.setTitle(getResources().getString(R.string.SearchDNCResultsKey));
			objTopBar.setLeftButtonTitle(getResources().getString(R.string.SearchAgainKey));

			objTopBar.setRightButtonTitle(getResources().getString(R.string.CloseKey));

			btnClose = (Button) findViewById(R.id.btnNext);
			
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}
		objTopBar.setVisibility(View.VISIBLE);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From search results, going back reopens the search screen with EXTRA_ISDNC set
				// before closing. From request history it only closes.
				if (bSearch){
					Intent intent = new Intent(RequestHistoryResultsActivity.this, SearchActivity.class);
					intent.putExtra(Consts.EXTRA_ISDNC, true);
					startActivity(intent);
				}
				finish();
			}

		});
	}

	private void getHistoryResults() {
		if (Util.isOnline(this)) {
			VersionChecker objVersionChecker = new VersionChecker(this, this);
			objVersionChecker.execute();

			showLoading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes reload from the start. The load-more listener is installed again because
		// reaching the last page may have removed it.
		if (!bInit) {
			loadMoreListView.smoothScrollToPosition(0);
			this.index = 0;
			arrayResults.clear();
			dncHistoryResultAdapter.notifyDataSetChanged();
			loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				public void onLoadMore() {
					getHistoryResults();
				}
			});
			getHistoryResults();
		} else {
			bInit = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if (arrayResults.size() != 0) {
			final ParamEntity objSelected = ((ParamEntity) loadMoreListView
					.getAdapter().getItem(position));
			// Search results can always be tapped. History rows can be tapped only when MyValue09
			// is "Completed" (any case); these are the same rows whose MyValue06 was reformatted
			// when loaded.
			if (bSearch||objSelected.getMyValue09().equalsIgnoreCase(
					"Completed")) {
				showPopup(objSelected);
			}
		}

	}

	private void showPopup(final ParamEntity objResult) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// A number is offered only while DateTimeHelper.checkDateValid accepts MyValue06 in the
		// display format. Otherwise the expired-number alert is shown instead of the dialog.
		if (DateTimeHelper.checkDateValid(objResult.getMyValue06(),
					"yyyy-MM-dd HH:mm:ss")) {
		// Uses the same choice table as the history list: MyValue03 "ok" allows Call, MyValue04
		// "ok" allows SMS, and Cancel is always last. With neither flag the result is null and
		// nothing is shown.
		final String[] options = ((objResult.getMyValue03().equalsIgnoreCase(
				"ok")) ? (objResult.getMyValue04().equalsIgnoreCase("ok") ? new String[] {
				"Call " + objResult.getMyValue01(),
				"SMS " + objResult.getMyValue01(), "Cancel" }
				: new String[] { "Call " + objResult.getMyValue01(), "Cancel" })
				: (objResult.getMyValue04().equalsIgnoreCase("ok") ? new String[] {
						"SMS " + objResult.getMyValue01(), "Cancel" } : null));

		if (options != null) {
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == (options.length - 1))
						dialog.dismiss();
					else if (options[which].contains("SMS")) {
						dialog.dismiss();
						// The action is logged before the messaging app opens. The log's result is
						// not waited for, so a failed log does not block the message.
						makeLog(objResult.getMyValue01(), "SMS");
						
						String uri = "smsto:" + objResult.getMyValue01();
						Intent i = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(uri));
						i.putExtra("sms_body", "");
						i.putExtra("compose_mode", true);
						startActivity(i);
					} else {
						dialog.dismiss();
						makeLog(objResult.getMyValue01(), "Call");
						String uri = "tel:" + objResult.getMyValue01();
						Intent i = new Intent(Intent.ACTION_CALL,
								Uri.parse(uri));
						startActivity(i);
					}
				}
			});

			builder.show();
		}
		} else {
			UIUtil uiUtil = new UIUtil();
			uiUtil.alertMessage(getApplicationContext().getResources().getString(R.string.NumberExpiredKey), this);
		}
	}
	
	/**
	 * Reports a call or SMS to the server with the cached user ID, the number, the platform name
	 * "Android" and the action. Every callback is empty, so neither success nor failure changes
	 * this screen.
	 */
	private void makeLog(String phoneNumber, String action) {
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
			}

			@Override
			public void getDNC(ArrayList<ParamEntity> objResults) {
			}

			@Override
			public void searchDNC(int skipCount) {
			}

			@Override
			public void getRequestList(ArrayList<ParamEntity> objResults) {
			}

			@Override
			public void getRequestListDet(ArrayList<ParamEntity> objResults) {
			}

			public void checkLiveDNC(ParamEntity objResult) {
			}
		};

		objDNCWebManager
				.actionLog(strUserID, phoneNumber, "Android", action);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void TaskCompleted(boolean status) {
		// A false status only hides the indicator. The list and the load-more state are left
		// untouched.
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
					hideLoading();
					// Ends the load-more state on error so that a later scroll to the end can
					// request the same page again. index was not advanced, so the same skip count
					// is sent.
					loadMoreListView.onLoadMoreComplete();
					UIUtil objUIUtil = new UIUtil();
					objUIUtil.alertMessage(getResources().getString(
							R.string.GeneralErrorKey),
							RequestHistoryResultsActivity.this);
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
				}

				@Override
				public void getRequestListDet(
						final ArrayList<ParamEntity> objResults) {
					if (objResults != null) {
						// one extra row is requested to tell whether more pages exist
						if (pageSize + 1 == objResults.size()) {
							objResults.remove(objResults.size() - 1);
						} else {
							loadMoreListView
									.setOnLoadMoreListener(null);
						}
						// index counts only the rows that are kept. Starting from 0, a page of 21
						// keeps 20 and the next request skips 20. If the next page then returns 7,
						// the listener is removed and index ends at 27.
						index += objResults.size();

						for (ParamEntity objParamEntity : objResults) {
							if (bSearch||objParamEntity.getMyValue09().equalsIgnoreCase(
									"Completed")) {
								Date displayDateTime = DateTimeHelper.getDateTimeFromString(objParamEntity.getMyValue06(), "yyyy-MM-dd HH:mm:ssZ");
								
								if(displayDateTime != null)
									objParamEntity.setMyValue06(DateTimeHelper.getDisplayDateTimeFormat(displayDateTime, "yyyy-MM-dd HH:mm:ss"));
								Util.verboseLog("RequestHistoryResult", (String.valueOf(displayDateTime) + ":" + objParamEntity.getMyValue06()));
							}
							arrayResults.add(objParamEntity);
						}

						dncHistoryResultAdapter.addContent(arrayResults);
						dncHistoryResultAdapter.notifyDataSetChanged();

						loadMoreListView.onLoadMoreComplete();
					} else {
						loadMoreListView.setOnLoadMoreListener(null);

					}
					hideLoading();

					// Checked after every response, including a null one, so an empty result with
					// no rows loaded shows the no-record alert.
					if (dncHistoryResultAdapter.getCount() == 0) {
						UIUtil objUIUtil = new UIUtil();
						objUIUtil.alertMessage(getResources().getString(
								R.string.NoRecordFoundKey),
								RequestHistoryResultsActivity.this);
					}
				}

				public void checkLiveDNC(ParamEntity objResult) {
				}
			};
			// Both requests ask for pageSize + 1 rows, sent as "21", and skip index rows. Search
			// mode queries by contact; otherwise the query is by request ID.
			if (bSearch)
				objDNCWebManager.searchDNCContact(strUserID, this.searchContact, String.valueOf(this.pageSize + 1), String.valueOf(this.index));
			else
				objDNCWebManager.GetRequestListDet(strUserID,
						this.requestID, String.valueOf(this.pageSize + 1),
						String.valueOf(this.index));
		}
		else
			hideLoading();
		
	}
}
