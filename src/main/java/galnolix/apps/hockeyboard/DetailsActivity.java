/*
 * Shows the details of one hockey match as a tabbed screen, with an ad banner, the team names, the
 * score and a start date and time header built from the launching intent's extras. Three tabs
 * follow: a hidden placeholder at index 0, a live broadcast tab at index 1 and a match chat tab at
 * index 2. The refresh button uses these indices to choose which tab activity to reload. Shared
 * preferences hold the stored login and password, which decide the sign-in menu items and are
 * cleared on sign-out. Each activity this screen starts, and its own finish, is made to run
 * without a transition animation.
 */
package galnolix.apps.hockeyboard;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

import albetro.apps.hockeyboard.R;

public class DetailsActivity extends TabActivity {
    
	/**
	 * Keys of the extras read from the launching intent; TEAM_1, TEAM_2 and TRANSLATION_URL are
	 * passed on under the same names to the tab activities.
	 */
	public static final String TEAM_1 			= "TEAM_1";
	public static final String TEAM_2 			= "TEAM_2";
	public static final String TEAM_1_SCORE 	= "TEAM_1_SCORE";
	public static final String TEAM_2_SCORE 	= "TEAM_2_SCORE";
	public static final String TRANSLATION_URL	= "TRANSLATION_URL";
	public static final String GAME_RESULT		= "GAME_RESULT";
	public static final String TIME_START		= "TIME_START";
	public static final String MATCH_STATE		= "MATCH_STATE";
	public static final String CURRENT_TAB		= "CURRENT_TAB";
	
	/**
	 * Added to every Intent this activity starts so the new screen appears without a transition.
	 */
	final public int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
	
	/**
	 * Assigned in onCreate and read by the menu callbacks, so those callbacks rely on onCreate
	 * having run first.
	 */
	SharedPreferences prefs;
	
	@Override
	public void finish() {

		// The transition override only applies to the finish that precedes it, so the parent call
		// must come first.
		super.finish();
		
		finishWithoutAnimation();

	}
	
