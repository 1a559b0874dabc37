/*
 * Serializes route points to JSON as an array of [latitude, longitude] pairs.
 */
package eu.welvilio.ctrll.lib.content;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LocationInfoManager {

    /**
     * Two points give [[40.1,-3.7],[40.2,-3.6]]; an empty list gives [].
     */
    public static String getLocationsString(List<LocationInfo> locationInfos) {
        List<Double[]> locations = new ArrayList<>();
        for (LocationInfo locationInfo : locationInfos) {
            locations.add(new Double[]{locationInfo.latitude, locationInfo.longitude});
        }
        return (new Gson()).toJson(locations);
    }
}
