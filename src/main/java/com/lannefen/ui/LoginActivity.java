/*
 * Login and sign-up screen. The buttons read the form, encrypt the password with
 * App.encryptPassword, and start a TestCreds or SignUp API call on a worker thread behind a
 * loading dialog. The call's done callback either saves the credentials, starts
 * WatchlistUpdateService and switches to MainActivity, or shows a failure toast. Network failures
 * come back through the OnNetworkError methods, which close the dialog and show an error dialog.
 */
package com.lannefen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.user.SignUp;
import com.lannefen.api.methods.user.TestCreds;
import com.lannefen.services.WatchlistUpdateService;
import com.lannefen.ui.dialogs.TraktLoginDialogFragment;
import com.lannefen.ui.views.FloatLabelLayout;

public class LoginActivity extends BaseActivity implements APIMethod.OnNetworkError {
	private Button mLogin;
	private EditText mUsername;
	private EditText mPassword;
	private EditText mEmail;
	private Button mSignUp;
	/**
	 * Loading dialog for whichever request is running; the done and error callbacks dismiss it.
	 */
	private Dialog mDialog;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayout();	
	}
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_login;	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
		
	public void onHelp(View v) {
		TraktLoginDialogFragment.show(this);
	}
	
	private void initLayout() {
		mLogin = (Button) findViewById(R.id.login);
		mSignUp = (Button) findViewById(R.id.signup);
		mUsername = (EditText) findViewById(R.id.edit_username);
		mPassword = (EditText) findViewById(R.id.edit_password);
		mEmail = (EditText) findViewById(R.id.edit_email);
		
		mLogin.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String username = getUsername();
				String password = getPassword();
				
				testCredentials(username, password);
			}
		});
		
		mSignUp.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String username = getUsername();
				String password = getPassword();
				String email = getEmail();
				
				// The first tap only reveals the hidden email field and asks for an email. A later
				// tap with a non-empty email actually signs up.
				FloatLabelLayout label = (FloatLabelLayout) mEmail.getParent();
				if(label.getVisibility() == View.GONE) {
					label.setVisibility(View.VISIBLE);
					Toast.makeText(LoginActivity.this, R.string.please_enter_email, Toast.LENGTH_SHORT).show();
				} else {
					if (!App.isEmpty(email)) {
						signup(username, password, email);
					} else {
						Toast.makeText(LoginActivity.this, R.string.please_enter_email, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void testCredentials(final String username, final String password) {
		// Records an analytics event carrying the username before the request starts.
		mApp.trackEvent("Trakt", "logintest", username, null);
		
		mDialog = App.showLoadingProgress(this, new Runnable() {
			@Override
			public void run() {
				
			}
		});
		
		//Test Credentials
		final TestCreds testCreds = new TestCreds(mApp, username, password);
		// All listeners are set before call() starts on the worker thread, so no result can arrive
		// without a handler.
		testCreds.setHandler(mHandler);
		testCreds.setOnNetworkError(LoginActivity.this);
		testCreds.setOnLoadDone(new APIMethod.OnDone() {
			@Override
			public void onDone() {
				mDialog.dismiss();
				
				// On success, the encrypted password is what gets saved, not the text the user
				// typed.
				if(testCreds.isUserLegit()) {
					Pref.setPrefBoolean("logged_in", true);
					Pref.setPrefString("username", username);
					Pref.setPrefString("password", password);
					
					LoginActivity.this.startService(new Intent(LoginActivity.this, WatchlistUpdateService.class));
					
					// finish() runs first so this screen leaves the back stack. A failure to start
					// MainActivity is swallowed.
					finish();
					
					try {
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
					} catch (Exception e) {
					}
				} else {
					// The toast goes through mHandler so it appears on the UI thread, whichever
					// thread delivered onDone.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
						}
					});				
				}
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the request on a new thread so the UI thread is not held while it works.
				testCreds.call();
			}
		}).start();	
	}
	
	private void signup(final String username, final String password, final String email) {
		mApp.trackEvent("Trakt", "Register", username + "(" + email + ")", null);
		
		mDialog = App.showLoadingProgress(this, new Runnable() {
			@Override
			public void run() {
			}
		});
		
		final SignUp signUp = new SignUp(mApp, username, password, email);
		signUp.setHandler(mHandler);
		signUp.setOnLoadDone(new APIMethod.OnDone() {
			@Override
			public void onDone() {		
				// Follows the same success path as testCredentials: it saves the login, starts the
				// watchlist update service and opens MainActivity.
				if(signUp.isUserLegit()) {
					mDialog.dismiss();
					
					Pref.setPrefBoolean("logged_in", true);
					Pref.setPrefString("username", username);
					Pref.setPrefString("password", password);
					
					LoginActivity.this.startService(new Intent(LoginActivity.this, WatchlistUpdateService.class));
					
					finish();
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
				} else {
					mDialog.dismiss();
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, R.string.signup_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				signUp.call();
			}
		}).start();	
	}
	
	//Getters
	private String getPassword() {
		// Returns the encrypted form, so every request and the stored preference use it instead of
		// the raw text.
		return App.encryptPassword(mPassword.getText().toString());
	}
	
	private String getUsername() {
		return mUsername.getText().toString();
	}
	
	private String getEmail() {
		return mEmail.getText().toString();	
	}
	
	//Network Error
	@Override
	public void onNetworkNotAvailable() {
		// A failure to dismiss is printed and ignored, so the error dialog still appears.
		try {
			mDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		App.showNetworkErrorDialog(this);
	}
	
	@Override
	public void onConnectionError() {
		try {
			mDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		App.showErrorDialog(this, R.string.network_error, R.string.please_try_again_in_a_few_minutes);
	}
	
	@Override
	public void onServiceError(String error) {
		try {
			mDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Shows the service's own error text under the app-name title.
		App.showErrorDialog(this, getString(R.string.app_name), error);
	}
}
