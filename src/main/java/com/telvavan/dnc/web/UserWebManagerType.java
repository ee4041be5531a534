/*
 * Names each user request kind the response handler can interpret.
 */
package com.telvavan.dnc.web;

public enum UserWebManagerType {
	InsertUser,
	UpdateUser,
	RecoverPassword,
	ChangePassword,
	AddFeedback,
	GetUser,
	UpdateTOS,
	Authenticate,
	CheckNumber,
	GetCredits,
	CompletePayment
}
