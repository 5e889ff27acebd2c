/*
 * Stores tickets, security codes and notifications in a local SQLite database and converts rows to
 * and from Ticket, SecurityCode and Notification objects. A caller builds the adapter with a
 * Context, calls open() to get a database handle through the nested DatabaseHelper, uses the
 * per-table methods, and calls close() when done. The methods that touch the database first check
 * that it is open and catch exceptions. Before open(), after close() or on a failure they log and
 * return an empty list, zero, an empty string, null, false or -1 instead of throwing. Every write
 * uses one upsert pattern: insert with conflicts ignored, and if that returns -1, update the row
 * with the same _id. Ticket rows are read by fixed column positions, so the ALL_COLUMNS projection
 * and the *_COLUMN indexes must stay in step.
 */
package pl.talrirel.mkm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.talrirel.mkm.api.ActivateTicket;
import pl.tallatia.api.util.Log;

public class MKMDbAdapter {

    /**
     * Log tag shared by the adapter and DatabaseHelper; it is the fully qualified class name.
     */
    private static final String TAG = MKMDbAdapter.class.getName();

    /**
     * File name handed to DatabaseHelper; SQLiteOpenHelper resolves it against the context's
     * database directory.
     */
    private static final String DB_NAME = "database.db";
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes onUpgrade drop all three tables
     * and recreate them empty, so every stored ticket, code and notification is lost on the next
     * open.
     */
    private static final int DB_VERSION = 3;
    private static final String DB_TICKETS_TABLE = "tickets";
    private static final String DB_CODES_TABLE = "codes";
    private static final String DB_NOTIFICATIONS_TABLE = "notifications";

    /**
     * IF EXISTS lets onUpgrade run without SQL errors even when one of the tables was never
     * created.
     */
    private static final String DROP_TICKETS_TABLE = "DROP TABLE IF EXISTS "+DB_TICKETS_TABLE;
    private static final String DROP_CODES_TABLE = "DROP TABLE IF EXISTS "+DB_CODES_TABLE;
    private static final String DROP_NOTIFICATIONS_TABLE = "DROP TABLE IF EXISTS "+DB_NOTIFICATIONS_TABLE;

    /**
     * Column names for the tickets table. KEY_DATE_START and KEY_DATE_END have the same text as
     * C_KEY_DATE_START and C_KEY_DATE_END; they live in different tables, so the names do not
     * clash.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_CANCELLED = "cancelled";
    public static final String KEY_CANCELLATION_DATE = "cancellation_date";
    public static final String KEY_CANCEL_POSSIBLE = "cancel_possible";
    public static final String KEY_NAME = "name";
    public static final String KEY_PRICE = "price";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DAILY_CODE = "dailyCode";
    public static final String KEY_DATE_BUY = "dateBuy";
    public static final String KEY_DATE_START = "dateStart";
    public static final String KEY_DATE_END = "dateEnd";
    public static final String KEY_HASH = "hash";
    public static final String KEY_QR = "qr";
    public static final String KEY_ACTIVATION_DATA = "activationData";
    public static final String KEY_USED = "used";
    public static final String KEY_ACTIVATION_MESSAGE = "activationMessage";
    public static final String KEY_MESSAGE_FIELDS = "messageFields";
    public static final String KEY_QR_EXPLANATIONS = "explanations";
    public static final String KEY_CEMETERY_TICKET = "cemetery_ticket";
    public static final String KEY_TICKET_DETAILS_JSON = "ticket_details_json";


    /**
     * Type and constraint text appended after each column name in DB_CREATE_TICKETS_TABLE. INTEGER
     * PRIMARY KEY makes _id the table's rowid, so the caller's ticket id becomes the row key and a
     * second insert with that id conflicts, which the upsert methods rely on.
     */
    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY";
    public static final String CANCELLED_OPTIONS = "INTEGER";
    public static final String CANCELLATION_DATE_OPTIONS = "TEXT";
    public static final String CANCEL_POSSIBLE_OPTIONS = "INTEGER";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";
    public static final String PRICE_OPTIONS = "INTEGER";
    public static final String TYPE_OPTIONS = "TEXT NOT NULL";
    public static final String DAILY_CODE_OPTIONS = "INTEGER NOT NULL";
    /**
     * dateBuy is declared TEXT, but createContentValues writes a millisecond long into it. TEXT
     * affinity stores that number as text, and buildTicket's getLong turns it back into a number.
     */
    public static final String DATE_BUY_OPTIONS = "TEXT NOT NULL";
    public static final String DATE_START_OPTIONS = "INTEGER";
    public static final String DATE_END_OPTIONS = "INTEGER";
    public static final String HASH_OPTIONS = "TEXT";
    public static final String QR_OPTIONS = "TEXT";
    public static final String ACTIVATION_DATA_OPTIONS = "TEXT";
    public static final String USED_OPTIONS = "INTEGER";
    public static final String ACTIVATION_MESSAGE_OPTIONS = "TEXT";
    public static final String MESSAGE_FIELDS_OPTIONS = "TEXT";
    public static final String QR_EXPLANATIONS_FIELDS_OPTIONS = "TEXT";
    public static final String CEMETERY_TICKET_FIELDS_OPTIONS = "INTEGER";
    /**
     * The details are written as a JSON string. A BLOB declaration gives the column no type
     * affinity, so the string is stored as text and read back with getString.
     */
    public static final String TICKET_DETAILS_JSON_FIELDS_OPTIONS = "BLOB";

