/*
 * Ensures a Parse user exists and stores the device's location on it. initializeUser logs in
 * anonymously when no current user is cached, or reuses the existing one, and tells the registered
 * OnUserLoggedInParse listener whenever a user is available. setListener has to be called before
 * initializeUser, because both successful branches call the listener. saveDataForUser then writes
 * a geo point and a random split-test number onto that current user, sets a preferences flag and
 * saves the user in the background.
 */
package com.velvovia.user;

import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.velvovia.application.VelvoVia;
import com.velvovia.util.Randomer;

public class UserSaverInParse {

    static final String LOG_TAG = "UserSaverInParse";



    public    OnUserLoggedInParse parseListener;

    public interface OnUserLoggedInParse{
        void onUserLoggedInParse();
    }

    public void setListener(OnUserLoggedInParse parseListener){
        this.parseListener = parseListener;
    }



    public void initializeUser(){

        // A null current user means no session is cached yet, so an anonymous login is started,
        // and the listener fires only once it succeeds.
        if(ParseUser.getCurrentUser() == null){
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e != null) {
                        // On failure the listener is not notified, so a caller waiting for it gets
                        // no signal.
                        Log.i(LOG_TAG, "Anonymous login failed.");
                    } else {
                        Log.i(LOG_TAG, "Anonymous user logged in.");
                        parseListener.onUserLoggedInParse();

                    }
                }
            });
        } else {
            Log.i(LOG_TAG, "Anonymous user already created.");
            parseListener.onUserLoggedInParse();
        }
    }


    public static void saveDataForUser(final float latitude, final float longitude){

        // latitude, longitude and splitTestID will be saved
        int splitTestID = Randomer.generate(0, 3);

        boolean anonymousUserIsCreated;

        ParseGeoPoint userGeoPoint = new ParseGeoPoint(latitude,longitude);

        ParseUser anonymousUser = ParseUser.getCurrentUser();

        anonymousUserIsCreated = (anonymousUser != null);

        // With no current user nothing is written or saved, and the preferences flag stays unset.
        if(anonymousUserIsCreated){
            // add location to current user
            anonymousUser.put("location", userGeoPoint);

            // add split test id to current user
            anonymousUser.put("splitTestID", splitTestID);

            // The flag is recorded here, before the background save reports whether it succeeded.
            saveUserWithLocationFlagInPreferences();
            anonymousUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Log.i(LOG_TAG, "Problem saving the user");
                        e.printStackTrace();
                    } else {
                        // no problem.
                        Log.i(LOG_TAG , "Saved user with location  lat: "+latitude + " long: "+longitude);
                    }
                }
            });
        }

    }

    public static void saveUserWithLocationFlagInPreferences(){
        Log.i(LOG_TAG , "The user has been saved with location, saving a flag into the preferences file.");

        VelvoVia yopegu = (VelvoVia) VelvoVia.getYopeguContext();
        yopegu.getYopeguSharedPreferences().currentUserHasLocationCreated();
    }






}
