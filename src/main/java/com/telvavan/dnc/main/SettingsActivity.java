/*
 * Builds the settings screen as three short menus, each a ListView with its own SettingsAdapter
 * filled from string resources. Row taps are routed by position to profile, registration,
 * exclusion list, sharing by SMS, the store page, feedback and an attribution web page. onCreate
 * sets up the top bar, then initControls fills and sizes the lists before setEventListener
 * attaches handlers, which dereference those lists and would fail if run first. Each list's height
 * is fixed to its rows, so items must be added before setListViewHeightToItems runs.
 */
package com.telvavan.dnc.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseMenuActivity;
import com.telvavan.dnc.uc.SettingsAdapter;

import java.util.ArrayList;

public class SettingsActivity extends BaseMenuActivity {
	
	private Button btnMenu;
	private TextView lblVersion;
	
	private ListView listMenuAccount;
	private ListView listMenuInfo;
	private ListView listMenuSupport;
	
	private ListView listViewMenu5;
    private ListView listViewMenu6;
    
    private ArrayList<String> arrayAccountMenu;
    private ArrayList<String> arrayInfoMenu;
    private ArrayList<String> arraySupportMenu;
    
    SettingsAdapter accountAdapter;
    SettingsAdapter shareAdapter;
    SettingsAdapter supportAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // Top Bar
        ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		topBar.setTitle(this.getResources().getString(R.string.SettingsKey));
		topBar.setLeftButtonTitle(this.getResources().getString(R.string.MenuKey));
		
		initControls();
		setEventListener();
    }
    
    private void initControls() {
    	btnMenu = (Button) findViewById(R.id.btnBack);
    	lblVersion = (TextView) findViewById(R.id.lblVersion);
    	
    	FontUtil.getInstance(getAssets()).setCustomFont(lblVersion);
    	
    	// Account Menu
    	arrayAccountMenu = new ArrayList<String>();
    	
    	// Share Menu
    	arrayInfoMenu = new ArrayList<String>();
    		
    	// Support Menu
    	arraySupportMenu = new ArrayList<String>();
    		
    	arrayAccountMenu.add(this.getResources().getString(R.string.ProfileKey));
        arrayAccountMenu.add(this.getResources().getString(R.string.RegisterDNCKey));
        arrayAccountMenu.add(this.getResources().getString(R.string.ExclusionListKey));
    	
        arrayInfoMenu.add(this.getResources().getString(R.string.TellAFriendKey));
        arrayInfoMenu.add(this.getResources().getString(R.string.RateUsKey));
        
        arraySupportMenu.add(this.getResources().getString(R.string.FeedbackKey));
        arraySupportMenu.add(this.getResources().getString(R.string.AttributionKey));
    	
    	listMenuAccount = (ListView) findViewById(R.id.listViewMenuAccount);
    	listMenuInfo = (ListView) findViewById(R.id.listViewMenuShare);
    	listMenuSupport = (ListView) findViewById(R.id.listViewSupport);
    	
    	TextView lblAccount = (TextView) findViewById(R.id.lblAccount);
    	FontUtil.getInstance(getAssets()).setCustomFont(lblAccount);
    	TextView lblInfo = (TextView) findViewById(R.id.lblInfo);
    	FontUtil.getInstance(getAssets()).setCustomFont(lblInfo);
    	
    	TextView lblShare = (TextView) findViewById(R.id.lblSupport);
    	FontUtil.getInstance(getAssets()).setCustomFont(lblShare);
    	
    	accountAdapter = new SettingsAdapter(this);
        shareAdapter = new SettingsAdapter(this);
        supportAdapter = new SettingsAdapter(this);
        
        listMenuAccount.setAdapter(accountAdapter);
        // Items are added after the adapter is attached; the height pass below measures the
        // adapter's current count, so it must come after all three additions.
        accountAdapter.addMessages(arrayAccountMenu);
        
        listMenuInfo.setAdapter(shareAdapter);
        shareAdapter.addMessages(arrayInfoMenu);
        
        listMenuSupport.setAdapter(supportAdapter);
        supportAdapter.addMessages(arraySupportMenu);
        
        // Each list ends up exactly tall enough for its rows: three account rows, two info rows
        // and two support rows.
        setListViewHeightToItems(listMenuAccount);
        setListViewHeightToItems(listMenuInfo);
        setListViewHeightToItems(listMenuSupport);
    }
    
    private void setEventListener() {
    	btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The menu button here only toggles the side menu inherited from the base class.
				if (resideMenu.isOpened()) {
		        	resideMenu.closeMenu();
		        }
		        else {
		        	resideMenu.openMenu();
		        }
			} 
		});
    	
    	listMenuAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Positions 0 and 1 map to fixed screens; any other position, which with three
            	// rows is the third, opens the exclusion list.
            	if (position == 0) {
					Intent intent = new Intent(SettingsActivity.this, ProfileActivity.class);
					// FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation for each of
					// these three screens.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
            	}
            	else if (position == 1) {
					Intent intent = new Intent(SettingsActivity.this, RegisterTypeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
            	}
            	else {
            		// Exclusion List
            		Intent intent = new Intent(SettingsActivity.this, ExclusionListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
            	}
            }
        });
    	
    	listMenuInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (position == 0) {
	            	String SMSMessage =  getResources().getString(R.string.TellAfriendMessageKey);
					// ACTION_VIEW on a bare sms: URI asks the system for a messaging app with no
					// recipient, with the share text supplied as the sms_body extra.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
					sendIntent.setData(Uri.parse("sms:"));
					sendIntent.putExtra("sms_body", SMSMessage);
					startActivity(sendIntent);
            	}
            	else if (position == 1) {
            		// Opens the store listing for the app's package id through Util; taps at
            		// positions past 1 do nothing in this list.
            		Util.openAppPageOnMarket(SettingsActivity.this, "com.telvavan.dnc");
            	}
            }
        });
    	
    	listMenuSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (position == 0) {
	            	Intent feedbackIntent = new Intent(SettingsActivity.this, FeedbackActivity.class);
	            	// isBlastingMode is sent as the String "0", not as a boolean extra.
	            	feedbackIntent.putExtra("isBlastingMode", "0");
	            	startActivity(feedbackIntent);
            	}
            	else if (position == 1) {
            		Intent webIntent = new Intent(SettingsActivity.this, WebActivity.class);
            		// The web screen receives the page address under "URL" and the row's own label
            		// under "Title".
            		webIntent.putExtra("URL", "http://www.app-site.example/Attribution-android.htm");
            		webIntent.putExtra("Title", getResources().getString(R.string.AttributionKey));
            		startActivity(webIntent);
            	}
            }
        });
    }
    
    /**
     * Fixes the list's height to the sum of its rows plus one divider per row, so every row shows
     * without the list scrolling on its own.
     */
    public static void setListViewHeightToItems(ListView myListView) {
        // A list with no adapter keeps its current size.
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        // sum the measured heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            // Passing null as the recycled view builds a fresh row for each position, so every row
            // is measured on its own.
            View listItem = myListAdapter.getView(size, null, myListView);
            // measure(0, 0) means UNSPECIFIED in both directions, so each row reports its natural
            // height without the list's width limit; rows whose text would wrap can come out
            // shorter than they are drawn.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // size the list to fit all items and dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Example: three rows of 48 px with 1 px dividers give 144 + 3 = 147 px; one divider is
        // counted per row, and an empty adapter gives a height of 0.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount()));
        myListView.setLayoutParams(params);
    }
}
