/*
 * Screen that takes a login and password, rejects blank input with a centered toast, and otherwise
 * saves both strings to the private "hockeyboard_prefs" preferences and closes. The home icon
 * closes without saving. Both exits go through finish, which also turns off the closing animation.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Method;

import albetro.apps.hockeyboard.R;

public class AuthActivity extends Activity {
	
	SharedPreferences prefs;
	public static final String PREFS_NAME = "hockeyboard_prefs";
	
	public static final String LOGIN = "login";
	
	public static final String PASSWORD = "password";
	
	/**
	 * The transition override has to run after super.finish so that the zero animations replace
	 * the default exit animation.
	 */
	@Override
	public void finish() {
		super.finish();

		finishWithoutAnimation();

	}
	
	/**
	 * Passing 0 and 0 means no enter or exit animation plays. Below SDK level 5 the method is
	 * looked up by reflection rather than called directly. Any failure in the lookup or the call
	 * is printed and not rethrown, so closing still goes ahead.
	 */
	public void finishWithoutAnimation() {
		Method myMethod;
		if (Integer.parseInt(Build.VERSION.SDK) < 5){

			Class param[] = new Class[2];
			param[0] =  int.class;    
			param[1] =  int.class;

			myMethod = null;
			try {
				myMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				myMethod.invoke(this,  0,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			overridePendingTransition(0,0);
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth);
		
		// Values are stored under the LOGIN and PASSWORD keys, so other code reading them must
		// open preferences with the same name.
		prefs = this.getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        		
		findViewById(R.id.ivHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthActivity.this.finish();
			}
		});
		
		final EditText edLogin = (EditText) findViewById(R.id.edLogin);
		final EditText edPassword = (EditText) findViewById(R.id.edPassword);
		
		findViewById(R.id.btnAuth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String login = edLogin.getText().toString();
				// trim is used only for this check. "  " is rejected, but a valid value is saved
				// untrimmed, with its spaces kept.
				if (login.trim().length() == 0) {
					showToast(getString(R.string.login_auth_empty));
					edLogin.requestFocus();
				}
				else {
					String password = edPassword.getText().toString();
					if (password.trim().length() == 0) {
						showToast(getString(R.string.password_auth_empty));
						edPassword.requestFocus();
					}
					else {
						SharedPreferences.Editor editorPrefs = prefs.edit();
						editorPrefs.putString(LOGIN, login);
						editorPrefs.putString(PASSWORD, password);
						// commit writes synchronously, so the values are stored before the screen
						// closes.
						editorPrefs.commit();
						
						showToast(getString(R.string.enter_ok));
						
						AuthActivity.this.finish();
					}
				}				
			}
		});
	}
	
	private void showToast(String text) {         
		Toast toast = Toast
			.makeText(AuthActivity.this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
