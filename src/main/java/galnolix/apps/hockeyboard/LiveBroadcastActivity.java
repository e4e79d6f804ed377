/*
 * Shows the live feed of one match, reading the feed address from the launching intent's
 * TRANSLATION_URL extra and appending it to a base URL. A background task downloads a JSON array
 * of events and turns each one into a row with a time, an icon type and a text. A progress dialog
 * covers the load, and cancelling it stops the task and shows a failure message. The list's empty
 * view tells the user when the feed failed to load or has no events.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class LiveBroadcastActivity extends Activity
{
	// коды для диалога
	private static final int DIALOG_LOAD = 1;
	
	// результат получения трансляции
	private static final int GET_INFO_OK = 1;
	/**
	 * The load task returns one of these codes and onPostExecute turns it into the filled list or
	 * an empty-view message.
	 */
	private static final int GET_INFO_OK_EMPTY = 2;
	private static final int GET_INFO_ERROR = -1;
	
		
	private ListView lvLiveBroadcast;
	private TextView tvNoLiveBroadscast;
	
	// поток загрузки трансляции
	private GetLiveBroadcastTask mGetLiveBroadcastTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livebroadcast);
        
	    // настраиваем список трансляции
	    lvLiveBroadcast = (ListView)findViewById(R.id.lvLiveBroadcast);
	    
        // установим строку с тем, что трансляции нет
        tvNoLiveBroadscast = (TextView)findViewById(R.id.tvNoLiveBroadscast);
        // With no adapter the empty view appears; its text stays blank until a load result sets
        // it.
        lvLiveBroadcast.setEmptyView(tvNoLiveBroadscast);
        tvNoLiveBroadscast.setText("");
        
        // обновим трансляцию (получим данные с сервера)
        refreshLiveBroadcast();
	}
	
	/**
	 * Loads only when the extra is present; without it the list is cleared and the empty view
	 * stays blank, with no request sent.
	 */
	public void refreshLiveBroadcast()
	{
		// заберем из extra URL трансляции
		String translationUrl = getIntent().getExtras().getString("TRANSLATION_URL");
		if (translationUrl!=null)
		{
			mGetLiveBroadcastTask = new GetLiveBroadcastTask();
		    String baseUrl = getString(R.string.url_match_more);
		    // The extra is appended to the base address as is, with no encoding.
		    mGetLiveBroadcastTask.execute(baseUrl + translationUrl);
		} else
		{
			lvLiveBroadcast.setAdapter(null);
		}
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
				// A cancelled AsyncTask does not get onPostExecute, so the failure message is set
				// here.
				dialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						if (mGetLiveBroadcastTask != null) mGetLiveBroadcastTask.cancel(true);
						removeDialog(DIALOG_LOAD);
						tvNoLiveBroadscast.setText(R.string.loading_fail_broadcast);
					}
				});
				
				return dialog;
			}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Follows the same steps as the chat load: clear the list on the UI thread, download and parse
	 * in the background, then attach the adapter or show a message.
	 */
	private class GetLiveBroadcastTask extends AsyncTask<String, Void, Integer>
	{
		// адаптер с элементами трансляции, который наполняет эта задача: у задачи,
		// запущенной позже, свой, и старая не добавит строк в её список
		private LiveBrodcastListAdapter mAdapter;

		@Override
		protected void onPreExecute()
		{
			// Detaching the adapter shows the blank empty view while the feed loads.
			lvLiveBroadcast.setAdapter(null);
			mAdapter = new LiveBrodcastListAdapter(getApplicationContext());
			tvNoLiveBroadscast.setText("");
			
			showDialog(DIALOG_LOAD);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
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
					while ( (line = bufferedReader.readLine()) != null )
					{
						content.append(line);
					}
				} finally {
					bufferedReader.close();
				}

				// The reply must be a top-level JSON array; any other body leads to
				// GET_INFO_ERROR.
				JSONArray liveItems = new JSONArray(content.toString());
				if (liveItems.length() == 0)
				{
					resultOperation = GET_INFO_OK_EMPTY;
					return resultOperation;
				}
				
				for (int i = 0; i < liveItems.length(); i++)
				{
    				JSONObject currentLiveItem  = liveItems.getJSONObject(i);
    				
	    			// Server types that match no case keep EMPTY and get only their Comment as
	    			// text.
	    			int typeItem = LiveBroadcastItemData.EMPTY;
	    			// вычисляем тип
	    			
	    			StringBuilder sbComment = new StringBuilder();
	    			// SHAIBA - гол
	    			// SVISTOK - удаление
	    			// OUT - выход со скамьи
	    			// IN - выход на смену
	    			// TIME_OUT - таймаут
	    			
	    			switch (currentLiveItem.getInt("Type"))
	    			{
	    				case 1: // гол
	    					typeItem = LiveBroadcastItemData.SHAIBA;
	    					// For a goal with Score "s", Player "p" and Comment "c" the text
	    					// becomes "s, p, c".
	    					sbComment.append(currentLiveItem.getString("Score"));
	    					sbComment.append(", ");
	    					sbComment.append(currentLiveItem.getString("Player"));
	    					sbComment.append(", ");
	    					
	    					break;
	    				case 5: // удаление
	    					typeItem = LiveBroadcastItemData.SVISTOK;
	    					sbComment.append(currentLiveItem.getString("Player"));
	    					sbComment.append(", ");
	    					
	    					break;
	    				case 6: // выход со скамьи
	    					typeItem = LiveBroadcastItemData.OUT;
	    					sbComment.append(currentLiveItem.getString("Player"));
	    					sbComment.append(", ");
	    					
	    					break;
	    				case 7: // выход на смену
	    					typeItem = LiveBroadcastItemData.IN;
	    					sbComment.append(currentLiveItem.getString("Player"));
	    					sbComment.append(", ");
	    					
	    					break;
	    				case 8: // таймаут
	    					// A timeout row adds no prefix, so its text is just the Comment.
	    					typeItem = LiveBroadcastItemData.TIME_OUT;
	    					
	    					break;
	    			}
	    			
	    			// Every entry needs "Comment" and "Time"; a missing key throws and the whole
	    			// load reports an error.
	    			sbComment.append(currentLiveItem.getString("Comment"));
	    			
	    			// добавим
	    			mAdapter.addItem(new LiveBroadcastItemData(currentLiveItem.getString("Time"), typeItem, sbComment.toString()));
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
				lvLiveBroadcast.setAdapter(null);
				tvNoLiveBroadscast.setText(R.string.loading_fail_broadcast);
			}
			else if (result == GET_INFO_OK_EMPTY)
			{
				lvLiveBroadcast.setAdapter(null);
				tvNoLiveBroadscast.setText(R.string.no_live);
			} else
			{
				// Attaches the filled adapter only after a full, non-empty parse.
				lvLiveBroadcast.setAdapter(mAdapter);
			}
						
			removeDialog(DIALOG_LOAD);
			
			super.onPostExecute(result);
		}
	}

}