    /**
     * These indexes follow the order of ALL_COLUMNS, not the CREATE TABLE order. Price comes
     * before name here, so price is 4 and name is 5. buildTicket reads the cursor by these
     * numbers, so any projection passed to it must keep this order up to index 18.
     */
    public static final int ID_COLUMN = 0;
    public static final int CANCELLED_COLUMN = 1;
    public static final int CANCELLATION_DATE_COLUMN = 2;
    public static final int CANCEL_POSSIBLE_COLUMN = 3;
    public static final int PRICE_COLUMN = 4;
    public static final int NAME_COLUMN = 5;
    public static final int TYPE_COLUMN = 6;
    public static final int DAILY_CODE_COLUMN = 7;
    public static final int DATE_BUY_COLUMN = 8;
    public static final int DATE_START_COLUMN = 9;
    public static final int DATE_END_COLUMN = 10;
    public static final int HASH_COLUMN = 11;
    public static final int QR_COLUMN = 12;
    public static final int ACTIVATION_DATA_COLUMN = 13;
    public static final int USED_COLUMN = 14;
    public static final int ACTIVATION_MESSAGE_COLUMN = 15;
    public static final int MESSAGE_FIELDS_COLUMN = 16;
    public static final int QR_EXPLANATIONS_COLUMN = 17;
    public static final int CEMETERY_TICKET_COLUMN = 18;


    /**
     * Column names, SQL options and cursor indexes for the codes table. The indexes match the
     * projection order used in getActiveSecurityCode and getAllSecurityCodes.
     */
    public static final String C_KEY_ID = "_id";
    public static final String C_KEY_CODE = "code";
    public static final String C_KEY_DATE_START = "dateStart";
    public static final String C_KEY_DATE_END = "dateEnd";

    /**
     * AUTOINCREMENT still accepts an explicit _id, and insertOrUpdateSecurityCode always supplies
     * code.id, so the key comes from the caller rather than from SQLite.
     */
    public static final String C_ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String C_CODE_OPTIONS = "TEXT NOT NULL";
    public static final String C_DATE_START_OPTIONS = "INTEGER NOT NULL";
    public static final String C_DATE_END_OPTIONS = "INTEGER NOT NULL";

    public static final int C_ID_COLUMN = 0;
    public static final int C_CODE_COLUMN = 1;
    public static final int C_DATE_START_COLUMN = 2;
    public static final int C_DATE_END_COLUMN = 3;


    /**
     * Column names, SQL options and cursor indexes for the notifications table; the indexes follow
     * the projection in getAllNotifications.
     */
    public static final String N_KEY_ID = "_id";
    public static final String N_KEY_TITLE = "title";
    public static final String N_KEY_DATE = "date";
    public static final String N_KEY_MESSAGE = "message";
    public static final String N_KEY_READED = "readed";

    public static final String N_ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String N_TITLE_OPTIONS = "TEXT NOT NULL";
    public static final String N_DATE_OPTIONS = "INTEGER NOT NULL";
    public static final String N_MESSAGE_OPTIONS = "TEXT NOT NULL";
    public static final String N_READED_OPTIONS = "INTEGER";

    public static final int N_ID_COLUMN = 0;
    public static final int N_TITLE_COLUMN = 1;
    public static final int N_DATE_COLUMN = 2;
    public static final int N_MESSAGE_COLUMN = 3;
    public static final int N_READED_COLUMN = 4;

