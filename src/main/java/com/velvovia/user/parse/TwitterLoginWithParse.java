/*
 * Logs in through Twitter via Parse and reports the outcome to a TwitterLoginCallbacks listener.
 * login passes the activity from the weak reference to ParseTwitterUtils.logIn. A null user is
 * reported as an error. A user created by this login first gets its Twitter screen name as
 * username and a background save, and then success is reported.
 */
package com.velvovia.user.parse;

import android.app.Activity;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;

public class TwitterLoginWithParse {

    final WeakReference<Activity> weakReferenceToActivity;

    public TwitterLoginCallbacks loginWithTwitterListener;

    public interface TwitterLoginCallbacks{
        void onTwitterLoggedIn();
        void onTwitterLoginError();

    }

    public void setListener(TwitterLoginCallbacks loginWithTwitterListener){
        this.loginWithTwitterListener = loginWithTwitterListener;
    }

    public TwitterLoginWithParse(WeakReference<Activity> weakReferenceToActivity){
        this.weakReferenceToActivity = weakReferenceToActivity;
    }

    public void login(){

    ParseTwitterUtils.logIn(weakReferenceToActivity.get() , new LogInCallback() {
        @Override
        public void done(ParseUser user, ParseException err) {
            // Any null user is reported as an error; err is not examined.
            if (user == null) {
               loginWithTwitterListener.onTwitterLoginError();
            } else if (user.isNew()) {
                // Grab the userName from the Twitter user.
                String userName =  ParseTwitterUtils.getTwitter().getScreenName();
                user.put("username" , userName);

                // Now save the user
                user.saveInBackground();

                // Success is reported without waiting for the username save to finish.
                loginWithTwitterListener.onTwitterLoggedIn();


            }   else {
                loginWithTwitterListener.onTwitterLoggedIn();
            }
        }

    });
    }
}
