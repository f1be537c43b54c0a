/*
 * Callback with three argument-free notifications: login, logout and failure.
 */
package com.soldaren.ringtone.data;

/**
 * Told when the user logs in and when the user logs out.
 */
public interface LoginListener
{
	void onLogin();

	void onLogout();

	void onFailure();
}