    /**
     * This statement puts name before price, unlike ALL_COLUMNS. That does not matter because
     * every ticket query names its columns in a projection, so cursor positions follow the
     * projection rather than this statement.
     */
    private static final String DB_CREATE_TICKETS_TABLE =
            "CREATE TABLE " + DB_TICKETS_TABLE
                    + "( " + KEY_ID + " " + ID_OPTIONS
                    + ", " + KEY_CANCELLED + " " + CANCELLED_OPTIONS
                    + ", " + KEY_CANCELLATION_DATE + " " + CANCELLATION_DATE_OPTIONS
                    + ", " + KEY_CANCEL_POSSIBLE + " " + CANCEL_POSSIBLE_OPTIONS
                    + ", " + KEY_NAME + " " + NAME_OPTIONS
                    + ", " + KEY_PRICE + " " + PRICE_OPTIONS
                    + ", " + KEY_TYPE + " " + TYPE_OPTIONS
                    + ", " + KEY_DAILY_CODE + " " + DAILY_CODE_OPTIONS
                    + ", " + KEY_DATE_BUY + " " + DATE_BUY_OPTIONS
                    + ", " + KEY_DATE_START + " " + DATE_START_OPTIONS
                    + ", " + KEY_DATE_END + " " + DATE_END_OPTIONS
                    + ", " + KEY_HASH + " " + HASH_OPTIONS
                    + ", " + KEY_QR + " " + QR_OPTIONS
                    + ", " + KEY_ACTIVATION_DATA + " " + ACTIVATION_DATA_OPTIONS
                    + ", " + KEY_USED + " " + USED_OPTIONS
                    + ", " + KEY_ACTIVATION_MESSAGE + " " + ACTIVATION_MESSAGE_OPTIONS
                    + ", " + KEY_MESSAGE_FIELDS + " " + MESSAGE_FIELDS_OPTIONS
                    + "," + KEY_QR_EXPLANATIONS + " " + QR_EXPLANATIONS_FIELDS_OPTIONS
                    + ", " + KEY_CEMETERY_TICKET + " " + CEMETERY_TICKET_FIELDS_OPTIONS
                    + ", " + KEY_TICKET_DETAILS_JSON + " " + TICKET_DETAILS_JSON_FIELDS_OPTIONS
                    + ");";

    /**
     * One row per security code with a validity window; getActiveSecurityCode compares both bounds
     * with System.currentTimeMillis().
     */
    private static final String DB_CREATE_CODES_TABLE =
            "CREATE TABLE " + DB_CODES_TABLE
                    + "( " + C_KEY_ID + " " + C_ID_OPTIONS
                    + ", " + C_KEY_CODE + " " + C_CODE_OPTIONS
                    + ", " + C_KEY_DATE_START + " " + C_DATE_START_OPTIONS
                    + ", " + C_KEY_DATE_END + " " + C_DATE_END_OPTIONS
                    + ");";

    /**
     * The date column holds the millisecond value from Notification.getDateMillis(), and readed
     * holds the value from getReadedInt().
     */
    private static final String DB_CREATE_NOTIFICATIONS_TABLE =
            "CREATE TABLE " + DB_NOTIFICATIONS_TABLE
                    + "( " + N_KEY_ID + " " + N_ID_OPTIONS
                    + ", " + N_KEY_TITLE + " " + N_TITLE_OPTIONS
                    + ", " + N_KEY_DATE + " " + N_DATE_OPTIONS
                    + ", " + N_KEY_MESSAGE + " " + N_MESSAGE_OPTIONS
                    + ", " + N_KEY_READED + " " + N_READED_OPTIONS
                    + ");";

    /**
     * Projection shared by getEndingSeasonTickets and both getTicket overloads; getAllTickets
     * lists the same names in the same order. Its first 19 entries line up with the *_COLUMN
     * indexes. ticket_details_json is last and has no index constant, so buildTicket looks it up
     * by name.
     */
    private static final String[] ALL_COLUMNS = new String[]{
            KEY_ID,
            KEY_CANCELLED,
            KEY_CANCELLATION_DATE,
            KEY_CANCEL_POSSIBLE,
            KEY_PRICE,
            KEY_NAME,
            KEY_TYPE,
            KEY_DAILY_CODE,
            KEY_DATE_BUY,
            KEY_DATE_START,
            KEY_DATE_END,
            KEY_HASH,
            KEY_QR,
            KEY_ACTIVATION_DATA,
            KEY_USED,
            KEY_ACTIVATION_MESSAGE,
            KEY_MESSAGE_FIELDS,
            KEY_QR_EXPLANATIONS,
            KEY_CEMETERY_TICKET,
            KEY_TICKET_DETAILS_JSON,
    };



    /**
     * Both stay null until open() runs. The data methods test db for null and isOpen(), so before
     * open() and after close() they do nothing and return their default values.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Kept from the constructor and handed to each new DatabaseHelper that open() creates.
     */
    private Context context;


