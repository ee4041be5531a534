/*
 * Names the broadcast request kind that BroadcastWebManagerHandler branches on.
 */
package com.telvavan.dnc.web;

public enum BroadcastWebManagerType {
	SyncExclusion;
}
