/*
 * Shows a sign-up form as a dialog fragment and registers a new Parse user from it. onCreateDialog
 * inflates the form and wires its button. The button reads the three fields and rejects the form
 * if any is empty; otherwise it shows a non-cancelable progress dialog and calls signup. signup
 * builds the ParseUser and signs it up in the background. On success its callback closes the form
 * and notifies the SignupCallbacks listener; for a repeated or invalid email it shows a toast; in
 * every case it dismisses the progress dialog.
 */
package com.velvovia.user.parse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.velvovia.R;

public class SignupWithParseDialog extends DialogFragment {

    String LOG_TAG = "RegisterUserDialog";
    //---Define the Views in the layout file
    EditText username;
    EditText email;
    EditText password;
    Button signupButton;

    //---Used for retrieving the value from the views, then finally saving them to the database
    String usernameTxt, emailTxt, passwordTxt;


    LayoutInflater inflater;


    ProgressDialog signupInParseProgressDialog;


    /**
     * Compared against ParseException.getCode() in the sign-up callback to choose which toast to
     * show.
     */
    final int REPEATED_EMAIL = 203;
    final int INVALID_EMAIL = 125;


    // Listener for communication with the activity -----------------------------------------------
    public SignupCallbacks signupListener;

    public interface SignupCallbacks{
        void onUserSignedUp();
        void onSignUpError();
    }

    public void setListener(SignupCallbacks signupListener){
        this.signupListener = signupListener;
    }



    // Constructor --------------------------------------------------------------------------------

    public SignupWithParseDialog(){

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //---Spawns out the layout file
        inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the view is attached to the dialog through
        // AlertDialog.Builder.setView below.
        View loginView = inflater.inflate(R.layout.dialog_register_user, null);

        //---Load the views in the layout file
        username = (EditText) loginView.findViewById(R.id.register_user);
        email = (EditText) loginView.findViewById(R.id.register_email);
        password = (EditText) loginView.findViewById(R.id.register_password);
        signupButton = (Button) loginView.findViewById(R.id.register_new_user_button);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usernameTxt = username.getText().toString();
                emailTxt = email.getText().toString();
                passwordTxt = password.getText().toString();

                // Only exact empty strings are rejected. For example, a filled name and password
                // with an empty email falls to the toast and sends no request, while a field of
                // spaces still passes.
                if( ! ( usernameTxt.equals("") || passwordTxt.equals("") || emailTxt.equals("") )){

                    // A progress dialog is getting launched to inform the user
                    startProgressDialog();

                    // now save the user
                    signup(usernameTxt , passwordTxt, emailTxt);
                }
                else {
                    Toast.makeText(getActivity(), "Please complete the sign up form", Toast.LENGTH_LONG).show();
                }
            }
        });

        AlertDialog dialog = (new AlertDialog.Builder(getActivity())).setView(loginView).create();
        // Touching outside closes the form, but the progress dialog started from it cannot be
        // cancelled.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }



    public void signup(String userName, String userPassword, String userEmail){

        ParseUser user = new ParseUser();
        user.setUsername(userName);
        user.setEmail(userEmail);
        user.setPassword(userPassword);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The form is closed only on success, so after an error the user can correct
                    // the fields and press the button again.
                    getDialog().dismiss();
                    //First time login
                    signupListener.onUserSignedUp();

                } else if (e.getCode() == REPEATED_EMAIL) {
                    //E-mail already taken

                    Toast.makeText(getActivity().getApplicationContext(), "Given e-mail is already chosen. Please try with another one", Toast.LENGTH_LONG).show();

                } else if (e.getCode() == INVALID_EMAIL) {
                    //E-mail is invalid

                    Toast.makeText(getActivity().getApplicationContext(), "Given e-mail is invalid. Please try with another one", Toast.LENGTH_LONG).show();

                }

                //---Turn off the progress dialog
                signupInParseProgressDialog.dismiss();
            }

        });
    }

    /**
     * Called from the button handler right before signup, so the field is set by the time the
     * sign-up callback dismisses it.
     */
    private void startProgressDialog(){
        signupInParseProgressDialog = new ProgressDialog(getActivity());

        String progressTitle = getResources().getString(R.string.user_signingup_to_parse_title);
        String progressMessage = getResources().getString(R.string.user_signingup_to_parse_tag);
        signupInParseProgressDialog.setTitle(progressTitle);
        signupInParseProgressDialog.setMessage(progressMessage);
        signupInParseProgressDialog.setCancelable(false);
        signupInParseProgressDialog.show();
    }

}
