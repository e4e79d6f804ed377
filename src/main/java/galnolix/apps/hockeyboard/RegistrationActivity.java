/*
 * Collects registration fields, checks them in a fixed order, and posts them as a URL-encoded form
 * to the register URL on a background task. The click handler sets mLogin/mPassword before
 * starting SendTask, and SendTask's onPostExecute either clears them on failure or saves them to
 * "hockeyboard_prefs" and closes the screen on success. A cancellable progress dialog is shown
 * while the request runs, and cancelling it cancels the task. finish is overridden so the screen
 * always closes without a transition animation.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import albetro.apps.hockeyboard.R;

public class RegistrationActivity extends Activity
{
private static final int DIALOG_SEND = 1;
private static final int SEND_INFO_ERROR = -1;
private static final int SEND_INFO_OK = 1;
private static final int SEND_INFO_ALREADY_EXIST_USER = 2;
/**
 * Hold the submitted credentials between the click and the server reply, so they can be saved only
 * after success.
 */
private String mLogin = "";
private String mPassword = "";
/**
 * Kept so the dialog's cancel listener can cancel the request. A new task is made per click
 * because an AsyncTask can run only once.
 */
private SendTask mSendTask = null;
SharedPreferences prefs;

@Override
public void finish()
{
    super.finish();
    // Zero enter and exit animations suppress the closing transition that super.finish() would
    // otherwise play.
    finishWithoutAnimation();
}

public void finishWithoutAnimation()
{
    // Build.VERSION.SDK is a string, so it is parsed. Below 5 the call goes through reflection;
    // otherwise overridePendingTransition is called directly.
    if (Integer.parseInt(Build.VERSION.SDK) < 5)
    {
        Class[] paramTypes = { int.class, int.class };
        Method myMethod = null;
        try
        {
            myMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", paramTypes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            myMethod.invoke(this, 0, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    else
    	overridePendingTransition(0, 0);
}

public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.registration);
	// A private preference file named "hockeyboard_prefs", apart from the default preferences.
	prefs = getApplicationContext().getSharedPreferences("hockeyboard_prefs", MODE_PRIVATE);
	
    findViewById(R.id.ivHome).setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			finish();
		}
	});
    
	final EditText edName = (EditText)findViewById(R.id.edFirstName);
	final EditText edLastName = (EditText)findViewById(R.id.edLastName);
	final EditText edNickname = (EditText)findViewById(R.id.edNickname);
	final EditText edEmail = (EditText)findViewById(R.id.edEmail);
	final EditText edLogin = (EditText)findViewById(R.id.edLogin);
	final EditText edPassword = (EditText)findViewById(R.id.edPassword);
	final EditText edPasswordAgain = (EditText)findViewById(R.id.edPasswordAgain);
	
	findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Fields are checked in order: name, surname, email, login, password, repeat, then
			// equality. The first failure shows a toast, focuses that field and stops.
			// Whitespace-only input counts as empty, and nickname is optional.
			String name = edName.getText().toString();
			if(name.trim().length() == 0)
			{
				showToast(getString(R.string.name_empty));
				edName.requestFocus();
			}
			else
			{
				String lastName = edLastName.getText().toString();
				if(lastName.trim().length() == 0)
				{
					showToast(getString(R.string.surname_empty));
					edLastName.requestFocus();
				}
				else
				{
					String nickname = edNickname.getText().toString();
					String email = edEmail.getText().toString();
					if(email.trim().length() == 0)
					{
						showToast(getString(R.string.email_empty));
						edEmail.requestFocus();
					}
					else
					{
						String login = edLogin.getText().toString();
						if(login.trim().length() == 0)
						{
							showToast(getString(R.string.login_empty));
							edLogin.requestFocus();
						}
						else
						{
							String password = edPassword.getText().toString();
							if(password.trim().length() == 0)
							{
								showToast(getString(R.string.password_empty));
								edPassword.requestFocus();
							}
							else
							{
								String passwordAgain = edPasswordAgain.getText().toString();
								if(passwordAgain.trim().length() == 0)
								{
									showToast(getString(R.string.password_again_empty));
									edPasswordAgain.requestFocus();
								}
								else
								if(!password.equals(passwordAgain))
								{
									showToast(getString(R.string.password_and_password_again_equal));
									edPasswordAgain.requestFocus();
								}
								else
								{
									mSendTask = new SendTask();
									// Produces a body like
									// name=x&surname=y&email=a%40b.c&login=l&password=p, with
									// &nick= added only when a nickname is given. One-argument
									// URLEncoder.encode uses the platform default charset.
									StringBuilder sbRegister = new StringBuilder();
									sbRegister.append("name="); //$NON-NLS-1$
									sbRegister.append(URLEncoder.encode(name));
									sbRegister.append("&surname="); //$NON-NLS-1$
									sbRegister.append(URLEncoder.encode(lastName));
									if(nickname.trim().length() != 0)
									{
										sbRegister.append("&nick="); //$NON-NLS-1$
										sbRegister.append(URLEncoder.encode(nickname));
									}
									sbRegister.append("&email="); //$NON-NLS-1$
									sbRegister.append(URLEncoder.encode(email));
									sbRegister.append("&login="); //$NON-NLS-1$
									sbRegister.append(URLEncoder.encode(login));
									sbRegister.append("&password="); //$NON-NLS-1$
									sbRegister.append(URLEncoder.encode(password));
									mLogin = login;
									mPassword = password;
									// params[0] is the URL and params[1] is the request body.
									mSendTask.execute(getString(R.string.url_register), sbRegister.toString());
								}
							}
						}
					}
				}
			}
		}
	});
}


