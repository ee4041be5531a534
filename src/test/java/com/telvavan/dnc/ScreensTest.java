/*
 * Robolectric tests that open the app's screens through AppTestSupport's open(), click their views
 * or list rows, and check what comes back: which activity each click starts, the intent's extras
 * and data, result intents, or dialogs. setUp gives every test a backend, and only the tests that
 * need a signed-in user or stored results call signIn or search on it. started() takes the next
 * unread started intent off the activity's shadow. Each click that starts an activity must
 * therefore be read once and in order, or later reads pair with the wrong click.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvavan.dnc.main.*;
import com.telvavan.dnc.uc.ResideMenuItem;

import dncbackend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The screens that need no backend: choosers, country picker, terms, registry sign-up, settings, menus, tabs. */
@RunWith(AppTestRunner.class)
public class ScreensTest {
    /**
     * Kept so that tests can pass it to signIn and search; the landing, picker and terms tests
     * never use it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = backend();
    }

    /**
     * getNextStartedActivity removes and returns the oldest unread started intent. If the click
     * started nothing, or started an intent with no component, getComponent() is called on null
     * and the test fails with a NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Each label of the landing and organisation screens opens its screen. */
    @Test
    public void landingAndOrganisationLabelsOpenTheirScreens() {
        // One landing screen takes both clicks; each started() read consumes the intent of the
        // click just before it.
        LandingActivity landing = open(LandingActivity.class);
        landing.findViewById(R.id.btnOrganisation).performClick();
        assertEquals(OrganisationActivity.class.getName(), started(landing));
        landing.findViewById(R.id.btnConsumerInfo).performClick();
        assertEquals(RegisterTypeActivity.class.getName(), started(landing));

        OrganisationActivity organisation = open(OrganisationActivity.class);
        organisation.findViewById(R.id.btnSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), started(organisation));
        organisation.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), started(organisation));
        // Back on the organisation screen is checked as starting the landing screen, not only as
        // finishing.
        organisation.findViewById(R.id.btnBack).performClick();
        assertEquals(LandingActivity.class.getName(), started(organisation));
    }

    /** Labels that hold text get the app's font. */
    @Test
    public void labelsGetTheAppFont() {
        TextView label = open(LandingActivity.class).findViewById(R.id.btnConsumerInfo);
        // The typeface shadow records the asset path the label's Typeface was created from, so
        // this checks that path rather than how the text renders.
        assertEquals("fonts/GothamRnd-Book.otf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
    }

    /** Sorted countries under letter headers; a tap returns name and "+code", back the ones given. */
    @Test
    public void countryPickerReturnsTheTappedCountryOrTheGivenOne() {
        // These extras are what the picker must hand back unchanged when left with back.
        Intent given = new Intent().putExtra("countryName", "Singapore").putExtra("countryCode", "+65");
        CountrySelectActivity picker = open(CountrySelectActivity.class, given);
        ListView list = picker.findViewById(R.id.listViewCountry);
        // A null convertView makes the adapter build a fresh row for the position.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Australia", ((TextView) first.findViewById(R.id.lbl_country_name)).getText().toString());
        assertEquals("A", ((TextView) ((ViewGroup) first.findViewById(R.id.section)).getChildAt(0)).getText().toString());
        // Row 0 shows its section header with the letter A as the header's first child, while row
        // 2 has its header GONE; both positions pin the sorted order and where headers appear.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.section).getVisibility());
        // Position 14 is Malaysia only in the current sorted country data; adding or removing a
        // country before it moves the row.
        clickRow(list, 14);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Malaysia", result.getStringExtra("countryName"));
        assertEquals("+60", result.getStringExtra("countryCode"));

        // A fresh picker with the same extras is needed because the first one has already set its
        // result.
        picker = open(CountrySelectActivity.class, given);
        picker.findViewById(R.id.btnBack).performClick();
        assertEquals("+65", shadowOf(picker).getResultIntent().getStringExtra("countryCode"));
        assertTrue(picker.isFinishing());

        SignUpActivity signUp = open(SignUpActivity.class);
        TextView code = signUp.findViewById(R.id.lbl_code);
        String preset = code.getText().toString();
        code.performClick();
        // The picker's own started intent comes back as RESULT_CANCELED with null data, and the
        // code label must keep its preset text, so a cancelled pick must neither change it nor
        // fail on the null data.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(preset, code.getText().toString());
    }

    /** The terms screen loads the terms page. */
    @Test
    public void termsScreenShowsTheTermsPage() {
        TOSActivity tos = open(TOSActivity.class);
        View label = tos.findViewById(R.id.lblTnC);
        long time = android.os.SystemClock.uptimeMillis();
        // x is 20 pixels in from the label's right edge and y is its vertical middle; getLeft and
        // getTop are relative to the label's parent, while the events go to TncView, so the test
        // takes the two frames to match.
        float x = label.getLeft() + label.getWidth() - 20, y = label.getTop() + label.getHeight() / 2f;
        // A DOWN followed 50 ms later by an UP at the same point is dispatched as one tap.
        tos.findViewById(R.id.TncView).dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        tos.findViewById(R.id.TncView).dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
        Intent intent = shadowOf(tos).getNextStartedActivity();
        assertEquals(TOSContentActivity.class.getName(), intent.getComponent().getClassName());
        // The very intent the terms screen started opens the content screen, so whatever it
        // carries reaches it.
        TOSContentActivity content = open(TOSContentActivity.class, intent);
        WebView web = content.findViewById(R.id.webview);
        assertEquals("http://website.example/TOS.htm", shadowOf(web).getLastLoadedUrl());
    }

    /** Row icons by their numeric ids; call rows call the 1800 number, SMS rows text 7877x. */
    @Test
    public void registerWithTheRegistryByCallOrSms() {
        RegisterTypeActivity types = open(RegisterTypeActivity.class);
        ListView list = types.findViewById(R.id.listview_type);
        // Rows 0, 1 and 2 are expected to show the info, call and SMS icons, compared by the
        // resource id each drawable was created from.
        int[] icons = {R.drawable.icon_info, R.drawable.graycall, R.drawable.graysms};
        for (int i = 0; i < 3; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.imgIcon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Row 1 starts the registration screen with extraparamentity 0, which the call case below
        // uses; the SMS case is opened directly with 1.
        clickRow(list, 1);
        Intent callType = shadowOf(types).getNextStartedActivity();
        assertEquals(0, callType.getIntExtra("extraparamentity", -1));

        RegisterDNCActivity call = open(RegisterDNCActivity.class, callType);
        clickRow((ListView) call.findViewById(R.id.listview_type), 2);
        // In call mode row 2 shows a confirmation dialog whose message is the number, and nothing
        // is dialled until its positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("18002480773", dialogMessage(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:18002480773", dial.getDataString());

        RegisterDNCActivity sms = open(RegisterDNCActivity.class, new Intent().putExtra("extraparamentity", 1));
        // In SMS mode row 3 starts the text at once, with no dialog, to 78774 with the body DNC.
        clickRow((ListView) sms.findViewById(R.id.listview_type), 3);
        Intent text = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:78774", text.getDataString());
        assertEquals("DNC", text.getStringExtra("sms_body"));
    }

    /** Each settings row opens its target. */
    @Test
    public void settingsRowsOpenTheirTargets() {
        signIn(backend, "s@x.example");
        SettingsActivity settings = open(SettingsActivity.class);
        ListView account = settings.findViewById(R.id.listViewMenuAccount);
        clickRow(account, 0);
        assertEquals(ProfileActivity.class.getName(), started(settings));
        clickRow(account, 1);
        assertEquals(RegisterTypeActivity.class.getName(), started(settings));
        clickRow(account, 2);
        assertEquals(ExclusionListActivity.class.getName(), started(settings));

        ListView share = settings.findViewById(R.id.listViewMenuShare);
        clickRow(share, 0);
        Intent tell = shadowOf(settings).getNextStartedActivity();
        // Tell a friend opens an SMS with no recipient and a body from the TellAfriendMessageKey
        // string.
        assertEquals("sms:", tell.getDataString());
        assertEquals(string(R.string.TellAfriendMessageKey), tell.getStringExtra("sms_body"));
        clickRow(share, 1);
        // The rate row opens the store page addressed by the app's package name.
        assertEquals("market://details?id=com.telvavan.dnc", shadowOf(settings).getNextStartedActivity().getDataString());

        ListView support = settings.findViewById(R.id.listViewSupport);
        clickRow(support, 0);
        assertEquals(FeedbackActivity.class.getName(), started(settings));
        clickRow(support, 1);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = open(WebActivity.class, web);
        // The web screen must load exactly the URL extra settings gave it, so the test compares it
        // with that extra rather than a fixed address.
        assertEquals(web.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Walks the view tree depth first and collects ResideMenuItem views in child order without
     * searching inside them; index i of the result is paired with targets[i].
     */
    private static List<ResideMenuItem> menuItems(View root) {
        List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
        if (root instanceof ResideMenuItem) {
            items.add((ResideMenuItem) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                items.addAll(menuItems(((ViewGroup) root).getChildAt(i)));
            }
        }
        return items;
    }

    /** The menu button opens the side menu and each item opens its screen. */
    @Test
    public void sideMenuItemsOpenTheirScreens() {
        signIn(backend, "s@x.example");
        // Targets follow the menu's order on screen; the last one is Settings itself.
        Class<?>[] targets = {CallSMSActivity.class, SearchActivity.class, DNCResultsSherlockActivity.class,
                RequestHistoryActivity.class, CreditsActivity.class, RenewMembershipActivity.class, SettingsActivity.class};
        for (int i = 0; i < targets.length; i++) {
            // Each round opens a new settings screen because clicking a menu item finishes the
            // screen it was on.
            SettingsActivity screen = open(SettingsActivity.class);
            screen.findViewById(R.id.btnBack).performClick();
            // Searching from the decor view counts items anywhere in the window, not only inside
            // the content view.
            List<ResideMenuItem> items = menuItems(screen.getWindow().getDecorView());
            assertEquals(targets.length, items.size());
            assertTrue(items.get(i).isShown());
            items.get(i).performClick();
            assertEquals(targets[i].getName(), started(screen));
            // Even picking Settings while on Settings finishes the current screen and starts a new
            // one.
            assertTrue(screen.isFinishing());
        }
    }

    /** The older results screen opens with its three tabs, each listing its results. */
    @Test
    public void resultsTabsListTheirResults() {
        String userId = signIn(backend, "s@x.example");
        // Two numbers are searched, and the expected counts of 2, 1 and 1 need one of them blocked
        // and the other not.
        search(backend, userId, "91234567", "81112222");
        DNCResultsTabActivity tabs = open(DNCResultsTabActivity.class);
        TabHost host = tabs.getTabHost();
        String[] tags = {"All", "Blocked", "Unblocked"};
        int[] rows = {2, 1, 1};
        for (int i = 0; i < 3; i++) {
            // Each tab's content is an intent for DNCResultsActivity, which the test opens itself
            // so that each tab's list is checked on its own.
            Intent content = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent();
            ListView list = open(DNCResultsActivity.class, content).findViewById(R.id.listViewDNCResults);
            // Copied into an effectively final local so that the lambda can read it.
            int expected = rows[i];
            waitFor(() -> list.getAdapter().getCount() == expected);
        }
    }
}
