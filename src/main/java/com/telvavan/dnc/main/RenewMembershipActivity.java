package com.telvavan.dnc.main;

/**
 * The membership renewal page; the menu passes its "URL" and "Title".
 */
public class RenewMembershipActivity extends WebActivity {
}
