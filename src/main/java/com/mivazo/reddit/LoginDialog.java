/*
 * Builds a login dialog whose custom layout holds username and password fields; the dialog is
 * created through onCreateDialog for id 7, which also stores the two fields so handleLoginChosen
 * can read them later.
 */
package com.mivazo.reddit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class LoginDialog extends Activity {
	private static final int DIALOG_TEXT_ENTRY = 7;
	private EditText mUsername;
	private EditText mPassword;

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TEXT_ENTRY:
			// Custom layout with username and password fields
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
			mUsername = (EditText) textEntryView.findViewById(R.id.username_edit);
			mPassword = (EditText) textEntryView.findViewById(R.id.password_edit);
			dialog = new AlertDialog.Builder(this).setTitle("Login to reddit").setView(textEntryView)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}
		// Any id other than DIALOG_TEXT_ENTRY yields null.
		return dialog;
	}
	
	/**
	 * Depends on onCreateDialog having run, since the fields are only set there; the username is
	 * trimmed but the password is taken exactly as typed.
	 */
	private void handleLoginChosen() {
		String user = mUsername.getText().toString().trim();
		String pass = mPassword.getText().toString();
	}
}
