/*
 * Data model for a ticket, filled by TicketParser or rebuilt from flat values, and passed between
 * Android components as a Parcelable. Helper pairs convert fields to flat forms and back: dates to
 * epoch milliseconds with 0 for none, booleans to 1 or 0, message fields to one ';'-joined string,
 * the cancellation date to "yyyy-MM-dd HH:mm:ss" text, and the type to its enum constant name. The
 * nested TicketDetail is a label, type and value triple that Gson maps from JSON.
 */
package pl.talrirel.mkm.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.talrirel.mkm.api.GetUserTickets;

public class Ticket implements Parcelable {

	public int id;
	public boolean cancelled;
	public Date cancellation_date;
	public int cancel_possible;
	/**
	 * Price in hundredths; getStringPrice inserts the decimal comma when formatting it.
	 */
	public int price;
	public String name;
	public GetUserTickets.TicketType type;
	public int dailyCode;
	public Date dateBuy;
	public Date dateStart;
	public Date dateEnd;
	public String hash;
	public String qr;
	public String explanations;
	public String activationData;
	public Boolean used;
	public Boolean cemetery_ticket;
	public String activationMessage;
	public ArrayList<String> messageFields;
	public List<TicketDetail> ticketDetails;

	/**
	 * Starts with zero numbers, empty strings and lists, null dates and activationMessage, and
	 * REGULAR type, so the list and string helpers see empty values rather than null lists.
	 */
	public Ticket() {
		this.id = 0;
		this.cancelled = false;
		this.cancel_possible = 0;
		this.price = 0;
		this.type = GetUserTickets.TicketType.REGULAR;
		this.dailyCode = 0;
		this.cancellation_date = null;
		this.dateBuy = null;
		this.dateStart = null;
		this.dateEnd = null;
		this.name = "";
		this.hash = "";
		this.qr = "";
		this.explanations = "";
		this.activationData = "";
		this.used = false;
		this.cemetery_ticket = false;
		this.activationMessage = null;
		this.messageFields = new ArrayList<>();
		this.ticketDetails = new ArrayList<>();
	}

	public int getId() {
		return this.id;
	}

	public String getTypeString() {
		return this.type.toString();
	}

	public String getName() {
		return this.name;
	}

	public String getActivationData() {return this.activationData;}

	/**
	 * Accepts only the four enum constant names, matched exactly; any other string leaves the
	 * current type unchanged.
	 */
	public void setType(String typeString) {
		switch (typeString) {
			case "REGULAR":
				this.type = GetUserTickets.TicketType.REGULAR;
				break;

			case "REDUCED":
				this.type = GetUserTickets.TicketType.REDUCED;
				break;

			case "SEASON_REGULAR":
				this.type = GetUserTickets.TicketType.SEASON_REGULAR;
				break;

			case "SEASON_REDUCED":
				this.type = GetUserTickets.TicketType.SEASON_REDUCED;
				break;
		}
	}

	public long getDateBuyMillis() {
		return this.dateBuy != null ? this.dateBuy.getTime() : 0;
	}

	/**
	 * Non-positive millis clear the date, mirroring the 0 that getDateBuyMillis returns for null.
	 */
	public void setBuyTime(long millis) {
		if (millis > 0) {
			this.dateBuy = new Date(millis);
		} else {
			this.dateBuy = null;
		}
	}

	public long getDateStartMillis() {
		return this.dateStart != null ? this.dateStart.getTime() : 0;
	}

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

	public void setEndTime(long millis) {
		if (millis > 0) {
			this.dateEnd = new Date(millis);
		} else {
			this.dateEnd = null;
		}
	}

	public int getUsedInt() {
		return this.used ? 1 : 0;
	}

	public int getCemeteryTicketInt() {
		return this.cemetery_ticket ? 1 : 0;
	}

	/**
	 * Appends ';' after every entry, so ["a","b"] becomes "a;b;" and an empty list becomes "".
	 */
	public String getMessageFieldsString() {
		String result = "";
		for (String v : this.messageFields) {
			result += v + ";";
		}
		return result;
	}

	/**
	 * Always replaces the list. String.split drops trailing empty strings, so "a;b;" from
	 * getMessageFieldsString yields ["a","b"] again; null or "" gives an empty list.
	 */
	public void setMessageFields(String fields) {
		this.messageFields = new ArrayList<String>();
		if (fields != null && fields.length() > 0) {
			String[] fieldsArray = fields.split(";");
			for (int i = 0; i < fieldsArray.length; i++) {
				this.messageFields.add(fieldsArray[i]);
			}
		}
	}