private void showToast(String text)
{
  Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
  toast.setGravity(Gravity.CENTER, 0, 0);
  toast.show();
}

protected Dialog onCreateDialog(int id)
{
  Dialog result;
  switch(id)
  {
    case DIALOG_SEND:
      result = new ProgressDialog(this);
      ((ProgressDialog) result).setMessage(getString(R.string.registering));
  		((ProgressDialog) result).setCancelable(true);
  		((ProgressDialog) result).setOnCancelListener(new DialogInterface.OnCancelListener()
  		{
  			public void onCancel(DialogInterface dialog)
  			{
  				if(mSendTask!=null)
  					mSendTask.cancel(true);
  				removeDialog(DIALOG_SEND);
  			}
  		});
      break;
    
    default:
      result =  super.onCreateDialog(id);
  }
    
  return result;
}

private class SendTask extends AsyncTask<String, Void, Integer>
{
	@Override
	protected void onPreExecute()
	{
		// Shown on the UI thread before doInBackground starts.
		showDialog(DIALOG_SEND);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		int resultOperation = SEND_INFO_ERROR;
		URL url = null;
		try
		{
			url = new URL(params[0]);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(12000);
			connection.setReadTimeout(12000);
			// the form goes in a POST body, so the password is not in the URL
			connection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			out.write(params[1]);
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder buffer = new StringBuilder();
			String line;
			try {
				while ((line = in.readLine()) != null)
				{
					buffer.append(line);
				}
			} finally {
				in.close();
			}
			// The whole reply must be an integer: 0 means registered, 1 an error, 2 an existing
			// user. Other integers leave SEND_INFO_ERROR, and non-numeric text throws and is
			// caught as an error. Line breaks vanish because readLine strips them, so "0\n" parses
			// as 0.
			int status = Integer.parseInt(buffer.toString());
			switch(status)
			{
				case 0:
					resultOperation = SEND_INFO_OK;
					break;
				case 1:
					resultOperation = SEND_INFO_ERROR;
					break;
				case 2:
					resultOperation = SEND_INFO_ALREADY_EXIST_USER;
					break;
			}
		}
		catch (Exception e)
		{       	  
		}
		return resultOperation;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		String toastMessageStatus = "";
		// Error and existing-user replies clear the stored credentials so nothing stale can be
		// saved later.
		if (result == SEND_INFO_ERROR)
		{
			toastMessageStatus = getString(R.string.register_status_fail);
			mLogin = "";
			mPassword = "";
		} 
		else
		if (result == SEND_INFO_OK)
		{
			toastMessageStatus = getString(R.string.register_status_ok);
		} 
		else
		if(result == SEND_INFO_ALREADY_EXIST_USER)
		{
			toastMessageStatus = getString(R.string.register_status_already_exist);
			mLogin = "";
			mPassword = "";
		}
		Toast toast = Toast.makeText(RegistrationActivity.this, toastMessageStatus, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		// Dismisses the progress dialog whatever the result, after the toast is queued.
		removeDialog(DIALOG_SEND);
		
		// Only a successful registration saves login and password and closes the screen, again
		// without animation.
		if(result == SEND_INFO_OK)
		{
			SharedPreferences.Editor editorPrefs = prefs.edit(); 
			editorPrefs.putString("login", mLogin);
			editorPrefs.putString("password", mPassword);
			editorPrefs.commit();
			finish();
		}
		super.onPostExecute(result);
	}
}
}
