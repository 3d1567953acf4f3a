/*
 * Groups the forecast map layers, treating the first eight as forecast periods of which these
 * overrides keep at most one enabled, and shows the selected period's name on the map fragment.
 * Enabling a layer by index, by id or from the dialog's radio buttons goes through the
 * setLayerEnabled overrides, which first switch off the other periods and then refresh the
 * displayed name. While the group is visible, a local broadcast receiver refreshes that name
 * whenever forecast data is updated; hiding the group removes it. The layers dialog is built once
 * and reused, and its buttons are resynced to the layers' enabled states each time it is returned.
 */
package com.dorrario.android.atmsapp.map.layergroups;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrario.android.atmsapp.Action;
import com.dorrario.android.atmsapp.DataType;
import com.dorrario.android.atmsapp.FeatureManager;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.map.LayerGroup;
import com.dorrario.android.atmsapp.roadcondition.ForecastPeriod;
import com.dorrario.android.atmsapp.roadcondition.RoadConditionPlacemark;

import java.util.Arrays;

/**
 * Acts as its own listener: a radio-group change selects a period, and a click on the maintenance
 * check box toggles that layer.
 */
public class ForecastLayerGroup extends LayerGroup implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String LOGTAG = "layergroups.FcastLayer";

    // group prefix and default forecast name:
    private static final String FLG_TAG = "Forecast";

    // number of forecast period layers:
    private static final int forecastPeriodLayerCount = 8;

    /** Returns the key [a string] associated with the forecast layer group */
    public static String getForecastLayerGroupKey() {
        // The canonical class name is used as the group's key, so it stays the same for every
        // instance.
        return ForecastLayerGroup.class.getCanonicalName();
    }

    // association of radio buttons w/ layers:
    private SparseArray<RadioButton> radioButtons = new SparseArray<>();

    // receiver for data update events:
    private BroadcastReceiver dataUpdateBroadcastReceiver;

    /** Create a new ForecastLayerGroup that will display overlays and UI elements on the specified mapView */
    public ForecastLayerGroup(final MapFragment newMapFragment) {
        super(R.string.Map_ForecastLayerGroupTitle, newMapFragment);
    }

    /**
     * Resource array that defines this group's layers; the index-based code below expects the
     * eight period layers to come first.
     */
    @Override protected int getLayerGroupClassId() {        return R.array.ForecastLayers;    }

    @Override
    protected String getGroupPrefix() {
        // The prefix also serves as the forecast name shown when no period layer is enabled.
        return FLG_TAG;
    }

    @Override
    public void setLayerEnabled(final boolean enabled, final int layerIdx) {
        // maintain exclusivity of selected forecast period layers by disabling
        // the others whenever one is enabled:
        if (enabled && (layerIdx>=0) && (layerIdx<forecastPeriodLayerCount)) {
            // The other periods are switched off before the requested one is enabled, so only that
            // period ends up on. For example, enabling index 3 disables indices 0 to 2 and 4 to 7.
            // A disable request, or an index of 8 or above, skips this loop.
            for (int idx=0; idx<forecastPeriodLayerCount; ++idx) {
                if (idx != layerIdx) super.setLayerEnabled(false, idx);
            }
        }
        // The name is refreshed after the state change so that the panel shows the new selection.
        super.setLayerEnabled(enabled, layerIdx);
        updateForecastName();
    }

    /**
     * Assumes getLayers() holds at least eight layers with the periods first. As in the index
     * overload, a layer beyond them can be enabled alongside a period.
     */
    @Override
    public void setLayerEnabled(final boolean enabled, final String layerId) {
        // maintain exclusivity of selected forecast period layers by disabling
        // the others whenever one is enabled:
        final Layer[] layers=getLayers();
        // This is the layer's position in getLayers(). If no element matches, indexOf gives -1 and
        // the exclusivity loop is skipped.
        final int layerIdx=Arrays.asList(layers).indexOf(getLayerById(layerId));
        if (enabled && (layerIdx>=0) && (layerIdx<forecastPeriodLayerCount)) {
            for (int i=0; i<forecastPeriodLayerCount; i++) {
                final Layer layer=layers[i];
                // Periods are matched by id rather than by index, and the others are disabled
                // through the Layer overload.
                if (!layerId.equals(layer.getLayerId())) super.setLayerEnabled(false, layer);
            }
        }
        super.setLayerEnabled(enabled, layerId);
        updateForecastName();
    }

    @Override
    public void setVisible(final boolean newLayersVisible) {
        // Acting only on an actual change in visibility keeps repeated show or hide calls from
        // redoing the panel and receiver work.
        final boolean previousVisibility=isVisible();
        super.setVisible(newLayersVisible);
        if (isVisible()!=previousVisibility) {
            if (newLayersVisible) {
                updateForecastName();
                if (dataUpdateBroadcastReceiver==null) {
                    // register broadcast receiver for data update events:
                    dataUpdateBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, final Intent intent) {
                            // ignore if not forecast data:
                            final Uri fcUri = intent.getData();
                            // Only intents whose data URI is a forecast period URI refresh the
                            // name; intents with other URIs or no data are ignored.
                            if ((fcUri!=null) && (ForecastPeriod.isValidUri(fcUri))) {
                                updateForecastName();
                            }
                        }
                    };
                    try {
                        // The filter matches the data-update action together with the data-update
                        // MIME type. Building it can throw on a malformed type, and that exception
                        // is logged below.
                        LocalBroadcastManager.getInstance(mapFragment.getActivity()).registerReceiver(dataUpdateBroadcastReceiver, new IntentFilter(Action.DATA_UPDATE, DataType.DATA_UPDATE));
                    } catch (final IntentFilter.MalformedMimeTypeException mmtE) {
                        Log.e(LOGTAG, "Unable to register broadcast receiver", mmtE);
                    }
                }
                mapFragment.showForecastNamePanel();
            } else {
                if (dataUpdateBroadcastReceiver!=null) {
                    // remove data-update broadcast receiver:
                    LocalBroadcastManager.getInstance(mapFragment.getActivity()).unregisterReceiver(dataUpdateBroadcastReceiver);
                    // The field is cleared so that the next time the group becomes visible, a new
                    // receiver is built and registered.
                    dataUpdateBroadcastReceiver = null;
                }
                mapFragment.hideForecastNamePanel();
            }
        }
    }

    /**
     * Returns the states for the layers within the group that need to be included
     * in a state save
     *
     * @return A LayerState object for each Layer in the group that requires such information
     * to be saved
     */
    @Override
    public LayerState[] getLayerStates() {
        // Period display names are refreshed first, so any state the base class builds from the
        // layers sees the current names.
        updateForecastPeriodNames();
        return super.getLayerStates();
    }

    private void updateForecastName() {
        final String forecastPeriodName=getSelectedForecastPeriodName();
        mapFragment.setForecastName(forecastPeriodName);
    }

    // sets the name of each forecast period (from the period display name,
    // or default name, if unavailable):
    private void updateForecastPeriodNames() {
        // hour intervals 0-3, 3-6, ... 21-24:
        String hour0to3name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_0_TO_3.getUri());
        // A null or empty display name falls back to the string resource for the period. For
        // example, if no display name exists for hours 0 to 3, this layer gets the forecast_0to3
        // text.
        if ((hour0to3name==null) || (hour0to3name.length()==0)) hour0to3name=mapFragment.getString(R.string.forecast_0to3);
        final Layer hour0to3Layer=getLayerById(Forecast0to3HourLayer.getKey());
        hour0to3Layer.setDisplayName(hour0to3name);
        String hour3to6name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_3_TO_6.getUri());
        if ((hour3to6name==null) || (hour3to6name.length()==0)) hour3to6name=mapFragment.getString(R.string.forecast_3to6);
        final Layer hour3to6Layer=getLayerById(Forecast3to6HourLayer.getKey());
        hour3to6Layer.setDisplayName(hour3to6name);
        String hour6to9name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_6_TO_9.getUri());
        if ((hour6to9name==null) || (hour6to9name.length()==0)) hour6to9name=mapFragment.getString(R.string.forecast_6to9);
        final Layer hour6to9Layer=getLayerById(Forecast6to9HourLayer.getKey());
        hour6to9Layer.setDisplayName(hour6to9name);
        String hour9to12name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_9_TO_12.getUri());
        if ((hour9to12name==null) || (hour9to12name.length()==0)) hour9to12name=mapFragment.getString(R.string.forecast_9to12);
        final Layer hour9to12Layer=getLayerById(Forecast9to12HourLayer.getKey());
        hour9to12Layer.setDisplayName(hour9to12name);
        String hour12to15name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_12_TO_15.getUri());
        if ((hour12to15name==null) || (hour12to15name.length()==0)) hour12to15name=mapFragment.getString(R.string.forecast_12to15);
        final Layer hour12to15Layer=getLayerById(Forecast12to15HourLayer.getKey());
        hour12to15Layer.setDisplayName(hour12to15name);
        String hour15to18name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_15_TO_18.getUri());
        if ((hour15to18name==null) || (hour15to18name.length()==0)) hour15to18name=mapFragment.getString(R.string.forecast_15to18);
        final Layer hour15to18Layer=getLayerById(Forecast15to18HourLayer.getKey());
        hour15to18Layer.setDisplayName(hour15to18name);
        String hour18to21name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_18_TO_21.getUri());
        if ((hour18to21name==null) || (hour18to21name.length()==0)) hour18to21name=mapFragment.getString(R.string.forecast_18to21);
        final Layer hour18to21Layer=getLayerById(Forecast18to21HourLayer.getKey());
        hour18to21Layer.setDisplayName(hour18to21name);
        String hour21to24name=RoadConditionPlacemark.getPeriodDisplayName(ForecastPeriod.HOURS_21_TO_24.getUri());
        if ((hour21to24name==null) || (hour21to24name.length()==0)) hour21to24name=mapFragment.getString(R.string.forecast_21to24);
        final Layer hour21to24Layer=getLayerById(Forecast21to24HourLayer.getKey());
        hour21to24Layer.setDisplayName(hour21to24name);
    }

    /**
     * Refreshes all period names, then returns the display name of the first enabled period among
     * the first eight layers. If none is enabled, it returns the group prefix.
     */
    private String getSelectedForecastPeriodName() {
        // update forecast names:
        updateForecastPeriodNames();
        final Layer[] layers=getLayers();
        String selectedName=FLG_TAG;
        // The first enabled period wins. For example, if only index 2 is enabled, the loop stops
        // there and returns that layer's display name.
        for (int i=0; i<forecastPeriodLayerCount; i++) {
            final Layer layer=layers[i];
            if (layer.isEnabled()) {
                selectedName=layer.getDisplayName();
                break;
            }
        }
        return selectedName;
    }

    @Override
    public void displayLayersDialog() {
        // The layers passed in are only used the first time the dialog is built; later calls reuse
        // the cached dialog.
        final Layer[] layers=getLayers();
        final AlertDialog dialog=getForecastDialog(layers);
        dialog.show();
    }

    private CheckBox forecastMaintenanceBox;
    private RadioGroup forecastRadioGroup;
    private AlertDialog forecastDialog;
    public AlertDialog getForecastDialog(final Layer[] layers) {
        // The dialog and its views are created only once. On later calls, only the checked states
        // are resynced.
        if (forecastDialog==null) {
            final AlertDialog.Builder builder=new AlertDialog.Builder(mapFragment.getActivity());
            builder.setTitle(R.string.Map_LayersDialogTitle);
            final AbsListView.LayoutParams wrapLayoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final LinearLayout linearLayout=new LinearLayout(mapFragment.getActivity());
            linearLayout.setLayoutParams(wrapLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(mapFragment.getResources().getColor(R.color.settings_background));
            // The button map and the box field are reset before rebuilding, so no entries from a
            // previous build remain.
            radioButtons.clear();
            forecastMaintenanceBox =null;
            final FeatureManager featureUnlockManager=FeatureManager.getInstance(mapFragment.getActivity());
            final AbsListView.LayoutParams checkboxParams=new AbsListView.LayoutParams(wrapLayoutParams);
            // A layout params height is in pixels, so each row is 65 pixels tall whatever the
            // screen density.
            checkboxParams.height=65;
            forecastRadioGroup =new RadioGroup(mapFragment.getActivity());
            forecastRadioGroup.setLayoutParams(wrapLayoutParams);
            forecastRadioGroup.setOrientation(RadioGroup.VERTICAL);
            for (Layer layer : layers) {
                // A special-feature layer gets a check box instead of a radio button, and only
                // when special features are unlocked. Otherwise it gets no control in the dialog.
                if (layer.isSpecialFeature()) {
                    if (featureUnlockManager.areSpecialFeaturesUnlocked()) {
                        forecastMaintenanceBox =new CheckBox(mapFragment.getActivity());
                        forecastMaintenanceBox.setLayoutParams(checkboxParams);
                        forecastMaintenanceBox.setText(layer.getDisplayName());
                        forecastMaintenanceBox.setTextColor(mapFragment.getResources().getColor(R.color.settings_text));
                        forecastMaintenanceBox.setTag(layer.getLayerId());
                        linearLayout.addView(forecastMaintenanceBox);
                    }
                } else {
                    final RadioButton radioButton=new RadioButton(mapFragment.getActivity());
                    radioButton.setLayoutParams(checkboxParams);
                    radioButton.setText(layer.getDisplayName());
                    radioButton.setTextColor(mapFragment.getResources().getColor(R.color.settings_text));
                    radioButton.setTag(layer.getLayerId());
                    forecastRadioGroup.addView(radioButton);
                    // The button is stored after addView because RadioGroup gives a child without
                    // an id a generated one when it is added.
                    radioButtons.put(radioButton.getId(), radioButton);
                }
            }
            linearLayout.addView(forecastRadioGroup);
            builder.setView(linearLayout);
            forecastDialog=builder.create();
        } else {
            // disable listener for checked changes:
            forecastRadioGroup.setOnCheckedChangeListener(null);
            // Listeners stay detached while states are synced, because clearCheck below would
            // otherwise report -1 to onCheckedChanged.
            if (forecastMaintenanceBox !=null) forecastMaintenanceBox.setOnClickListener(null);
        }
        // check buttons of enabled layers; with every period off, none stays checked:
        forecastRadioGroup.clearCheck();
        // Calling toggle on an unchecked radio button checks it, and the group then unchecks any
        // other button. If every period is off, no button stays checked after clearCheck.
        for (int i = 0; i< radioButtons.size(); i++) {
            final RadioButton button= radioButtons.get(radioButtons.keyAt(i));
            final Layer layer=getLayerById((String) button.getTag());
            if (layer.isEnabled()) button.toggle();
        }
        if (forecastMaintenanceBox !=null) {
            final Layer maintenanceLayer=getLayerById((String) forecastMaintenanceBox.getTag());
            forecastMaintenanceBox.setChecked(maintenanceLayer.isEnabled());
        }
        // enable listener for checked changes:
        forecastRadioGroup.setOnCheckedChangeListener(this);
        // Listeners are reattached only after syncing, so from here on only user changes reach
        // setLayerEnabled.
        if (forecastMaintenanceBox !=null) forecastMaintenanceBox.setOnClickListener(this);
        return forecastDialog;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (group ==forecastRadioGroup) {
            // The checked view id is mapped back to its button, and the button's tag holds the
            // layer id.
            final String layerId=(String) radioButtons.get(checkedId).getTag();
            // Enabling goes through the id overload, which switches off the other periods and
            // updates the forecast name.
            setLayerEnabled(true, layerId);
        }
    }

    @Override
    public void onClick(final View view) {
        if (view==null) {
            Log.d(LOGTAG, "MapDialogManager.onClick: null view");
            return;
        }
        // Only the maintenance box is handled. Its layer is enabled or disabled to match the box's
        // checked state, which already reflects the click.
        if (view== forecastMaintenanceBox) {
            final String layerId=(String) view.getTag();
            boolean check=forecastMaintenanceBox.isChecked();
            // enable or disable the layer associated with the box:
            setLayerEnabled(check, layerId);
        }
    }
}
