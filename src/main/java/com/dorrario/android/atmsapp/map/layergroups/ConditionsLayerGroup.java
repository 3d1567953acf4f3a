package com.dorrario.android.atmsapp.map.layergroups;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.Layer;
import com.dorrario.android.atmsapp.map.LayerGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Layer group whose dialog shows one check box per conditions layer; ticking a box enables or
 * disables that layer.
 */
public class ConditionsLayerGroup extends LayerGroup implements View.OnClickListener {
    private AlertDialog conditionsDialog;
    private Map<String, CheckBox> layersToCheckBoxes = new HashMap<String, CheckBox>();

    @SuppressWarnings("FieldCanBeLocal")
    private static final String LOGTAG = "ConditionsLayerGroup";

    private static final String CLG_TAG = "Conditions";


    public ConditionsLayerGroup(MapFragment fragment) {
        super(R.string.Map_ConditionsLayerGroupTitle, fragment);
    }

    /**
     * The canonical class name is the key, so every instance of this group shares it.
     */
    public static String getConditionsLayerGroupKey() {
        return ConditionsLayerGroup.class.getCanonicalName();
    }

    @Override
    protected int getLayerGroupClassId() {
        return R.array.ConditionsLayers;
    }

    @Override
    protected String getGroupPrefix() {
        return CLG_TAG;
    }

    @Override
    public void displayLayersDialog() {
        getRoadDialog(getLayers()).show();
    }

    /**
     * Builds the dialog on the first call only and reuses it afterwards. Later calls must pass
     * only layers whose ids were in the first call, or the lookup below returns null.
     */
    public AlertDialog getRoadDialog(Layer[] roadLayers) {
        // Creating the AlertDialog
        if (conditionsDialog == null) {
            AlertDialog.Builder conditionBuilder = new AlertDialog.Builder(mapFragment.getActivity());

            conditionBuilder.setTitle(R.string.Map_LayersDialogTitle);
            // Creating roadLayout - First the parameters, then the layout, then the orientation
            AbsListView.LayoutParams roadLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            LinearLayout roadLayout = new LinearLayout(mapFragment.getActivity());
            roadLayout.setLayoutParams(roadLayoutParams);
            roadLayout.setOrientation(LinearLayout.VERTICAL);
            roadLayout.setBackgroundColor(mapFragment.getResources().getColor(R.color.settings_background));
            // Creating all the CheckBoxes

            layersToCheckBoxes.clear();
            int textColor = mapFragment.getResources().getColor(R.color.settings_text);
            for (Layer roadLayer : roadLayers) {
                CheckBox roadCheckBox = new CheckBox(mapFragment.getActivity());
                roadCheckBox.setLayoutParams(roadLayoutParams);
                roadCheckBox.setText(roadLayer.getDisplayName());
                roadCheckBox.setTextColor(textColor);

                // onClick casts this tag back to String, so it must stay the layer id.
                roadCheckBox.setTag(roadLayer.getLayerId());
                roadLayout.addView(roadCheckBox);
                // Keyed by layer id. A duplicate id replaces the earlier box here; that box stays
                // visible but its clicks are ignored.
                layersToCheckBoxes.put(roadLayer.getLayerId(), roadCheckBox);
            }
            // Setting View for conditionBuilder and creating conditionsDialog
            conditionBuilder.setView(roadLayout);
            conditionsDialog = conditionBuilder.create();
        } else {
            // Detached here and reattached after the sync below.
            for (CheckBox cb : layersToCheckBoxes.values()) {
                cb.setOnClickListener(null);
            }
        }
        // Setting the CheckBoxes so they display the correct values
        for (Layer roadLayer : roadLayers) {
            layersToCheckBoxes.get(roadLayer.getLayerId()).setChecked(roadLayer.isEnabled());
        }
        // setting listeners
        for (CheckBox cb : layersToCheckBoxes.values()) {
            cb.setOnClickListener(this);
        }
        return conditionsDialog;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Log.d(LOGTAG, "MapDialogManager.onClick: null view");
            return;
        }
        // Only boxes this group created are handled.
        if (layersToCheckBoxes.values().contains(view)) {
            String layerId = (String) view.getTag();
            boolean enabled = ((CheckBox) view).isChecked();
            setLayerEnabled(enabled, layerId);
        }
    }
}
