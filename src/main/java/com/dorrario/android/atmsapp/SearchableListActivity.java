package com.dorrario.android.atmsapp;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dorrario.android.atmsapp.alert.ConstructionAlert;
import com.dorrario.android.atmsapp.alert.EmergencyAlert;
import com.dorrario.android.atmsapp.alert.RoadConditionAlert;
import com.dorrario.android.atmsapp.alert.SpecialEventAlert;
import com.dorrario.android.atmsapp.alert.TravelWiseAlert;
import com.dorrario.android.atmsapp.event.EventPlacemark;
import com.dorrario.android.atmsapp.rwis.RWISGroup;
import com.dorrario.android.atmsapp.rwis.RWISPlacemark;
import com.dorrario.android.atmsapp.search.ReportingGroup;
import com.dorrario.android.atmsapp.search.SearchableListItem;
import com.dorrario.android.atmsapp.search.SearchableListItemArrayAdapter;
import com.dorrario.android.atmsapp.search.SearchableListSection;
import com.dorrario.android.atmsapp.search.SearchableReportingGroupMember;
import com.dorrario.android.atmsapp.seasonalroad.SeasonalRoadClosure;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryGroup;
import com.dorrario.android.atmsapp.traveladvisoryweather.TravelAdvisoryWeatherPlacemark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The SearchableListActivity serves as a central hub for input and output dealing with a majority of
 * the Searchable Lists within the app
 */
public class SearchableListActivity extends ListActivity
{
	/**
	 * Values carried in EXTRA_ITEMS to pick the list. A value with no case in populateAdapter
	 * leaves the list empty and dataUpdateContentUri unset, so no update receiver is registered.
	 */
	public static final int ITEMS_CONSTRUCTION_ALERTS = 5;
	public static final int ITEMS_EMERGENCY_ALERTS = 1;
	public static final int ITEMS_IOWA_CARS_INCIDENTS = 19;
	public static final int ITEMS_IOWA_CARS_ROADWORK = 15;
	public static final int ITEMS_IOWA_CARS_ROAD_CONDITIONS = 16;
	public static final int ITEMS_IOWA_CARS_TRUCK_RESTRICTIONS = 18;
	public static final int ITEMS_INCIDENTS = 3;
	public static final int ITEMS_MAINTENANCE_FORECASTS = 12;
	public static final int ITEMS_MOUNTAIN_PASSES = 13;
	public static final int ITEMS_MOUNTAIN_PASS_SEASONAL_ROADS = 14;
	public static final int ITEMS_PLANNED_EVENTS = 7;
	public static final int ITEMS_REST_AREAS = 20;
	public static final int ITEMS_ROADWORK = 8;
	public static final int ITEMS_ROAD_CONDITION_ALERTS = 2;
	public static final int ITEMS_ROAD_FORECASTS = 11;
	public static final int ITEMS_RWIS = 10;
	public static final int ITEMS_SEASONAL_ROAD_CLOSURES = 6;
	public static final int ITEMS_SPECIAL_EVENT_ALERTS = 4;
	public static final int ITEMS_TRAVEL_ADVISORIES = 9;
	public static final int ITEMS_TRAVEL_WISE_ALERTS = 17;
	/**
	 * Same key is used as a top-level intent extra and inside the search APP_DATA bundle.
	 */
	public static final String EXTRA_ITEMS = 
		"com.dorrario.android.atmsapp.SearchableListActivity.EXTRA_ITEMS";
	
	private static final String LOGTAG = "atmsapp.SearchListAct";
	
	private MergeAdapter adapter = null;
	private int whichItems;
	private String searchQuery = null;
	private List<String> searchTerms = null;
	private BroadcastReceiver dataUpdateReceiver = null;
	private Uri dataUpdateContentUri;
	private String dataContentId;
	private ProgressBar progressBar;

	// Scroll position kept across pause and resume
	private int savedScrollPosition;