	/**
	 * A null argument leaves the current value. Text that does not match the pattern has its
	 * exception printed and also leaves the value unchanged.
	 */
	public void setCancellation_date(String date) {
		if (date != null) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				this.cancellation_date = dateFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same pattern as setCancellation_date, so the two convert back and forth; returns
	 * null when there is no date.
	 */
	public String getStringCancellationDate() {
		if (this.cancellation_date != null) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.cancellation_date);
		}
		return null;
	}

	/**
	 * Example: price 5 pads to "005" and becomes "0,05 zł"; price 1250 splits into "12" and "50"
	 * and becomes "12,50 zł".
	 */
	public String getStringPrice() {
		String digits = String.valueOf(this.price);
		// pad so that prices below 1 zł still have a whole part and two decimals
		while (digits.length() < 3) {
			digits = "0" + digits;
		}
		String priceText = "";

		priceText += digits.substring(0, digits.length() - 2);
		priceText += ",";
		priceText += digits.substring(digits.length() - 2, digits.length());
		priceText += " zł";

		return priceText;
	}

	// PARCELABLE

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// The write order below is the contract for the private Parcel constructor. cancelled goes
		// as an int but used and cemetery_ticket go as bytes, so the reader must use matching
		// calls.
		dest.writeInt(this.id);
		dest.writeInt(this.cancelled ? 1 : 0);
		dest.writeSerializable(this.cancellation_date);
		dest.writeInt(this.cancel_possible);
		dest.writeInt(this.price);
		dest.writeString(this.name);
		dest.writeSerializable(this.type);
		dest.writeInt(this.dailyCode);
		dest.writeSerializable(this.dateBuy);
		dest.writeSerializable(this.dateStart);
		dest.writeSerializable(this.dateEnd);
		dest.writeString(this.hash);
		dest.writeString(this.qr);
		dest.writeString(this.explanations);
		dest.writeString(this.activationData);
		dest.writeByte((byte) (this.used ? 1 : 0));
		dest.writeByte((byte) (this.cemetery_ticket ? 1 : 0));
		dest.writeString(this.activationMessage);
		dest.writeSerializable(this.messageFields);
		// Details go out as an object array of Serializable TicketDetail values and are read back
		// as a list by readArrayList.
		dest.writeArray(this.ticketDetails.toArray());
	}

	/**
	 * Every field is overwritten below in write order, so the defaults do not survive.
	 */
	private Ticket(android.os.Parcel in) {
		this.id = 0;
		this.cancelled = false;
		this.cancel_possible = 0;
		this.price = 0;
		this.type = GetUserTickets.TicketType.REGULAR;
		this.dailyCode = 0;
		this.cancellation_date = null;
		this.dateBuy = null;
		this.dateStart = null;
		this.dateEnd = null;
		this.name = "";
		this.hash = "";
		this.qr = "";
		this.explanations = "";
		this.activationData = "";
		this.used = false;
		this.cemetery_ticket = false;
		this.activationMessage = null;
		this.messageFields = new ArrayList<String>();
		this.ticketDetails = new ArrayList<>();

		this.id = in.readInt();
		this.cancelled = in.readInt() != 0;
		this.cancellation_date = (Date) in.readSerializable();
		this.cancel_possible = in.readInt();
		this.price = in.readInt();
		this.name = in.readString();
		this.type = (GetUserTickets.TicketType) in.readSerializable();
		this.dailyCode = in.readInt();
		this.dateBuy = (Date) in.readSerializable();
		this.dateStart = (Date) in.readSerializable();
		this.dateEnd = (Date) in.readSerializable();
		this.hash = in.readString();
		this.qr = in.readString();
		this.explanations = in.readString();
		this.activationData = in.readString();
		this.used = in.readByte() != 0;
		this.cemetery_ticket = in.readByte() != 0;
		this.activationMessage = in.readString();
		this.messageFields = (ArrayList<String>) in.readSerializable();
		// TicketDetail's class loader is passed so the Serializable elements can be resolved when
		// read.
		this.ticketDetails = in.readArrayList(TicketDetail.class.getClassLoader());
	}

	public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
		public Ticket createFromParcel(android.os.Parcel in) {
			return new Ticket(in);
		}

		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
	};

	/**
	 * Instances come from Gson in TicketParser, and the type string tells which getter suits
	 * value.
	 */
	public class TicketDetail implements Serializable {
		private static final String TYPE_CURRENCY = "currency";
		private static final String TYPE_TIMESTAMP = "timestamp";
		private static final String TYPE_TEXT = "text";

		private String label;
		private String type;
		private String value;

		public boolean isTimestamp() {
			return isType(TYPE_TIMESTAMP);
		}

		public boolean isText() {
			return isType(TYPE_TEXT);
		}

		public boolean isCurrency() {
			return isType(TYPE_CURRENCY);
		}

		/**
		 * The parameter is compared case-insensitively with the type field, so a type of
		 * "Timestamp" matches TYPE_TIMESTAMP, and a null type matches none of the three.
		 */
		private boolean isType(final String value) {
			return value.equalsIgnoreCase(type);
		}

		public String getLabel() {
			return label;
		}

		public String getTextValue() {
			return value;
		}

		/**
		 * Parses the text value, throwing NumberFormatException when it is not an integer, as for
		 * a text detail.
		 */
		public int getIntValue() {
			return Integer.parseInt(getTextValue());
		}

		/**
		 * Same as getIntValue but for long values.
		 */
		public long getLongValue() {
			return Long.parseLong(getTextValue());
		}
	}
}
