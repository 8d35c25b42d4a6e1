/*
 * Holds at most one ProgressDialog: show builds a new one after hiding any previous one, and
 * dismiss hides the dialog and forgets it.
 */
package com.velrotro.ipet.ulit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A modal dialog with a spinner and a message, such as the headset warning or "Loading music...".
 */
public class LoadingDialog {

	private ProgressDialog dialog;

	public void show(Context context, String message, boolean cancelable,
			boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
		// One dialog at a time, so dismiss() always reaches the one that shows.
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Indeterminate means a spinning wheel with no progress figure.
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Called only when the user cancels, by back or by touching outside as far as the two
		// flags allow; dismiss() does not call it.
		dialog.setOnCancelListener(listener);
		dialog.show();
	}

	/**
	 * Hides the dialog; safe when nothing shows.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a later call never reaches an old
		// dialog.
		dialog = null;
	}
}
