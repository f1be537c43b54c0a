package com.soldaren.ringtone.data;

/**
 * Callbacks for the start, success and failure of one operation.
 */
public interface AdListener2
{
	void onStart();

	void onSuccess();

	void onFailure();
}
