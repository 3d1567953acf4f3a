package com.dorrario.android.atmsapp.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorrario.android.atmsapp.FeatureManager;
import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.map.layergroups.LegendAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of {@link Layer} objects that share a visibility state and a legend.
 * 
 */
public abstract class LayerGroup {
  /**
   * Kept in insertion order; the index taken by setLayerEnabled(boolean, int) and used by
   * getLayerStates is the position in this list.
   */
  private final ArrayList<Layer> layers = new ArrayList<Layer>();
  private boolean visible = false;
  private AlertDialog legendDialog;
  /**
   * Set by setVisible to a visible layer with a legend; null while the group is hidden or no
   * visible layer has one.
   */
  private Layer legendLayer = null;
  private final String layerGroupId;
  private final String displayName;
  protected final MapFragment mapFragment;
  
  private final static String LOGTAG = "atmsapp.map.LayerGroup";
  
  
  /**
   * Creates a new layer group.
   * 
   * @param displayNameRes  A resource Id pointing to the display name of this layer group.
   * @param mapFrag         Associates this layer with the specified {@link MapFragment}
   *                          object.
   */
  public LayerGroup(int displayNameRes, MapFragment mapFrag) {
    layerGroupId = getClass().getCanonicalName();
    displayName = mapFrag.getResources().getString(displayNameRes);
    mapFragment = mapFrag;
  }
  
  
  /**
   * Gets a key that canonically identifies this {@link LayerGroup}.
   * 
   * @return  A key that canonically identifies the layer group.
   */
  public String getLayerGroupId() {
    return layerGroupId;
  }
  
  
  /**
   * Gets a user-friendly name to describe the {@link LayerGroup}.
   * 
   * @return A user-friendly name to describe the {@link LayerGroup}.
   */
  public String getDisplayName() {
    return displayName;
  }
  
  
  /**
   * Adds a layer to this layer group.
   * 
   * @param layer  The layer to add to the group.
   */
  public void addLayer(Layer layer) {
    // Overlays are created when the layer is added, so a layer has overlays only once it belongs
    // to a group.
    layers.add(layer);
    layer.createOverlays();
  }
  
  
  /**
   * Gets the layer with the specified name.  If a layer is not found, this method returns
   * null.
   * 
   * @param name  The display name of the layer to get.
   * @return      The {@link Layer} object with the specified name.
   */
  public Layer getLayerByDisplayName(String name) {
    for (Layer l : layers) {
      // Display names come from string resources and can be replaced by setDisplayName, so the
      // first match is returned.
      if (l.getDisplayName().equals(name)) return l;
    }
    
    return null;
  }
  
  
  /**
   * Gets the layer with the specified id.  If a layer is not found, this method returns
   * null.
   * 
   * @param id    The id of the layer to get.
   * @return      The {@link Layer} object with the specified id.
   */
  public Layer getLayerById(String id) {
    Layer result = null;
    
    // No early exit: when several layers share an id, the last one wins. id must not be null.
    for (Layer l : layers) {
      if (id.equals(l.getLayerId())) {
        result = l;
      }
    }
    
    return result;
  }
  
  
  /**
   * Gets the layers of this group.
   * 
   * @return  The layers of this group.
   */
  protected Layer[] getLayers() {
    Layer[] result = new Layer[layers.size()];
    return layers.toArray(result);
  }
  
  
  /**
   * Gets a value indicating if the layers of this group are visible.
   * 
   * @return  If the layers of this group are visible.
   */
  protected boolean isVisible() {
    return visible;
  }
  
  
  /**
   * Sets all layers in this group to the specified visibility.  
   * 
   * @param isVisible  If true, the layers in this group are visible.
   */
  public void setVisible(boolean isVisible) {
    // An unchanged value returns without touching layers or the legend.
    if (visible != isVisible) {
      visible = isVisible;
      
      // determine if any visible layer has a legend.
      boolean legendExists = false;
      
      // set individual layer visibility
      for (Layer l : layers) {
        // A layer shows only when the group is visible and the layer is enabled.
        boolean v = (isVisible && l.isEnabled());
        l.setVisible(v);
        if (v && l.hasLegend()) {
          legendExists = true;
          // With several legend layers visible, the last one in list order becomes legendLayer.
          legendLayer = l;
        }
      }
      
      if (isVisible && legendExists) {
        // Activate or deactivate the legend display
        mapFragment.showLegend();
      }
      else {
        // Also reached when the group is shown but no visible layer has a legend.
        legendLayer = null;
        mapFragment.hideLegend();
      }
    }
  }
  
  
  /**
   * A class that associates enable status of a Layer with information to 
   * recognize the layer in association with a name.
   * 
   */
  public static class LayerState {
    private final String layerId;
    private final String displayName;
    private final boolean enabled;
    
