/*
 * Holds only the builder subclass. Only the five setters overridden below keep the narrower type,
 * so any other setter returns a plain AlertDialog.Builder and ends the typed chain. The builder is
 * otherwise used exactly like the platform one.
 */
package com.soldaren.ringtone.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogFactory {
	/**
	 * AlertDialog.Builder whose setters return this type, so a chain can be kept in a variable of it.
	 */
	public static class AlertDialogBuilder extends AlertDialog.Builder {
		public AlertDialogBuilder(Context context) {
			super(context);
		}

		@Override
		public AlertDialogBuilder setTitle(int titleId) {
			// Calls the parent setter for its effect and discards the parent's return value.
			super.setTitle(titleId);
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(int messageId) {
			super.setMessage(messageId);
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(CharSequence message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(textId, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			super.setNegativeButton(textId, listener);
			return this;
		}
	}
}
