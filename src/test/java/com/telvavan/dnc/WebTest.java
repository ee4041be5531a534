/*
 * Tests the two response handlers and RestService without any screen. answer() gives a raw
 * response string to a handler's handleMessage as msg.obj and returns the Screen callbacks it
 * fired, in order. Screen writes each callback with one key value into the shared calls list, and
 * answer() clears that list first so each assertion sees only one answer. send() runs a
 * RestService against a URL and returns the first string it posts to its handler, which is the
 * kind of text the handlers parse.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.web.DNCWebManagerCallBackHandler;
import com.telvavan.dnc.web.DNCWebManagerHandler;
import com.telvavan.dnc.web.DNCWebManagerType;
import com.telvavan.dnc.web.RestService;
import com.telvavan.dnc.web.UserWebManagerCallBackHandler;
import com.telvavan.dnc.web.UserWebManagerHandler;
import com.telvavan.dnc.web.UserWebManagerType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the backend jobs rest on: how answers and failures reach the screens. */
@RunWith(AppTestRunner.class)
public class WebTest {
    /**
     * Written by every Screen instance, since Screen is an inner class; answer() clears it before
     * each message.
     */
    private final List<String> calls = new ArrayList<String>();

    /** A screen's callbacks, written down in order. */
    private class Screen implements UserWebManagerCallBackHandler, DNCWebManagerCallBackHandler {
        public void getUserProfile(ParamEntity result) { calls.add("profile " + result.getMyValue01()); }
        public void successDidProcess(String message) { calls.add("success " + message); }
        public void errorDidProcess(String message) { calls.add("error " + message); }
        public void getDNC(ArrayList<ParamEntity> content) { calls.add("dnc " + content.size()); }
        public void searchDNC(int count) { calls.add("search " + count); }
        public void getRequestList(ArrayList<ParamEntity> content) { calls.add("requests " + content.size()); }
        public void getRequestListDet(ArrayList<ParamEntity> content) { calls.add("details " + content.size()); }
        public void checkLiveDNC(ParamEntity content) { calls.add("live " + content.getMyValue07()); }
    }

    @Before
    public void setUp() throws Exception {
        // backend() is called for the set-up it does; no test here signs in, so its Backend is not
        // kept.
        backend();
    }

    private List<String> answer(Handler handler, String response) {
        calls.clear();
        // The message carries what 0 and the response as obj. handleMessage is called directly
        // rather than through the looper, so every callback has run when it returns.
        handler.handleMessage(Message.obtain(handler, 0, response));
        // The same list object is returned each time, and the next answer() clears it, so it must
        // be compared before the next call.
        return calls;
    }

    private UserWebManagerHandler user(UserWebManagerType type) {
        // Every handler gets a new Screen, the application as context and a job type, and the type
        // decides how the answer is read.
        return new UserWebManagerHandler(new Screen(), app(), type);
    }

    private DNCWebManagerHandler dnc(DNCWebManagerType type) {
        return new DNCWebManagerHandler(new Screen(), app(), type);
    }

    @Test
    public void userAnswersReachTheScreen() {
        // The user handler's text for answers it cannot read, which differs from the registry
        // handler's text.
        String generic = "error Error in UserWebManagerHandler has occured. Please try again later";
        assertEquals(List.of("error Inactive account"),
                answer(user(UserWebManagerType.Authenticate), "{\"Status\":\"Error\",\"StatusMsg\":\"Inactive account\"}"));
        assertEquals(List.of(generic), answer(user(UserWebManagerType.Authenticate), "gatewaytimeout"));
        // "No Internet" is the text RestService posts when offline, as the last test shows, and it
        // ends in the same generic error.
        assertEquals(List.of(generic), answer(user(UserWebManagerType.GetUser), "No Internet"));
        // A NeedTNC status reaches the screen as a success message, and the UserID is cached under
        // cachecurrentUserID, which the next line checks.
        assertEquals(List.of("success NeedTNC"), answer(user(UserWebManagerType.Authenticate),
                "{\"Status\":\"NeedTNC\",\"UserID\":\"u1\",\"UserName\":\"A\",\"CountryCode\":\"+65\",\"UserNumber\":\"+6590001111\"}"));
        assertEquals("u1", app().getSharedPreferences("cacheContent", 0).getString("cachecurrentUserID", ""));
        // An OK status with a blank UserID of one space is still reported as the error "Error".
        assertEquals(List.of("error Error"), answer(user(UserWebManagerType.InsertUser), "{\"Status\":\"OK\",\"UserID\":\" \"}"));
        // A credits answer with no Status field is reported as success with the count as its text.
        assertEquals(List.of("success 7"), answer(user(UserWebManagerType.GetCredits), "{\"Credits\":7}"));
    }

    @Test
    public void registryAnswersReachTheScreen() {
        assertEquals(List.of("error No more credits"),
                answer(dnc(DNCWebManagerType.SearchDNC), "{\"Status\":\"Error\",\"StatusMsg\":\"No more credits\"}"));
        // SearchDNC passes SkipContactCount, here 2, to searchDNC.
        assertEquals(List.of("search 2"), answer(dnc(DNCWebManagerType.SearchDNC), "{\"Status\":\"OK\",\"SkipContactCount\":2}"));
        String generic = "error Error has occured. Please try again later";
        assertEquals(List.of(generic), answer(dnc(DNCWebManagerType.GetDNC), "gatewaytimeout"));
        assertEquals(List.of(generic), answer(dnc(DNCWebManagerType.GetRequestList), "No Internet"));
        assertEquals(List.of(generic), answer(dnc(DNCWebManagerType.LiveCheckDNC), "gatewaytimeout"));
        // The LiveCheckDNC StatusMsg reaches checkLiveDNC in the entity field that getMyValue07
        // returns.
        assertEquals(List.of("live Need to check this number"),
                answer(dnc(DNCWebManagerType.LiveCheckDNC), "{\"Status\":\"OK\",\"StatusMsg\":\"Need to check this number\"}"));
    }

    private String send(String url) {
        List<String> received = new ArrayList<String>();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                received.add((String) msg.obj);
            }
        };
        // The service posts its answer to this handler; setEntity must run before execute so that
        // the body is sent.
        RestService service = new RestService(handler, app(), url, 2);
        service.setEntity("{}");
        service.execute();
        // execute() does not return the answer, so the test waits until the handler has recorded
        // one and then takes the first.
        waitFor(() -> !received.isEmpty());
        return received.get(0);
    }

    @Test
    public void failedRequestsGiveTheTextsTheHandlersRead() {
        // An unknown path yields the status line as the answer text, not a JSON body.
        assertEquals("Error 404 Not found", send("https://api.service.example/DNCsvc/nothing"));
        // A server error body passes through unchanged for the handler to parse.
        assertEquals("{\"Status\":\"Error\",\"StatusMsg\":\"User not found\"}", send("https://api.service.example/DNCsvc/getDNC"));
        // Every network known to the connectivity shadow is marked DISCONNECTED, so the next
        // request reports "No Internet"; the change is not undone within this test.
        for (NetworkInfo network : ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertEquals("No Internet", send("https://api.service.example/DNCsvc/getDNC"));
    }
}
