/*
 * Parcelable wrapper around a list of route points, so the whole list can travel inside another
 * parcel such as CtrlLClass.
 */
package eu.welvilio.ctrll.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocationsList implements Parcelable {
    /**
     * Public and mutable. It starts empty from the public constructor, but reads back as null from
     * a parcel if a null list was written.
     */
    public List<LocationInfo> locations;

    public LocationsList() {
        locations = new ArrayList<>();
    }

    private LocationsList(Parcel in) {
        locations = in.createTypedArrayList(LocationInfo.CREATOR);
    }

    public static final Creator<LocationsList> CREATOR = new Creator<LocationsList>() {
        @Override
        public LocationsList createFromParcel(Parcel in) {
            return new LocationsList(in);
        }

        @Override
        public LocationsList[] newArray(int size) {
            return new LocationsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes elements in list order, and the parcel constructor restores that same order.
        parcel.writeTypedList(locations);
    }
}