	public void finishWithoutAnimation() {
		
		// Build.VERSION.SDK is a string, so it is parsed to compare levels; below 5 the method is
		// looked up and called by reflection rather than called directly.
		if (Integer.parseInt(Build.VERSION.SDK) < 5) {
    		
    		Class[] paramTypes= new Class[2];
    		paramTypes[0]= Integer.TYPE;
    		paramTypes[1]= Integer.TYPE;
    
    		Method myMethod = null;
    		  	
			// A failed lookup leaves myMethod null; that error and any error from the invoke below
			// are printed and otherwise ignored, so the screen still closes.
			try {
				myMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", paramTypes);
			} catch (Exception e) { 
				e.printStackTrace();
			}
    		  
    		try {
    			myMethod.invoke(this, 0, 0);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	} else {
    		
    		overridePendingTransition(0, 0);
    		
    	}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.details);
        
        // Look up the AdView as a resource and load a request.
	    AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	    
	    // Same preferences file and login and password keys that the menu methods read and clear.
	    prefs = getApplicationContext().getSharedPreferences("hockeyboard_prefs", Context.MODE_PRIVATE);
        
        TabHost tabHost = getTabHost();
                
        TabWidget vTabs = getTabWidget();
        
        Resources res = getResources();
        
        // Home
        findViewById(R.id.ivHome).setOnClickListener(new View.OnClickListener() {
        	
		    public void onClick(View v) {
		    	
		        Intent homeIntent = new Intent(DetailsActivity.this, MainActivity.class);
		        
		        // CLEAR_TOP removes the activities above an existing MainActivity in the task so
		        // the user returns to it rather than to a second copy.
		        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        homeIntent.addFlags(FLAG_NO_ANIMATION);
		        	        
		        DetailsActivity.this.startActivity(homeIntent);
		        
		        // This goes through the overridden finish, so closing this screen is also not
		        // animated.
		        finish();

		    }
		    
		});
        
     	// Refresh
        findViewById(R.id.ivRefresh).setOnClickListener(new View.OnClickListener() {
        	
		    public void onClick(View v) {
		    	
		    	// Index 0 is the hidden placeholder tab and falls through with nothing to refresh.
		    	// The casts assume the running tab activity matches its index: 1 for the live
		    	// broadcast, 2 for the match chat.
		    	switch(getTabHost().getCurrentTab()){
		    	case 2:
		    		((MatchChatActivity)DetailsActivity.this.getCurrentActivity()).refreshComments();
		    		break;
				case 1:
					((LiveBroadcastActivity)DetailsActivity.this.getCurrentActivity()).refreshLiveBroadcast();
					break;
		    	}
		    	
		    }
		    
		});
          
        Bundle basicInfo = getIntent().getExtras();   
       
        // Without extras the header views keep their layout defaults and the tab intents carry no
        // extras.
        if(basicInfo != null){
        	
        	((TextView)findViewById(R.id.tvTeam1)).setText(basicInfo.getString(TEAM_1));
        	((TextView)findViewById(R.id.tvTeam2)).setText(basicInfo.getString(TEAM_2));
        	        	        	
        	StringBuilder sbScores = new StringBuilder();
        	
        	// Example: scores "3" and "2" give "3 : 2".
        	sbScores.append(basicInfo.getString(TEAM_1_SCORE));
        	sbScores.append(" : ");
        	sbScores.append(basicInfo.getString(TEAM_2_SCORE));
        	
        	((TextView)findViewById(R.id.tvScores)).setText(sbScores.toString());
        	
        	// The calendar is created for the current moment, so the day, month and year shown
        	// come from it and only the time part comes from TIME_START.
        	Calendar gc = GregorianCalendar.getInstance(new Locale("ru")); 
    		gc.setFirstDayOfWeek(Calendar.MONDAY);   		    	
    		
    		StringBuilder sbStartMatchDateTime = new StringBuilder();
    		
    		sbStartMatchDateTime.append(gc.get(Calendar.DAY_OF_MONTH));
    		sbStartMatchDateTime.append(" ");
    		
    		// Calendar months are zero-based, so index 2 selects the string for March and 11 the
    		// string for December.
    		switch(gc.get(Calendar.MONTH)){
    		case 0:
    			sbStartMatchDateTime.append(getString(R.string.jan));
    			break;
    		case 1:
    			sbStartMatchDateTime.append(getString(R.string.feb));
				break;
    		case 2:
    			sbStartMatchDateTime.append(getString(R.string.mar));
				break;
    		case 3:
    			sbStartMatchDateTime.append(getString(R.string.apr));
				break;
    		case 4:
    			sbStartMatchDateTime.append(getString(R.string.may));
				break;
    		case 5:
    			sbStartMatchDateTime.append(getString(R.string.jun));
				break;
    		case 6:
    			sbStartMatchDateTime.append(getString(R.string.jul));
				break;
    		case 7:
    			sbStartMatchDateTime.append(getString(R.string.aug));
				break;
    		case 8:
    			sbStartMatchDateTime.append(getString(R.string.sep));
				break;
    		case 9:
    			sbStartMatchDateTime.append(getString(R.string.oct));
				break;
    		case 10:
    			sbStartMatchDateTime.append(getString(R.string.nov));
				break;
			case 11:
				sbStartMatchDateTime.append(getString(R.string.dec));
				break;
    		}
    		
    		sbStartMatchDateTime.append(" ");
    		sbStartMatchDateTime.append(gc.get(Calendar.YEAR));
    		sbStartMatchDateTime.append(" ");
    		// Resulting text is day, month name, year and start time separated by single spaces.
    		sbStartMatchDateTime.append(basicInfo.getString(TIME_START));
    		
        	((TextView)findViewById(R.id.tvStartMatchDateTime)).setText(sbStartMatchDateTime.toString());

        }
        
        Intent liveIntent = new Intent(this, LiveBroadcastActivity.class);
        
        if(basicInfo != null)
        	liveIntent.putExtra(TRANSLATION_URL, basicInfo.getString(TRANSLATION_URL));
        
        Intent commentIntent = new Intent(this, MatchChatActivity.class);
        
        if(basicInfo != null){
        	commentIntent.putExtra(TEAM_1, basicInfo.getString(TEAM_1));
        	commentIntent.putExtra(TEAM_2, basicInfo.getString(TEAM_2));
        }
                       
        // Placeholder tab that fills index 0; its indicator is hidden further down so only the two
        // real tabs show.
        tabHost.addTab(tabHost.newTabSpec("invisible_tab").setIndicator("").setContent(new Intent(this, InvisibleActivity.class)));
        
        tabHost.addTab(tabHost.newTabSpec("livebroadcast").setIndicator(getString(R.string.livebroadcast), res.getDrawable(R.drawable.ic_tab_livebroadcast)).setContent(liveIntent));
        
        tabHost.addTab(tabHost.newTabSpec("matchchat").setIndicator(getString(R.string.matchchat), res.getDrawable(R.drawable.ic_tab_matchchat)).setContent(commentIntent));
        
        // Bundle.getInt returns 0 when the key is missing, which selects the hidden placeholder
        // tab.
        if(basicInfo != null)
        	tabHost.setCurrentTab(basicInfo.getInt(CURRENT_TAB));
        
        // Hidden after all tabs are added, so the placeholder can still be the current tab while
        // its button takes no space.
        tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
        
        
            
        // The bottom strip drawables are private TabWidget fields, reached by reflection under two
        // name pairs, tried in turn.
        Field mBottomLeftStrip = null, mBottomRightStrip = null;
        
        try {
        	mBottomLeftStrip = vTabs.getClass().getDeclaredField("mBottomLeftStrip");
        	mBottomRightStrip = vTabs.getClass().getDeclaredField("mBottomRightStrip");
		} catch (NoSuchFieldException e) {	
			try {
				mBottomLeftStrip = vTabs.getClass().getDeclaredField("mLeftStrip");
	        	mBottomRightStrip = vTabs.getClass().getDeclaredField("mRightStrip");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
		}
		
		      
        // Where neither pair of fields is found or may be reached, the strips keep their default.
        try { 
	        // The private fields must be made accessible before set can write them.
	        if(!mBottomLeftStrip.isAccessible()) mBottomLeftStrip.setAccessible(true); 
	        if(!mBottomRightStrip.isAccessible()) mBottomRightStrip.setAccessible(true); 
	        mBottomLeftStrip.set(vTabs, getResources().getDrawable(R.drawable.strip_background)); 
	        mBottomRightStrip.set(vTabs, getResources().getDrawable(R.drawable.strip_background)); 
        } catch (Exception e) {}
       
        
        // Styles every tab button, including the hidden one, with the shared background selector
        // and a 12 bold label.
        for(int i=0; i<vTabs.getChildCount(); i++){
        	
        	ViewGroup tabLayout = (ViewGroup)vTabs.getChildAt(i);
        	tabLayout.setBackgroundResource(R.drawable.tab_bg_selector);
        	        	
        	// Assumes the label is the second child of each tab's layout; a different layout would
        	// make this cast fail.
        	TextView tabText = (TextView)tabLayout.getChildAt(1);
        	tabText.setTextSize(12);
        	tabText.setTypeface(null, Typeface.BOLD);
        	
        	// A new parser is taken each pass, since createFromXml reads the parser through and a
        	// used one cannot be reused.
        	XmlResourceParser xpp = getResources().getXml(R.drawable.tab_text);
        	ColorStateList csl = null;
			try {
				csl = ColorStateList.createFromXml(getResources(), xpp);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	// If parsing failed, csl is still null when it is passed here.
        	tabText.setTextColor(csl);
        	
        }
        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		
		// Every item is inflated here; onPrepareOptionsMenu then decides which sign-in items are
		// visible.
		inflater.inflate(R.menu.main, menu);
		
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	  			
		String login = prefs.getString("login", "");
		String password = prefs.getString("password", ""); 
		
		// Signed in only when both stored values are non-empty; a missing key reads as "", so a
		// fresh install counts as signed out.
		boolean signedIn = (!login.equals("") && !password.equals(""));
		
		// Registration and sign-in show only when signed out, and sign-out shows only when signed
		// in.
		menu.findItem(R.id.mnuRegistration).setVisible(!signedIn);
		menu.findItem(R.id.mnuSignIn).setVisible(!signedIn);
		menu.findItem(R.id.mnuSignOut).setVisible(signedIn);
		
        return super.onPrepareOptionsMenu(menu);
              
     }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent = null;
		
		// Menu items other than these return false, so the menu event is not treated as handled.
		switch (item.getItemId()){
        case R.id.mnuSignIn:
        	intent = new Intent(this, AuthActivity.class);        	
            intent.addFlags(FLAG_NO_ANIMATION);
        	startActivity(intent);
        	return true;
        case R.id.mnuSignOut:
        	Editor editorPrefs = prefs.edit();
        	// Writing empty strings makes the next onPrepareOptionsMenu treat the user as signed
        	// out and show registration and sign-in again.
        	editorPrefs.putString("login", "");
        	editorPrefs.putString("password", "");
        	// commit writes synchronously, so the cleared values are stored before the toast
        	// appears.
        	editorPrefs.commit();
        	showToast(getString(R.string.quit_ok));
        	return true;
        case R.id.mnuRegistration:
        	intent = new Intent(this, RegistrationActivity.class);        	
            intent.addFlags(FLAG_NO_ANIMATION);
        	startActivity(intent);
        	return true;
        case R.id.mnuTTable:
        	intent = new Intent(this, TableActivity.class);        	
            intent.addFlags(FLAG_NO_ANIMATION);
        	startActivity(intent);
        	return true;
        case R.id.mnuYoutube:
        	intent = new Intent(this, YoutubeActivity.class);        	
            intent.addFlags(FLAG_NO_ANIMATION);
        	startActivity(intent);
        	return true;
        case R.id.mnuGeneralChat:
        	intent = new Intent(this, GeneralChatActivity.class);        	
            intent.addFlags(FLAG_NO_ANIMATION);
        	startActivity(intent);
        	return true;
        default:
        	return false;
		}
		
	}
	
	/**
	 * Shows a short toast centred on the screen rather than at the default position.
	 */
	private void showToast(String txt){
    	
    	Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }
	
}
