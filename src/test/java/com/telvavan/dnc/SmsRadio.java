/*
 * Shadows only divideMessage; every other SmsManager call keeps ShadowSmsManager's behaviour.
 */
package com.telvavan.dnc;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS service, which Robolectric lacks: it splits a text into 160 characters, or
 * 153-character parts when it is longer. Given to every test in robolectric.properties, since
 * SmsManager.getDefault() is made once.
 */
@Implements(SmsManager.class)
public class SmsRadio extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        int size = text.length() > 160 ? 153 : 160;
        // Testing start == 0 makes an empty text give one empty part. A 200-character text uses
        // size 153 and gives parts of 153 and 47 characters, while exactly 160 characters stays
        // one part.
        for (int start = 0; start == 0 || start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }
}
