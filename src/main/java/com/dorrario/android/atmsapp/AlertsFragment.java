/*
 * Builds a sectioned list of alert items whose class names come from a string-array resource,
 * creating each one by reflection with the hosting activity as its context. AlertListOrganizer
 * groups the items, and each non-empty section becomes a separator view followed by its own array
 * adapter, all joined in one MergeAdapter. While the view exists the fragment is each item's data
 * consumer: onUpdate refreshes counts on the UI thread, then sends one local DATA_UPDATE broadcast
 * per item URI. onStart and onStop report the host activity's visibility to ActivityManager.
 */
package com.dorrario.android.atmsapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dorrario.android.atmsapp.alertlist.AlertListItem;
import com.dorrario.android.atmsapp.alertlist.AlertListItemArrayAdapter;
import com.dorrario.android.atmsapp.alertlist.AlertListOrganizer;
import com.dorrario.android.atmsapp.xml.DataUpdateListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays the alert list items, grouped into sections.
 */
public class AlertsFragment extends ListFragment implements DataUpdateListener {
	private static final String LOGTAG = "AlertsTabActivity";

	/**
	 * Fields are set directly rather than through an arguments bundle; because the instance is
	 * retained, fragmentId and alertList survive configuration changes with it.
	 */
	public static final AlertsFragment newInstance(int fragmentId) {
		AlertsFragment alertsFragment = new AlertsFragment();
		alertsFragment.setHasOptionsMenu(true);
		alertsFragment.setRetainInstance(true);
		alertsFragment.fragmentId = fragmentId;
		return alertsFragment;
	}
	
	private int fragmentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained instance keeps alertList when the view is rebuilt, so without this every
		// item would be added again. The old items give up their consumers first, so each enable
		// below is paired with one disable.
		for (AlertListItem item : alertList) {
			item.disableDataConsumer(this);
		}
		alertList.clear();
		View view = inflater.inflate(R.layout.alerts_tab, container, false);
		
		adapter = new MergeAdapter();
		createAlertListItems(); // must occur before creating sections
		createSections(); // must occur before call to setListAdapter
		setListAdapter(adapter);
		
		// Consumers are enabled only after the adapter exists, since onUpdate reaches
		// updateCounts, which calls notifyDataSetChanged on it.
		for (AlertListItem item : alertList) {
			item.enableDataConsumer(this);
		}
		
