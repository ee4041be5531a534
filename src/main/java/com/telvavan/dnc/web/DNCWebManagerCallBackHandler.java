/*
 * Callbacks for DNC requests: a message on success or error, a list of ParamEntity rows for list
 * requests, a count for a batch search, and one entity for a live check.
 */
package com.telvavan.dnc.web;

import com.telvavan.dnc.entity.ParamEntity;

import java.util.ArrayList;

public interface DNCWebManagerCallBackHandler {
	public void successDidProcess(String message);
	public void errorDidProcess(String message);
	public void getDNC(ArrayList<ParamEntity> content);
	public void searchDNC(int count);
	public void getRequestList(ArrayList<ParamEntity> content);
	public void getRequestListDet(ArrayList<ParamEntity> content);
	public void checkLiveDNC(ParamEntity objContent);
}
