/*
 * Shows DNC results as a three-tab screen and wraps it in a slide-out ResideMenu for moving to the
 * app's other screens. Each tab hosts DNCResultsActivity with a different Consts.TAB value in its
 * intent extras. onCreate labels the top bar, builds the menu and then the tabs. The top bar's
 * left button toggles the menu, and onClick reads the chosen item's title to pick the next
 * activity. The titles array is shared by menu building and click handling, so each item's text
 * and its branch stay tied by index.
 */
package com.telvavan.dnc.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.ResideMenu;
import com.telvavan.dnc.uc.ResideMenuItem;

public class DNCResultsTabActivity extends TabActivity implements View.OnClickListener{

    private Button btnMenu;
    private ResideMenu resideMenu;
    /**
     * Menu labels in display order. setUpMenu pairs entry i with icon i, and onClick matches a
     * clicked item's title against these entries by index, so reordering or renaming entries here
     * changes which screen each item opens.
     */
    private String titles[] = { "Check DNC", "DNC Results", "Request History","Register DNC",
            "Broadcast SMS","Settings" };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnc_results_tab);

        ApplicationTopBar objTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
        objTopBar.setTitle(getResources().getString(R.string.DNCResultKey));
        // This left button is the one initControls finds as btnBack and wires to open or close the
        // menu.
        objTopBar.setLeftButtonTitle(getResources().getString(R.string.MenuKey));
        // init resideMenu
        setUpMenu();
        initControls();
    }

    private void initControls() {
        TabHost objTabHost = getTabHost();

        // The top bar's back button is reused as the menu toggle; its handler reads resideMenu,
        // which setUpMenu has already created.
        btnMenu = (Button) findViewById(R.id.btnBack);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                } else {
                    resideMenu.openMenu();
                }
            }
        });

        // Tab for All
        TabHost.TabSpec objTabAll = objTabHost.newTabSpec("All");
        // The tag passed to newTabSpec identifies the tab inside the TabHost; the indicator is the
        // label the user sees.
        objTabAll.setIndicator("All");
        Intent objIntentAll= new Intent(this, DNCResultsActivity.class);
        // DNCResultsActivity receives the tab kind under Consts.EXTRA_PARAM_ENTITY, so the three
        // tabs share one activity class and differ only in this value.
        objIntentAll.putExtra(Consts.EXTRA_PARAM_ENTITY, Consts.TAB.All);
        objTabAll.setContent(objIntentAll);

        // Tab for Blocked
        TabHost.TabSpec objTabBlocked = objTabHost.newTabSpec("Blocked");
        objTabBlocked.setIndicator("Blocked");
        Intent objIntentBlocked = new Intent(this, DNCResultsActivity.class);
        objIntentBlocked.putExtra(Consts.EXTRA_PARAM_ENTITY, Consts.TAB.Blocked);
        objTabBlocked.setContent(objIntentBlocked);

        // Tab for Unblocked
        TabHost.TabSpec objTabUnblocked = objTabHost.newTabSpec("Unblocked");
        objTabUnblocked.setIndicator("Unblocked");
        Intent objIntentUnblocked = new Intent(this, DNCResultsActivity.class);
        objIntentUnblocked.putExtra(Consts.EXTRA_PARAM_ENTITY, Consts.TAB.Unblocked);
        objTabUnblocked.setContent(objIntentUnblocked);


        // Adding all TabSpec to TabHost
        objTabHost.addTab(objTabAll); // Adding All tab
        // Tabs appear in the order they are added, so the order of these calls gives All, Blocked,
        // Unblocked.
        objTabHost.addTab(objTabBlocked); // Adding Blocked tab
        objTabHost.addTab(objTabUnblocked); // Adding Unblocked tab
    }

    private void setUpMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.mainbg);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        // Icons are indexed in parallel with titles, so this array must hold at least
        // titles.length entries or the loop throws ArrayIndexOutOfBoundsException.
        int icon[] = { R.drawable.icon_search, R.drawable.icon_result, R.drawable.icon_history, R.drawable.icon_contacts_white,
                R.drawable.icon_calendar,R.drawable.icon_setting };
        // create menu items;
        for (int i = 0; i< titles.length; i++){
            ResideMenuItem objMenuItem = new ResideMenuItem(this, icon[i], titles[i]);
            // Every item reports to this activity's onClick, which tells items apart only by their
            // title text.
            objMenuItem.setOnClickListener(this);
            resideMenu.addMenuItem(objMenuItem);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch that arrives while the menu is open first closes it. The event then goes to
        // the menu's own interception, and normal dispatch to the tabs runs only when that returns
        // false.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        }
        return resideMenu.onInterceptTouchEvent(ev)||super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {

        // The menu is closed before any navigation, whatever view was clicked.
        resideMenu.closeMenu();
        if (view instanceof ResideMenuItem){

            ResideMenuItem objMenuItem = (ResideMenuItem)view;
            String resideText = objMenuItem.getTitle();

            // Register DNC
            if (resideText.equals(titles[3])){

                // Each branch starts the matching screen and finishes this one, so pressing back
                // from the new screen does not return here.
                Intent objIntentRegister = new Intent(getBaseContext(), RegisterTypeActivity.class);
                startActivity(objIntentRegister);
                finish();
            }

            //Check DNC
            else if (resideText.equals(titles[0])){

                Intent objIntentSearch = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(objIntentSearch);
                finish();
            }

            // DNC Results
            else if (resideText.equals(titles[1])){

                // Choosing DNC Results starts a fresh copy of this same screen and finishes the
                // current one.
                Intent objIntentDNCResults = new Intent(getBaseContext(), DNCResultsTabActivity.class);
                startActivity(objIntentDNCResults);
                finish();

            }

            // Request History
            else if (resideText.equals(titles[2])){
                Intent objIntentHistory = new Intent(getBaseContext(), RequestHistoryActivity.class);
                startActivity(objIntentHistory);
                finish();
            }

            // Broadcast SMS
            else if (resideText.equals(titles[4])){
                Intent objIntentSMS = new Intent(getBaseContext(), SMSActivity.class);
                startActivity(objIntentSMS);
                finish();
            }

            // Setting
            else if (resideText.equals(titles[5])){
                Intent objIntentSettings = new Intent(getBaseContext(), SettingsActivity.class);
                startActivity(objIntentSettings);
                finish();
            }
        }
    }

    /**
     * Both callbacks do nothing; the listener exists so setUpMenu has one to register. Because it
     * is a field initializer, it is already set before onCreate runs.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };
}
