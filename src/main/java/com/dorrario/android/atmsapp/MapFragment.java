package com.dorrario.android.atmsapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.map.LayerGroup;
import com.dorrario.android.atmsapp.map.MapActionListener;
import com.dorrario.android.atmsapp.map.MapOverlay;
import com.dorrario.android.atmsapp.map.RegionLocation;
import com.dorrario.android.atmsapp.map.TranslucentPanel;
import com.dorrario.android.atmsapp.marker.BaseMarkerOptions;
import com.dorrario.android.atmsapp.marker.PopUpAdapter;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The main fragment class
 */
public class MapFragment extends Fragment
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private static final String LOGTAG = "atmsapp.MapFragment";
    protected static final String MAP_SETTINGS_PREFS = "satelliteViewEnabled";
    protected static final String REGION_LOCATION_PREFS = "regionLocation";
    private static final String LAYER_BUTTON_PREF_ID = "selectedLayerButtonId";

    public final static String ACTION_SET_MAP_VIEW =
            "com.dorrario.android.atmsapp.MapFragment.ACTION_SET_MAP_VIEW";
    public final static String EXTRA_CENTER_LATITUDE_MICRODEGREES =
            "com.dorrario.android.atmsapp.MapFragment.EXTRA_CENTER_LATITUDE_MICRODEGREES";
    public final static String EXTRA_CENTER_LONGITUDE_MICRODEGREES =
            "com.dorrario.android.atmsapp.MapFragment.EXTRA_CENTER_LONGITUDE_MICRODEGREES";
    public final static String EXTRA_SPAN_LATITUDE_MICRODEGREES =
            "com.dorrario.android.atmsapp.MapFragment.EXTRA_SPAN_LATITUDE_MICRODEGREES";
    public final static String EXTRA_SPAN_LONGITUDE_MICRODEGREES =
            "com.dorrario.android.atmsapp.MapFragment.EXTRA_SPAN_LONGITUDE_MICRODEGREES";
    public final static String EXTRA_LAYER_GROUP =
            "com.dorrario.android.atmsapp.MapFragment.EXTRA_LAYER_GROUP";
    public final static String EXTRA_LAYERS =
            "com.dorrario.android.atmsapp.MapFragment.EXTRA_LAYERS";

    private HashMap<LatLng, MapOverlay> allOverlaysByMarker = new HashMap<LatLng,MapOverlay>();
    private HashMap<LatLng, Marker> allOverlays = new HashMap<LatLng,Marker>();

    private Activity activity;
    private GoogleMap mMap;
    private Bundle mapSavedInstance;
    private MapDialogManager dialogManager;
    private TranslucentPanel progressPanel;
    private TranslucentPanel forecastNamePanel;
    private TextView forecastNameTextView;
    private Button legendButton;
    private View rootView;
    private static MapFragment instance;
    /**
     * A concurrent map lets listeners be added or removed while marker clicks and camera changes
     * iterate over it.
     */
    private final Map<String, MapActionListener> viewListeners =
            new ConcurrentHashMap<String, MapActionListener>();
    private boolean internalFeaturesEnabled;
    private String aimsUrl;
    private volatile boolean isPaused;
    private SupportMapFragment mMapFragment;

    private LayerGroup defaultLayerGroup = null;
    private Map<String, LayerGroup> layerGroups;

    private Map<String, Button> layerGroupButtons;
    private ViewGroup layerGroupButtonsLayout = null;

    private LayerGroup currentLayerGroup = null;

    /**
     * Change the currently displayed map region.  Center latitude and longitude are in microdegrees.
     * Optional parameter layerGroupName must match a layer group id.  Optional parameter layerNames
     * must match layer names in the layer group.
     * @param centerLatitudeMicrodegrees
     * @param centerLongitudeMicrodegrees
     * @param spanLatitudeMicrodegrees
     * @param spanLongitudeMicrodegrees
     * @param layerGroupName
     * @param layerNames
     */
    public static void setMapView(Context context, int centerLatitudeMicrodegrees,
                                  int centerLongitudeMicrodegrees, int spanLatitudeMicrodegrees,
                                  int spanLongitudeMicrodegrees, String layerGroupName,
                                  String... layerNames) {
        Intent i = new Intent(ACTION_SET_MAP_VIEW);
        addSetMapViewExtras(i, centerLatitudeMicrodegrees, centerLongitudeMicrodegrees,
                spanLatitudeMicrodegrees, spanLongitudeMicrodegrees,
                layerGroupName, layerNames);
        Log.d(LOGTAG, "Sending ACTION_SET_MAP_VIEW broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Returns true if the bundle has all setMapView extras, false otherwise.
     * @param b
     * @return true if the bundle has SetMapView extras, false otherwise
     */
    public static boolean bundleHasSetMapViewExtras(Bundle b) {
        // EXTRA_LAYERS is required too. An intent built with null layerNames never gets that
        // extra, so this returns false for it.
        String[] extraKeys = {
                EXTRA_CENTER_LATITUDE_MICRODEGREES,
                EXTRA_CENTER_LONGITUDE_MICRODEGREES,
                EXTRA_SPAN_LATITUDE_MICRODEGREES,
                EXTRA_SPAN_LONGITUDE_MICRODEGREES,
                EXTRA_LAYER_GROUP,
                EXTRA_LAYERS
        };
        boolean hasExtras = true;
        for (String key : extraKeys) {
            if (!b.containsKey(key)) {
                hasExtras = false;
                break;
            }
        }
        return hasExtras;
    }

    public static void setMapView(Context context, Bundle b) {
        setMapView(context,
                b.getInt(EXTRA_CENTER_LATITUDE_MICRODEGREES),
                b.getInt(EXTRA_CENTER_LONGITUDE_MICRODEGREES),
                b.getInt(EXTRA_SPAN_LATITUDE_MICRODEGREES),
                b.getInt(EXTRA_SPAN_LONGITUDE_MICRODEGREES),
                b.getString(EXTRA_LAYER_GROUP),
                b.getStringArray(EXTRA_LAYERS));
    }

    /**
     * Adds setMapView extras to the supplied intent.  Non-positive spans are replaced by a
     * default span.
     * @param i
     * @param centerLatitudeMicrodegrees
     * @param centerLongitudeMicrodegrees
     * @param spanLatitudeMicrodegrees
     * @param spanLongitudeMicrodegrees
     * @param layerGroupName
     * @param layerNames
     */
    public static void addSetMapViewExtras(Intent i, int centerLatitudeMicrodegrees,
                                           int centerLongitudeMicrodegrees, int spanLatitudeMicrodegrees,
                                           int spanLongitudeMicrodegrees, String layerGroupName,
                                           String... layerNames) {
        // A non-positive span becomes 250000 microdegrees, i.e. 0.25 degrees.
        if (spanLatitudeMicrodegrees <= 0) {
            spanLatitudeMicrodegrees = 250000;
        }
        if (spanLongitudeMicrodegrees <= 0) {
            spanLongitudeMicrodegrees = 250000;
        }
        i.putExtra(EXTRA_CENTER_LATITUDE_MICRODEGREES, centerLatitudeMicrodegrees);
        i.putExtra(EXTRA_CENTER_LONGITUDE_MICRODEGREES, centerLongitudeMicrodegrees);
        i.putExtra(EXTRA_SPAN_LATITUDE_MICRODEGREES, spanLatitudeMicrodegrees);
        i.putExtra(EXTRA_SPAN_LONGITUDE_MICRODEGREES, spanLongitudeMicrodegrees);
        i.putExtra(EXTRA_LAYER_GROUP, layerGroupName);
        // A null layerNames leaves the extra absent, so receivers see no layers rather than an
        // empty array.
        if (layerNames != null) {
            i.putExtra(EXTRA_LAYERS, layerNames);
        }
    }

    /**
     * Adds setMapView extras to the supplied intent for the default span.
     * @param i
     * @param centerLatitudeMicrodegrees
     * @param centerLongitudeMicrodegrees
     * @param layerGroupName
     * @param layerNames
     */
    public static void addSetMapViewExtras(Intent i, int centerLatitudeMicrodegrees,
                                           int centerLongitudeMicrodegrees, String layerGroupName,
                                           String... layerNames) {
        // Passing -1 for both spans selects the 250000-microdegree default in the method above.
        addSetMapViewExtras(i, centerLatitudeMicrodegrees, centerLongitudeMicrodegrees,
                -1, -1,
                layerGroupName, layerNames);
    }

    /**
     * Returns the singleton MapFragment instance.
     *
     * @return The singleton MapFragment instance
     */
    public static MapFragment getInstance() {
        // One shared instance; setRetainInstance keeps it, with its fields, across activity
        // re-creation.
        if (instance == null) {
            instance = new MapFragment();
            instance.setHasOptionsMenu(true);
            instance.setRetainInstance(true);
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built only if absent, so a repeated onCreate on the same instance keeps the existing
        // client.
        if (mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        Log.d(LOGTAG, "onCreate");
    }

    @Override
    public void onStart(){
        // The client connects while started and disconnects in onStop. onConnected then caches the
        // last known location.
        mGoogleApiClient.connect();
        super.onStart();
        ActivityManager.activityHasStarted(getActivity());
    }

    @Override
    public void onStop(){
        mGoogleApiClient.disconnect();
        super.onStop();
        ActivityManager.activityHasStopped(getActivity());
    }

    /**
     * Returns the MapFragment view.  Note that most of the initialization happens in onMapReady,
     * which is called back once the GoogleMap object is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.map_main, container, false);
        mMapFragment =
                ((SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.supportMapFragment));
        mMapFragment.getMapAsync(this);

        // Save for use in setUpMap() once the map is ready.
        mapSavedInstance = savedInstanceState;
        Log.d(LOGTAG, "onCreate");

        // Initialize state variables.
        isPaused = false;
        aimsUrl = getString(R.string.AIMS_URL);

        return rootView;
    }

    /**
     * Android lifecycle method called when this fragment becomes active.  Requests the map again
     * if it isn't available yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Progress requests are shown again; onPause stopped them.
        isPaused = false;
        // Requests the map again if onMapReady has not yet supplied it.
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
        }
    }

    /**
     * Android lifecycle method called when this fragment stops being active.  Persist the active
     * map region, as this will be the initial region the next time the user starts this app.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Clear any prior map view intent.
        ((MainActivity)getActivity()).setPendingSetMapViewIntent(null);

        // Set before the region is saved, so progress requests arriving from this point on are
        // ignored.
        isPaused = true;

        // Saving here makes the current view the starting region on the next run.
        saveMapRegion(activity.getPreferences(Activity.MODE_PRIVATE));

        // Delete cache files.
        XMLDataProvider.getInstance().deleteCacheFiles();
    }

    /**
     * Applies a pending set-map-view intent: center, layer group and enabled layers. Before
     * onMapReady has supplied the map it does nothing; onMapReady applies the pending intent then.
     * @param intent
     */
    void setMapViewFromIntent(Intent intent) {
        if (mMap != null && intent.getAction() != null && intent.getAction().equals(
                ACTION_SET_MAP_VIEW)) {
            Log.d(LOGTAG, "Processing ACTION_SET_MAP_VIEW broadcast");

            int centerLatitudeMicrodegrees = intent.getIntExtra(EXTRA_CENTER_LATITUDE_MICRODEGREES, 0);
            int centerLongitudeMicrodegrees = intent.getIntExtra(EXTRA_CENTER_LONGITUDE_MICRODEGREES, 0);

            // A center with either coordinate exactly zero is treated as absent, and the camera
            // stays where it is. Microdegrees divide by 1e6, e.g. 37774900 becomes 37.7749
            // degrees.
            if (centerLatitudeMicrodegrees != 0 && centerLongitudeMicrodegrees != 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                (double) centerLatitudeMicrodegrees / 1e6,
                                (double) centerLongitudeMicrodegrees / 1e6),
                        14.5f));
            }

            LayerGroup desiredLayerGroup = currentLayerGroup;
            String desiredLayerGroupName = intent.getStringExtra(EXTRA_LAYER_GROUP);

            // Keep the current layer group if the requested one is unknown.
            if (desiredLayerGroupName != null)  {
                LayerGroup layerGroup = layerGroups.get(desiredLayerGroupName);
                if (layerGroup != null) {
                    desiredLayerGroup = layerGroup;
                }
            }

            activateLayerGroup(desiredLayerGroup);

            // Layers are enabled after the group switch, so the names are looked up in the newly
            // active group. Names are only switched on; layers already enabled stay enabled.
            String[] layerNames = intent.getStringArrayExtra(EXTRA_LAYERS);
            if (layerNames != null) {
                for (String layerName : layerNames) {
                    currentLayerGroup.setLayerEnabled(true, layerName);
                }
            }
        }
    }

    /**
     * Android lifecycle method called when the fragment becomes attached to its activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity; the cast fails otherwise. The cached activity backs the
        // preference and UI calls in this class.
        activity = this.getActivity();
        ((MainActivity)activity).setmTitle(getString(R.string.map_section));
    }

    /**
     * Attach default info popups, click handling, map type and region for map.
     */
    private void setUpMap(Bundle savedInstanceState) {
        mMap.setInfoWindowAdapter(new PopUpAdapter(getLayoutInflater(savedInstanceState)));

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Toast.makeText(getActivity(), marker.getTitle(), Toast.LENGTH_LONG).show();
            }
        });

        mMap.setOnCameraChangeListener(this);
        mMap.setOnMarkerClickListener(this);

        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);

        // The stored flag is true for satellite view; a missing key means the normal map.
        if (preferences.getBoolean(MAP_SETTINGS_PREFS, false)) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        restoreMapRegion(preferences);
    }

    /**
     * Show progress bar for data loading operations.
     */
    public void showProgressBar() {
        // While paused the panel is never shown, but hideProgressBar still works, so a load
        // finishing while paused can still clear it.
        if (isPaused) {
            return;
        }

        // Posted to the UI thread so data loaders on other threads can call this.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressPanel.getVisibility() != View.VISIBLE) {
                    progressPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hide progress bar.
     */
    public void hideProgressBar() {
        // Hiding uses INVISIBLE while onMapReady starts the panel as GONE. The visibility check
        // only skips a redundant set.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressPanel.getVisibility() != View.INVISIBLE) {
                    progressPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Make the 'show legend' button visible.
     */
    public void showLegend() {
        legendButton.setVisibility(View.VISIBLE);
        legendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // The group is read at click time, so the legend follows whichever group is active
                // then.
                currentLayerGroup.displayLegend();
            }
        });
    }

    public void hideLegend() {
        legendButton.setOnClickListener(null);
        legendButton.setVisibility(View.GONE);
    }

    public GoogleMap getGoogleMap() {
        // This may return null while the map is still loading; the call only triggers another
        // request.
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
        }
        return mMap;
    }

    /**
     * Adds a listener for marker clicks and camera changes, keyed by its class name.
     *
     * @param listener
     */
    public void addDynMapViewListener(MapActionListener listener) {
        // Listeners are keyed by class name, so adding a second instance of the same class
        // replaces the first.
        viewListeners.put(listener.getClass().getName(), listener);
    }

    /**
     * Removes a MapActionListener.
     *
     * @param listener The MapActionListener to remove if currently added.
     */
    public void removeDynMapViewListener(MapActionListener listener) {
        // Removal is by class name, so any instance of a class removes whichever instance of that
        // class is registered.
        viewListeners.remove(listener.getClass().getName());
    }

    /**
     * Restore the map region from the last viewed region or the default region.
     *
     * @param preferences
     */
    private void restoreMapRegion(SharedPreferences preferences) {
        if (mMap == null) {
            return;
        }

        RegionLocation activeLocation = null;

        // Check if the user has previously selected a region during a different run of the app.
        String regionLocationStr = preferences.getString(REGION_LOCATION_PREFS, null);
        if (regionLocationStr != null) {
            try {
                activeLocation = new RegionLocation(regionLocationStr);
            } catch (Exception e1) {
                // The last remembered location was invalid for some reason.
                activeLocation = null;
            }
        }

        if (activeLocation == null) {
            // No location has been previously selected; so use the default.
            String defaultRegionName =
                    getString(R.string.MapViewController_DefaultRegionName);
            if (defaultRegionName != null) {
                // If the configured default name is not a defined region, this yields null and the
                // camera is left unchanged.
                activeLocation = RegionLocation.getAllRegionLocations().
                        get(defaultRegionName);
            } else {
                activeLocation = RegionLocation.getDefault();
            }
        }

        if (activeLocation != null) {
            setMapViewRegion(activeLocation);
        }
    }

    /**
     * Adjust map view to the desired region.
     * @param activeLocation region to set map to
     */
    private void setMapViewRegion(RegionLocation activeLocation) {
        setMapViewCenter(new LatLng(activeLocation.getLatitudeCenter(),
                activeLocation.getLongitudeCenter()),
                activeLocation.getZoom());
    }

    /*
     * Set or move the center of the map view.
     */
    private void setMapViewCenter(LatLng latLng, float zoomLevel) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
    }

    /**
     * Creates a button to make a map layer group active/visible.
     *
     * @param layerGroup
     * @return the new button
     */
    private Button createLayerGroupButton(LayerGroup layerGroup) {
        Button layerGroupButton = new Button(activity);
        LinearLayout.LayoutParams
                buttonSizing = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        buttonSizing.setMargins(1, 1, 1, 1);

        // Set default button look and feel.
        layerGroupButton.setLayoutParams(buttonSizing);
        layerGroupButton.setTextColor(getResources().getColor(R.color.map_layer_group_button_text_color));
        layerGroupButton.setBackgroundColor(getResources().getColor(
                R.color.map_layer_group_button_background_enabled));
        layerGroupButton.setText(layerGroup.getDisplayName());

        // The handler reads the group id from the button's tag and looks it up at click time, so
        // it follows whatever is registered under that id.
        layerGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Get associated layer group from tag value on button.
                String layerGroupId = (String)button.getTag();
                if (layerGroupId != null) {
                    LayerGroup layerGroup = layerGroups.get(layerGroupId);
                    if (layerGroup != null) {
                        activateLayerGroup(layerGroup);
                    }
                }
            }
        });

        // Associate the button with its layer group id.
        layerGroupButton.setTag(layerGroup.getLayerGroupId());

        layerGroupButtons.put(layerGroup.getLayerGroupId(), layerGroupButton);
        layerGroupButtonsLayout.addView(layerGroupButton);

        return layerGroupButton;
    }

    private void activateLayerGroup(LayerGroup newLayerGroup) {
        // Re-selecting the active group does nothing, not even the preference write.
        if (currentLayerGroup == newLayerGroup) {
            // No change.
            return;
        }

        if (currentLayerGroup != null) {
            // The old group is hidden before the reference moves, so at most one group's layers
            // are visible.
            currentLayerGroup.setVisible(false);
        }
        currentLayerGroup = newLayerGroup;

        // Every button is recolored, so exactly the active group's button shows the active color.
        for (LayerGroup layerGroup : layerGroups.values()) {
            enableLayerGroup(layerGroup, layerGroup.equals(currentLayerGroup));
        }

        // Make layer group visible and activate the appropriate map layers within.
        currentLayerGroup.setVisible(true);

        // Save layer button user has picked.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString(LAYER_BUTTON_PREF_ID,
                newLayerGroup.getLayerGroupId()).apply(); // apply = save in background
    }

    /**
     * Creates the layer groups listed in R.array.LayerGroups, their layers and buttons.
     * Returns the number of layer groups created.
     */
    private int createLayerGroups() {
        // Preferences are handed to Layer before any group runs createLayers, so layers built in
        // this loop can read their saved state.
        Layer.storePreferences(activity.getPreferences(Activity.MODE_PRIVATE));
        layerGroups = new HashMap<String, LayerGroup>();
        defaultLayerGroup = null;

        String[] layerGroupClassNames = getResources().getStringArray(R.array.LayerGroups);
        int nLayerGroups = 0;
        for (String layerGroupClassName : layerGroupClassNames) {
            try {
                Class<?> layerGroupClass = Class.forName(layerGroupClassName);
                // Each class named in R.array.LayerGroups must declare a constructor taking
                // exactly one MapFragment. A class that fails to load, construct or cast is logged
                // and skipped, so it adds no group, no button and nothing to the returned count.
                Constructor<?> constructor = layerGroupClass.getDeclaredConstructor(MapFragment.class);
                LayerGroup layerGroup = (LayerGroup)constructor.newInstance(this);

                // Save first layer group as a fall back.  This gets used if the last layer group
                // selected by a user isn't available.
                if (defaultLayerGroup == null) {
                    defaultLayerGroup = layerGroup;
                }

                // The group is registered before its button exists, because the button's click
                // handler finds its group in layerGroups by id.
                layerGroups.put(layerGroup.getLayerGroupId(), layerGroup);
                layerGroup.createLayers();
                createLayerGroupButton(layerGroup);

                nLayerGroups++;
            } catch (ClassNotFoundException e) {
                Log.e(LOGTAG, "Could not find layer group with class name " + layerGroupClassName);
            } catch (java.lang.InstantiationException e) {
                Log.e(LOGTAG, "Could not create layer group with class name "
                        + layerGroupClassName);
            } catch (Fragment.InstantiationException e) {
                Log.e(LOGTAG, "Could not create layer group with class name "
                        + layerGroupClassName);
            } catch (IllegalAccessException e) {
                Log.e(LOGTAG, "No access to construct layer group with class name "
                                + layerGroupClassName,
                        e);
            } catch (ClassCastException e) {
                Log.e(LOGTAG, "Class " + layerGroupClassName + "is not a layer group");
            } catch (SecurityException e) {
                Log.e(LOGTAG,
                        "Security exception creating layer group class " + layerGroupClassName,
                        e);
            } catch (NoSuchMethodException e) {
                Log.e(LOGTAG, "Could not create layer group " + layerGroupClassName + " with expected parameters",
                        e);
            } catch (IllegalArgumentException e) {
                Log.e(LOGTAG,
                        "Illegal parameter used to create layer group " + layerGroupClassName,
                        e);
            } catch (InvocationTargetException e) {
                Log.e(LOGTAG,
                        "Exception creating layer group " + layerGroupClassName,
                        e);
            }
        }

        return nLayerGroups;
    }

    /**
     * Enables or disables a layer group button.
     *
     * @param enable - True turns the button "on",
     *               False makes it "off".
     */
    private void enableLayerGroup(LayerGroup layerGroup, boolean enable) {
        // Groups without a button are skipped.
        Button button = layerGroupButtons.get(layerGroup.getLayerGroupId());
        if (button != null) {
            button.setBackgroundColor(getResources().getColor(enable ?
                    R.color.map_layer_group_button_background_active :
                    R.color.map_layer_group_button_background_enabled));
        }
    }

    @Override
    public void onDestroy() {
        // The group shown is hidden, so its overlays and receivers stop with this map. The marker
        // indexes and the map are cleared so positions from this instance do not match markers
        // that no longer exist.
        if (currentLayerGroup != null) {
            currentLayerGroup.setVisible(false);
        }
        allOverlaysByMarker.clear();
        allOverlays.clear();
        XMLDataProvider.getInstance().deleteCacheFiles();
        if (mMap != null) {
            mMap.clear();
        }

        super.onDestroy();
    }

    /**
     * Save user's current region (center and zoom).
     */
    private void saveMapRegion(SharedPreferences preferences) {
        // With no map yet nothing is written, so the previously saved region is kept.
        if (mMap == null) {
            return;
        }

        // The saved string must be readable by the RegionLocation(String) constructor in
        // restoreMapRegion; otherwise the next start falls back to the default region.
        LatLng centerLocation = mMap.getCameraPosition().target;
        double centerLatitude = centerLocation.latitude;
        double centerLongitude = centerLocation.longitude;
        double topLeftLatitude = mMap.getProjection().getVisibleRegion().
                latLngBounds.northeast.latitude;
        double topLeftLongitude = mMap.getProjection().getVisibleRegion().
                latLngBounds.southwest.longitude;

        RegionLocation newRegion = new RegionLocation("User Map Region",
                centerLatitude,
                centerLongitude,
                topLeftLatitude,
                topLeftLongitude,
                mMap.getCameraPosition().zoom);

        String regionString = newRegion.toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REGION_LOCATION_PREFS, regionString);
        // apply() writes asynchronously, so onPause does not block on disk.
        editor.apply();
    }

    public boolean isInternalFeaturesEnabled() {
        return internalFeaturesEnabled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first leaves only one of the three map menus. Internal features take precedence
        // over the unlock menu.
        menu.clear();

        if (internalFeaturesEnabled) {
            inflater.inflate(R.menu.map_menu_internal, menu);
        } else if (FeatureManager.getInstance(activity).areSpecialFeaturesLocked()) {
            inflater.inflate(R.menu.map_menu_internal_unlock, menu);
        } else {
            inflater.inflate(R.menu.map_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.layersMenuItem) {
            displayLayersDialog();
            return true;
        }

        if (item.getItemId() == R.id.locationsMenuItem) {
            displayLocationsDialog();
            return true;
        }

        if (item.getItemId() == R.id.settingsMenuItem) {
            displaySettingsDialog();
            return true;
        }

        if (item.getItemId() == R.id.aboutMenuItem) {
            startActivity(new Intent(activity, AppInfoActivity.class));
            return true;
        }

        if (item.getItemId() == R.id.aimsMenuItem) {
            Uri uri = Uri.parse(aimsUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }

        if (item.getItemId() == R.id.unlockMenuItem) {
            Intent i = new Intent(activity, UnlockCodeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void displaySettingsDialog() {
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        // The dialog is built with the current satellite flag so it opens in the stored state.
        Dialog myDialog = dialogManager.getSettingsDialog(
                preferences.getBoolean(MAP_SETTINGS_PREFS, false));

        myDialog.show();
    }

    private void displayLayersDialog() {
        if (currentLayerGroup != null) {
            currentLayerGroup.displayLayersDialog();
        }
    }

    private void displayLocationsDialog() {
        Dialog myDialog = dialogManager.getLocationsDialog();
        myDialog.show();
    }

    public int getScreenDensityDpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // For example 480 on an xxhdpi screen.
        return metrics.densityDpi;
    }

    public void showForecastNamePanel() {
        forecastNamePanel.setVisibility(View.VISIBLE);
        forecastNamePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayLayersDialog();
            }
        });
    }

    public void hideForecastNamePanel() {
        forecastNamePanel.setOnClickListener(null);
        forecastNamePanel.setVisibility(View.GONE);
    }

    public Location getMyLocation(){
        // Either fine or coarse permission suffices. Without both, null is returned and the cached
        // location is left as it was.
        if ((ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            // No location permission granted.
            return null;
        }
        else {
            // The fused provider may return null when no last location is known.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            return mLastLocation;
        }
    }

    /**
     * Updates the forecast name panel with the name supplied.
     * @param name - The name we want to display.
     */
    public void setForecastName(String name) {
        forecastNameTextView.setText(name);
    }

    /**
     * Adds the markers to the map, replacing any marker already at the same position, and
     * returns them keyed by position.
     * @param overlay
     * @param markers
     */
    public Map<LatLng, BaseMarkerOptions> showMarkers(
            MapOverlay overlay,
            List<? extends BaseMarkerOptions> markers) {
        Map<LatLng, BaseMarkerOptions> markerMap = new ConcurrentHashMap<LatLng,BaseMarkerOptions>();
        for (BaseMarkerOptions obs : markers) {
            // Markers are matched by exact LatLng equality. A marker already at that position is
            // taken off the map and replaced by the new one.
            Marker oldMark = allOverlays.get(obs.getMarkerOptions().getPosition());
            Marker newMark;
            if (oldMark == null) {
                newMark = this.getGoogleMap().addMarker(obs.getMarkerOptions());
                allOverlays.put(newMark.getPosition(), newMark);
            } else {
                oldMark.remove();
                newMark = this.getGoogleMap().addMarker(obs.getMarkerOptions());
                allOverlays.put(newMark.getPosition(), newMark);
            }
            // If the list has two markers at one position, the later one wins in both the returned
            // map and the overlay index.
            markerMap.put(newMark.getPosition(), obs);
            // This records which overlay owns the marker at each position, overwriting any earlier
            // owner.
            allOverlaysByMarker.put(newMark.getPosition(), overlay);
        }
        return markerMap;
    }

    /**
     * Removes the map markers at the positions of the given markers.
     */
    public void removeOldMarkers(MapOverlay overlay, List<? extends BaseMarkerOptions> markers) {
        for (BaseMarkerOptions obs : markers) {
            Marker baseMark = allOverlays.get(obs.getMarkerOptions().getPosition());
            if (baseMark != null) {
                // Both indexes are cleared before the marker leaves the map, so a later
                // showMarkers at that position adds a fresh marker.
                allOverlays.remove(baseMark.getPosition());
                allOverlaysByMarker.remove(baseMark.getPosition());
                baseMark.remove();
            }
        }
    }

    public void hideMarkers(Collection<LatLng> latLngs) {
        // Positions with no tracked marker are ignored. Hidden markers stay in both indexes.
        for (LatLng latLng : latLngs) {
            Marker mark = allOverlays.get(latLng);
            if (mark != null) {
                mark.setVisible(false);
            }
        }
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        for (MapActionListener listener : viewListeners.values()) {
            listener.onClick(marker);
        }
        // Returning true consumes the click, so the map does not do its default centering or info
        // window; registered listeners decide what happens.
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        for (MapActionListener listener : viewListeners.values()) {
            listener.onCameraChange(position);
        }
    }

    /**
     * Map ready for operations using the GoogleMap object.
     *  @param googleMap GoogleMap object.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onCreateView and onResume may both ask for the map before it answers; one map is set up
        // once, so its layer groups and buttons are not made twice.
        if (googleMap == mMap) {
            return;
        }
        mMap = googleMap;
        Intent intent = ((MainActivity)getActivity()).getPendingSetMapViewIntent();
        if (mMap != null) {
            // Region locations must be defined before setUpMap, because restoreMapRegion looks the
            // default region name up in RegionLocation.getAllRegionLocations().
            String[] regionLocationClassNames =
                    getResources().getStringArray(R.array.MapViewController_RegionLocations);

            // Define the configured region locations.
            for (String regionLocationClassName : regionLocationClassNames) {
                RegionLocation.define(regionLocationClassName);
            }

            setUpMap(mapSavedInstance);

            // These views belong to the inflated layout and are looked up only once the map is
            // ready, so the panel, legend and forecast methods need onMapReady to have run.
            forecastNamePanel = (TranslucentPanel)rootView.findViewById(R.id.forecast_translucent_panel);
            forecastNamePanel.setVisibility(View.GONE);

            // Set up legend button.
            legendButton = (Button)rootView.findViewById(R.id.legendButton);
            legendButton.setVisibility(View.GONE);

            forecastNameTextView = (TextView)rootView.findViewById(R.id.forecastNameView);

            progressPanel = (TranslucentPanel)rootView.findViewById(R.id.progress_translucent_panel);
            progressPanel.setSolidPaint();
            progressPanel.setVisibility(View.GONE);

            XMLDataProvider.getInstance().setMap(this);
            dialogManager = new MapDialogManager(this);

            // Read once when the map is ready; onCreateOptionsMenu uses this value to pick the
            // menu.
            internalFeaturesEnabled = FeatureManager.getInstance(activity).areSpecialFeaturesUnlocked();

            // The button layout and button map must exist before createLayerGroups, which adds
            // each new button to both.
            layerGroupButtonsLayout = (ViewGroup)rootView.findViewById(R.id.layerGroupButtonsLayout);
            layerGroupButtons = new HashMap<String, Button>();

            // Hide the layer group buttons unless there are at least two layer groups.
            if (createLayerGroups() < 2) {
                layerGroupButtonsLayout.setVisibility(View.GONE);
            }

            // If we have a selected layer from a prior run, then go put us into that state.
            SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);

            // A pending set-map-view intent's group comes first, so the saved group is not shown
            // and hidden again at once (its data arriving then would still draw). A saved group id
            // that no longer matches a created group falls back to the first group created. With
            // no groups at all, nothing is activated.
            LayerGroup layerGroup = intent == null ? null
                    : layerGroups.get(intent.getStringExtra(EXTRA_LAYER_GROUP));
            if (layerGroup == null) {
                layerGroup = layerGroups.get(preferences.getString(LAYER_BUTTON_PREF_ID, ""));
            }
            if (layerGroup == null) {
                layerGroup = defaultLayerGroup;
            }

            if (layerGroup != null) {
                activateLayerGroup(layerGroup);
            }
        }

        // See if there is a pending map view order and process it.  Otherwise, continue with the
        // current map view.
        if (intent != null) {
            setMapViewFromIntent(intent);
        }
    }

    public Activity getMyActivity() {
        return activity;
    }



    @Override
    public void onConnected(Bundle bundle) {
        // Only caches the last location when permitted; without permission the cached value stays
        // as it was.
        if ((ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            // No location permission granted.
        }
        else {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }
}
