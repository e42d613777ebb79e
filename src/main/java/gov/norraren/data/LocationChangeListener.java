/*
 * Callback receiving an updated Location.
 */
package gov.norraren.data;

import android.location.Location;

public interface LocationChangeListener {
    void onLocationChange(Location location);
}