    public LayerState(String layerId, String displayName, boolean enabled) {
      this.layerId = layerId;
      this.displayName = displayName;
      this.enabled = enabled;
    }

    public String getLayerId() {
      return layerId;
    }
    
    public String getDisplayName() {
      return displayName;
    }

    public boolean isEnabled() {
      return enabled;
    }    
  }
  
  
  /**
   * Gets an array of {@code LayerState} objects representing the various layers managed 
   * by this layergroup along with their enabled status.
   * 
   * @return The array of {@code LayerState} objects.
   */
  public LayerState[] getLayerStates() {
    LayerState [] result = new LayerState[layers.size()];
    
    for (int i = 0; i < layers.size(); i++) {
      Layer l = layers.get(i);
      LayerState s = new LayerState(l.getLayerId(), l.getDisplayName(), l.isEnabled());
      result[i] = s;
    }
    
    return result;
  }
  
  
  /**
   * Gets the enabled state of the layers managed by this group.
   * 
   * @return  An array of the enable state of each layer.
   */
  public boolean [] getLayersEnabled() {
    boolean[] result = new boolean[layers.size()];
    
    for (int i = 0; i < result.length; i++) {
      result[i] = layers.get(i).isEnabled();
    }
    
    return result;
  }
  
  
  /**
   * Sets the enabled state of the specified layer.
   * 
   * @param enabled  If true, the layer is set to enabled.
   * @param index    The index of the layer whose enable status is to be set.
   */
  public void setLayerEnabled(boolean enabled, int index) {
    // Out-of-range indexes are ignored without error.
    if (index >= 0 && index < layers.size()) {
      Layer l = layers.get(index);
      setLayerEnabled(enabled, l);
    }
  }
  
  
  /**
   * Sets the enabled state of the specified layer.
   * 
   * @param enabled  If true, the layer is set to enabled.
   * @param layerId  The id of the layer whose enable status is to be set.
   */
  public void setLayerEnabled(boolean enabled, String layerId) {
    Layer l = getLayerById(layerId);
    if (l != null) {
      setLayerEnabled(enabled, l);
    }
  }
  
  
  /**
   * Sets the enabled state of the specified layer.
   * 
   * @param enabled  If true, the layer is set to enabled.
   * @param l        The layer whose enable status is to be set.
   */
  protected void setLayerEnabled(boolean enabled, Layer l) {
    l.setEnabled(enabled);
    // Enabling a layer in a hidden group only stores the preference; it appears on the next
    // setVisible(true).
    boolean visible = enabled && this.visible;
    l.setVisible(visible);

    // Only the current legend layer toggles the legend; a different layer with a legend becomes
    // legendLayer only on the next group visibility change.
    if (l == legendLayer) {
      // Change display of legend appearance.
      if (!enabled) {
        mapFragment.hideLegend();
      }
      else {
        mapFragment.showLegend();
      }
    }
  }
  
  
  /**
   * Creates the layers in this group based on information in resource arrays.
   */
  public void createLayers() {
    // Each entry must be a fully qualified Layer subclass name with a (String, MapFragment)
    // constructor.
    int classResId = getLayerGroupClassId();
    Resources res = mapFragment.getResources();
    String [] layerClassNames = res.getStringArray(classResId);
    String groupPrefix = getGroupPrefix();
    
    for (String layerClass : layerClassNames) {
      try {
        Class<?> c = Class.forName(layerClass);
        Constructor<?> constructor = c.getDeclaredConstructor(String.class, MapFragment.class);

        // Every layer in the group gets the same prefix, so preference suffixes must differ within
        // a group.
        Layer l = (Layer) constructor.newInstance(groupPrefix, mapFragment);
        
        // Determine whether to display this layer:
        if ((!l.isSpecialFeature()) || 
            (FeatureManager.getInstance(mapFragment.getActivity()).areSpecialFeaturesUnlocked())) {
          addLayer(l);
        }
      }
      catch (ClassNotFoundException e1) {
        // Each failure is logged and the loop moves to the next class name, so one bad entry does
        // not stop the rest.
        Log.e(LOGTAG, "Could not find layer with class name " + layerClass);
      }
      catch (InstantiationException e2) {
        Log.e(LOGTAG, "Could not create layer with class name " + layerClass);
      }
      catch (IllegalAccessException e3) {
        Log.e(LOGTAG, "No access to construct layer with class name " + layerClass, e3);
      }
      catch (ClassCastException e4) {
        Log.e(LOGTAG, "Class " + layerClass + "is not a valid map layer");
      }
      catch (SecurityException e5) {
        Log.e(LOGTAG, "Security exception creating layer class " + layerClass, e5);
      }
      catch (NoSuchMethodException e6) {
        Log.e(LOGTAG, "Could not create layer " + layerClass + " with expected parameters", e6);
      }
      catch (IllegalArgumentException e7) {
        Log.e(LOGTAG, "Illegal parameter used to create layer " + layerClass, e7);
      }
      catch (InvocationTargetException e8) {
        Log.e(LOGTAG, "Exception creating layer " + layerClass, e8);
      }
    }
  }
  
  
  /**
   * Opens a dialog that displays the layer legend.
   */
  public void displayLegend() {
    if (legendLayer != null) {
      List<LegendEntry> legend = legendLayer.getLegendInfo();
      if (legend != null) {
        // The dialog is built once and reused until closeLegend clears it, so a newer legendLayer
        // shows only after a close.
        if (legendDialog == null) {
          legendDialog = createLegendDialog(legendLayer, legend);
        }
        legendDialog.show();
      }
    }
  }
  
  
  /**
   * Creates a {@link AlertDialog} that displays the layer legend.
   * 
   * @param layer     The layer that the legend applies to.
   * @param legend    The legend used by the layer.
   * @return          The alert dialog that shows the legend.
   */
  protected AlertDialog createLegendDialog(Layer layer, List<LegendEntry> legend) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapFragment.getActivity());
    alertDialogBuilder.setTitle(layer.getDisplayName() + " " + 
        mapFragment.getString(R.string.Map_LegendTitle));
    
    AlertDialog alertDialog = null;
    
    // An empty legend gets a message with a Close button instead of the list layout.
    if (legend.size() > 0) {
      View linkView = mapFragment.getActivity().getLayoutInflater().inflate(
          R.layout.map_legend, null);
      alertDialogBuilder.setView(linkView);
      alertDialog = alertDialogBuilder.create();
      
      ListView legendList = (ListView) linkView.findViewById(R.id.legendList);
      legendList.setAdapter(new LegendAdapter(mapFragment.getActivity(), legend));
      
      Button closeButton = (Button) linkView.findViewById(R.id.LegendCloseButton);
      closeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          closeLegend();
        }
      });      
    }
    else {
      alertDialogBuilder.setMessage(R.string.Map_LegendEmptyMsg);
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          closeLegend();
        }
      };
      
      alertDialogBuilder.setNegativeButton(R.string.close, listener);
      alertDialog = alertDialogBuilder.create();
    }
    
    return alertDialog;
  }
  
  
  protected abstract String getGroupPrefix();
  


  /**
   * @return The class configuration resource id giving the layers in the group.
   */
  protected abstract int getLayerGroupClassId();

  
  /**
   * Creates and displays a dialog that allows manipulation the visibility and enable
   * status of the layers in this group.
   */
  public abstract void displayLayersDialog();
  
  
  /**
   * Same effect as the legend dialog's close button.
   */
  public void onClick(View v) {
    closeLegend();
  }
  
  
  /**
   * Clearing the reference makes the next displayLegend rebuild the dialog from the current
   * legendLayer.
   */
  private void closeLegend() {
    if (legendDialog != null) {
      legendDialog.dismiss();
      legendDialog = null;
    }
  }
}
