/*
 * Receives user-service outcomes: a profile entity, a success message or an error message.
 */
package com.telvavan.dnc.web;

import com.telvavan.dnc.entity.ParamEntity;

public interface UserWebManagerCallBackHandler {
	public void getUserProfile(ParamEntity result);
	public void successDidProcess(String strMsg);
	public void errorDidProcess(String strMsg);	
}
