// Stand-in for Google Play services location (play-services-location): told of new locations.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
