/*
 * Holds one notification and passes it between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor use the same field order, and both must change together. The
 * millis and int helpers flatten the date and the read flag to plain numbers, with 0 standing for
 * no date.
 */
package pl.talrirel.mkm.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Notification implements Parcelable {

    public int id;
    public String title;
    public String details;
    public Date date;
    public Boolean readed;

    public Notification(int id) {
        this.id = id;
    }

    public int getReadedInt() {
        return this.readed ? 1 : 0;
    }

    public long getDateMillis() {
        return this.date != null ? this.date.getTime() : 0;
    }

    /**
     * Inverse of getDateMillis. Zero or negative millis clear the date, so a stored 0 reads back
     * as null.
     */
    public void setDateTime(long millis) {
        if(millis  > 0) {
            this.date = new Date(millis);
        } else {
            this.date = null;
        }
    }

    /**
     * Caps the text at 60 characters: a 75-character text returns its first 60, and a 40-character
     * one comes back whole.
     */
    public String getShortDetails() {
        if(this.details.length() < 60) return this.details;
        return this.details.substring(0, 60);
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.details);
        // Date is written as a Serializable, so a null date is written too and reads back as null.
        dest.writeSerializable(this.date);
        dest.writeByte((byte) (this.readed ? 1 : 0));
    }

    public static final Parcelable.Creator<Notification> CREATOR
            = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    private Notification(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.details = in.readString();
        this.date = (Date)in.readSerializable();
        this.readed = in.readByte() != 0;
    }
}
