/*
 * Shows a paged list of DNC result entries fetched through DNCWebManager, in one of two modes
 * chosen by an intent extra. Selection mode lets the user tick entries and send one SMS to all of
 * them. Browse mode adds All/Blocked/Unblocked action-bar tabs and a popup offering call or SMS
 * for the tapped number. Each fetch first runs a VersionChecker with this activity as its
 * listener. Its TaskCompleted callback then requests pageSize + 1 rows starting at index and
 * appends them to arrayResults. The fields arrayResults, index, type and pageSize are shared
 * across that loop, and clearData resets them on tab changes.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.data.ResultManager;
import com.telvavan.dnc.data.SMSExclusionAdapter;
import com.telvavan.dnc.data.SMSManager;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.entity.SMSExclusion;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseSherlockActivity;
import com.telvavan.dnc.uc.DNCResultAdapter;
import com.telvavan.dnc.web.DNCWebManager;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;

public class DNCResultsSherlockActivity extends BaseSherlockActivity  implements   AdapterView.OnItemClickListener,
ActionBar.TabListener,
OnAsyncTaskCompletedListener
{
    /**
     * Backing list for the adapter. It grows by one page per successful fetch and is cleared by
     * clearData; the Next handler treats entries whose getMyValue07 parses as true as selected.
     */
    ArrayList<ParamEntity> arrayResults;
    LoadMoreListView loadMoreListView;
    DNCResultAdapter dncResultAdapter;
    
    /**
     * Rows shown per page. Each request asks for one more row than this, and selection mode raises
     * it to 100.
     */
    private int pageSize = 20;
    /**
     * Offset of the next page sent to the server. It advances only by the rows actually kept and
     * is reset to 0 by clearData.
     */
    private int index = 0;    
    /**
     * Comes from the intent extra and decides between selection mode and browse mode for the whole
     * lifetime of the activity.
     */
    private boolean bSelection = false;
    /**
     * Stays true until the first onTabSelected call, so clearData can skip that call. Adding the
     * first tab selects it while initControls has already started the first fetch.
     */
    private boolean bInit = true;
    /**
     * Text to broadcast, taken from the intent extra and substituted for [MESSAGE] in the
     * confirmation text.
     */
    private String message;    
    private Button btnBack;
    private Button btnNext;
    
    IntentFilter refreshListFilter;
    private String[] titles = new String[]{"Check DNC", "DNC Results", "Request History", "Register DNC", "Broadcast SMS", "Settings"};
    /**
     * Active filter. It comes from the intent extra, or All when there are no extras, and is
     * replaced by tab selection; TaskCompleted maps it to the request's status arguments.
     */
    private Consts.TAB type;
    /**
     * Tab labels in display order. onTabSelected matches the selected tab's text against these, so
     * the order maps to All, Blocked, Unblocked.
     */
    private String[] tabs = { "All", "Blocked"  , "Unblocked"  };
    
    
    /**
     * Listens for BROADCAST_REFRESH_LIST and only hides the loading indicator. It is registered in
     * onResume and unregistered in onPause, so it is active only while the activity is resumed.
     */
    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Util.verboseLog("completed - SMS", "here");
            hideLoading();            
        }
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        
        // Extras are read before super.onCreate because the theme and the window feature below
        // depend on them and must be set before any content view exists. Without extras the filter
        // is All, the mode is browse and message stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            type = (Consts.TAB) extras.getSerializable(Consts.EXTRA_PARAM_ENTITY);
            bSelection = extras.getBoolean(Consts.intent_param_iscontactselection, false);
            message = extras.getString(Consts.EXTRA_MESSAGE);
            
        }
        else
        {
            type = Consts.TAB.All;
        }
        
        // The title bar is removed only in selection mode, where the layout's own
        // ApplicationTopBar is made visible instead.
        setTheme(R.style.Theme_Sherlock_Light);
        if (bSelection)
            requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_dnc_results);
        
        // Filter for the refresh broadcast; it is used when registering refreshListReceiver in
        // onResume.
        refreshListFilter = new IntentFilter();
        refreshListFilter.addAction(Consts.BROADCAST_REFRESH_LIST);
        
        initControls();
    }
    
    /**
     * Builds the list and adapter and starts the first fetch, then wires the mode-specific top
     * bar: layout buttons for selection mode, or a custom action bar with tabs for browse mode.
     */
    private void initControls() {
        arrayResults = new ArrayList<ParamEntity>();
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listViewDNCResults);
        // Each load-more event fetches the next page. TaskCompleted removes this listener once a
        // short page arrives, and clearData installs a fresh one.
        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
                getDNC();
            }
        });
        
        
        // Only browse mode opens the call/SMS popup on tap.
        if (!bSelection)
        {
            loadMoreListView.setOnItemClickListener(this);            
        }
        
        
        
        dncResultAdapter = new DNCResultAdapter(this);
        dncResultAdapter.setbAllowSelection(bSelection);        
        // The adapter is handed arrayResults here, and TaskCompleted hands it again after every
        // page.
        dncResultAdapter.addContent(arrayResults);
        
        loadMoreListView.setAdapter(dncResultAdapter);       
        // This only starts the VersionChecker. The page size is read later in TaskCompleted, not
        // here.
        getDNC();
        
        
        
        if (bSelection)
        {
            
            ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
            topBar.setTitle(getResources().getString(R.string.SMSKey));
            topBar.setRightButtonTitle(getResources().getString(R.string.NextKey));
            topBar.setVisibility(android.view.View.VISIBLE);
            
            btnNext = (Button) findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Joins the numbers of the ticked entries with a trailing semicolon each. For
                    // example, ticked "111" and "222" give "111;222;" with nCount 2.
                    StringBuilder sb = new StringBuilder();
                    int nCount = 0;
                    for (ParamEntity paramEntity : arrayResults) {
                        if (Boolean.parseBoolean(paramEntity.getMyValue07())){
                            sb.append(paramEntity.getMyValue01());
                            sb.append(";");
                            nCount += 1;
                        }
                    }
                    
                    
                    // Sending goes ahead only when both ResultManager.TotalMessages and the cached
                    // total (0 if never stored) are zero or less. Otherwise the
                    // sending-in-progress alert is shown.
                    int TotalMessage = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getInt(Consts.CACHE_TOTALMESSAGE, 0);
                    if (ResultManager.TotalMessages <= 0 && TotalMessage <= 0)
                    {
                        
                        
                        // With nothing ticked, the user gets the contact-required alert and no
                        // dialog opens.
                        if (nCount==0)
                        {
                            UIUtil objUIUtil = new UIUtil();
                            objUIUtil.alertMessage(getResources().getString(R.string.ContactRequiredKey), DNCResultsSherlockActivity.this);
                        }
                        else
                        {
                            
                            
                            
                            AlertDialog.Builder builder = new AlertDialog.Builder(DNCResultsSherlockActivity.this);
                            builder.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The whole semicolon-joined string is passed to sendSMS as a
                                    // single recipient argument. The loading indicator is hidden
                                    // as soon as SMSManager.sendSMS returns, and then the sending
                                    // notice is shown.
                                    Util.verboseLog("Broadcast", sb.toString() + message);
                                    showLoading();
                                    sendSMS(sb.toString(), message);
                                    hideLoading();                           
                                    UIUtil objUIUtil = new UIUtil();
                                    objUIUtil.alertMessage(getResources().getString(R.string.SMSSendingKey), DNCResultsSherlockActivity.this);
                                }
                            });
                            
                            builder.setNegativeButton(R.string.NoKey, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining only closes the dialog; the ticks stay as they
                                    // are.
                                    dialog.dismiss();
                                }
                            });
                            String strMessage = "";
                            
                            // One recipient uses the singular text. Otherwise [NUMBER] becomes the
                            // count, so three ticks give "3"; [MESSAGE] is replaced in both cases.
                            if (nCount==1){
                                strMessage = getResources().getString(R.string.BroadcastSMSConfirmSingleKey);
                            }
                            else{
                                strMessage = getResources().getString(R.string.BroadcastSMSConfirmKey);
                                strMessage = strMessage.replace("[NUMBER]", nCount + "");
                            }
                            
                            strMessage = strMessage.replace("[MESSAGE]", message);
                            
                            builder.setMessage(strMessage);
                            builder.setTitle(R.string.SMSKey);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                    else
                    {
                        UIUtil objUIUtil = new UIUtil();
                        objUIUtil.alertMessage(getResources().getString(R.string.SMSSendingInProgressKey), DNCResultsSherlockActivity.this);
                    }                    
                    
                    
                    
                }
            });
            btnBack = (Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    finish();                    
                }
            });
            
            // Selection mode loads 100 rows per page, so each request asks for 101.
            pageSize = 100;
            
        }
        else
        {
            // Browse mode inflates the application top bar and installs it as the action bar's
            // custom view in place of the default title.
            View topBarView = LayoutInflater.from(this).inflate(
                    R.layout.application_top_bar, null, false);        
            
            
            // set action bar
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(topBarView);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setLogo(null);
            
            // The home view has a native id on API 11 and later and the ActionBarSherlock id below
            // that. Both the view and its parent are hidden so only the custom bar shows.
            View homeIcon = findViewById(Build.VERSION.SDK_INT >= 11 ? android.R.id.home : R.id.abs__home);
            ((View) homeIcon.getParent()).setVisibility(View.GONE);
            homeIcon.setVisibility(View.GONE); 
            
            TextView title = (TextView) topBarView.findViewById(R.id.lblTitle);
            title.setText(getResources().getString(R.string.DNCResultKey));
            FontUtil.getInstance(getAssets()).setCustomFont(title);            
            
            btnBack = (Button) topBarView.findViewById(R.id.btnBack);
            FontUtil.getInstance(getAssets()).setCustomFont(btnBack);
            btnBack.setText(getResources().getString(R.string.MenuKey));
            // The left button toggles the inherited resideMenu between open and closed.
            btnBack.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View view) {
                    if (resideMenu.isOpened())
                        resideMenu.closeMenu();
                    else
                        resideMenu.openMenu();
                }
            });
            
            btnNext = (Button) topBarView.findViewById(R.id.btnNext);
            btnNext.setText(getResources().getString(R.string.SearchKey));
            btnNext.setVisibility(View.VISIBLE);            
            // The right button opens SearchActivity with EXTRA_ISDNC set to true.
            btnNext.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {                    
                    Intent intent = new Intent(DNCResultsSherlockActivity.this, SearchActivity.class);
                    intent.putExtra(Consts.EXTRA_ISDNC, true);
                    startActivity(intent);
                }
            });       
            
            // set tab navigation
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(0xf1f1f1));
            // Adds the three tabs in tabs order with this activity as listener. Adding the first
            // one selects it, which calls onTabSelected and then clearData while bInit is still
            // true.
            for (int i = 0; i < 3; i++) {
                ActionBar.Tab tab = getSupportActionBar().newTab();
                tab.setText(tabs[i]);
                tab.setTabListener(this);
                getSupportActionBar().addTab(tab);
            }
            
        }
        
        
        
        
    }
    
    /**
     * Fetching happens only when Util.isOnline is true. The request itself is sent from
     * TaskCompleted once the VersionChecker reports back, and when offline nothing is started and
     * no loading indicator appears.
     */
    private void getDNC()
    {
        if(Util.isOnline(this))
        {
            VersionChecker objVersionChecker = new VersionChecker(this, this);
            objVersionChecker.execute();
            showLoading();
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Paired with the unregister call in onPause.
        registerReceiver(refreshListReceiver, this.refreshListFilter);
    }
    
    /**
     * On a real tab switch, this scrolls to the top, resets index to 0 and empties the list and
     * adapter. It also reinstalls the load-more listener, since an earlier last page may have
     * removed it, then fetches the first page for the new filter. The first call only clears
     * bInit, because initControls already fetched.
     */
    private void clearData(){
        if (!bInit){
            loadMoreListView.smoothScrollToPosition(0);
            index = 0;
            arrayResults.clear();
            dncResultAdapter.notifyDataSetChanged();
            
            loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                
                @Override
                public void onLoadMore() {
                    getDNC();
                }
            });
            getDNC();
        }
        else{
            bInit = false;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        // Taps are ignored while the list is empty.
        if (arrayResults.size() != 0){
            ParamEntity objSelected = (ParamEntity) loadMoreListView.getAdapter().getItem(position);
            showPopup(objSelected);   
        }
    }
    
    /**
     * Offers actions only when DateTimeHelper.checkDateValid accepts myValue06 in the format
     * TaskCompleted writes; otherwise the number-expired alert is shown. myValue03 equal to "ok"
     * enables Call and myValue04 equal to "ok" enables SMS. With both the options are Call, SMS,
     * Cancel, and with neither no dialog is shown at all.
     */
    private void showPopup(ParamEntity objResult){                
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        final ParamEntity objResult2 = objResult;
        final String[] options ;
        
        if (DateTimeHelper.checkDateValid(objResult2.getMyValue06(), "yyyy-MM-dd HH:mm:ss"))
        {
            if (objResult.getMyValue03().equalsIgnoreCase("ok")){
                if (objResult.getMyValue04().equalsIgnoreCase("ok")){
                    options = new String[]{"Call " + objResult.getMyValue01(), "SMS " + objResult.getMyValue01(), "Cancel"};
                }
                else{
                    options = new String[]{"Call " + objResult.getMyValue01(), "Cancel"};
                }
            }
            else{
                if (objResult.getMyValue04().equalsIgnoreCase("ok")){
                    options = new String[]{"SMS " + objResult.getMyValue01(), "Cancel"};
                }
                else{
                    options = null;
                }
            }
            
            if (options != null){
                builder.setItems(options, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is always the last option, so which == length - 1 just dismisses.
                        // The other options are told apart by "SMS" in their label; for example,
                        // with ["Call 555", "Cancel"], which 0 places a call.
                        if (which == options.length - 1){
                            dialog.dismiss();
                        }
                        else{
                            if (options[which].contains("SMS")){
                                dialog.dismiss();
                                // The action is logged to the server before the SMS composer is
                                // started.
                                makeLog(objResult2.getMyValue01(), "SMS");
                                String uri = "smsto:" + objResult2.getMyValue01();
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                                // Opens the messaging app addressed to the number through the
                                // smsto: scheme, with an empty body.
                                intent.putExtra("sms_body", ""); 
                                intent.putExtra("compose_mode", true);
                                startActivity(intent);
                            }
                            else{
                                dialog.dismiss();
                                makeLog(objResult2.getMyValue01(), "Call");
                                String uri = "tel:" + objResult2.getMyValue01() ;
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer, which on Android needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                startActivity(intent);
                            }
                        }
                    }                    
                });
                builder.show();
            }
        }
        else{
            UIUtil uiUtil = new UIUtil();
            uiUtil.alertMessage(getApplicationContext().getResources().getString(R.string.NumberExpiredKey), this);
        }
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the refresh receiver to balance the registration in onResume.
        unregisterReceiver(refreshListReceiver);
    }
    
    /**
     * Delegates to SMSManager. The recipient may be several numbers joined with semicolons by the
     * Next handler.
     */
    private void sendSMS(String recipient, String message)
    {
        SMSManager.sendSMS(recipient, message, this, false);
    }
    
    private void makeLog(String phoneNumber, String action)
    {
        // The user id comes from the shared cache and is an empty string if none is stored.
        String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");
        DNCWebManager web = new DNCWebManager();
        web.context = getApplicationContext();
        // Every callback is empty, so the outcome of the log request does not affect the screen.
        web.objHandler = new DNCWebManagerCallBackHandler() {            
            
            
            @Override
            public void searchDNC(int skipCount) {
                
            }
            
            @Override
            public void getRequestListDet(ArrayList<ParamEntity> objResults) {
                
            }
            
            @Override
            public void getRequestList(ArrayList<ParamEntity> objResults) {
                
            }
            
            @Override
            public void getDNC(ArrayList<ParamEntity> objProfile) {
                
            }
            
            @Override
            public void errorDidProcess(String strResponse) {
                
            }
            
            @Override
            public void successDidProcess(String strResponse) {
                
            }
            
            @Override
            public void checkLiveDNC(ParamEntity objResult) {
                
            }
        };
        // Reports the number, the action ("Call" or "SMS") and the platform string "Android" for
        // the current user.
        web.actionLog(strUserID, phoneNumber, "Android", action);
    }
    
    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
        
        
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        
        // Any tab whose text matches neither of the first two labels is treated as Unblocked.
        if (tab.getText().equals(tabs[0]))
        {
            type = Consts.TAB.All;
        }
        else if (tab.getText().equals(tabs[1]))
        {
            type = Consts.TAB.Blocked;
        }
        else
        {
            type = Consts.TAB.Unblocked;
        }
        
        // Resets paging and refetches, except on the very first selection.
        clearData();
    }
    
    
    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
        
        
    }
    
    /**
     * When status is false, only the loading indicator is hidden and no request is made. When it
     * is true, a DNCWebManager request is sent for the current filter, and its getDNC callback
     * appends the page.
     */
    @Override
    public void TaskCompleted(boolean status) {
        if (status){
            String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");
            DNCWebManager objDNCWebManager = new DNCWebManager();
            objDNCWebManager.context = getApplicationContext();
            
            objDNCWebManager.objHandler = new DNCWebManagerCallBackHandler() {
                @Override
                public void getDNC(ArrayList<ParamEntity> objResults) {
                    // A null result also ends paging, because the load-more listener is removed.
                    if (objResults != null)
                    {
                        // one extra row is requested to tell whether another page exists
                        if (pageSize +1 == objResults.size())
                        {
                            // Only pageSize rows are kept. Because index advances by the kept
                            // count, the dropped row comes back as the first row of the next page.
                            // With pageSize 20, 21 rows keep 20 and allow more, while 15 rows are
                            // all kept and paging stops.
                            objResults.remove(objResults.size() -1 );
                            
                        }
                        else
                        {
                            loadMoreListView.setOnLoadMoreListener(null);
                            
                        }
                        // For example, index moves from 20 to 40 after a full second page of 20.
                        index += objResults.size();
                        SMSExclusionAdapter dbAdapter = new SMSExclusionAdapter();
                        dbAdapter.context = DNCResultsSherlockActivity.this;
                        SMSExclusion contact;         
                        for (ParamEntity paramEntity : objResults) 
                        {
                            // Sets myValue08 to "true" when the local SMSExclusionAdapter holds an
                            // exclusion for the number and "false" otherwise.
                            contact = dbAdapter.getExclusion(paramEntity.getMyValue01());
                            if (contact == null)
                            {
                                paramEntity.setMyValue08(Boolean.toString(false));
                            }
                            else
                            {
                                paramEntity.setMyValue08(Boolean.toString(true));
                            }
                            // Rewrites the server time from "yyyy-MM-dd HH:mm:ssZ" to "yyyy-MM-dd
                            // HH:mm:ss", the format showPopup checks before offering actions.
                            paramEntity.setMyValue06(DateTimeHelper.getDisplayDateTimeFormat(DateTimeHelper.getDateTimeFromString(paramEntity.getMyValue06(), "yyyy-MM-dd HH:mm:ssZ") , "yyyy-MM-dd HH:mm:ss"));
                            
                            arrayResults.add(paramEntity);
                        }
                        dncResultAdapter.addContent(arrayResults);
                        dncResultAdapter.notifyDataSetChanged();
                        
                        // Ends the list's loading-more state so a later scroll can trigger the
                        // next page.
                        loadMoreListView.onLoadMoreComplete();
                    }
                    else
                    {
                        loadMoreListView.setOnLoadMoreListener(null);
                    }
                    hideLoading();
                    // The no-record alert appears only when the adapter is still empty after this
                    // page, such as a first page with zero rows.
                    if (dncResultAdapter.getCount() == 0)
                    {
                        UIUtil uiUtil = new UIUtil();
                        uiUtil.alertMessage(getResources().getString(R.string.NoRecordFoundKey), DNCResultsSherlockActivity.this);
                    }
                }
                
                
                @Override
                public void errorDidProcess(String strResponse) {
                    // On error the indicator and the load-more state are both reset, so the user
                    // can scroll to retry, and a general error alert is shown.
                    hideLoading();
                    loadMoreListView.onLoadMoreComplete();
                    UIUtil objUIUtil = new UIUtil();                
                    objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey), DNCResultsSherlockActivity.this);
                }
                
                @Override
                public void successDidProcess(String strResponse) {
                    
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
                
                @Override
                public void checkLiveDNC(ParamEntity objResult) {
                    
                }
                
            };
            
            // Limit and offset are sent as strings, so pageSize 20 with index 40 sends "21" and
            // "40". The last two arguments encode the filter: All gives "All","All", Blocked gives
            // "All","Blocked", Unblocked gives "All","Ok" and SMS_Unblocked gives "SMS","Ok".
            if (type == Consts.TAB.All)
            {
                objDNCWebManager.getDNC(strUserID, new StringBuilder(String.valueOf(this.pageSize + 1)).toString(), 
                        new StringBuilder(String.valueOf(index)).toString(), "",  "All", "All");
            }
            else if (type == Consts.TAB.Blocked)                            
            {
                objDNCWebManager.getDNC(strUserID, new StringBuilder(String.valueOf(this.pageSize + 1)).toString(), 
                        new StringBuilder(String.valueOf(index)).toString(), "", "All", "Blocked");
            }
            else if (type == Consts.TAB.Unblocked)                            
            {
                objDNCWebManager.getDNC(strUserID, new StringBuilder(String.valueOf(this.pageSize + 1)).toString(), 
                        new StringBuilder(String.valueOf(index)).toString(), "", "All", "Ok");
            }
            else if (type == Consts.TAB.SMS_Unblocked)                            
            {
                objDNCWebManager.getDNC(strUserID, new StringBuilder(String.valueOf(this.pageSize + 1)).toString(), 
                        new StringBuilder(String.valueOf(index)).toString(), "","SMS", "Ok");
            }
            
        }
        else
            hideLoading();
    }
    
    
    
}
