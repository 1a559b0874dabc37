/*
 * Plain Parcelable record for a class type, with public fields filled by the caller after the
 * empty constructor. The Parcel constructor and writeToParcel use the order int, string, float,
 * int, and both must keep it.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class type of the student file: id, name, duration in minutes and exam flag (1 = exam).
 */
public class ClassType implements Parcelable {
    public int id;
    public String name;
    /**
     * A float, so fractional minutes such as 45.5 survive the Parcel via writeFloat and readFloat.
     */
    public float duration;
    public int isExam;

    public ClassType() {

    }

    /**
     * Same order as writeToParcel.
     */
    protected ClassType(Parcel in) {
        // Reads in the order id, name, duration, isExam. A mismatch with writeToParcel silently
        // mixes the fields up.
        id = in.readInt();
        name = in.readString();
        duration = in.readFloat();
        isExam = in.readInt();
    }

    public static final Creator<ClassType> CREATOR = new Creator<ClassType>() {
        @Override
        public ClassType createFromParcel(Parcel in) {
            return new ClassType(in);
        }

        @Override
        public ClassType[] newArray(int size) {
            return new ClassType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order that the Parcel constructor depends on.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeFloat(duration);
        dest.writeInt(isExam);
    }
}
