/*
 * Keeps bought tickets in a local SQLite table with one row per ticket id and both dates as epoch
 * milliseconds. storeTicket writes or replaces a row. getAllTickets, getAllValidTickets and fill
 * read through the shared query method, which orders by validity end, latest first. fill then
 * splits that list by comparing each end with the current time.
 */
package ch.zvv.nachtzuschlag.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.zvv.nachtzuschlag.webservice.beans.Ticket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The bought tickets, kept on the phone. Dates are stored as milliseconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tickets.db";
	/**
	 * Raising this runs onUpgrade, which drops the table, so every stored ticket is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE = "tickets";
	private static final String TICKET_ID = "ticket_id";
	private static final String CODE_AREA = "code_area";
	private static final String ORDERED_ON = "ordered_on";
	private static final String VALID_UNTIL = "valid_until";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With ticket_id as INTEGER PRIMARY KEY, a second row with the same id is a conflict,
		// which storeTicket resolves by replacement.
		db.execSQL("CREATE TABLE " + TABLE + " (" + TICKET_ID + " INTEGER PRIMARY KEY, " + CODE_AREA + " TEXT, "
				+ ORDERED_ON + " INTEGER, " + VALID_UNTIL + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Stores the ticket, replacing one with the same id.
	 */
	public void storeTicket(Ticket ticket) {
		ContentValues values = new ContentValues();
		values.put(TICKET_ID, ticket.getTicketId());
		values.put(CODE_AREA, ticket.getCodeArea());
		// Both dates must be non-null here; getTime turns them into the milliseconds the INTEGER
		// columns hold.
		values.put(ORDERED_ON, ticket.getOrderredOn().getTime());
		values.put(VALID_UNTIL, ticket.getValidUntil().getTime());
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * All tickets, the latest valid first.
	 */
	public List<Ticket> getAllTickets() {
		return query(null, null);
	}

	/**
	 * The tickets still valid now, the latest valid first.
	 */
	public List<Ticket> getAllValidTickets() {
		return query(VALID_UNTIL + " > ?", new String[] { String.valueOf(System.currentTimeMillis()) });
	}

	/**
	 * Splits all tickets into those still valid and those whose validity ended before now.
	 */
	public void fill(List<Ticket> current, List<Ticket> archive) {
		Date now = new Date();
		for (Ticket ticket : getAllTickets()) {
			// before is strict, so a ticket ending exactly now counts as current here, while
			// getAllValidTickets, which uses >, leaves it out.
			if (ticket.getValidUntil().before(now)) {
				archive.add(ticket);
			} else {
				current.add(ticket);
			}
		}
	}

	public void deleteAllTickets() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private List<Ticket> query(String selection, String[] selectionArgs) {
		List<Ticket> tickets = new ArrayList<Ticket>();
		// The column order fixes the cursor indexes read below (0 code area, 1 ordered on, 2
		// ticket id, 3 valid until), matching the Ticket constructor's argument order.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { CODE_AREA, ORDERED_ON, TICKET_ID, VALID_UNTIL },
				selection, selectionArgs, null, null, VALID_UNTIL + " DESC");
		try {
			while (cursor.moveToNext()) {
				tickets.add(new Ticket(cursor.getString(0), new Date(cursor.getLong(1)), cursor.getLong(2),
						new Date(cursor.getLong(3))));
			}
		} finally {
			// Closed in finally so the cursor is released even when building a Ticket throws.
			cursor.close();
		}
		return tickets;
	}
}
