package com.dorrario.android.atmsapp.map;

import android.content.SharedPreferences;
import android.util.Log;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for layer that displays overlays on a map. This is essentially a set of
 * {@code MapOverlay} objects that share the same visibility state.
 * 
 */
public abstract class Layer {
  private final static String LOGTAG = "atmsapp.map.Layer";
  
  /**
   * The preferences of the application.
   */
  private static SharedPreferences settings;
  
  /**
   * Map from overlay name to instantiated {@code MapOverlay} objects.  This is a
   * global map for all layers in the application.
   */
  protected static Map<String, MapOverlay> instantiatedOverlays = new HashMap<String, MapOverlay>();
  
  private final ArrayList<MapOverlay> overlays = new ArrayList<MapOverlay>();
  private boolean visible = false;
  private final String layerId;
  protected MapFragment mapFragment;
  private final String enabledPrefName;
  private final boolean enabledByDefault;
  private String displayName;
  
  private static final Collection<String> emptyLayerList = new ArrayList<String>();
  private static final List<LegendEntry> emptyLegendInfoList = new ArrayList<LegendEntry>();
  
  
  /**
   * Creates a new {@link Layer} instance.
   * 
   * @param displayNameRes    The resource Id of the string resource that is the
   *                              displayable name of this layer.
   * @param prefix            A prefix used to distinguish preferences values
   *                              for Layers in different {@link LayerGroup}s.
   * @param prefSuffix        A suffix to add to the prefix representing
   *                              this layer.
   * @param mapFrag           The {@link MapFragment} managing this layer.
   */
  public Layer(int displayNameRes, String prefix, String prefSuffix, MapFragment mapFrag) {
    displayName = mapFrag.getString(displayNameRes);
    // The id is the canonical class name, so all instances of one subclass share it; it is matched
    // against R.array.LayersEnabledByDefault.
    layerId = this.getClass().getCanonicalName();
    // For example, prefix "traffic" and suffix "googleTrafficSpeedsLayerEnabled" give
    // "trafficgoogleTrafficSpeedsLayerEnabled".
    enabledPrefName = prefix + prefSuffix;
    String layersEnabledByDefault[] = mapFrag.getResources().getStringArray(
        R.array.LayersEnabledByDefault);
    // layerId must already be assigned here because isEnabledByDefault compares against it.
    enabledByDefault = isEnabledByDefault(layersEnabledByDefault);
    mapFragment = mapFrag;
  }
  
  
  /**
   * Exact, case-sensitive match against layerId; an empty array means the layer is disabled by
   * default.
   */
  private boolean isEnabledByDefault(String [] enabledLayers) {
    boolean result = false;
    
    for (String layer : enabledLayers) {
      if (layer.equals(layerId)) {
        result = true;
        break;
      }
    }
    
    return result;
  }
  
  
  /**
   * Stores the system preferences.
   * 
   * @param preferences   The system preferences.
   */
  public static void storePreferences(SharedPreferences preferences) {
    // Must run before any isEnabled or setEnabled call, since both read this shared static.
    Layer.settings = preferences;
  }
  
  
  /**
   * Determines if the Layer is enabled.
   * 
   * @return true if the Layer is enabled.
   */
  public boolean isEnabled() {
    // The resource default applies only until a value has been stored under enabledPrefName.
    return settings.getBoolean(enabledPrefName, enabledByDefault);
  }
  
  
  /**
   * Sets the enable status of the Layer.
   * 
   * @param enable   If true, the layer is set to enabled.
   */
  public void setEnabled(boolean enable) {
    // commit() writes synchronously. Visibility is unchanged here; LayerGroup.setLayerEnabled
    // applies it separately.
    SharedPreferences.Editor e = settings.edit();
    e.putBoolean(enabledPrefName, enable);
    e.commit();
  }
  
  
  /**
   * @return A key uniquely identifying the layer.
   */
  public String getLayerId() {
    return layerId;
  }
  
  
  /**
   * @return The display name of this layer.
   */
  public String getDisplayName() {
    return displayName;
  }
  
  
  /**
   * @param name  The new display name for this layer.
   */
  public void setDisplayName(String name) {
    displayName = name;
  }
  
  
  /**
   * Sets the visibility of this layer.
   * 
   * @param visible  If true, this layer overlays are displayed on the map.
   */
  public void setVisible(boolean visible) {
    // Repeated calls with the same value leave the overlays untouched.
    if (visible == this.visible) {
      // no change necessary.
      return;
    }

    Log.d(LOGTAG , "Layer \"" + displayName + "\" visibility set to " + visible);
    this.visible = visible;
    // Overlays can be shared with other layers through instantiatedOverlays, so this also toggles
    // them for every layer holding the same instance.
    for (MapOverlay pl : overlays) {
      pl.setEnabled(visible);
    }
  }
  
  
  /**
   * Adds a new overlay to this layer.  If there already exists an overlay of the same
   * type instantiated, then that previous instantiation is used, thus preventing the
   * need to create a new overlay instance.
   * 
   * @param overlay   The new overlay to add to this layer.
   */
  protected void addOverlay(MapOverlay overlay) {
    // The overlay name is the key; the passed overlay is discarded when one with that name already
    // exists.
    MapOverlay alreadyInstantiated = instantiatedOverlays.get(overlay.getName());
    if (alreadyInstantiated != null) {
      // No need to add to the instantiated map.
      overlays.add(alreadyInstantiated);
    }
    else {
      instantiatedOverlays.put(overlay.getName(), overlay);
      overlays.add(overlay);
    }
  }
  
  
  /**
   * Creates any new overlays that belong in this layer.
   */
  public abstract void createOverlays();
  
  
  /**
   * Gets a collection containing the layerIds of layers that are conflicting with 
   * this layer.
   */
  public Collection<String> getConflictingLayers() {
    // Shared static empty list returned to every caller, so callers must not add to it.
    return emptyLayerList;
  }
  
  
  /**
   * @return true if this layer has a legend.  The default implementation is to 
   *               return false.
   */
  public boolean hasLegend() {
    return false;
  }
  
  
  /**
   * @return If this layer has a legend, this method returns the information 
   *         in the legend.
   */
  public List<LegendEntry> getLegendInfo() {
    // Shared static empty list returned to every caller, so callers must not add to it.
    return emptyLegendInfoList;
  }
  
  
  /**
   * @return true if this layer is a special feature layer (only shown when special
   *         features are unlocked).  This method returns false if not overridden by a subclass.
   */
  public boolean isSpecialFeature() {
    return false;
  }
}
