/*
 * Names the DNC request kinds that decide how DNCWebManagerHandler parses a response.
 */
package com.telvavan.dnc.web;

public enum DNCWebManagerType {
		SearchDNC, CallLog, GetDNC, GetRequestList, GetRequestListDet, SearchDNCContact, LiveCheckDNC
}
