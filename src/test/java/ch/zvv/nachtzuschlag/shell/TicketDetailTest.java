/*
 * Robolectric test of the ticket detail screen for one current and one expired ticket. Both
 * tickets are written straight into the database before MainActivity launches. Each list must then
 * show exactly one row, and opening it shows TicketDetailFragment. The test reads the text around
 * the QR code and decodes the code from the rendered bitmap with ZXing. It checks the valid-until
 * and ordered-on lines, and that the valid-until colour is red only for the expired ticket.
 */
package ch.zvv.nachtzuschlag.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.TicketDetailFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J11: a stored ticket opened from the tickets tab shows its QR code, its valid-until (in red
 * once expired) and when it was ordered.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {

	/**
	 * One minute in milliseconds; the long literal keeps larger multiples such as 3000 * MINUTE
	 * from overflowing int.
	 */
	private static final long MINUTE = 60 * 1000L;

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void storedTicketsOpenWithQrCodeAndValidity() throws Exception {
		Host host = new Host();
		RegisteredUser.register(false);
		long now = System.currentTimeMillis();
		// Three minutes ago, which later gives the ordered-on tip its value of 3.
		Date ordered = new Date(now - 3 * MINUTE);
		// Valid for 300 more minutes, so this ticket is current.
		Date until = new Date(now + 300 * MINUTE);
		DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// as the service issues them: text, the code in <qr>…</qr>, text
		store.storeTicket(new Ticket("Nachtzuschlag\r\n<qr>NZ-1001-4F2A9C01</qr>\r\nbis 07:00", ordered, 1001L, until));
		// Ordered 3000 minutes ago and expired 2000 minutes ago, so this ticket belongs in the
		// archive.
		store.storeTicket(new Ticket("Nachtzuschlag\r\n<qr>NZ-1000-0B7D33E2</qr>\r\nbis 07:00", new Date(now - 3000 * MINUTE),
				1000L, new Date(now - 2000 * MINUTE)));
		// Closed before launch so that the app's own database access sees the committed rows.
		store.close();
		MainActivity main = RegisteredUser.launchMain(host);

		View detail = open(main, host, R.id.current_tickets_list);
		// The text before and after the qr tags is shown on either side of the code, with the CRLF
		// line breaks removed.
		assertEquals("Nachtzuschlag", text(detail, R.id.screen_ticket_code_before));
		assertEquals("bis 07:00", text(detail, R.id.screen_ticket_code_after));
		assertEquals("NZ-1001-4F2A9C01", qrCode(detail));
		// kk is the 1 to 24 hour field, and the valid-until line adds an "h" that the ordered-on
		// line does not have.
		assertEquals(main.getString(R.string.screen_ticket_valid_until, DateFormat.format("dd.MM.yyyy kk:mm", until) + "h"),
				text(detail, R.id.screen_ticket_valid_until));
		assertEquals(main.getString(R.string.screen_ticket_ordered_on, DateFormat.format("dd.MM.yyyy kk:mm", ordered)),
				text(detail, R.id.screen_ticket_ordered_on));
		// The tip is formatted with the whole minutes since the ticket was ordered, here 3.
		assertEquals(main.getString(R.string.screen_ticket_notif2, 3L), text(detail, R.id.screen_ticket_ordered_on_tip));
		int red = main.getResources().getColor(R.color.screen_ticket_red);
		// The colour of a ticket that is still valid must differ from the red used once it has
		// expired.
		assertNotEquals(red, ((TextView) detail.findViewById(R.id.screen_ticket_valid_until)).getCurrentTextColor());

		MainShellTest.back(main, host);
		// Switches the list to archived tickets, where only the expired ticket must appear.
		main.findViewById(R.id.archive_radio_btn).performClick();
		detail = open(main, host, R.id.archive_tickets_list);
		assertEquals("NZ-1000-0B7D33E2", qrCode(detail));
		assertEquals(red, ((TextView) detail.findViewById(R.id.screen_ticket_valid_until)).getCurrentTextColor());
		// The ordered-on tip is hidden for an archived ticket.
		assertEquals(View.GONE, detail.findViewById(R.id.screen_ticket_ordered_on_tip).getVisibility());
	}

	/** Taps the list's only row and gives the ticket detail's view. */
	private static View open(MainActivity main, Host host, int list) {
		ViewGroup rows = (ViewGroup) main.findViewById(list);
		// Exactly one row, so each ticket landed in the right list and clicking row 0 opens the
		// intended ticket.
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		host.run();
		return ((TicketDetailFragment) main.getLastFragment()).getView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Reads the QR code the screen shows, as a scanner at the gate would. */
	private static String qrCode(View view) throws Exception {
		// Assumes the image view holds a BitmapDrawable; any other drawable makes the cast fail.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.ticket_qr_code_image)).getDrawable()).getBitmap();
		// One ARGB int per pixel, in rows of width, as RGBLuminanceSource expects.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// The code is decoded back from the pixels, so a wrong or unreadable image fails here with
		// a ZXing exception.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
