/*
 * Callbacks a broadcast caller implements: a success message, an error message, and the parsed
 * exclusion contacts, or null when the reply has none.
 */
package com.telvavan.dnc.web;

import com.telvavan.dnc.entity.SMSExclusion;

import java.util.ArrayList;

public interface BroadcastWebManagerCallBackHandler {
	public void successDidProcess(String message);
	public void errorDidProcess(String message);
	public void syncExclusion(ArrayList<SMSExclusion> contacts);
}
