/*
 * Hosts a three-page course booking screen in which a TabHost strip and a ViewPager are kept in
 * step: tabs are bookable, bookable pink and booked courses. onCreate reads the "filtro" and
 * "position" extras, builds the tabs first and then the pager, and only then selects a tab by tag.
 * Selecting a tab moves the pager, and swiping the pager selects the tab and scrolls the tab strip
 * so that tab sits near the screen centre. The filter menu item opens the filter dialog of
 * whichever bookable fragment is on screen. Each resume starts a credit fetch.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.CorsiPagerAdapter;
import com.zalveria.mytonic.fragments.CorsiPrenotabiliFragment;
import com.zalveria.mytonic.fragments.CorsiPrenotabiliPinkFragment;
import com.zalveria.mytonic.fragments.CorsiPrenotatiFragment;
import com.zalveria.mytonic.tasks.AsyncTaskGetCredito;
import com.zalveria.mytonic.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CorsiPrenotaActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Hold the result of the last successful cast in the filter menu handler. They are not set
     * anywhere else here.
     */
    CorsiPrenotabiliFragment fragment;
    CorsiPrenotabiliPinkFragment fragmentpink;
	
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private CorsiPagerAdapter mCorsiPagerAdapter;
	
	Context mContext;
	/**
	 * Maps each tab tag to its TabInfo; filled in initialiseTabHost, one entry per tab.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();

	/**
	 * Initial tab chosen by the caller: "pink" and "prenotati" select those tabs; any other value
	 * leaves the first tab selected.
	 */
	String position;
	Bundle savedInstanceState;
	/**
	 * Stays null until onCreateOptionsMenu runs, so hideFilter and showFilter do nothing before
	 * the menu exists.
	 */
	private Menu menu = null;
	/**
	 * Handed by setFiltro to both bookable fragments, never to the booked one.
	 */
	String filtroAttivitaPrenotabiliPerWebServices = "";
	
	HorizontalScrollView horizontalScrollView;

	/** TabInfo Used inner class to store tab info */
	private class TabInfo {
		private String tag;
		private Class<?> clss;
		private Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}

	/**
	 * Create the tabs
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.TabHost.TabContentFactory#createTabContent(String
		 *      )
		 */
		public View createTabContent(String tag) {
			// A zero-size view takes up no space under the tab strip.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corsi_prenota);
		mContext = CorsiPrenotaActivity.this;
		
		//retrieving the filter parameter from the calling activity
		filtroAttivitaPrenotabiliPerWebServices = getIntent().getStringExtra("filtro");
		
		setupActionBar();
		position = getIntent().getStringExtra("position");

		// Initialise the TabHost
		this.initialiseTabHost(null);

		// Initialise ViewPager
		this.initialiseViewPager();
		// Needed by centerTabItem, which scrolls this view to centre the selected tab.
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);

		// This must come after initialiseViewPager, because changing the tab calls onTabChanged,
		// which moves mViewPager.
		if (position.equals("pink")) {
			mTabHost.setCurrentTabByTag("corsi_prenotabili_pink");
		}
		if (position.equals("prenotati")) {
			mTabHost.setCurrentTabByTag("corsi_prenotati");
		}
		if (savedInstanceState != null) {
			this.savedInstanceState = savedInstanceState;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// adding the action bar shadow on API 18
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// This runs only when the API level equals 18, not on later levels.
			View v = findViewById(android.R.id.content);
			if (v instanceof FrameLayout) {
				FrameLayout contentFrameLayout = (FrameLayout) v;
				contentFrameLayout.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//getting credit
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, the thread pool executor lets the credit task run alongside
			// other AsyncTasks instead of queueing behind them on the serial default.
			new AsyncTaskGetCredito(mContext, this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new AsyncTaskGetCredito(mContext, this, null).execute();
		}
	};

	/**
	 * This is a secondary method to add a tab to the TabHost.
	 * 
	 * @param activity
	 * @param tabHost
	 * @param tabSpec
	 * @param tabInfo
	 */
	private static void AddTab(CorsiPrenotaActivity activity,
			TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		// Tabs get their indices in the order they are added, so the calls in initialiseTabHost
		// fix tab 0, 1 and 2.
		tabHost.addTab(tabSpec);
	}

	/**
	 * Initialise ViewPager
	 */
	private void initialiseViewPager() {

		// The order of the fragments must match the tab order (prenotabili, pink, prenotati),
		// since tabs and pages are synced by index only.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this,
				CorsiPrenotabiliFragment.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CorsiPrenotabiliPinkFragment.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CorsiPrenotatiFragment.class.getName()));
		((CorsiPrenotabiliFragment) fragments.get(0)).setFiltro(filtroAttivitaPrenotabiliPerWebServices);
		((CorsiPrenotabiliPinkFragment) fragments.get(1)).setFiltro(filtroAttivitaPrenotabiliPerWebServices);
		
		this.mCorsiPagerAdapter = new CorsiPagerAdapter(super.getSupportFragmentManager(),
				fragments);

		this.mViewPager = (ViewPager) super.findViewById(R.id.viewpager);
		this.mViewPager.setAdapter(this.mCorsiPagerAdapter);
		// Page changes come back through onPageSelected, which updates the tab strip.
		this.mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Initialise the Tab Host
	 */
	private void initialiseTabHost(Bundle args) {
		// setup() is required before addTab when the TabHost is found with findViewById rather
		// than through a TabActivity.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabInfo tabInfo = null;
		// Each tab is created with its tag and title, and its TabInfo is recorded in mapTabInfo.
		CorsiPrenotaActivity.AddTab(this, mTabHost, mTabHost.newTabSpec(
				"corsi_prenotabili").setIndicator(
				getString(R.string.corsi_title_corsi_prenotabili)),
				(tabInfo = new TabInfo("corsi_prenotabili", CorsiPrenotabiliFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		CorsiPrenotaActivity.AddTab(this, mTabHost, mTabHost.newTabSpec(
				"corsi_prenotabili_pink").setIndicator(
				getString(R.string.corsi_title_corsi_prenotabili_pink)),
				(tabInfo = new TabInfo("corsi_prenotabili_pink", CorsiPrenotabiliPinkFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		CorsiPrenotaActivity.AddTab(this, mTabHost, mTabHost.newTabSpec(
				"corsi_prenotati").setIndicator(
				getString(R.string.corsi_title_corsi_prenotati)),
				(tabInfo = new TabInfo("corsi_prenotati", CorsiPrenotatiFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// The listener is registered after all tabs are added, so the automatic selection of tab 0
		// during addTab does not reach the pager.
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	public void onTabChanged(String tag) {
		// The tab index is used as the page index.
		int pos = this.mTabHost.getCurrentTab();
		this.mViewPager.setCurrentItem(pos);
	}

	/**
	 * Selects the tab and scrolls the strip so the tab's centre lines up with the screen centre.
	 * Example: tab left 300, tab width 200, screen width 480 gives 300 + 100 - 240 = 160.
	 */
	public void centerTabItem(int position) {
		mTabHost.setCurrentTab(position);
		final TabWidget tabWidget = mTabHost.getTabWidget();
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth(); 
		// getChildAt returns null outside 0..2, so position must be a valid tab index.
		final int leftX = tabWidget.getChildAt(position).getLeft();
		int newX = leftX 
				+ tabWidget.getChildAt(position).getWidth() / 2 
				- width / 2;
		// A tab near the left edge gives a negative target (left 0, width 200, screen 480 gives
		// -140), which is clamped to 0.
		if (newX < 0) newX = 0;
		horizontalScrollView.scrollTo(newX, 0);
	}
		
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#
	 *      onPageScrolled(int, float, int)
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	public void onPageSelected(int position) {
		// A swipe sets the tab, which calls onTabChanged with the same index; centerTabItem then
		// scrolls the strip.
		this.mTabHost.setCurrentTab(position);
		centerTabItem(position);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#
	 *      onPageScrollStateChanged(int)
	 */
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selected tab's tag is saved under the key "tab".
		outState.putSerializable("tab", mTabHost.getCurrentTabTag()); // save the
																		// tab
																		// selected
	}

	public void MoveNext() {
		// On the last page ViewPager clamps the index, so the pager stays on the last item.
		this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
	}
	
	public void goRicariche(View v){
		Intent i = new Intent(this, RicaricheActivity.class);
		this.startActivity(i);
	}
	public void logout(String msg) {
        // Clears the stored preferences, shows the message and opens the login screen.
        Utils.resetAllSharedPref(this, true);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Up is handled in onOptionsItemSelected under android.R.id.home.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu myMenu) {
		// The menu is kept so hideFilter and showFilter can change its items later.
		this.menu = myMenu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filter, myMenu);
        return super.onCreateOptionsMenu(myMenu);
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.filter:
                //retrieving the corresponding fragment of the viewpager
                //an exception will be thrown in case the fragment did not expose the filter
                //ativity, in this case we inform the user.
	        	try {
                    // The cast decides which page is showing: a ClassCastException here falls
                    // through to the pink fragment, and a second failure means the booked page,
                    // which has no filter.
                    fragment = (CorsiPrenotabiliFragment) mCorsiPagerAdapter.getItem(mViewPager.getCurrentItem());
                    fragment.buildFilterDialog();
                } catch (ClassCastException e) {
                    try {
                        fragmentpink = (CorsiPrenotabiliPinkFragment) mCorsiPagerAdapter.getItem(mViewPager.getCurrentItem());
                        fragmentpink.buildFilterDialog();
                    } catch (ClassCastException e1) {
                        Toast.makeText(getBaseContext(), getString(R.string.fiter_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
	        	// After the filter is handled, the event is still passed on to the superclass, and
	        	// its result is returned.
	        	return super.onOptionsItemSelected(item);
	        case android.R.id.home:
	        	// Up opens the bookings menu, as on the class detail.
	        	startActivity(new Intent(this, PrenotazioneActivity.class));
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}
	public void hideFilter() {
		if(menu!=null){
			// Hides only the filter item, found by its id in menu_filter.
			menu.findItem(R.id.filter).setVisible(false);
		}
	}

	public void showFilter() {
		if(menu!=null){
			// Makes every item in the menu visible again, not only the filter.
			for(int f=0; f<menu.size(); f++){
				menu.getItem(f).setVisible(true);
			}
		}
	}
}
