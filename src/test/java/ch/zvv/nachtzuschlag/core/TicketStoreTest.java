/*
 * Stores three tickets through DatabaseHelper on the test application and reads them back. One
 * ticket expired an hour ago; the other two share ticket id 2 and stay valid for another hour.
 */
package ch.zvv.nachtzuschlag.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.zvv.nachtzuschlag.utils.DatabaseHelper;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The ticket store the tickets tab reads: a ticket bought again replaces the stored one, and the
 * tab's split into current and archived tickets follows validUntil.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketStoreTest {

	@Test
	public void storesReplacesAndSplitsByValidity() {
		long now = System.currentTimeMillis();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.storeTicket(new Ticket("old", new Date(now - 7200000), 1L, new Date(now - 3600000)));
		db.storeTicket(new Ticket("first", new Date(now), 2L, new Date(now + 3600000)));
		// This uses the same ticket id 2 as the line above, so the later code area "again" must
		// replace "first" rather than add a row.
		db.storeTicket(new Ticket("again", new Date(now), 2L, new Date(now + 3600000)));

		List<Ticket> current = new ArrayList<Ticket>();
		List<Ticket> archive = new ArrayList<Ticket>();
		// fill puts a ticket whose validUntil is still ahead into current, and the expired one
		// into archive.
		db.fill(current, archive);
		assertEquals(1, current.size());
		assertEquals("again", current.get(0).getCodeArea());
		assertEquals(Long.valueOf(2), current.get(0).getTicketId());
		assertEquals(now + 3600000, current.get(0).getValidUntil().getTime());
		assertEquals(1, archive.size());
		assertEquals("old", archive.get(0).getCodeArea());

		List<Ticket> valid = db.getAllValidTickets();
		assertEquals(1, valid.size());
		assertEquals(Long.valueOf(2), valid.get(0).getTicketId());
		// Two rows in all, not three, confirms the replacement; only id 2 counts as valid.
		assertEquals(2, db.getAllTickets().size());

		db.deleteAllTickets();
		assertTrue(db.getAllTickets().isEmpty());
		db.close();
	}
}
