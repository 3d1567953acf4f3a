// Stand-in for Google Maps Android API (play-services-maps): a marker image (resource id or bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in accessor: the drawable resource id, or 0 for a bitmap descriptor. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in accessor: the bitmap, or null for a resource descriptor. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
