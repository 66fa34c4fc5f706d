/*
 * Logs a user into Parse with a name and password while a non-cancelable progress dialog covers
 * the screen. The activity comes in through a WeakReference passed to the constructor and is used
 * only to build that dialog. The caller sets a LoginCallbacks listener before calling login. The
 * Parse callback reports success or error to the listener and then dismisses the dialog.
 */
package com.velvovia.user.parse;

import android.app.Activity;
import android.app.ProgressDialog;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.velvovia.R;

import java.lang.ref.WeakReference;

public class LoginWithParse {

    ProgressDialog loginInParseProgressDialog;
    /**
     * Held weakly so this helper does not keep the activity alive; startProgressDialog reads it
     * once per login.
     */
    WeakReference<Activity> weakReferenceToActivity;


    // Listener for communication with the activity -----------------------------------------------
    public LoginCallbacks loginListener;

    public interface LoginCallbacks{
        void onUserLoggedIn();
        void onLoginError();
    }

    public void setListener(LoginCallbacks loginListener){
        this.loginListener = loginListener;
    }




    public LoginWithParse(WeakReference<Activity> weakReferenceToActivity){
        this.weakReferenceToActivity = weakReferenceToActivity;

    }


    public void login(String userName, String userPassword ){

        // The dialog is shown before the request starts, so the callback always has a dialog to
        // dismiss.
        startProgressDialog();

        ParseUser.logInInBackground(userName, userPassword, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // A non-null user counts as success; the exception is not inspected, so every
                // failure reaches onLoginError in the same way.
                if (user != null) {
                    // Hooray! The user is logged in.
                    // Notify the activity
                    loginListener.onUserLoggedIn();

                } else {
                    // Login failed. Look at the ParseException to see what happened.
                    // Notify the activity
                    loginListener.onLoginError();
                }

                // dismiss the progress dialog
                loginInParseProgressDialog.dismiss();
            }
        });


    }

    private void startProgressDialog(){
        Activity activity = weakReferenceToActivity.get();
        loginInParseProgressDialog = new ProgressDialog(activity);

        String progressTitle = activity.getResources().getString(R.string.user_logingin_to_parse_title);
        String progressMessage = activity.getResources().getString(R.string.user_logingin_to_parse_tag);
        loginInParseProgressDialog.setTitle(progressTitle);
        loginInParseProgressDialog.setMessage(progressMessage);
        // Not cancelable, so the dialog stays up until the login callback dismisses it.
        loginInParseProgressDialog.setCancelable(false);
        loginInParseProgressDialog.show();
    }






}
