/*
 * Groups the traffic map layers and offers a dialog with one check box per layer, where
 * special-feature layers appear only when internal features are enabled. Clicking a box enables or
 * disables its layer right away. Checking a layer that lists conflicting layers first unchecks and
 * disables each conflicting layer that has a box. The dialog is built once and reused, with box
 * states resynced from the layers each time.
 */
package com.dorrario.android.atmsapp.map.layergroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.map.LayerGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TrafficLayerGroup extends LayerGroup implements View.OnClickListener {
    private static final String LOGTAG = "TrafficLayerGroup";

    // group prefix:
    private static final String TLG_TAG = "Traffic";

    /** Returns the key [a string] associated with the traffic layer group */
    public static String getTrafficLayerGroupKey() {
        return TrafficLayerGroup.class.getCanonicalName();
    }

    public TrafficLayerGroup(final MapFragment mapFragment) {
        super(R.string.Map_TrafficLayerGroupTitle, mapFragment);
    }

    @Override
    protected int getLayerGroupClassId() { return R.array.TrafficLayers; }

    @Override
    protected String getGroupPrefix() {     return TLG_TAG; }

    @Override
    public void displayLayersDialog() {
        final AlertDialog dialog=getTrafficDialog();
        dialog.show();
    }

    // layer id to checkbox map:
    private Map<String, CheckBox> layersToCheckBoxes=new HashMap<>();
    // traffic overlay options dialog:
    private AlertDialog trafficDialog;

    /**
     * Builds the dialog on the first call and caches it. On each call, it sets the boxes to the
     * layers' enabled states before returning the dialog.
     */
    public AlertDialog getTrafficDialog() {
        if (trafficDialog==null) {
            final AlertDialog.Builder builder=new AlertDialog.Builder(mapFragment.getActivity());
            builder.setTitle(R.string.Map_LayersDialogTitle);
            final AbsListView.LayoutParams linearLayoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int backgroundColor=mapFragment.getResources().getColor(R.color.settings_background);
            final int textColor=mapFragment.getResources().getColor(R.color.settings_text);
            // This flag is read only when the dialog is built, so a later change does not add or
            // remove boxes.
            final boolean internalFeaturesEnabled=mapFragment.isInternalFeaturesEnabled();
            final LinearLayout linearLayout=new LinearLayout(mapFragment.getActivity());
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(backgroundColor);
            layersToCheckBoxes.clear();
            final Layer[] layers=getLayers();
            for (final Layer layer : layers) {
                if ((!layer.isSpecialFeature()) || internalFeaturesEnabled) {
                    final CheckBox checkBox=new CheckBox(mapFragment.getActivity());
                    checkBox.setLayoutParams(linearLayoutParams);
                    checkBox.setText(layer.getDisplayName());
                    checkBox.setTextColor(textColor);
                    checkBox.setTag(layer.getLayerId());
                    // The map is keyed by layer id so that onClick can find the boxes of
                    // conflicting layers.
                    layersToCheckBoxes.put(layer.getLayerId(), checkBox);
                    linearLayout.addView(checkBox);
                }
            }
            builder.setView(linearLayout);
            // The button only dismisses the dialog, because layer changes are applied on each box
            // click.
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            trafficDialog=builder.create();
        } else {
            // disable listener for checked changes:
            final Collection<CheckBox> checkBoxes=layersToCheckBoxes.values();
            // Click listeners are detached while the boxes are resynced and reattached afterwards.
            for (final CheckBox box : checkBoxes) box.setOnClickListener(null);
        }
        // check boxes of enabled layers:
        final Layer[] layers=getLayers();
        for (final Layer layer: layers) {
            CheckBox checkBox=layersToCheckBoxes.get(layer.getLayerId());
            // A layer without a box, such as a hidden special-feature layer, is skipped.
            if (checkBox!=null) checkBox.setChecked(layer.isEnabled());
        }
        // enable listener for checked changes:
        final Collection<CheckBox> checkBoxes=layersToCheckBoxes.values();
        for (final CheckBox box : checkBoxes) box.setOnClickListener(this);
        return trafficDialog;
    }

    @Override
    public void onClick(final View view) {
        if (view==null) {
            Log.d(LOGTAG, "MapDialogManager.onClick: null view");
            return;
        }
        if (layersToCheckBoxes.values().contains(view)) {
            final CheckBox conflictBox=(CheckBox) view;
            final String tag=(String) conflictBox.getTag();
            final boolean check=conflictBox.isChecked();
            final Layer layer=getLayerById(tag);
            // Conflicts are resolved only when a box becomes checked. For example, if layer A
            // conflicts with B and A is checked, B's box is unchecked and B is disabled before A
            // is enabled.
            if (check && (layer.getConflictingLayers().size()>0)) {
                for (final String conflictingIds : layer.getConflictingLayers()) {
                    final CheckBox conflictCheckBox=layersToCheckBoxes.get(conflictingIds);
                    // A conflicting id that has no box in the dialog is skipped, so that layer is
                    // not disabled here.
                    if (conflictCheckBox!=null) {
                        // make sure in-conflict layers are disabled:
                        conflictCheckBox.setChecked(false);
                        setLayerEnabled(false, conflictingIds);
                    }
                }
            }
            // The clicked layer is set to the box's state only after any conflicting layers have
            // been disabled.
            setLayerEnabled(check, layer);
        }
    }
}
