/*
 * Shows a sign-up form and creates an email-and-password account with Firebase Authentication when
 * the user submits it. onCreate builds the views and the completion listeners. login checks the
 * fields, shows a progress dialog that can't be cancelled and starts account creation.
 * createUserListener then closes the dialog and either finishes the screen or shows the error
 * text. The progress dialog is the state these steps share: login opens it, and the listener or
 * onDestroy closes it.
 */
package com.brivelin.okanime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

public class Register extends javinator9889.localemanager.activity.BaseActivity {

	private FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
	
	private String facebookAppId = "YOUR_FACEBOOK_APP_ID";
	
	private View parent_view;
	
	private TextInputEditText email;
	private TextInputEditText username;
	private TextInputEditText password;
	private Button loginButton;
	
	private CircleProgressDialog circleProgressDialog;
	
	private FirebaseAuth auth;
	/**
	 * Kept in a field so login can attach the same listener to every account-creation task it
	 * starts.
	 */
	private OnCompleteListener<AuthResult> createUserListener;
	private OnCompleteListener<AuthResult> signInListener;
	private OnCompleteListener<Void> resetPasswordListener;
	private SharedPreferences loginPrefs;
	private SharedPreferences sessionPrefs;
	private CallbackManager mCallbackManager;
	private GoogleApiClient mGoogleApiClient;
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_register_card_overlap);

		initialize(_savedInstanceState);
	}
	private void initialize(Bundle savedInstanceState) {
		circleProgressDialog = new CircleProgressDialog(this);
		email = findViewById(R.id.email);
		username = findViewById(R.id.username);
		password = findViewById(R.id.password);
		loginButton = findViewById(R.id.login);		
		loginPrefs = getSharedPreferences("logi", Activity.MODE_PRIVATE);
		loginPrefs = getSharedPreferences("signout", Activity.MODE_PRIVATE);
		sessionPrefs = getSharedPreferences("ssss", Activity.MODE_PRIVATE);
		auth = FirebaseAuth.getInstance();
		
		createUserListener = new OnCompleteListener<AuthResult>(){
			@Override
			public void onComplete(@NonNull Task<AuthResult> _param1) {
				// The exception text is read before the dialog closes; when the task failed
				// without an exception, the toast shows an empty string.
				final boolean _successful = _param1.isSuccessful();
				final String _errorMessage = _param1.getException() != null ? _param1.getException().getMessage() : "";
				// Dismissed on both outcomes, because login turned cancelling off and nothing else
				// closes the dialog while the screen is open.
				circleProgressDialog.dismiss();
				if (_successful) {
					Toast.makeText(getApplicationContext(), "تم انشاء الحساب قم بتسجيل الدخول للمتابعة", Toast.LENGTH_SHORT).show();
					// Success closes this screen instead of signing the user in, which returns to
					// the activity below it in the back stack.
					finish();
				}
				else {
					Toast.makeText(getApplicationContext(), _errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		};
		signInListener = new OnCompleteListener<AuthResult>(){
			@Override
			public void onComplete(@NonNull Task<AuthResult> _param1) {
			}
		};
		resetPasswordListener = new OnCompleteListener<Void>(){
			@Override
			public void onComplete(@NonNull Task<Void> _param1) {
			}
		};
	}
	
	private void initializeLogic() {
	}
	
	public void login(final View _view) {
		// Only email and password are checked; if either is empty, a toast appears and no request
		// is made.
		if (email.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
			
				Toast.makeText(getApplicationContext(), "يرجى تعبئة الحقول", Toast.LENGTH_SHORT).show();
		}
		else {
			circleProgressDialog.setProgressColor(Color.parseColor("#512da8"));
			circleProgressDialog.setTextColor(Color.parseColor("#512da8"));
			circleProgressDialog.showDialog();
			// With cancelling off, back presses and outside taps don't close the dialog, so it
			// stays up until the listener or onDestroy dismisses it.
			circleProgressDialog.setCancelable(false);
			// The listener stays attached while the screen is stopped, so the result still ends the wait.
			auth.createUserWithEmailAndPassword(email.getText().toString(), password.getText().toString()).addOnCompleteListener(createUserListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The result may still come after the screen is gone; its dialog goes with the screen.
		circleProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
}
