/*
 * Shows a general chat: it downloads the last two days of comments from a server into a list and
 * posts the user's own comment. Two background tasks do the network work, each showing a progress
 * dialog that removes itself when the task ends or that cancels the task when dismissed. Posting
 * needs a login and password saved in shared preferences, and the options menu switches between
 * sign-in and sign-out from the same values. After a successful post the input is cleared and the
 * list is reloaded, so the new comment shows up through the same load path.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class GeneralChatActivity extends Activity
{
	// коды для диалогов
	private static final int DIALOG_LOAD = 1;
	/**
	 * Dialog ids go to showDialog/removeDialog and are dispatched in onCreateDialog.
	 */
	private static final int DIALOG_SEND = 2;
	
	// результат получения списка комментариев
	private static final int GET_INFO_OK = 1;
	/**
	 * The load task returns one of these codes and onPostExecute turns it into either the filled
	 * list or an empty-view message.
	 */
	private static final int GET_INFO_OK_EMPTY = 2;
	private static final int GET_INFO_ERROR = -1;
	
	// результат отправки комментария
	private static final int SEND_INFO_OK = 1;
	/**
	 * The send task maps the server's numeric reply to one of these codes, and onPostExecute turns
	 * each into a toast.
	 */
	private static final int SEND_INFO_WRONG_AUTH = 2;
	private static final int SEND_INFO_ERROR = -1;
	
	// предпочтения
	SharedPreferences prefs;
	
	/**
	 * Every intent started from the options menu carries this flag, so the next screen opens
	 * without a transition.
	 */
	public final int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;

	  /**
	   * Calls super first because overridePendingTransition only affects the transition started by
	   * the finish or startActivity call just before it.
	   */
	  public void finish() 
	  {
	    super.finish();
	    finishWithoutAnimation();
	  }
	  
	// до API 5 метод overridePendingTransition вызывается через отражение
	  public void finishWithoutAnimation() 
	  {
	    // Build.VERSION.SDK is a string, so it is parsed before comparing it with level 5.
	    if (Integer.parseInt(Build.VERSION.SDK) < 5) 
	    {
	    		@SuppressWarnings("rawtypes")
				Class[] paramTypes = new Class[] {int.class, int.class};
				Object[] callArgs = new Object[] {0, 0};
	    		Method myMethod = null;
				try 
				{
					// A failed lookup is only printed, and finishing goes on with the default
					// animation.
					myMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", paramTypes);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
	    		try 
	    		{
					// Passes (0, 0), the same as the direct call below.
					myMethod.invoke(this, callArgs);
				} catch (Exception e) 
				{

					e.printStackTrace();
				}
	    		
	    } else 
	    {
	        // Zero for both resources means no enter and no exit animation.
	        overridePendingTransition(0, 0);
	    }
	  }


	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generalchat);
	    
	    // настраиваем рекламу
	    AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        // предпочтения
	    prefs = getApplicationContext().getSharedPreferences("hockeyboard_prefs", Context.MODE_PRIVATE);
	    
	    // настраиваем список комментариев
	    lvComments = (ListView)findViewById(R.id.lvComments);
	    
        // установим строку с тем, что никаких комментариев нет
        tvNoComments = (TextView)findViewById(R.id.tvNoComments); 
        // While the list has no adapter it shows tvNoComments instead, with blank text until a
        // load result sets a message.
        lvComments.setEmptyView(tvNoComments);
        tvNoComments.setText("");
        
        // обновим список комментариев (получим данные с сервера)
        refreshComments();

        // обработчик нажатия на кнопку отправки комментария
        findViewById(R.id.btnPostMyComment).setOnClickListener(new OnClickListener() 
        {
			// Checks the saved credentials first, then the text, and only then starts a send task.
			@Override
			public void onClick(View v) 
			{
				// получаем логин и пароль из настроечных переменных
			    String login = prefs.getString("login", "");
			    // The empty default means a missing key counts the same as signing out.
			    String password = prefs.getString("password", "");
			    
			    // если пользователь не авторизован
			    if (login.equals("") || password.equals(""))
			    {
			        showToast(getString(R.string.auth_required));
			    	return;
			    }
			    
				// получим текст своего сообщения
				EditText edMyComment = (EditText) findViewById(R.id.edMyComment);
				String myComment = edMyComment.getText().toString();
				
				// Trimming rejects text made only of spaces; for example "   " trims to length 0
				// and is never sent.
				if (myComment.trim().length() == 0)
				{
					// отобразим короткое уведомление, что текст не должен быть пустым
					showToast(getString(R.string.commment_empty));
					// Puts the cursor back in the field so the user can type straight away.
					edMyComment.requestFocus();
					return;
				}
				
				// подготовим и выполним запрос к серверу
			    mSendCommentTask = new SendCommentTask();
			    // Each value is URL-encoded so that characters such as & and = in the comment stay
			    // inside their field; for example "a&b=c" becomes "a%26b%3Dc".
			    String baseUrl = getString(R.string.url_send_comment);
			    String encodedLogin = URLEncoder.encode(login);
			    String encodedPassword = URLEncoder.encode(password);
			    // Same event value that refreshComments asks for, so a posted comment appears in
			    // the reloaded list.
			    String encodedEvent = URLEncoder.encode("general__chat");
			    String encodedComment = URLEncoder.encode(myComment);
			    // params[0] is the address and params[1] the form body, which SendCommentTask
			    // writes into the request.
			    mSendCommentTask.execute(baseUrl, "login=" + encodedLogin + "&password=" + encodedPassword +
			    						"&eventSignature=" + encodedEvent + "&text=" + encodedComment);
			}
		});
        
        // обработчик нажатия на изображение кнопочки обновления списка сообщений
        ImageView ivRefresh = (ImageView)findViewById(R.id.ivRefreshChat);
        ivRefresh.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Starts a new load task, which replaces the list contents.
				refreshComments();
			}
		});

	}
	
	private void showToast(String text)
    {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Centers the toast on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		// Inflates the shared main menu; which items are visible is decided in
		// onPrepareOptionsMenu.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu is about to show, so a sign-in or sign-out made since the last
		// time is reflected.
		String login = prefs.getString("login", "");
		String password = prefs.getString("password", "");
		boolean signedIn = false;
		// Counts as signed in only when both values are non-empty, the same test the send button
		// uses.
		if (!login.equals("") && !password.equals("")) signedIn = true;
		
		menu.findItem(R.id.mnuRegistration).setVisible(!signedIn);
		menu.findItem(R.id.mnuSignIn).setVisible(!signedIn);
		menu.findItem(R.id.mnuSignOut).setVisible(signedIn);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.mnuSignIn: // авторизация
			{
				Intent authIntent = new Intent(this,AuthActivity.class);
			    authIntent.addFlags(FLAG_NO_ANIMATION);
		    	startActivity(authIntent);        
		    	return true;
			}
			case R.id.mnuRegistration: // регистрация
			{
				Intent registrationIntent = new Intent(this,RegistrationActivity.class);
				registrationIntent.addFlags(FLAG_NO_ANIMATION);
		    	startActivity(registrationIntent);        
	
		    	return true;
			}
			case R.id.mnuSignOut: // выход
			{
				// зачищаем настройки
				Editor editorPrefs = prefs.edit();
				// Empty strings are exactly what the send handler and the menu test treat as
				// signed out.
				editorPrefs.putString("login", "");
				editorPrefs.putString("password", "");
				editorPrefs.commit();
				
				showToast(getString(R.string.quit_ok));
		    	return true;
			}
			case R.id.mnuTTable: // таблица турнира
			{
				Intent tableIntent = new Intent(this,TableActivity.class);
	    		tableIntent.addFlags(FLAG_NO_ANIMATION);
		    	startActivity(tableIntent);        
	    	
		    	return true;
			}
			case R.id.mnuGeneralChat: // чат
			{
				// Starts another instance of this screen on top, which loads its comments again in
				// its own onCreate.
				Intent chatIntent = new Intent(this,GeneralChatActivity.class);
			    chatIntent.addFlags(FLAG_NO_ANIMATION);
			    startActivity(chatIntent);        
	
			    return true;
			}
		}
		
		// False lets unhandled items fall through to default handling.
		return false;
	}
	
	/**
	 * Builds a GET address asking for this chat's comments since two days before now and runs it
	 * in a new load task.
	 */
	public void refreshComments()
	{
	    mGetCommentsTask = new GetChatCommentsTask();
	    String baseUrl = getString(R.string.url_get_messages);
	    
	    String encodedEvent = URLEncoder.encode("general__chat");
	    // вычисляем дату на два дня раньше сегодняшней
	    Calendar calendar = GregorianCalendar.getInstance(new Locale("ru"));
	    calendar.setFirstDayOfWeek(Calendar.MONDAY);
	    // add() rolls over month and year boundaries, so going back two days from the first of a
	    // month lands in the previous month.
	    calendar.add(Calendar.DAY_OF_YEAR, -2);
	    // The pattern has no time zone, so the start time is sent as the device's local time.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    String startTime = sdf.format(calendar.getTime());
	    
	    // Only the event value is encoded; the formatted time has digits, dashes, T and colons
	    // only.
	    mGetCommentsTask.execute(baseUrl + "?eventSignature=" + encodedEvent + "&startTime=" + startTime);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		ProgressDialog dialog;
		switch (id) 
		{
			case DIALOG_LOAD:
			{
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.loading));
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						// A cancelled AsyncTask does not get onPostExecute, so this listener has
						// to set the failure message itself.
						if (mGetCommentsTask != null) mGetCommentsTask.cancel(true);
						removeDialog(DIALOG_LOAD);
						tvNoComments.setText(R.string.loading_fail_comments);
					}
				});
				
				return dialog;
			}
			case DIALOG_SEND:
			{
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.commment_sending));
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						// Cancelling a send shows no toast and keeps the typed text, because
						// onPostExecute does not run.
						if (mSendCommentTask != null) mSendCommentTask.cancel(true);
						removeDialog(DIALOG_SEND);
					}
				});
				
				return dialog;
			}
		}
		// Unknown ids fall back to the base class.
		return super.onCreateDialog(id);
	}
		
	private ListView lvComments;
	private TextView tvNoComments;
	
	// поток загрузки комментариев
	private GetChatCommentsTask mGetCommentsTask = null;
				
	// поток отправки комментария
	private SendCommentTask mSendCommentTask = null;
	
	/**
	 * onPreExecute runs on the UI thread and clears the list, doInBackground downloads and parses
	 * the comments, and onPostExecute attaches the adapter or shows a message and closes the
	 * dialog.
	 */
	private class GetChatCommentsTask extends AsyncTask<String, Void, Integer>
	{
		// адаптер, который наполняет эта задача: у задачи, запущенной позже, свой, и старая
		// не добавит строк в её список
		private CommentsListAdapter mAdapter;

		@Override
		protected void onPreExecute()
		{
			// Taking the adapter off makes the empty view appear, blank, while loading.
			lvComments.setAdapter(null);
			mAdapter = new CommentsListAdapter(getApplicationContext());
			tvNoComments.setText("");
			
			showDialog(DIALOG_LOAD);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			// Stays at error unless parsing finishes, so any exception below leaves this code.
			int resultOperation = GET_INFO_ERROR;
			try 
	        {
				// установим соединение 
	            URL url = new URL(params[0]);
	            URLConnection connection = url.openConnection();
	
	            // установим таймаут 12 сек. так как выполняем фоновый поток
	            connection.setConnectTimeout(12000);
	            connection.setReadTimeout(12000);
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            
				// построчно будем вычитывать входящий поток
				StringBuilder content = new StringBuilder();				
				String line;
				try {
					// Lines are joined with no separator, which is harmless for JSON.
					while ( (line = bufferedReader.readLine()) != null )
					{
						content.append(line);
					}
				} finally {
					bufferedReader.close();
				}

				// The reply must be a top-level JSON array; any other body throws and the load
				// reports an error.
				JSONArray commentItems = new JSONArray(content.toString());
				if (commentItems.length() == 0)
				{
					resultOperation = GET_INFO_OK_EMPTY;
					return resultOperation;
				}
				
				for (int i = 0; i < commentItems.length(); i++)
				{
    				JSONObject currentCommentItem  = commentItems.getJSONObject(i);
	    			// добавим в адаптер
    				mAdapter.addItem(new MatchChatItemData(
	    					currentCommentItem.getString("Nickname"), currentCommentItem.getString("Text")));
				}
				
				// получили ответ и распарсили
				resultOperation = GET_INFO_OK;
	        } catch (Exception e)
			{
	        	resultOperation = GET_INFO_ERROR;
			}
        	
	        return resultOperation;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			if (result == GET_INFO_ERROR)
			{
				lvComments.setAdapter(null);
				tvNoComments.setText(R.string.loading_fail_comments);
			}
			else if (result == GET_INFO_OK_EMPTY)
			{
				lvComments.setAdapter(null);
				tvNoComments.setText(R.string.no_comments);
			} else
			{
				// Only a successful, non-empty parse attaches the adapter that doInBackground
				// filled.
				lvComments.setAdapter(mAdapter);
			}
						
			// Removing instead of dismissing makes the next load build a new dialog.
			removeDialog(DIALOG_LOAD);
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Expects the address as params[0] and the encoded form as params[1], sending the form as a
	 * POST body and reading back a numeric status.
	 */
	private class SendCommentTask extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(DIALOG_SEND);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			int resultOperation = SEND_INFO_ERROR;
			try 
	        {
				// установим соединение 
	            URL url = new URL(params[0]);
	            URLConnection connection = url.openConnection();
	
	            // установим таймаут 12 сек. так как выполняем фоновый поток
	            connection.setConnectTimeout(12000);
	            connection.setReadTimeout(12000);
	            // форма идёт в теле POST, чтобы пароля не было в URL
	            connection.setDoOutput(true);
	            // The writer is closed before reading the response so the whole body is sent
	            // first.
	            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
	            writer.write(params[1]);
	            writer.close();
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            
				// построчно будем вычитывать входящий поток
				StringBuilder content = new StringBuilder();				
				String line;
				try {
					while ( (line = bufferedReader.readLine()) != null )
					{
						content.append(line);
					}
				} finally {
					bufferedReader.close();
				}
				
				// readLine drops the line ending, so a reply of "0" plus a newline parses to 0; a
				// reply that is not a number throws and becomes SEND_INFO_ERROR.
				int result = Integer.parseInt(content.toString());
		    		    		
				// 0 - ok, 1 - wrong auth
	    		switch(result)
	    		{
	    			case 0:
	    				resultOperation = SEND_INFO_OK;
	    				break;
	    			case 1:
	    				resultOperation = SEND_INFO_WRONG_AUTH;
	    				break;
	    			default:
	    				resultOperation = SEND_INFO_ERROR;
	    				break;
	    		}
	        } catch (Exception e)
			{
	        	resultOperation = SEND_INFO_ERROR;
			}
        	
	        return resultOperation;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			String s = "";
			
			if (result == SEND_INFO_ERROR) s = getString(R.string.comments_send_fail);
			else if (result == SEND_INFO_OK) s = getString(R.string.commment_send_ok);
			else if (result == SEND_INFO_WRONG_AUTH) s = getString(R.string.commment_send_wrong_auth); 
			
			Toast toast = Toast.makeText(GeneralChatActivity.this, s, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
			
			removeDialog(DIALOG_SEND);
			
			// The field is cleared and the list reloaded only on success, so after a failure the
			// text stays in place for another try.
			if (result == SEND_INFO_OK)
			{
				// очистим текст
				((TextView)findViewById(R.id.edMyComment)).setText("");
				
				// обновим
				refreshComments();
			}
			
			super.onPostExecute(result);
		}
	}

}
