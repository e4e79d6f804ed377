/*
 * Shows a screen with the invisible layout and nothing else.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.os.Bundle;

import albetro.apps.hockeyboard.R;

public class InvisibleActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invisible);
	}
}
