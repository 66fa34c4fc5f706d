package com.velvovia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.dialog.ForgottenPasswordDialog;
import com.velvovia.user.parse.FacebookLoginWithParse;
import com.velvovia.user.parse.LoginWithParse;
import com.velvovia.user.parse.SignupWithParseDialog;
import com.velvovia.user.parse.TwitterLoginWithParse;
import com.velvovia.util.Toaster;

import java.lang.ref.WeakReference;

/**
 * The account screen: log in, sign up, forgotten password, Twitter and Facebook.
 */
public class UserLogin extends SherlockFragmentActivity implements LoginWithParse.LoginCallbacks,
		SignupWithParseDialog.SignupCallbacks, TwitterLoginWithParse.TwitterLoginCallbacks,
		ForgottenPasswordDialog.ForgottenPasswordCallbacks {

	String LOG_TAG = "UserLogin";

	EditText userName, userPassword;
	Toaster toaster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		toaster = new Toaster(this);

		userName = (EditText) findViewById(R.id.user_login_name);
		userPassword = (EditText) findViewById(R.id.user_login_password);

		findViewById(R.id.user_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
		findViewById(R.id.user_signup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SignupWithParseDialog signupDialog = new SignupWithParseDialog();
				signupDialog.setListener(UserLogin.this);
				signupDialog.show(getSupportFragmentManager(), "signup");
			}
		});
		findViewById(R.id.user_forgotten_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ForgottenPasswordDialog forgottenPasswordDialog = new ForgottenPasswordDialog();
				forgottenPasswordDialog.setListener(UserLogin.this);
				forgottenPasswordDialog.show(getSupportFragmentManager(), "forgottenPassword");
			}
		});
		findViewById(R.id.user_twitter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TwitterLoginWithParse twitterLogin = new TwitterLoginWithParse(new WeakReference<Activity>(UserLogin.this));
				twitterLogin.setListener(UserLogin.this);
				twitterLogin.login();
			}
		});
		findViewById(R.id.user_facebook_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				facebookLogin();
			}
		});
	}

	/**
	 * An empty field shows a toast and nothing is sent.
	 */
	private void login() {
		String name = userName.getText().toString();
		String password = userPassword.getText().toString();
		if (name.equals("") || password.equals("")) {
			toaster.longToast(getString(R.string.user_login_empty_fields));
			return;
		}
		LoginWithParse loginWithParse = new LoginWithParse(new WeakReference<Activity>(this));
		loginWithParse.setListener(this);
		loginWithParse.login(name, password);
	}

	private void facebookLogin() {
		ParseFacebookUtils.logIn(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if (user == null) {
					Log.i(LOG_TAG, "Facebook log in failed.");
				} else {
					FacebookLoginWithParse.makeMeRequest();
				}
			}
		});
	}

	/**
	 * The user's Parse purchases are restored the way the application does after the anonymous
	 * log in.
	 */
	@Override
	public void onUserLoggedIn() {
		((VelvoVia) getApplication()).onUserLoggedInParse();
		finish();
	}

	@Override
	public void onLoginError() {
		toaster.longToast(getString(R.string.user_login_error));
	}

	@Override
	public void onUserSignedUp() {
		finish();
	}

	@Override
	public void onSignUpError() {
	}

	@Override
	public void onTwitterLoggedIn() {
		finish();
	}

	@Override
	public void onTwitterLoginError() {
		toaster.longToast(getString(R.string.twitter_login_error));
	}

	@Override
	public void onEmailSent() {
	}
}
