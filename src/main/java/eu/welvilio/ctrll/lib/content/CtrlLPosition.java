/*
 * Parcelable assessment entry pinned to a map point: coordinates, a valoration code, a timestamp,
 * an error text, comments and an opened flag. compareTo sorts instances by timestamp in ascending
 * order, so a sorted list runs in date order. The parcel constructor reads fields in
 * writeToParcel's order, with the date carried as epoch milliseconds.
 */
package eu.welvilio.ctrll.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

public class CtrlLPosition implements Parcelable, Comparable<CtrlLPosition> {

    private double latitude;
    private double longitude;
    private String valoration;
    private Date date;
    private String errorString;
    private String comentarios;
    private boolean isOpened;

    /**
     * Leaves date null, so call setDate before writeToParcel or compareTo; both dereference the
     * date.
     */
    public CtrlLPosition() {
    }

    private CtrlLPosition(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        valoration = in.readString();
        // A fresh Date is always built, so an unparceled entry never has a null date.
        date = new Date();
        date.setTime(in.readLong());
        errorString = in.readString();
        comentarios = in.readString();
        isOpened = in.readInt() == 1;
    }

    public static final Creator<CtrlLPosition> CREATOR = new Creator<CtrlLPosition>() {
        @Override
        public CtrlLPosition createFromParcel(Parcel in) {
            return new CtrlLPosition(in);
        }

        @Override
        public CtrlLPosition[] newArray(int size) {
            return new CtrlLPosition[size];
        }
    };

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getValoration() {
        return valoration;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Stamps the current time as the date, so creation order decides sort order.
     */
    public CtrlLPosition(double latitude, double longitude, String valoration, String errorString, String comentarios, boolean isOpened) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.valoration = valoration;
        this.date = Calendar.getInstance().getTime();
        this.errorString = errorString;
        this.comentarios = comentarios;
        this.isOpened = isOpened;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setValoration(String valoration) {
        this.valoration = valoration;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(valoration);
        // Throws NullPointerException if the date was never set.
        dest.writeLong(date.getTime());
        dest.writeString(errorString);
        dest.writeString(comentarios);
        dest.writeInt(isOpened ? 1 : 0);
    }

    @Override
    public int compareTo(CtrlLPosition o) {
        // Ascending by date: an entry at 10:00 sorts before one at 10:05, and equal dates compare
        // as 0.
        return getDate().compareTo(o.getDate());
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }
}
