/*
 * Hosts the game fragment in a container beside a side drawer that holds a theme radio group and a
 * text view with clickable links. The checked radio button's view id is stored in private activity
 * preferences. onCreate reads it to choose DARK or LIGHT, and each change rebuilds the fragment
 * from the current one with the new theme. Opening or closing the drawer invalidates the options
 * menu, so onPrepareOptionsMenu hides the reset item while the drawer is open. That reset item
 * resets the fragment's game state.
 */
package hpi.dyadgame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

public class MainActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {

	private DyadFragment dyadFragment;
	private DrawerLayout mDrawerLayout;
	private View mDrawerView;
	private TextView mMenuText;
	private RadioGroup mThemeRadioGroup;
	private ActionBarDrawerToggle mDrawerToggle;

	private static final String THEME_STATE_KEY = "THEME_STATE_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate. When nothing is stored, the default is the
		// dark radio button's id, so a first start uses the dark theme.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		int themeStateId = preferences.getInt(THEME_STATE_KEY,
				R.id.dark_theme_checkbox);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On recreation the fragment manager restores its fragment itself, so a new one is built
		// and added only on a first start; otherwise the field points at the restored one.
		if (savedInstanceState == null) {
			// The first argument is null here, where the theme-change path passes the fragment
			// being replaced.
			dyadFragment = DyadFragment.newInstance(
					null,
					themeStateId == R.id.dark_theme_checkbox ? DyadTheme.DARK
							: DyadTheme.LIGHT);
			getFragmentManager().beginTransaction()
					.add(R.id.container, dyadFragment).commit();
		} else {
			dyadFragment = (DyadFragment) getFragmentManager().findFragmentById(R.id.container);
		}

		// Setup Options Drawer
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerView = findViewById(R.id.drawer);
		mMenuText = (TextView) findViewById(R.id.menu_text);
		mMenuText.setMovementMethod(LinkMovementMethod.getInstance());
		mThemeRadioGroup = (RadioGroup) findViewById(R.id.theme_radio_group);
		// The button is checked before the listener is attached, so restoring the saved choice
		// does not call onCheckedChanged and replace the fragment during setup.
		mThemeRadioGroup.check(themeStateId);
		mThemeRadioGroup.setOnCheckedChangeListener(this);

		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("");

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_navigation_drawer, /*
										 * nav drawer image to replace 'Up'
										 * caret
										 */
		R.string.title_activity_main, /*
									 * "open drawer" description for
									 * accessibility
									 */
		R.string.title_activity_main /*
									 * "close drawer" description for
									 * accessibility
									 */
		) {
			// Invalidating the menu makes onPrepareOptionsMenu run again with the new drawer
			// state.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		// The toggle gets the item first, so taps on the drawer icon never reach the reset check.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			retVal = true;
		} else if (item.getItemId() == R.id.reset_dyad_game_menu) {
			// After the reset, the result still comes from the superclass handler rather than a
			// fixed true.
			dyadFragment.getmDyadState().reset();
			retVal = super.onOptionsItemSelected(item);
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The reset item stays hidden while the drawer covers the screen.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
		menu.findItem(R.id.reset_dyad_game_menu).setVisible(!drawerOpen);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The stored value is the raw view id, which onCreate compares against the dark button's
		// id on the next start.
		editor.putInt(THEME_STATE_KEY, checkedId);
		editor.commit();

		// Any checked id other than the dark button maps to LIGHT. The current fragment is passed
		// in, and replace then swaps it out of the container.
		dyadFragment = DyadFragment
				.newInstance(
						dyadFragment,
						checkedId == R.id.dark_theme_checkbox ? DyadTheme.DARK
								: DyadTheme.LIGHT);
		getFragmentManager().beginTransaction()
				.replace(R.id.container, dyadFragment).commit();
	}
}
