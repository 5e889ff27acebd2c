/*
 * Holds a code with its validity start and end dates and passes it between Android components as a
 * Parcelable. The Parcel constructor reads the fields back in the order writeToParcel writes them.
 * Each date converts to and from epoch milliseconds, with 0 meaning the date is unset.
 */
package pl.talrirel.mkm.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SecurityCode implements Parcelable {

	public int id;
	public String code;
	public Date dateStart;
	public Date dateEnd;

	public SecurityCode(int id) {
		this.id = id;
	}

	public long getDateStartMillis() {
		return this.dateStart != null ? this.dateStart.getTime() : 0;
	}

	/**
	 * Non-positive millis clear the start date, matching the 0 that getDateStartMillis returns for
	 * null.
	 */
	public void setStartTime(long millis) {
		if (millis > 0) {
			this.dateStart = new Date(millis);
		} else {
			this.dateStart = null;
		}
	}

	public long getDateEndMillis() {
		return this.dateEnd != null ? this.dateEnd.getTime() : 0;
	}

	/**
	 * Same rule for the end date: non-positive millis store null, mirroring getDateEndMillis.
	 */
	public void setEndTime(long millis) {
		if (millis > 0) {
			this.dateEnd = new Date(millis);
		} else {
			this.dateEnd = null;
		}
	}

	// PARCELABLE

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.code);
		dest.writeSerializable(this.dateStart);
		dest.writeSerializable(this.dateEnd);
	}

	public static final Parcelable.Creator<SecurityCode> CREATOR = new Parcelable.Creator<SecurityCode>() {
		public SecurityCode createFromParcel(Parcel in) {
			return new SecurityCode(in);
		}

		public SecurityCode[] newArray(int size) {
			return new SecurityCode[size];
		}
	};

	private SecurityCode(Parcel in) {
		this.id = in.readInt();
		this.code = in.readString();
		this.dateStart = (Date) in.readSerializable();
		this.dateEnd = (Date) in.readSerializable();
	}
}
