/*
 * Fetches the Facebook profile behind the Parse Facebook session and copies it onto the current
 * Parse user. makeMeRequest builds a Graph "me" request and runs it asynchronously. When a profile
 * comes back, its callback puts the name and email onto the user and then saves it in the
 * background. With no profile, request errors are only logged, split into session-invalidation
 * categories and everything else.
 */
package com.velvovia.user.parse;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

public class FacebookLoginWithParse {

        static final String LOG_TAG = "FacebookLoginWithParse";

        public static void makeMeRequest(){
            Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new com.facebook.Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, com.facebook.Response response) {
                    if(user != null){
                        ParseUser currentUser = ParseUser.getCurrentUser();
                        String userName = user.getName();
                        // Email is read from the raw property map and cast to String. A null name
                        // or email is skipped below, so the user's existing value is kept.
                        String userEmail = (String) user.getProperty("email");

                        if(userName != null)
                        currentUser.put("username", userName);

                        if(userEmail != null)
                        currentUser.put("email", userEmail);

                        // Save the user
                        currentUser.saveInBackground();

                    } else if( response.getError() != null){
                        // Both authentication categories are reported as an invalidated session,
                        // and any other category logs the server's error message.
                        if(response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY ||
                        response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION){
                            Log.d(LOG_TAG, "The facebook session was invalidated.");
                        } else {
                            Log.d(LOG_TAG , "Some other error: " + response.getError().getErrorMessage());
                        }
                    }
                }
            });
            request.executeAsync();
        }
}
