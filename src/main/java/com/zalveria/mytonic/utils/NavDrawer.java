/*
 * Builds a navigation drawer's list from menu labels and starts the matching activity when an
 * entry is tapped. generateMenuDrawerNew keeps the labels and binds them to the drawer's ListView.
 * A tap goes through DrawerItemClickListener to selectItem, which reads the label back by
 * position. getActivity then gets a class name from getActivityName and loads it under
 * com.zalveria.mytonic.
 */
package com.zalveria.mytonic.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalveria.mytonic.R;

import java.util.ArrayList;
import java.util.List;

public class NavDrawer {

	public DrawerLayout mDrawerLayout;
	public Context ctx;
	public ListView mDrawerList;
	public LinearLayout mLinearLayoutNavDrawer;
	public String[] mMenuItems;
	/**
	 * Holds the list given to generateMenuDrawerNew; selectItem indexes into it, so it stays null
	 * until that method has run.
	 */
	List<String> menu;
	
	public NavDrawer(Context ctx,DrawerLayout mDrawerLayout, ListView mDrawerList, LinearLayout mLinearLayoutNavDrawer){
		this.ctx = ctx;
		this.mDrawerLayout = mDrawerLayout;
		this.mDrawerList = mDrawerList;
		this.mLinearLayoutNavDrawer = mLinearLayoutNavDrawer;
	}

	public void generateMenuDrawerNew(ArrayList<String> menu) {

		this.menu = menu;
		
		// The adapter shows this array, which is built in the same order as menu, so a list
		// position gives the same label in both.
		mMenuItems = menu.toArray(new String[menu.size()]);

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START);

		mDrawerList.setAdapter(new ArrayAdapter<String>(ctx, R.layout.nav_drawer_textbox, mMenuItems));
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/**
	 * Passes each tapped row's position on to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/** Opens the activity for the menu entry at the given position */
	public void selectItem(int position) {
		String menuVoice = menu.get(position);
		getActivity(menuVoice);
	}
	
	public void getActivity(String value){
		Class<?> c = null;
		Intent intent = null;
		if (getActivityName(value)!=null) {
			try {

				// Activities are looked up by simple class name under com.zalveria.mytonic, so
				// renaming or moving one breaks this only at runtime.
				c = Class.forName("com.zalveria.mytonic."+getActivityName(value));

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}	
		}
		intent = new Intent(ctx, c);
		ctx.startActivity(intent);

	}

	public String getActivityName(String value){
		String activityName = null;
		// Labels are matched by their index in the menu_list resource, not by their drawer
		// position, and a label matching none yields null. If two indices hold equal strings, the
		// earlier check wins, in the order 0, 3, 1, 4, 5, 6, 2, 7.
		if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[0])) {
			activityName = "ProfiloActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[3])) {
			activityName = "GoTonicActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[1])) {
			activityName = "CorsiActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[4])) {
			activityName = "FormaActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[5])) {
			activityName = "AllenamentoActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[6])) {
			activityName = "InformazioniActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[2])) {
			activityName = "PrenotazioneActivity";
		} else if (value.equals(ctx.getResources().getStringArray(R.array.menu_list)[7])) {
			activityName = "ScriviTonicActivity";
		}

		return activityName;
	}
}
