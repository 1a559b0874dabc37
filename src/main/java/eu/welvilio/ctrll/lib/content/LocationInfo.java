/*
 * Holds one sampled track position as a latitude and longitude pair that can travel between
 * Android components in a Parcel. The Parcel constructor reads the two doubles in the same order
 * that writeToParcel writes them.
 */
package eu.welvilio.ctrll.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sampled position of a track.
 */
public class LocationInfo implements Parcelable {
    public double latitude;
    public double longitude;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads latitude and then longitude, in the same order writeToParcel writes them. Changing the
     * order on one side only would swap the coordinates.
     */
    private LocationInfo(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is latitude, then longitude; the private Parcel constructor depends on it.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