	/**
	 * INVISIBLE keeps the bar's layout space, so hiding it does not shift other views.
	 */
	public void setCenteredProgressBarVisible(boolean visible)
	{
		if (visible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.INVISIBLE);
	} // setCenteredProgressBarVisible()

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchable_list_main);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		// Set default key mode so typing starts a local search
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

		Intent intent = getIntent();
		// If this is a search, get the query provided to the searchable interface
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
		}
		
		// If there is a search query set in member variable
		if (searchQuery != null)
		{
			// Searches started through onSearchRequested carry the list id here. Without it
			// whichItems stays 0, which matches no list. The query is split on single spaces, so
			// "road  closed" yields "road", "", "closed".
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			
			// If intent content included the request tag, use it
			if (appData != null)
				whichItems = appData.getInt(EXTRA_ITEMS);
			
			// Split up search query terms into a list of terms
			searchTerms = Arrays.asList(searchQuery.split(" "));
		}
		else
		{
			// Default 0 matches no ITEMS_ constant.
			whichItems = getIntent().getIntExtra(EXTRA_ITEMS, 0);
		}

		dataContentId = intent.getStringExtra(Extra.DATA_CONTENT_ID);
	} // onCreate()

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved here and reapplied in onResume, which runs after onStart has rebuilt the adapter.
		savedScrollPosition = getListView().getFirstVisiblePosition();
	} // onPause()

	@Override
	protected void onResume()
	{
		super.onResume();
		getListView().setSelection(savedScrollPosition);
	} // onResume()

	/**
	 * Takes effect only the next time populateAdapter runs, on start or on a data update.
	 */
	protected void setWhichItems(int whichItems)
	{
		this.whichItems = whichItems;
	} // setWhichItems()

	/**
	 * Each case sets dataUpdateContentUri before populating. onStart reads it afterwards to decide
	 * whether to register for updates.
	 */
	protected void populateAdapter()
	{
		switch(whichItems)
		{
			case ITEMS_EMERGENCY_ALERTS:
			{
				dataUpdateContentUri = EmergencyAlert.CONTENT_URI;
				populateEmergencyAlerts();
				break;
			}
			case ITEMS_ROAD_CONDITION_ALERTS:
			{
				dataUpdateContentUri = RoadConditionAlert.CONTENT_URI;
				populateRoadConditionAlerts();
				break;
			}
			// Incidents
			case ITEMS_INCIDENTS:
			{
				dataUpdateContentUri = EventPlacemark.INCIDENT_CONTENT_URI;
				populateIncidents();
				break;
			}
			case ITEMS_SPECIAL_EVENT_ALERTS:
			{
				dataUpdateContentUri = SpecialEventAlert.CONTENT_URI;
				populateSpecialEventAlerts();
				break;
			}
			case ITEMS_CONSTRUCTION_ALERTS:
			{
				dataUpdateContentUri = ConstructionAlert.CONTENT_URI;
				populateConstructionAlerts();
				break;
			}
			case ITEMS_SEASONAL_ROAD_CLOSURES:
			{
				dataUpdateContentUri = SeasonalRoadClosure.CONTENT_URI;
				populateSeasonalRoadClosures();
				break;
			}
			case ITEMS_PLANNED_EVENTS:
			{
				dataUpdateContentUri = EventPlacemark.PLANNED_EVENT_CONTENT_URI;
				populatePlannedEvents();
				break;
			}
			case ITEMS_ROADWORK:
			{
				dataUpdateContentUri = EventPlacemark.CONSTRUCTION_CONTENT_URI;
				populateRoadwork();
				break;
			}
			case ITEMS_RWIS:
			{
				dataUpdateContentUri = RWISPlacemark.CONTENT_URI;
				populateRWIS();
				break;
			}
			case ITEMS_TRAVEL_ADVISORIES:
			{
				dataUpdateContentUri = TravelAdvisoryWeatherPlacemark.CONTENT_URI;
				populateTravelAdvisories();
				break;
			}
			case ITEMS_TRAVEL_WISE_ALERTS:
			{
				dataUpdateContentUri = TravelWiseAlert.CONTENT_URI;
				populateTravelWiseAlerts();
				break;
			}
		} // switch( whichItems )
	} // populateAdapter()

	private void populateEmergencyAlerts()
	{
		setTitle(R.string.emergencyAlerts);
		List<EmergencyAlert> emergencyAlerts = EmergencyAlert.getAllEmergencyAlerts();
		if (emergencyAlerts != null)
			populateAdapterWithItems(emergencyAlerts);
	} // populateEmergencyAlerts(

	private void populateRoadConditionAlerts()
	{
		setTitle(R.string.roadConditionAlerts);
		List<RoadConditionAlert> roadConditionAlerts = RoadConditionAlert.
			getAllRoadConditionAlerts();
		if(roadConditionAlerts != null)
			populateAdapterWithItems(roadConditionAlerts);
	} // populateRoadConditionAlerts(

	private void populateIncidents()
	{
		setTitle(R.string.incidents);
		List<EventPlacemark> events = EventPlacemark.getEvents(EventPlacemark.INCIDENT_STYLE);
		if (events != null)
		{
			List<EventPlacemark> sortedEvents = new ArrayList<EventPlacemark>(events);
			// Sorting a copy leaves the list from getEvents in its own order.
			Collections.sort(sortedEvents, eventPlacemarkTitleComparator());
			populateAdapterWithItems(sortedEvents);
		}
	} // populateIncidents(

	private void populateSpecialEventAlerts()
	{
		setTitle(R.string.specialEventAlerts);
		List<SpecialEventAlert> specialEventAlerts =
			SpecialEventAlert.getAllSpecialEventAlerts();
		if (specialEventAlerts != null)
			populateAdapterWithItems(specialEventAlerts);
	} // populateSpecialEventAlerts(

	private void populateConstructionAlerts()
	{
		setTitle(R.string.constructionAlerts);
		// Sections are used only when not searching. Search results are always one flat, filtered
		// list, and a null section list also falls back to the flat list.
		if (searchTerms == null)
		{
			List<SearchableListSection> constructionAlertSections =
				ConstructionAlert.getAllConstructionAlertSections();
			if (constructionAlertSections != null)
			{
				populateAdapterWithSections(constructionAlertSections);
				return;
			}
		}
		populateAdapterWithItems(ConstructionAlert.getAllConstructionAlerts());
	} // populateConstructionAlerts(

	private void populateSeasonalRoadClosures()
	{
		setTitle(R.string.seasonalRoads);
		if (searchTerms == null)
		{
			List<SearchableListSection> seasonalRoadClosureSections =
				SeasonalRoadClosure.getAllSeasonalRoadClosureSections();
			if (seasonalRoadClosureSections != null)
			{
				populateAdapterWithSections(seasonalRoadClosureSections);
				return;
			}
		}
		populateAdapterWithItems(SeasonalRoadClosure.getAllSeasonalRoadClosures());
	} // populateSeasonalRoadClosures(

	private void populateRoadwork()
	{
		setTitle(R.string.roadworkTitle);
		List<EventPlacemark> events = EventPlacemark.getEvents(EventPlacemark.CONSTRUCTION_STYLE);
		if (events != null)
		{
			List<EventPlacemark> sortedEvents = new ArrayList<EventPlacemark>(events);
			Collections.sort(sortedEvents, eventPlacemarkTitleComparator());
			populateAdapterWithItems(sortedEvents);
		}
	} // populateRoadwork(

	private void populatePlannedEvents()
	{
		setTitle(R.string.plannedEvents);
		List<EventPlacemark> events = EventPlacemark.getEvents(
			EventPlacemark.PLANNED_EVENT_STYLE);
		if (events != null)
		{
			List<EventPlacemark> sortedEvents = new ArrayList<EventPlacemark>(events);
			Collections.sort(sortedEvents, eventPlacemarkTitleComparator());
			populateAdapterWithItems(sortedEvents);
		}
	} // populatePlannedEvents(

	private void populateRWIS()
	{
		setTitle(R.string.rwisPlural);
		// Check to see if we have any RWIS placemarks
		List<RWISPlacemark> placemarks = RWISPlacemark.getAllPlacemarks();
		if (placemarks != null)
		{
			// Check to see if we have multiple reporting groups ( skip over display of sections
			// when we have only one sub heading )
			if (searchTerms == null)
			{
				List<RWISGroup> groups = RWISGroup.getAllGroups();
				// Sections only when there is more than one group. With a single group the lone
				// heading would add nothing.
				if ((groups != null) && (groups.size() > 1))
				{
					populateAdapterWithSections(
						createSectionsForReportingGroups(groups, placemarks));
					return;
				}
			}

			populateAdapterWithItems(placemarks);
		}
	} // populateRWIS(

	private void populateTravelAdvisories()
	{
		setTitle(R.string.travelAdvisories);
		// Check to see if we have any Travel Advisory/Weather placemarks
		List<TravelAdvisoryWeatherPlacemark> placemarks =
			TravelAdvisoryWeatherPlacemark.getAllPlacemarks();
		if (placemarks != null)
		{
			// Check to see if we have multiple reporting groups ( skip over display of sections
			// when we have only one sub heading )
			if (searchTerms == null)
			{
				List<TravelAdvisoryGroup> groups = TravelAdvisoryGroup.getAllGroups();
				if ((groups != null) && (groups.size() > 1))
				{
					populateAdapterWithSections(
						createSectionsForReportingGroups(groups, placemarks));
					return;
				}
			}

			populateAdapterWithItems(placemarks);
		}
	} // populateTravelAdvisories(

	private void populateTravelWiseAlerts()
	{
		setTitle(R.string.travelWiseAlerts);
		List<TravelWiseAlert> travelWiseAlerts = TravelWiseAlert.getAllTravelWiseAlerts();
		if (travelWiseAlerts != null)
			populateAdapterWithItems(travelWiseAlerts);
	} // populateTravelWiseAlerts

	/**
	 * Sections follow the order of groups, and items keep their order within a section. Items
	 * whose group id matches no group are dropped. If two groups share an id, the later one
	 * receives the items and the earlier heading stays empty.
	 */
	protected List<SearchableListSection> createSectionsForReportingGroups(
		Collection<? extends ReportingGroup> groups, Collection<? extends
		SearchableReportingGroupMember> items)
	{
		List<SearchableListSection> sections = new ArrayList<SearchableListSection>();

		SparseArray<SearchableListSection> sectionsMap =
			new SparseArray<SearchableListSection>();
		for (ReportingGroup currentGroup : groups)
		{
			String displayName = currentGroup.getReportingGroupDisplayName();
			SearchableListSection listSection =
				new SearchableListSection(displayName, new ArrayList<SearchableListItem>());
			sections.add(listSection);
			sectionsMap.put(currentGroup.getReportingGroupId(), listSection);
		}

		for (SearchableReportingGroupMember member : items)
		{
			SearchableListSection listSection = sectionsMap.get(member.getReportingGroupId());
			if (listSection != null)
				listSection.getItems().add(member);
		}

		return sections;
	} // createSectionsForReportingGroups(

	private Comparator<EventPlacemark> eventPlacemarkTitleComparator()
	{
		return new Comparator<EventPlacemark>()
		{
			public int compare(EventPlacemark p1, EventPlacemark p2)
			{
				// String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
				return p1.getTitle().compareTo(p2.getTitle());
			}
		};
	} // eventPlacemarkTitleComparator(

	/**
	 * Null items add nothing. When searching, the title gets a prefix, e.g. "Incidents" becomes
	 * "Search Results - Incidents". Every populate method sets its title first, so repeated
	 * rebuilds do not stack prefixes.
	 */
	protected <T extends SearchableListItem> void populateAdapterWithItems(List<T> items)
	{
		if(items != null)
		{
			// If there is a search query, only add items that match
			if (searchTerms != null && searchTerms.size() > 0)
			{
				// Change title to prepend searching for search terms
				setTitle("Search Results - " + getTitle());

				List<T> results = new ArrayList<T>();
				// Check each item against searchTerms and only display items that
				//	match the entered search terms
				for (T currentItem : items)
				{
					if (currentItem.matchesSearchTerms(searchTerms))
						results.add(currentItem);
				}
				items = results;
			}

			// An empty result list still adds an adapter, which shows no rows.
			adapter.addAdapter(new SearchableListItemArrayAdapter<T>(this, items));
		}
	} // populateAdapterWithItems(

	protected void populateAdapterWithSections(List<SearchableListSection> sections)
	{
		for (SearchableListSection section : sections)
		{
			adapter.addView(createListSeparator(section.getHeaderTitle()));
			// A separator is added even for a section with no items.
			adapter.addAdapter(new SearchableListItemArrayAdapter<SearchableListItem>(this, section.getItems()));
		}
	} // populateAdapterWithSections(

	protected View createListSeparator(String title)
	{
		TextView separatorView = (TextView)LayoutInflater.from(this).inflate(R.layout.list_separator, null);
		separatorView.setText(title);
		return separatorView;
	} // createListSeparator(

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityManager.activityHasStarted(this);
		
		// Create adaptor and set list adaptor here so that adaptor is recreated when activity is
		// stopped and restarted
		adapter = new MergeAdapter();
		// Must run before the null check below, since it is what sets dataUpdateContentUri.
		populateAdapter();
		setListAdapter(adapter);
		
		// Data update intent filter requires that content URI be set, so only register when it is
		if (dataUpdateContentUri != null)
			registerDataUpdateReceiver();
	} // onStart()

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityManager.activityHasStopped(this);
		// If data update broadcast receiver is registered, unregister it
		if (dataUpdateReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(dataUpdateReceiver);
			// Cleared so a later onStart creates a fresh receiver and onStop never unregisters
			// twice.
			dataUpdateReceiver = null;
		}
	} // onStop()

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		super.onListItemClick(list, view, position, id);

		SearchableListItem item =
			(SearchableListItem)adapter.getItem(position);
		if (item != null)
		{
			Intent intent = item.getDetailActivityIntent(this);
			if (intent != null)
				startActivity(intent);
		}
	} // onListItemClick(

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// If search query is set, we are already viewing results so no need to provide options
		if (searchQuery != null)
			return super.onCreateOptionsMenu(menu);
		else
		{
			MenuInflater inflater = getMenuInflater();
			// Unlocked special features get the internal menu variant.
			if (FeatureManager.getInstance(this).areSpecialFeaturesUnlocked())
				inflater.inflate(R.menu.searchable_list_menu_internal, menu);
			else
				inflater.inflate(R.menu.searchable_list_menu, menu);
			return true;
		}
	} // onCreateOptionsMenu(

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.aboutMenuItem)
		{
			Intent intent = new Intent(this, AppInfoActivity.class);
			startActivity(intent);
			return true;
		}
		if (item.getItemId() == R.id.aimsMenuItem)
		{
			Uri webpage = Uri.parse(getString(R.string.AIMS_URL));
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.searchMenuItem)
		{
			onSearchRequested();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	} // onOptionsItemSelected(

	/**
	 * Called when the user requests a search
	 */
	@Override
	public boolean onSearchRequested()
	{
		// Get content ID of the list this activity shows
		int requestTag = whichItems;

		// Add intent extra that indicates what list is being searched
		Bundle appData = new Bundle();
		// Read back in onCreate from SearchManager.APP_DATA when the search intent returns to this
		// activity.
		appData.putInt(EXTRA_ITEMS, requestTag);

		// Call startSearch() to actually start an intent for the search activity
		startSearch(null, false, appData, false);

		return true;
	} // onSearchRequested(

	private void registerDataUpdateReceiver()
	{
		try
		{
			// Create intent filter for broadcast messages
			IntentFilter intentFilter = dataUpdateBroadcastIntentFilter();
			
			// Use existing instance of data update broadcast receiver if instance already exists.
			if (dataUpdateReceiver == null)
			{
				// One receiver instance is reused while it exists.
				dataUpdateReceiver = new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						onDataUpdateReceive(context, intent);
					}
				};
			}
			
			// Register broadcast receiver for data update broadcast
			LocalBroadcastManager.getInstance(this).registerReceiver(dataUpdateReceiver, intentFilter);
		}
		catch (Exception e)
		{
			Log.e(LOGTAG, "Unable to register for data updates: " + e.toString());
		}
	} // registerDataUpdateReceiver(

	/**
	 * Matches only broadcasts with this action, this MIME type and a data URI of the same scheme
	 * and host. The path must equal the content URI path exactly, so sub-paths do not match.
	 */
	private IntentFilter dataUpdateBroadcastIntentFilter() throws IntentFilter.MalformedMimeTypeException {
		IntentFilter filter = new IntentFilter(Action.DATA_UPDATE, DataType.DATA_UPDATE);
		// Add content URI scheme and authority to intent filter
		filter.addDataScheme(dataUpdateContentUri.getScheme());
		// A null port makes the filter accept any port.
		filter.addDataAuthority(dataUpdateContentUri.getHost(), null);
		// Filter on the literal content URI path
		filter.addDataPath(dataUpdateContentUri.getPath(), PatternMatcher.PATTERN_LITERAL);
		
		return filter;
	}

	private void onDataUpdateReceive(Context context, Intent intent) {
		try
		{
			// The filter requires a data scheme, so a delivered intent always carries a data URI.
			// The adapter is rebuilt from scratch, replacing all current rows.
			Log.d(LOGTAG, "Data update received for URI " + intent.getData().toString());
			// Recreate adaptor and set list adaptor
			adapter = new MergeAdapter();
			populateAdapter();
			setListAdapter(adapter);
		}
		catch (Exception e)
		{
			Log.e(LOGTAG, "Unable to update HTML", e);
		} // try/catch
	} // onDataUpdateReceive(
} // SearchableListActivity
