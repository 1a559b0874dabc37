/*
 * Wraps the error and mensaje strings of a reply map and moves them between Android components as
 * a Parcelable. Unlike FichaAlumnos, this class keeps the error code as text and never parses it.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class InsertHoursResponse implements Parcelable {
    public String errorCode;
    public String errorMessage;

    /**
     * Keys missing from the map leave the fields null; this class offers no no-argument
     * constructor.
     */
    public InsertHoursResponse(Map<String, String> obj){
        errorCode = obj.get("error");
        errorMessage = obj.get("mensaje");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorMessage);
    }

    public InsertHoursResponse(Parcel in) {
        errorCode = in.readString();
        errorMessage = in.readString();
    }

    public static final Creator<InsertHoursResponse> CREATOR = new Creator<InsertHoursResponse>() {
        @Override
        public InsertHoursResponse createFromParcel(Parcel in) {
            return new InsertHoursResponse(in);
        }

        @Override
        public InsertHoursResponse[] newArray(int size) {
            return new InsertHoursResponse[size];
        }
    };

}
