/*
 * Shows courses in two tabs kept in step with a ViewPager. The first tab lists categories when the
 * intent has no "categoria" extra, and otherwise lists the courses of that category; the second
 * lists completed courses. Tabs and pages are built in the same order, so a tab index equals a
 * page index: onTabChanged moves the pager, and onPageSelected moves the tab and scrolls the strip
 * to center it. delClickHandler confirms a credit deletion in a dialog and runs
 * AsyncTaskEliminaCrediti; deleteSuccess, deleteFailed and logout react to the result.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.CorsiPagerAdapter;
import com.zalveria.mytonic.fragments.CorsiCategoriaFragment;
import com.zalveria.mytonic.fragments.CorsiElencoFragment;
import com.zalveria.mytonic.fragments.CorsiSvoltiFragment;
import com.zalveria.mytonic.tasks.AsyncTaskEliminaCrediti;
import com.zalveria.mytonic.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CorsiActivity extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	
    private TabHost 					mTabHost;
    private ViewPager 					mViewPager;
    /**
     * Filled by initialiseTabHost, keyed by each TabInfo's tag.
     */
    private HashMap<String, TabInfo> 	mapTabInfo = new HashMap<String, TabInfo>();
    private CorsiPagerAdapter 	mCorsiPagerAdapter;
    /**
     * Saved in onCreateOptionsMenu; until then hideOption and showAllOption do nothing.
     */
    private Menu 						menu;
    private String 						category;
    Button btnDelCredits;
    Context mContext;

    HorizontalScrollView horizontalScrollView;
    
    /**
     * True when the activity was started by deleteSuccess, which asks for the completed tab.
     */
    Boolean gosvolti = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corsi);
		mContext = this;
	
		
	

		setupActionBar();

		// Read before both init methods, since each one branches on whether a category was given.
		category = getIntent().getStringExtra("categoria");
		// Inizzializzo il TabHost			
		this.initialiseTabHost(savedInstanceState);
		initialiseViewPager();

	
		gosvolti = getIntent().getBooleanExtra("gosvolti", false);
		
	
		
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		// Index 1 is the completed-courses tab in either layout. The tab change moves the pager
		// through onTabChanged, which is why the pager is set up first.
		if (gosvolti) {
			mTabHost.setCurrentTab(1);
		}
		// Runs after the gosvolti switch, so a restored tab wins over it.
		if (savedInstanceState != null) {
			// The saved value is the tab's title string, since the tab specs are created with
			// titles as tags. The pager and the scroll view must exist, as the tab change moves them.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
		}
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// on API 18 the action bar shadow is drawn as foreground of the content view
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final View contentView = findViewById(android.R.id.content);
			if (contentView instanceof FrameLayout) {
				FrameLayout view  = (FrameLayout) contentView;
				view.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The parent of v must be a LinearLayout whose child at index 1 is a Button. This call
	 * installs that button's listener and clicks it, so the dialog opens now and on later clicks.
	 */
	public void delClickHandler(View v) {        
		LinearLayout vwParentRow = (LinearLayout)v.getParent();
		Button btnChild = (Button)vwParentRow.getChildAt(1);
		// One builder for this handler; each click sets the title, message and buttons on it again
		// before creating a new dialog.
		final AlertDialog.Builder confirmDel = new AlertDialog.Builder(this);
		btnChild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag must split on "#" into at least four parts: the id sent for deletion,
				// then three lines of text. For example, "12#A#B#C" shows "A", "B" and "C" on
				// three lines and deletes "12".
				final String[] parameters = v.getTag().toString().split("#");
				confirmDel.setTitle(getString(R.string.del_credits_title));
				confirmDel.setMessage(parameters[1]+"\n"+parameters[2]+"\n"+parameters[3]);
				// Not cancelable, so only the two buttons close the dialog.
				confirmDel.setCancelable(false);
				confirmDel.setPositiveButton("Elimina", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
				    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    		new AsyncTaskEliminaCrediti(mContext, CorsiActivity.this, parameters[0]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    	}
				    	else {
				    		new AsyncTaskEliminaCrediti(mContext, CorsiActivity.this, parameters[0]).execute();
				    	}
					}
				});
				// Empty handler: the button only closes the dialog.
				confirmDel.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});


				AlertDialog alertConfirmDel = confirmDel.create();
				alertConfirmDel.show();
						
			}
       	});
		// The click opens the dialog at once, on the first tap that reached this handler.
		btnChild.performClick();
		
		
	}
	  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// FragmentActivity has no support action bar, so the platform getActionBar is used
			// here.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
    	// Without a category the courses menu is used, and with one the search menu.
    	if(category==null) {
			getMenuInflater().inflate(R.menu.menu_corsi, menu);
    	}
    	else {
			getMenuInflater().inflate(R.menu.menu_search, menu);
    	}
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		
	    		 // Assumes the inflated menu has an item with id search; otherwise findItem
	    		 // returns null before getActionView is called.
	    		 SearchManager searchManager = 
	    		           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    		 
	    		       SearchView searchView =
	    		           (SearchView) menu.findItem(R.id.search).getActionView();
	    		       searchView.setSearchableInfo(
	    		           searchManager.getSearchableInfo(getComponentName()));
	    	
	    	}
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * The id must belong to an item in the inflated menu, or findItem returns null.
	 */
	public void hideOption(int id) {
		if (menu != null) {
			menu.findItem(id).setVisible(false);
		}
	}

	public void showAllOption() {
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(true);
			}
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only refresh and search are handled; any other item, home included, returns false
    	// without reaching the superclass.
    	boolean solved = false;
    	switch (item.getItemId()) {
    	case R.id.action_refresh:
			// Starts CorsiActivity again with no "categoria" extra, so the new screen opens on the
			// category list.
			Intent intent = new Intent(this, CorsiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
    		solved = super.onOptionsItemSelected(item);
    		break;
    	case R.id.search:
    		onSearchRequested();
    		solved = true;
    		break;
    	}
    	return solved;
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}
    

    
    /**
     * Whichever branch runs, the first tab goes in at index 0 and the completed tab at index 1,
     * the same order initialiseViewPager uses for fragments. args is the saved state bundle,
     * stored in each TabInfo.
     */
    private void initialiseTabHost(Bundle args) {
        mTabHost = (TabHost)this.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        TabInfo tabInfo = null;
    	TabHost.TabSpec tabSpec;	
		if(category==null) {
	    		tabSpec = mTabHost.newTabSpec(getString(R.string.corsi_title_elenco_categorie)).setIndicator(getString(R.string.corsi_title_elenco_categorie));
	    		tabInfo = new TabInfo("corsi_categ", CorsiCategoriaFragment.class, args);
	    		CorsiActivity.AddTab(this, mTabHost, tabSpec, tabInfo);
	    		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		}
		else {
			tabSpec = mTabHost.newTabSpec(getString(R.string.corsi_title_elenco_corsi)).setIndicator(getString(R.string.corsi_title_elenco_corsi));
		    tabInfo = new TabInfo("corsi_elen", CorsiElencoFragment.class, args);
		    CorsiActivity.AddTab(this, mTabHost, tabSpec, tabInfo);
		    this.mapTabInfo.put(tabInfo.tag, tabInfo);
		       
		}
    	tabSpec = mTabHost.newTabSpec(getString(R.string.corsi_title_corsi_svolti)).setIndicator(getString(R.string.corsi_title_corsi_svolti));
    	tabInfo = new TabInfo("corsi_svolti", CorsiSvoltiFragment.class, args);
    	CorsiActivity.AddTab(this, mTabHost, tabSpec, tabInfo);
    	this.mapTabInfo.put(tabInfo.tag, tabInfo);

    	
        // Attached after the tabs on purpose: adding the first tab selects it, and a listener here
        // at that point would call onTabChanged while mViewPager is still null.
        mTabHost.setOnTabChangedListener(this);
    }

    // Manages the Views for each tab
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// Returns an empty, zero-size view, because the real content for each tab is shown by
			// the ViewPager.
			final View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	
	}
    
    /**
     * Inizializzo il viewpager
     */
    private void initialiseViewPager() {
        List<Fragment> fragments = new Vector<Fragment>();
    	if(category==null) {
    		fragments.add(Fragment.instantiate(this, CorsiCategoriaFragment.class.getName()));
    	}
    	else {
    		// The category reaches CorsiElencoFragment only through these arguments.
    		Bundle args = new Bundle();
    		args.putString("categoria", category);
        	fragments.add(Fragment.instantiate(this, CorsiElencoFragment.class.getName(), args));
    	}
        fragments.add(Fragment.instantiate(this, CorsiSvoltiFragment.class.getName()));

        // The adapter gets the fragments in tab order, so page 0 and page 1 match tab 0 and tab 1.
        this.mCorsiPagerAdapter  = new CorsiPagerAdapter(super.getSupportFragmentManager(), fragments);
        this.mViewPager = (ViewPager)super.findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(mCorsiPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this);
    }
	

    /** Aggiungo la tab */
    private static void AddTab(CorsiActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

 
	/**
	 * Holds a tab's key, fragment class and saved-state bundle; the tag is the key used in
	 * mapTabInfo.
	 */
	private class TabInfo {
		@SuppressWarnings("unused")
		private String tag;
		@SuppressWarnings("unused")
		private Class<?> clss;
		@SuppressWarnings("unused")
		private Bundle args;
		@SuppressWarnings("unused")
		private Fragment fragment;
		
		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}

	}
    
    /**
     * Gestisco il cambio di tab grazie alle tabs
     */
	@Override
	public void onTabChanged(String tag) {
	    
		// Uses the index and not the tag, since tags are display titles and page order follows tab
		// order.
		int pos = this.mTabHost.getCurrentTab();
	    this.mViewPager.setCurrentItem(pos);
	}
	
	/**
	 * Selecting the tab again from onPageSelected does nothing when it is already current, because
	 * TabHost returns early on the same index; this stops the tab–page loop.
	 */
	public void centerTabItem(int position) {
		
		mTabHost.setCurrentTab(position);
		TabWidget tabWidget = mTabHost.getTabWidget();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int selectedTabLeft = tabWidget.getChildAt(position).getLeft();
		int tabWidth = tabWidget.getChildAt(position).getWidth();
		int middleTab = tabWidth / 2;
		int centerTab = selectedTabLeft + middleTab;
		// Scrolls so the tab's center sits at the screen's middle. For example, screen 1080, tab
		// left 900, width 300: center 1050, offset 1050 − 540 = 510. A tab left of the middle
		// would give a negative value, which is clamped to 0.
		int finalOffset= centerTab-(w / 2);
		if(finalOffset<0)
			finalOffset=0;
		horizontalScrollView.scrollTo(finalOffset,0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Quando il relativo pager sceglie la pagina
	 * imposto la tab e la setto come corrente
	 * visualizzandola
	 * 
	 */
	@Override
	public void onPageSelected(int pos) {
		
		mTabHost.setCurrentTab(pos);
		centerTabItem(pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		
		
	}
	
	
	public void MoveNext() {
		// Moving past the last page is clamped by ViewPager to the last index.
		this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem()+1);
	}

	public void deleteSuccess() {
		Toast.makeText(this, getString(R.string.del_credits_succes), Toast.LENGTH_LONG).show();
		// Starts CorsiActivity with CLEAR_TOP and no category, so it comes back on the category
		// list; the flag added below then selects the completed tab.
		Intent intent = new Intent(this, CorsiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//Serve per far andare tabSvolti
		intent.putExtra("gosvolti", true);
		startActivity(intent);
		
	}

	public void deleteFailed(String messageres) {
		// An empty message stands for a connection failure and gets the generic text.
		if(messageres.equals("")) {
			Toast.makeText(this, getString(R.string.del_credits_connection_error), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(this, messageres, Toast.LENGTH_LONG).show();		
		}
		
	}
	
	public void logout(String message) {
		//elimino le shared preference
		Utils.resetAllSharedPref(this, true);
		
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		
		// Opens the login screen without finishing this activity.
		startActivity(new Intent(this, LoginActivity.class));
	}
}
