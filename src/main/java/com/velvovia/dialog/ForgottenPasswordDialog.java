/*
 * Shows a dialog that asks for an email address and requests a password-reset email for it through
 * Parse. Tapping send reads the field. An empty value only shows a toast. Otherwise a
 * non-cancelable progress dialog is opened and sendEmail starts the background request, and the
 * request's callback dismisses the progress dialog and logs whether it succeeded. The reset dialog
 * itself stays open afterwards.
 */
package com.velvovia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.velvovia.R;

public class ForgottenPasswordDialog extends DialogFragment {
	
	String LOG_TAG = "ForgottenPasswordDialog";
	final int INVALID_EMAIL = 125; 
	
	EditText email;
	LayoutInflater inflater;
	Button sendNewPasswordButton;
	
	ProgressDialog passwordResetProgressDialog;
	
	public interface ForgottenPasswordCallbacks {
		
		public void onEmailSent();
		
	}
	public ForgottenPasswordCallbacks forgottenPasswordListener;
	
	
	
public void setListener(ForgottenPasswordCallbacks listner) {
      this.forgottenPasswordListener = listner;
  }
	
	String emailTxt;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		inflater = getActivity().getLayoutInflater();
        
        View layout = inflater.inflate(
        		R.layout.dialog_forgotten_password, null);
        
        //let's initialize the input fields
		email = (EditText) layout.findViewById(R.id.forgotten_password_email);
		
		sendNewPasswordButton = (Button) layout.findViewById(R.id.send_new_password_to_email);
		sendNewPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Only the exact empty string is rejected; text made only of spaces is not trimmed
				// and is sent as the address.
				emailTxt = email.getText().toString();
				
				//lets validate the input in here
				
				if (emailTxt.equals("")) {
					//faltan campos por llenar, np se realiza la llamada
					Toast.makeText(getActivity().getApplicationContext(),
							"Please complete the sign up form",
							Toast.LENGTH_LONG).show();
				} else {
					//now let's request the password reset email in Parse
					startProgressDialog();
					sendEmail(emailTxt);
				}
			}
		});    
        
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity())      	
                .setView(layout)
                .create();
        
        dialog.setCanceledOnTouchOutside(true);
        
		return dialog;
	}
	
	/**
	 * Public and independent of the progress dialog: the callback checks for null before
	 * dismissing, so it can be called without startProgressDialog.
	 */
	public void sendEmail(String emailTxt) {
		ParseUser.requestPasswordResetInBackground(emailTxt,
                new RequestPasswordResetCallback() {
			// Runs when the background request completes; e is null on success. Any failure, such
			// as an unknown or malformed address, is only logged and shows nothing to the user.
			public void done(ParseException e) {
				if (passwordResetProgressDialog != null) {
					passwordResetProgressDialog.dismiss();
				}
				if (e == null) {
				     // An email was successfully sent with reset instructions.
					Log.i(LOG_TAG, "An email was successfully sent with reset instructions.");
				
				} else {
				     // Something went wrong. Look at the ParseException to see what's up.
					e.printStackTrace();
					Log.i(LOG_TAG, "Something went wrong. Look at the ParseException to see what's up.");
				}
			}
		});
	}
	private void startProgressDialog() {
		Log.i(LOG_TAG, "Starting progress dialog...");
		passwordResetProgressDialog = new ProgressDialog(getActivity());

		
		String progressTitle = getResources().getString(R.string.user_signingup_to_parse_title);
		
		String progressMessage = getResources().getString(R.string.user_signingup_to_parse_tag);
		
		
		passwordResetProgressDialog.setTitle(progressTitle);
		passwordResetProgressDialog.setMessage(progressMessage);
		
		// Because Back cannot close it, the progress dialog stays up until the reset callback
		// dismisses it.
		passwordResetProgressDialog.setCancelable(false); // can't use BACK btn to treminate
		passwordResetProgressDialog.show();
		
	}
	
}