		return view;
	}
	
	/**
	 * Sections with no items are skipped, so no separator is shown without rows beneath it;
	 * section order follows getSectionNames.
	 */
	private void createSections() {
		// Organize the alert items into sections
		AlertListOrganizer organizer = new AlertListOrganizer(alertList);
		for (String sectionName : organizer.getSectionNames()) {
			List<AlertListItem> itemsInSection = organizer.getItemsInSection(sectionName);
			if (itemsInSection.size() > 0) {
				// Add separator for the section and an adapter for the
				// items in the section
				adapter.addView(createListSeparator(sectionName));
				adapter.addAdapter(new AlertListItemArrayAdapter(getActivity(), itemsInSection));
			}
		}
	}
	
	/**
	 * Each named class needs a constructor taking exactly one Context. Any listed failure is
	 * logged and that class skipped, so three names with one missing class give a two-item list in
	 * array order.
	 */
	private void createAlertListItems() {
		// Add all of the AlertListItem objects listed in XML to the alert list.
		String [] classNames = getResources().getStringArray(R.array.AlertListItems);
		for (String className : classNames) {
			try {
				Class<?> clas = Class.forName(className);
				@SuppressWarnings("unchecked")
				Constructor<AlertListItem> constructor = (Constructor<AlertListItem>) clas.getDeclaredConstructor(new Class[]{Context.class});
				AlertListItem alertListItem = constructor.newInstance(new Object [] { getActivity() });
				alertList.add(alertListItem);
			} catch (ClassNotFoundException e) {
				Log.e(LOGTAG, "Could not find alert list item with class name " + className);
			} catch (SecurityException e) {
				Log.e(LOGTAG, "Security exception creating alert list item class " + className, e);
			} catch (NoSuchMethodException e) {
				Log.e(LOGTAG, "Could not create alert list item " + className + " with expected parameters", e);
			} catch (IllegalArgumentException e) {
				Log.e(LOGTAG, "Illegal parameter used to create alert list item " + className, e);
			} catch (Fragment.InstantiationException e) {
				Log.e(LOGTAG, "Could not create alert list item with class name " + className);
			} catch (java.lang.InstantiationException e) {
				Log.e(LOGTAG, "Could not create alert list item with class name " + className);
			} catch (IllegalAccessException e) {
				Log.e(LOGTAG, "No access to construct alert list item with class name " + className, e);
			} catch (InvocationTargetException e) {
				Log.e(LOGTAG, "Exception creating alert list item " + className, e);
			}
		}
	}
	
	private View createListSeparator(String sectionName) {
		// Inflated with no parent because MergeAdapter takes the separator as a standalone view.
		TextView tv = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.list_separator, null);
		tv.setText(sectionName);
		return (tv);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the enable loop in onCreateView, so items stop calling back once the fragment
		// is destroyed.
		for (AlertListItem item : alertList) {
			item.disableDataConsumer(this);
		}
		super.onDestroy();
	}
	
	/**
	 * See {@link android.app.Activity#onStart()}
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The activity, not the fragment, is recorded, and ActivityManager keeps a set: two such
		// fragments in one activity count once, and the first to stop removes the entry.
		ActivityManager.activityHasStarted(getActivity());
	}
	
	/**
	 * See {@link android.app.Activity#onStop()}
	 */
	@Override
	public void onStop() {
		super.onStop();
		ActivityManager.activityHasStopped(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Counts are recomputed on every return to the foreground so they match current data.
		updateCounts();
	}

	@Override
	public void onUpdate() {
		// Run in UI thread, since updating UI
		getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateCounts();
                    broadcastDataUpdates();
                }
            });
	}
	
	private void updateCounts() {
		for (AlertListItem item : alertList) {
			item.updateItemCount();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Invoked when user selects one of the alert list items to view.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are matched by view id, not position, because separator rows interleaved by the
		// MergeAdapter shift positions away from alertList indices. Items with a zero count ignore
		// the click.
		boolean foundItem = false;
		for (AlertListItem item : alertList) {
			if (v.getId() == item.getViewId()) {
				foundItem = true;
				if (item.getItemCount() > 0) {
					Intent intent = new Intent(getActivity(), SearchableListActivity.class);
					intent.putExtra(SearchableListActivity.EXTRA_ITEMS, item.getSearchId());
					startActivity(intent);
				}
			}
		}
		if (!foundItem) {
			Log.e(LOGTAG, "Unexpected list item ID: " + v.getId());
		}
	}
	
	private void broadcastDataUpdates() {
		for (AlertListItem alertListItem : alertList) {
			broadcastDataUpdate(alertListItem.getBroadcastUri());
		}
	}
	
	private void broadcastDataUpdate(Uri broadcastUri) {
		// setDataAndType sets both together; calling setData and setType separately would clear
		// the one set first.
		Intent intent = new Intent(Action.DATA_UPDATE);
		intent.setDataAndType(broadcastUri, DataType.DATA_UPDATE);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	private MergeAdapter adapter = null;
	private List<AlertListItem> alertList = new ArrayList<AlertListItem>();
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Chooses the menu resource by whether FeatureManager reports special features unlocked,
		// each time the menu is created.
		if (FeatureManager.getInstance(getActivity()).areSpecialFeaturesUnlocked()) {
			inflater.inflate(R.menu.alerts_menu_internal, menu);
		}
		else {
			inflater.inflate(R.menu.alerts_menu, menu);
		}
	}

	/**
	 * About opens AppInfoActivity and the other known item opens the resource URL in any app
	 * handling ACTION_VIEW; other ids go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.aboutMenuItem) {
			Intent intent = new Intent(getActivity(), AppInfoActivity.class);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.aimsMenuItem) {
			Uri uri = Uri.parse(getString(R.string.AIMS_URL));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
