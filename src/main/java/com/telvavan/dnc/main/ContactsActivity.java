/*
 * Lists every phone contact through ContactsAdapter and narrows the list on each keystroke in the
 * search box. The boolean extra picks the mode once in onCreate: single mode returns the tapped
 * row's number to the caller. Multi mode waits for Next, copies the flagged rows into contacts,
 * and runs VersionChecker behind a loading dialog. TaskCompleted then sends that list with the
 * cached user id through DNCWebManager.SearchDNC, whose callbacks hide the loading dialog and show
 * the outcome. contacts must be filled before the check starts, because TaskCompleted reads it
 * later.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.data.ContactManager;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.entity.ProfileEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.ContactsAdapter;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;

import java.util.ArrayList;

/**
 * The phone's contacts, filtered by name as typed. With "extraparamentity" true a tap returns the
 * number under that key; otherwise the ticked numbers are checked with SearchDNC on Next.
 */
public class ContactsActivity extends BaseActivity implements OnAsyncTaskCompletedListener, AdapterView.OnItemClickListener {
	/**
	 * Shared by the search box, the Next handler and onItemClick, so all three see the same rows.
	 */
	private ContactsAdapter contactsAdapter;
	/**
	 * Written by the Next click and read only later, by TaskCompleted, once the version check has
	 * answered.
	 */
	private ArrayList<String> contacts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		// A missing extra gives false, so the screen opens in the multi-select mode.
		boolean bSingle = getIntent().getBooleanExtra(Consts.EXTRA_PARAM_ENTITY, false);

		ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		topBar.setTitle(getResources().getString(R.string.ContactsKey));

		// Configures the loader only when it has not been configured yet, then hands it to the
		// adapter for contact images.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		contactsAdapter = new ContactsAdapter(this, imageLoader);
		contactsAdapter.setSingle(bSingle);
		contactsAdapter.addContent(new ContactManager().getContactList("", this));

		ListView listContacts = (ListView) findViewById(R.id.listViewContacts);
		listContacts.setAdapter(contactsAdapter);

		EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
		FontUtil.getInstance(getAssets()).setCustomFont(txtSearch);
		txtSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change, deletions included, filters again; the adapter's filter
				// decides which contacts match.
				contactsAdapter.getFilter().filter(s);
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Single mode ends the screen on a row tap; multi mode ignores taps and uses the Next
		// button instead.
		if (bSingle) {
			listContacts.setOnItemClickListener(this);
		} else {
			topBar.setRightButtonTitle(getResources().getString(R.string.NextKey));
			Button btnNext = (Button) findViewById(R.id.btnNext);
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared on every press so that pressing Next again does not send the same
					// numbers twice.
					contacts.clear();
					for (ProfileEntity objContact : contactsAdapter.getContent()) {
						// A row counts as chosen when getIsBlocked is true; its number is what
						// SearchDNC receives.
						if (objContact.getIsBlocked()) {
							contacts.add(objContact.getContact());
						}
					}
					if (contacts.isEmpty()) {
						new UIUtil().alertMessage(getResources().getString(R.string.ContactRequiredKey), ContactsActivity.this);
					} else if (Util.isOnline(ContactsActivity.this)) {
						// The task runs in the background and reports through onPostExecute on the
						// UI thread, so showLoading has always run before TaskCompleted hides it.
						new VersionChecker(ContactsActivity.this, ContactsActivity.this).execute();
						showLoading();
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The message row of an empty list holds no contact.
		if (contactsAdapter.getContent().isEmpty()) {
			return;
		}
		// position indexes the adapter's current rows, so a filtered list still returns the number
		// the user tapped.
		ProfileEntity objContact = (ProfileEntity) contactsAdapter.getItem(position);
		Intent data = new Intent();
		// The same key that chose single mode now carries the picked number back to the caller.
		data.putExtra(Consts.EXTRA_PARAM_ENTITY, objContact.getContact());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void TaskCompleted(boolean status) {
		// A false status means the version check did not pass; only the loading dialog is removed
		// and no request is sent.
		if (status) {
			String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");
			DNCWebManager objDNCWebManager = new DNCWebManager();
			objDNCWebManager.context = getApplicationContext();
			// Only errorDidProcess and searchDNC act here; the other callbacks are left empty.
			objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler() {
				@Override
				public void successDidProcess(String strResponse) {
				}

				@Override
				public void errorDidProcess(String strResponse) {
					hideLoading();
					UIUtil objUIUtil = new UIUtil();
					// An exact case-insensitive match picks the no-credits message; a membership
					// error only needs to contain its phrase. Anything else gets the general
					// error.
					if (strResponse.equalsIgnoreCase("No more credits")) {
						objUIUtil.alertMessage(getResources().getString(R.string.NoCreditKey), ContactsActivity.this);
					} else if (strResponse.contains("Membership Expired")) {
						// Not cancelable, so the only way out is Ok, which opens
						// ACWebPaypalActivity with a fixed amount and description for the renewal.
						new AlertDialog.Builder(ContactsActivity.this)
								.setTitle(R.string.app_name)
								.setMessage(getResources().getString(R.string.MembershipExpiredKey))
								.setCancelable(false)
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(ContactsActivity.this, ACWebPaypalActivity.class);
										intent.putExtra("extraPaypalAmount", "125.39");
										intent.putExtra("extraPaypalDesc", "Membership Renewal");
										startActivity(intent);
									}
								}).show();
					} else {
						objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), ContactsActivity.this);
					}
				}

				@Override
				public void searchDNC(int skipCount) {
					// Not cancelable. Ok opens the request history and finishes this screen, so
					// Back does not lead here again.
					new AlertDialog.Builder(ContactsActivity.this)
							.setTitle(R.string.app_name)
							.setMessage(getResources().getString(R.string.RequestSubmittedKey))
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									startActivity(new Intent(ContactsActivity.this, RequestHistoryActivity.class));
									finish();
								}
							}).show();
					hideLoading();
				}

				@Override
				public void getDNC(ArrayList<ParamEntity> content) {
				}

				@Override
				public void getRequestList(ArrayList<ParamEntity> content) {
				}

				@Override
				public void getRequestListDet(ArrayList<ParamEntity> content) {
				}

				@Override
				public void checkLiveDNC(ParamEntity objContent) {
				}
			};
			// Sends the numbers gathered by the last Next press.
			objDNCWebManager.SearchDNC(contacts, strUserID);
		}
		else
			hideLoading();
	}
}