    /**
     * Only stores the context; nothing touches the database until open() is called.
     */
    public MKMDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh helper on each call and returns this, so construction and opening can be
     * chained. On a missing file, the first getWritableDatabase call runs DatabaseHelper.onCreate;
     * on an older stored version it runs onUpgrade.
     */
    public MKMDbAdapter open() {
        dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);

        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            // Falls back to a read-only handle when a writable one cannot be obtained. Inserts,
            // updates and deletes then fail inside their own try blocks and return -1 or false. If
            // this call also throws, the exception leaves open().
            db = dbHelper.getReadableDatabase();
        }

        return this;
    }

    /**
     * Closes only the database handle; the helper object stays until the next open() replaces it.
     * The isOpen() check makes repeated calls harmless, and any exception is logged rather than
     * thrown.
     */
    public void close(){
        try {
            if (this.db!=null&&this.db.isOpen()) {
                this.db.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Empties all three tables while keeping the schema. It reads every row and deletes it by id,
     * one delete per row. Each helper catches its own errors, so a failed delete leaves that row
     * in place and the loop carries on. Nothing happens when the database is not open.
     */
    public void cleanDatabase() {
        try {
            if (this.db!=null&&this.db.isOpen()) {
                ArrayList<Ticket> tickets = getAllTickets();
                for (Ticket ticket : tickets) {
                    deleteTicket(ticket.id);
                }

                ArrayList<SecurityCode> codes = getAllSecurityCodes();
                for (SecurityCode code : codes) {
                    deleteSecurityCode(code.id);
                }

                ArrayList<Notification> notifications = getAllNotifications();
                for (Notification notification : notifications) {
                    deleteNotification(notification.id);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
    }




    /*******************
    **   TICKETS     **
    ********************/

    public void updateTickets(ArrayList<Ticket> tickets) {
        // Upserts each ticket separately, with no transaction. A failing ticket is logged inside
        // insertOrUpdateTicket and the rest are still written. A null list throws out of this
        // method.
        for (Ticket ticket : tickets) {
            insertOrUpdateTicket(ticket);
        }
    }

    /**
     * Upsert keyed on ticket.id. The result is the new rowid after an insert, the number of
     * updated rows (0 or 1, since _id is unique) after an update, and -1 when the database is
     * closed or an exception occurs.
     */
    public long insertOrUpdateTicket(Ticket ticket) {
        try {
            // Here the dates, qr and activation data come from the ticket itself;
            // updateTicketActivation passes values from another object into the same builder.
            ContentValues initialValues = createContentValues(ticket, ticket.getDateStartMillis(), ticket.getDateEndMillis(), ticket.qr, ticket.activationData);
            long access_id = -1;
            if (db!=null&&this.db.isOpen()) {
                // Example: a new ticket with id 42 is inserted and 42 comes back, because _id is
                // the rowid. Saving it again conflicts, CONFLICT_IGNORE makes the insert return
                // -1, and the update below returns 1.
                access_id = (int) db.insertWithOnConflict(DB_TICKETS_TABLE,
                        null,
                        initialValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (access_id == -1) {
                    String where = KEY_ID + "=" + ticket.id;
                    // The update writes every column again, so fields missing from the new Ticket
                    // overwrite the stored values.
                    access_id = db.update(DB_TICKETS_TABLE, initialValues, where, null);
                }
            }
            return access_id;

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Marks the stored ticket with the given hash as used and replaces its start, end, qr and
     * activation data with the values from the activation response. Returns the update's row
     * count, which is 1 when the row exists, or -1 on failure.
     */
    public long updateTicketActivation(String hash, ActivateTicket ticket) {
        try {
            Ticket dbTicket = getTicket(hash);
            // The stored ticket supplies every column except the activation fields. Dates, qr and
            // activation data come from the server's ActivateTicket, and the ticket is now used.
            // If no ticket matches the hash, dbTicket is null, this throws, and the catch returns -1.
            dbTicket.used = true;
            ContentValues initialValues = createContentValues(dbTicket, ticket.getDateStartMillis(), ticket.getDateEndMillis(), ticket.qr, String.valueOf(ticket.activationData));
            long access_id = -1;
            if (db!=null&&this.db.isOpen()) {
                // The row normally exists already, so this insert is ignored and the update below
                // does the work. The insert only succeeds if the row was deleted between getTicket
                // and here.
                access_id = (int) db.insertWithOnConflict(DB_TICKETS_TABLE,
                        null,
                        initialValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (access_id == -1) {
                    String where = KEY_ID + "=" + dbTicket.id;
                    access_id = db.update(DB_TICKETS_TABLE, initialValues, where, null);
                }
            }
            return access_id;

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * dateStart, dateEnd, qr and activationData are passed separately so activation can take them
     * from a different object than the ticket itself. All other columns come from the ticket.
     */
    private ContentValues createContentValues(Ticket ticket, long dateStart, long dateEnd, String qr, String activationData) {
        // Every ticket column is set, so the same values serve both the insert and the full-row
        // update in the upsert methods.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, ticket.id);
        // ContentValues stores a Boolean as 1 or 0. buildTicket reads cancelled back with != 0,
        // while used and cemetery_ticket go through the ticket's int helpers and are read back
        // with > 0.
        values.put(KEY_CANCELLED, ticket.cancelled);
        values.put(KEY_CANCELLATION_DATE, ticket.getStringCancellationDate());
        values.put(KEY_CANCEL_POSSIBLE, ticket.cancel_possible);
        values.put(KEY_PRICE, ticket.price);
        values.put(KEY_NAME, ticket.name);
        values.put(KEY_TYPE, ticket.getTypeString());
        values.put(KEY_DAILY_CODE, ticket.dailyCode);
        values.put(KEY_DATE_BUY, ticket.getDateBuyMillis());
        values.put(KEY_DATE_START, dateStart);
        values.put(KEY_DATE_END, dateEnd);
        values.put(KEY_HASH, ticket.hash);
        values.put(KEY_QR, qr);
        values.put(KEY_ACTIVATION_DATA, activationData);
        values.put(KEY_USED, ticket.getUsedInt());
        values.put(KEY_CEMETERY_TICKET, ticket.getCemeteryTicketInt());
        values.put(KEY_QR_EXPLANATIONS, ticket.explanations);
        values.put(KEY_ACTIVATION_MESSAGE, ticket.activationMessage);
        values.put(KEY_MESSAGE_FIELDS, ticket.getMessageFieldsString());
        // The detail list is serialized with a new Gson on each call. buildTicket reads it back
        // with a TypeToken for ArrayList<Ticket.TicketDetail>.
        values.put(KEY_TICKET_DETAILS_JSON, new Gson().toJson(ticket.ticketDetails));
        return values;
    }

    /**
     * rowIndex is a ticket _id, not a cursor position. Returns true only when a row was removed,
     * and false for an unknown id, a closed database or an error.
     */
    public boolean deleteTicket(long rowIndex) {
        try {
            String where = KEY_ID + "=" + rowIndex;
            return db != null && db.isOpen() && db.delete(DB_TICKETS_TABLE, where, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts rows by fetching only the _id column and taking the cursor size. Returns 0 when the
     * database is closed or the query fails.
     */
    public int getTicketsCount(){
        int count = 0;
        try {
            if (db != null && db.isOpen()) {
                String[] columns = new String[]{KEY_ID};
                Cursor answerCursor = db.query(DB_TICKETS_TABLE, columns, null, null, null, null, null);
                if (answerCursor != null) {
                    count = answerCursor.getCount();
                    answerCursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Builds a Ticket from every row. No ORDER BY is given, so the order is whatever SQLite
     * returns. An empty table, a closed database or an error gives an empty list.
     */
    public ArrayList<Ticket> getAllTickets() {
        ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            if (db != null && db.isOpen()) {
                // Must list the columns in ALL_COLUMNS order, because buildTicket reads positions
                // 0 to 18 by index.
                String[] columns = new String[]{
                        KEY_ID,
                        KEY_CANCELLED,
                        KEY_CANCELLATION_DATE,
                        KEY_CANCEL_POSSIBLE,
                        KEY_PRICE,
                        KEY_NAME,
                        KEY_TYPE,
                        KEY_DAILY_CODE,
                        KEY_DATE_BUY,
                        KEY_DATE_START,
                        KEY_DATE_END,
                        KEY_HASH,
                        KEY_QR,
                        KEY_ACTIVATION_DATA,
                        KEY_USED,
                        KEY_ACTIVATION_MESSAGE,
                        KEY_MESSAGE_FIELDS,
                        KEY_QR_EXPLANATIONS,
                        KEY_CEMETERY_TICKET,
                        KEY_TICKET_DETAILS_JSON
                };
                Cursor answerCursor = db.query(DB_TICKETS_TABLE, columns, null, null, null, null, null);
                // moveToFirst returns false on an empty result, so the loop is skipped and the
                // list stays empty.
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {
                        Ticket ticket = buildTicket(answerCursor);
                        tickets.add(ticket);
                        answerCursor.moveToNext();
                    }
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return tickets;
    }

    /**
     * Returns season tickets that are unused, have a start time and expire within the next 24
     * hours; already-expired tickets are left out.
     */
    public ArrayList<Ticket> getEndingSeasonTickets() {
        ArrayList<Ticket> tickets = new ArrayList<>();
        try {
            if (db != null && db.isOpen()) {
                String[] columns = ALL_COLUMNS;
                // With % on both sides, LIKE matches any type text containing SEASON. SQLite's
                // LIKE ignores ASCII case by default, so lowercase text matches too.
                String where = KEY_TYPE + " LIKE '%SEASON%'";
                Cursor answerCursor = db.query(DB_TICKETS_TABLE, columns, where, null, null, null, null);
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {
                        Ticket ticket = buildTicket(answerCursor);
                        if (!ticket.used && ticket.dateStart != null) {
                            long timeLeft = ticket.getDateEndMillis() - System.currentTimeMillis();
                            // 86400000 is 24 × 60 × 60 × 1000 ms. Example: a ticket ending 3 hours
                            // from now gives 10,800,000 and is kept. One ending in 2 days gives
                            // 172,800,000 and is dropped, and one that ended a minute ago gives
                            // -60,000 and is dropped.
                            if (timeLeft < 86400000 && timeLeft > 0) {
                                tickets.add(ticket);
                            }
                        }
                        answerCursor.moveToNext();
                    }
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return tickets;
    }

    /**
     * Looks up one ticket by _id. Returns null if no row matches, the database is closed or the
     * query fails.
     */
    public Ticket getTicket(long nID) {
        Ticket ticket = null;
        try {
            if (db != null && db.isOpen()) {
                String[] columns = ALL_COLUMNS;
                String where = KEY_ID + "=" + nID;
                Cursor answerCursor = db.query(DB_TICKETS_TABLE, columns, where, null, null, null, null);
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    ticket = buildTicket(answerCursor);
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return ticket;
    }

    /**
     * Looks up a ticket by hash through a bound argument, so the hash text is never parsed as SQL.
     * If several rows share the hash, the first row the cursor returns is used; null when none
     * match.
     */
    public Ticket getTicket(String hash) {
        Ticket ticket = null;
        try {
            if (db != null && db.isOpen()) {
                String[] columns = ALL_COLUMNS;
                String where = KEY_HASH + " = ?";
                // String.valueOf on a null hash gives the text "null", so the query then looks for
                // a row whose hash is that literal word.
                String[] whereArgs = new String[]{String.valueOf(hash)};
                Cursor answerCursor = db.query(DB_TICKETS_TABLE, columns, where, whereArgs, null, null, null);
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    ticket = buildTicket(answerCursor);
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return ticket;
    }

    /**
     * Maps the current cursor row to a Ticket by the fixed *_COLUMN positions, so the projection
     * must follow ALL_COLUMNS order. Numeric flags become booleans: cancelled by != 0, used and
     * cemetery_ticket by > 0.
     */
    private Ticket buildTicket(Cursor answerCursor) {
        Ticket ticket = new Ticket();
        ticket.id = answerCursor.getInt(ID_COLUMN);
        ticket.cancelled = answerCursor.getInt(CANCELLED_COLUMN) != 0;
        ticket.setCancellation_date(answerCursor.getString(CANCELLATION_DATE_COLUMN));
        ticket.cancel_possible = answerCursor.getInt(CANCEL_POSSIBLE_COLUMN);
        ticket.price = answerCursor.getInt(PRICE_COLUMN);
        ticket.name = answerCursor.getString(NAME_COLUMN);
        ticket.setType(answerCursor.getString(TYPE_COLUMN));
        ticket.dailyCode = answerCursor.getInt(DAILY_CODE_COLUMN);
        ticket.setBuyTime(answerCursor.getLong(DATE_BUY_COLUMN));
        ticket.setStartTime(answerCursor.getLong(DATE_START_COLUMN));
        ticket.setEndTime(answerCursor.getLong(DATE_END_COLUMN));
        ticket.hash = answerCursor.getString(HASH_COLUMN);
        ticket.qr = answerCursor.getString(QR_COLUMN);
        ticket.explanations = answerCursor.getString(QR_EXPLANATIONS_COLUMN);
        ticket.activationData = answerCursor.getString(ACTIVATION_DATA_COLUMN);
        ticket.used = answerCursor.getInt(USED_COLUMN) > 0;
        ticket.activationMessage = answerCursor.getString(ACTIVATION_MESSAGE_COLUMN);
        ticket.setMessageFields(answerCursor.getString(MESSAGE_FIELDS_COLUMN));
        ticket.cemetery_ticket = answerCursor.getInt(CEMETERY_TICKET_COLUMN) > 0;

        // getColumnIndex returns -1 when ticket_details_json is absent, so every projection passed
        // to this method must include that column.
        String jsonTicketDetails = answerCursor.getString(answerCursor.getColumnIndex(KEY_TICKET_DETAILS_JSON));
        // Null or empty JSON becomes an immutable empty list. Otherwise Gson parses it into an
        // ArrayList of TicketDetail, cast through the raw List type to fit the field.
        ticket.ticketDetails = TextUtils.isEmpty(jsonTicketDetails) ? Collections.<Ticket.TicketDetail>emptyList() :
                (List) new Gson().fromJson(jsonTicketDetails,
                        new TypeToken<ArrayList<Ticket.TicketDetail>>(){}.getType());
        return ticket;
    }


    /*********************************
    **   SECURITY CODES             **
    **********************************/

    public void updateSecurityCodes(ArrayList<SecurityCode> codes) {
        // Upserts each code separately; a failure is logged per code inside
        // insertOrUpdateSecurityCode and the loop continues.
        for (SecurityCode code : codes) {
            insertOrUpdateSecurityCode(code);
        }
    }

    /**
     * Same insert-then-update upsert as tickets, keyed on code.id. Returns the new rowid, the
     * updated row count, or -1 when closed or on error.
     */
    public long insertOrUpdateSecurityCode(SecurityCode code) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(C_KEY_ID, code.id);
            initialValues.put(C_KEY_CODE, code.code);
            initialValues.put(C_KEY_DATE_START, code.getDateStartMillis());
            initialValues.put(C_KEY_DATE_END, code.getDateEndMillis());
            long access_id = -1;
            if (db!=null&&this.db.isOpen()) {
                access_id = (int) db.insertWithOnConflict(DB_CODES_TABLE,
                        null,
                        initialValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (access_id == -1) {
                    String where = C_KEY_ID + "=" + code.id;
                    access_id = db.update(DB_CODES_TABLE, initialValues, where, null);
                }
            }
            return access_id;

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the text of the first code in cursor order whose window strictly contains the
     * current time. Returns an empty string when none does, the database is closed or the query
     * fails.
     */
    public String getActiveSecurityCode() {
        String securityCode = "";
        try {
            if (db != null && db.isOpen()) {
                String[] columns = {C_KEY_ID, C_KEY_CODE, C_KEY_DATE_START, C_KEY_DATE_END};
                Cursor answerCursor = db.query(DB_CODES_TABLE, columns, null, null, null, null, null);
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {
                        long now = System.currentTimeMillis();
                        long dateStart = answerCursor.getLong(C_DATE_START_COLUMN);
                        long dateEnd = answerCursor.getLong(C_DATE_END_COLUMN);
                        // Both bounds are exclusive. Example: a code valid from 1,000 to 2,000
                        // matches at now = 1,500 but not at exactly 1,000 or 2,000. The first
                        // match stops the scan.
                        if (now > dateStart && now < dateEnd) {
                            securityCode = answerCursor.getString(C_CODE_COLUMN);
                            break;
                        }
                        answerCursor.moveToNext();
                    }
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return securityCode;
    }

    /**
     * Rebuilds a SecurityCode for every stored row, passing the stored millisecond bounds back
     * through setStartTime and setEndTime. Gives an empty list when there are no rows or on error.
     */
    public ArrayList<SecurityCode> getAllSecurityCodes() {
        ArrayList<SecurityCode> codes = new ArrayList<>();
        try {
            if (db != null && db.isOpen()) {
                String[] columns = {C_KEY_ID, C_KEY_CODE, C_KEY_DATE_START, C_KEY_DATE_END};
                Cursor answerCursor = db.query(DB_CODES_TABLE, columns, null, null, null, null, null);
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {
                        SecurityCode code = new SecurityCode(answerCursor.getInt(C_ID_COLUMN));
                        code.code = answerCursor.getString(C_CODE_COLUMN);
                        code.setStartTime(answerCursor.getLong(C_DATE_START_COLUMN));
                        code.setEndTime(answerCursor.getLong(C_DATE_END_COLUMN));
                        codes.add(code);
                        answerCursor.moveToNext();
                    }
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }

        return codes;
    }

    /**
     * Deletes one code by _id; returns true only if a row was removed.
     */
    public boolean deleteSecurityCode(long nID) {
        try {
            String where = C_KEY_ID + "=" + nID;
            return db != null && db.isOpen() && db.delete(DB_CODES_TABLE, where, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


    /**************************
    **   NOTIFICATIONS       **
    ***************************/

    public long insertOrUpdateNotification(Notification notification) {
        // Upsert keyed on notification.id, with the same insert-then-update pattern as tickets.
        // The details field is stored in the message column, and getAllNotifications maps it back
        // to details.
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(N_KEY_ID, notification.id);
            initialValues.put(N_KEY_TITLE, notification.title);
            initialValues.put(N_KEY_MESSAGE, notification.details);
            initialValues.put(N_KEY_DATE, notification.getDateMillis());
            initialValues.put(N_KEY_READED, notification.getReadedInt());

            long access_id = -1;
            if (db!=null&&this.db.isOpen()) {
                access_id = (int) db.insertWithOnConflict(DB_NOTIFICATIONS_TABLE,
                        null,
                        initialValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (access_id == -1) {
                    String where = N_KEY_ID + "=" + notification.id;
                    access_id = db.update(DB_NOTIFICATIONS_TABLE, initialValues, where, null);
                }
            }
            return access_id;

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Counts rows whose readed column equals 0. A row with NULL readed is not counted, because
     * NULL = 0 is not true in SQL.
     */
    public int getUnreadNotificationsCount(){
        int count = 0;
        try {
            if (db != null && db.isOpen()) {
                String[] columns = new String[]{N_KEY_ID};
                String where = N_KEY_READED + "=" + 0;
                Cursor answerCursor = db.query(DB_NOTIFICATIONS_TABLE, columns, where, null, null, null, null);
                if (answerCursor != null) {
                    count = answerCursor.getCount();
                    answerCursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Builds a Notification from every row, in the cursor order SQLite returns; readed is true for
     * any stored value above 0.
     */
    public ArrayList<Notification> getAllNotifications() {
        ArrayList<Notification> notifications = new ArrayList<>();
        try {
            if (db != null && db.isOpen()) {
                String[] columns = new String[]{N_KEY_ID, N_KEY_TITLE, N_KEY_DATE, N_KEY_MESSAGE, N_KEY_READED};
                Cursor answerCursor = db.query(DB_NOTIFICATIONS_TABLE, columns, null, null, null, null, null);
                if (answerCursor != null && answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {
                        Notification notification = new Notification(answerCursor.getInt(N_ID_COLUMN));
                        notification.title = answerCursor.getString(N_TITLE_COLUMN);
                        notification.setDateTime(answerCursor.getLong(N_DATE_COLUMN));
                        notification.details = answerCursor.getString(N_MESSAGE_COLUMN);
                        notification.readed = answerCursor.getInt(N_READED_COLUMN) > 0;
                        notifications.add(notification);
                        answerCursor.moveToNext();
                    }
                }
                answerCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Deletes one notification by _id; returns true only if a row was removed.
     */
    public boolean deleteNotification(long nID) {
        try {
            String where = N_KEY_ID + "=" + nID;
            return db != null && db.isOpen() && db.delete(DB_NOTIFICATIONS_TABLE, where, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }





    /******************************************************************************************/
    //******************************** SQLite Open Helper *************************************//
    /*****************************************************************************************/
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Passes the name, optional cursor factory and version straight to SQLiteOpenHelper. The
         * file is opened or created lazily on the first getWritableDatabase or getReadableDatabase
         * call.
         */
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Called by SQLiteOpenHelper when the database is first created, and by onUpgrade after it
         * drops the tables; creates all three tables.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(DB_CREATE_TICKETS_TABLE);
            sqLiteDatabase.execSQL(DB_CREATE_CODES_TABLE);
            sqLiteDatabase.execSQL(DB_CREATE_NOTIFICATIONS_TABLE);
            Log.d(TAG, "Database creating...");
            Log.d(TAG, "Table "+DB_TICKETS_TABLE+" ver." + DB_VERSION + " created");

        }

        /**
         * Does not migrate data. It drops all three tables and recreates them through onCreate,
         * discarding existing rows whatever the old version was. The drops must run first, because
         * CREATE TABLE without IF NOT EXISTS fails on a table that already exists.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // DROP TABLE
            sqLiteDatabase.execSQL(DROP_TICKETS_TABLE);
            sqLiteDatabase.execSQL(DROP_CODES_TABLE);
            sqLiteDatabase.execSQL(DROP_NOTIFICATIONS_TABLE);

            Log.d(TAG, "Database updating...");
            Log.d(TAG, "Table "+DB_TICKETS_TABLE+" updated from ver." + oldVersion + " to ver." + newVersion);
            Log.d(TAG, "All data is lost.");

            // CREATE NEW TABLE
            onCreate(sqLiteDatabase);
        }
    }

}
