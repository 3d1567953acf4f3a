/*
 * A map layer that creates one ArterialLinkOverlay and, each time it is shown, switches the
 * overlay's shared data type to the one given at construction.
 */
package com.dorrario.android.atmsapp.tcs.arteriallinks;

import com.dorrario.android.atmsapp.MapFragment;
import com.dorrario.android.atmsapp.map.Layer;

public class ArterialLinkLayerBase extends Layer
{
    private final ArterialLinkOverlay.LinkDataType displayDataType;
    
    public ArterialLinkLayerBase(final int titleResId,
                                 final String key,
                                 final String enabledSettingKey,
                                 final MapFragment mapFragment,
                                 final ArterialLinkOverlay.LinkDataType displayType)
    {
        super(titleResId, key, enabledSettingKey, mapFragment);
        this.displayDataType = displayType;
    }
    
    @Override
    public void createOverlays()
    {
        addOverlay(new ArterialLinkOverlay(mapFragment));
    }
    
    @Override
    public void setVisible(final boolean visible)
    {
        if (visible)
        {
            // Set before showing, so the overlay already uses the new type if showing triggers a
            // draw; the type is static, so the layer shown last decides how all links are colored,
            // and hiding leaves it unchanged.
            ArterialLinkOverlay.setLinkDataType(this.displayDataType);
        }
        super.setVisible(visible);
    }
}
