/*
 * Builds three dialogs for a map screen, each created lazily on first request and cached in a
 * field for reuse. The settings dialog switches the GoogleMap between satellite and normal types
 * and saves the choice to the activity's private preferences. The locations dialog lists
 * RegionLocation names plus two fixed entries; a click moves the camera or opens the find-address
 * dialog. The find-address dialog joins the street, city and state fields into one comma-separated
 * query for Geocoder and animates the camera to the first match. All three get their context,
 * resources and map through the MapFragment given to the constructor.
 */
package com.dorrario.android.atmsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dorrario.android.atmsapp.map.RegionLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapDialogManager {
    private static final String LOGTAG = "atmsapp.MapDialogMan";

    /**
     * Owning fragment, used for the activity context, resources, preferences, current location and
     * the GoogleMap itself.
     */
    private final MapFragment mapFragment;

    private AlertDialog settingsDialog;
    /**
     * Kept as a field so the click listener can read the box's checked state after the dialog is
     * built.
     */
    private CheckBox satelliteBox;

    private AlertDialog locationsDialog;

    private AlertDialog findAddressDialog;
    /**
     * The three address fields are fields rather than locals because the Find handler and its
     * name-building helper read them later, each time the button is pressed.
     */
    private EditText streetText;
    private EditText cityText;
    private EditText stateText;

    public MapDialogManager(MapFragment mf) {
        mapFragment = mf;
    }

    //--------------------------------------------------------------------------------------------//
    // settings dialog controls map view (satellite view vs normal view)
    //--------------------------------------------------------------------------------------------//

    public AlertDialog getSettingsDialog(boolean enabled) {
        // The dialog is built only once, so the enabled argument only matters on the first call;
        // later calls return the cached dialog and leave the checkbox in whatever state the last
        // tap left it.
        if (settingsDialog == null) {

            // Set up satellite CheckBox view
            AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
            builder.setTitle(R.string.Map_SettingsDialogTitle);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout linearLayout = new LinearLayout(mapFragment.getActivity());
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(mapFragment.getResources().getColor(R.color.settings_background));

            satelliteBox = new CheckBox(mapFragment.getActivity());
            satelliteBox.setLayoutParams(layoutParams);
            satelliteBox.setText(R.string.Map_SatelliteView);
            satelliteBox.setTextColor(mapFragment.getResources().getColor(R.color.settings_text));
            linearLayout.addView(satelliteBox);

            builder.setView(linearLayout);

            // Cancel only closes the dialog; the preference is written only from the checkbox's
            // own click listener.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            settingsDialog = builder.create();
            // The initial tick comes from the caller, so it should reflect the saved map type when
            // the dialog is first requested.
            satelliteBox.setChecked(enabled);
            // A click listener rather than a checked-change listener, so it runs on user taps
            // only; one tap saves, applies and closes, with no separate OK step.
            satelliteBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v == null) {
                        Log.d(LOGTAG, "MapDialogManager.onClick: null view");
                    } else {
                        if (v == satelliteBox) {
                            SharedPreferences.Editor editor =
                                    mapFragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                            // The boolean stored under MAP_SETTINGS_PREFS is true for satellite
                            // view; commit writes it before the map type changes.
                            editor.putBoolean(MapFragment.MAP_SETTINGS_PREFS, satelliteBox.isChecked());
                            editor.commit();

                            if (satelliteBox.isChecked()) {
                                mapFragment.getGoogleMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            } else {
                                mapFragment.getGoogleMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                        }
                    }
                    // Reached on every click, including the null-view case, so the dialog always
                    // closes after a tap on the box.
                    settingsDialog.dismiss();
                }
            });
        }
        return settingsDialog;
    }

    //--------------------------------------------------------------------------------------------//
    // locations dialog selects region location to view on map
    //--------------------------------------------------------------------------------------------//

    public AlertDialog getLocationsDialog() {
        // Built once, so the region list is whatever RegionLocation.getAllRegionLocations returned
        // on the first call.
        if (locationsDialog == null) {
            GroupTextViewAdapter groupAdapter = new GroupTextViewAdapter(
                    mapFragment.getActivity(),
                    R.layout.location_group);

            final Map<String, RegionLocation> regionLocations =
                    RegionLocation.getAllRegionLocations();

            // Rows follow the map's own iteration order; nothing here sorts them.
            List<String> keys = new ArrayList<>(regionLocations.keySet());
            List<Map<String, ?>> regionData = new ArrayList<>();

            for (String cur : keys) {
                RegionLocation rl = regionLocations.get(cur);

                Map<String, String> namedLocation = new HashMap<>();
                // Only the display name is stored. The click handler later looks the region up by
                // this same text as a map key, so a region whose name differs from its key shows
                // in the list but does nothing when picked.
                namedLocation.put("location", rl.getName());
                regionData.add(namedLocation);
            }

            groupAdapter.addGroup(
                    "Regions",
                    new SimpleAdapter(
                            mapFragment.getActivity(),
                            regionData,
                            R.layout.location_row,
                            new String[] {"location"},
                            new int[] {R.id.location_list_item}));

            // These two labels are matched literally in the click handler, so a label changed here
            // must be changed there too.
            List<Map<String, ?>> otherLocations = new ArrayList();
            Map<String, String> findAddress = new HashMap<>();
            findAddress.put("location", "Find Address");
            otherLocations.add(findAddress);
            Map<String, String> myLocation = new HashMap<>();
            myLocation.put("location", "Current Location");
            otherLocations.add(myLocation);

            groupAdapter.addGroup(
                    "Custom Locations",
                    new SimpleAdapter(
                            mapFragment.getActivity(),
                            otherLocations,
                            R.layout.location_row,
                            new String[] {"location"},
                            new int[] {R.id.location_list_item}));

            final ListView listView = new ListView(mapFragment.getActivity());
            listView.setAdapter(groupAdapter);
            listView.setBackgroundColor(
                    mapFragment.getResources().getColor(R.color.settings_list_background));
            // A transparent cache colour hint keeps the list's custom background from being
            // painted over with the default colour while scrolling.
            listView.setCacheColorHint(0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Relies on GroupTextViewAdapter.getItem returning the row's Map for the
                    // clicked position across both groups; the cast is unchecked.
                    Map<String, String> map = (Map<String, String>) groupAdapter.getItem(position);

                    String mapKey = map.get("location");
                    // The fixed labels are tested before any region lookup. Current Location zooms
                    // to 14, "Kansas City Metro" to 10 and any other region to 11; for example, a
                    // region keyed "X" is centred at its getLatitudeCenter/getLongitudeCenter at
                    // zoom 11.
                    if (mapKey.equals("Current Location")) {
                        Location myLocation = mapFragment.getMyLocation();
                        // With no location fix yet, the user gets a toast and the camera stays
                        // where it is.
                        if (myLocation == null) {
                            Toast.makeText(
                                    mapFragment.getActivity(),
                                    "Unable to get current location at this time.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude()),
                                    14);
                            mapFragment.getGoogleMap().animateCamera(cameraUpdate);
                        }
                    } else if (mapKey.equals("Find Address")) {
                        // Opens the address dialog on top; this list dialog is still dismissed at
                        // the end of the handler.
                        getFindAddressDialog().show();
                    } else if (mapKey.equals("Kansas City Metro")) {
                        RegionLocation regionLocation = RegionLocation.getAllRegionLocations().get(
                                mapKey);

                        // A name with no matching region key is ignored silently.
                        if (regionLocation != null) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(regionLocation.getLatitudeCenter(), regionLocation.getLongitudeCenter()),
                                    10);
                            mapFragment.getGoogleMap().animateCamera(cameraUpdate);
                        }
                    } else {
                        RegionLocation regionLocation = RegionLocation.getAllRegionLocations().get(
                                mapKey);

                        if (regionLocation != null) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(regionLocation.getLatitudeCenter(), regionLocation.getLongitudeCenter()),
                                    11);

                            mapFragment.getGoogleMap().animateCamera(cameraUpdate);
                        }
                    }
                    // Every row click closes the list, whatever branch ran.
                    locationsDialog.dismiss();
                }
            });


            // Now build the dialog box
            AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
            builder.setTitle(R.string.Map_LocationsDialogTitle);
            builder.setView(listView);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            locationsDialog = builder.create();
        }
        return locationsDialog;
    }



    //--------------------------------------------------------------------------------------------//
    // find address dialog matches address and center map on it
    //--------------------------------------------------------------------------------------------//

    public AlertDialog getFindAddressDialog() {
        // Built once, so the text fields keep the last input between openings.
        if (findAddressDialog == null) {

            // Set up address entry views
            AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
            builder.setTitle(R.string.Map_FindAddressDialogTitle);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout linearLayout = new LinearLayout(mapFragment.getActivity());
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(mapFragment.getResources().getColor(R.color.settings_background));

            // MATCH_PARENT width lets the address fields span the dialog, unlike the WRAP_CONTENT
            // container.
            ViewGroup.LayoutParams textLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            streetText = new EditText(mapFragment.getActivity());
            streetText.setLayoutParams(textLayoutParams);
            streetText.setHint("Street address");
            streetText.setTextColor(mapFragment.getResources().getColor(R.color.settings_text));
            linearLayout.addView(streetText);

            cityText = new EditText(mapFragment.getActivity());
            cityText.setLayoutParams(textLayoutParams);
            cityText.setHint("Name of city");
            cityText.setTextColor(mapFragment.getResources().getColor(R.color.settings_text));
            linearLayout.addView(cityText);

            stateText = new EditText(mapFragment.getActivity());
            stateText.setLayoutParams(textLayoutParams);
            stateText.setHint("Name of state");
            stateText.setTextColor(mapFragment.getResources().getColor(R.color.settings_text));
            // The state field starts pre-filled from a resource, so a query includes a state
            // unless the user clears it.
            stateText.setText(R.string.FindAddress_DefaultState);
            linearLayout.addView(stateText);

            builder.setView(linearLayout);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("Find", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog closes before the lookup, so result toasts appear over the map.
                    dialog.dismiss();

                    String locationName = getLocationNameFromEditTextFields();

                    try {
                        Geocoder geocoder = new Geocoder(mapFragment.getActivity());
                        // Asks the geocoder for at most one match; only that first address is
                        // used.
                        List<Address> addressList = geocoder.getFromLocationName(locationName, 1);
                        // An empty list means no match; the camera stays where it is.
                        if (addressList.size() > 0) {
                            Address address = addressList.get(0);
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(address.getLatitude(), address.getLongitude()),
                                    14);
                            mapFragment.getGoogleMap().animateCamera(cameraUpdate);
                        } else {
                            // the "Unable to find location" toast is only shown when both
                            // street and city were entered
                            if (streetText.getText().length() != 0 && cityText.getText().length() != 0) {
                                Toast.makeText(
                                        mapFragment.getActivity().getApplicationContext(),
                                        "Unable to find location: " + locationName,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception, including a geocoder service failure, shows this toast
                        // whatever fields were filled, unlike the empty-result branch above.
                        Toast.makeText(
                                mapFragment.getActivity().getApplicationContext(),
                                "Unable to find location: " + locationName,
                                Toast.LENGTH_LONG).show();
                    }
                }

                // Joins the trimmed non-empty fields with commas, in street, city, state order.
                // Example: street "S", city blank and state "T" give "S,T"; city "C" alone gives
                // "C"; all blank give "".
                private String getLocationNameFromEditTextFields() {
                    String street = streetText.getText().toString().trim();
                    String city = cityText.getText().toString().trim();
                    String state = stateText.getText().toString().trim();

                    String locationName = street;

                    if (city.length() > 0) {
                        if (street.length() > 0) {
                            locationName = street + "," + city;
                        } else {
                            locationName = city;
                        }
                    }
                    if (state.length() > 0) {
                        if (locationName.length() > 0) {
                            locationName = locationName + "," + state;
                        } else {
                            locationName = state;
                        }
                    }

                    return locationName;
                }
            });

            findAddressDialog = builder.create();
        }
        return findAddressDialog;
    }
}
