// Stand-in for Google Maps' CameraUpdate: the bounds the camera fits, with padding in px.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stores bounds and padding directly, whereas Google Maps' CameraUpdate is opaque.
 */
public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
