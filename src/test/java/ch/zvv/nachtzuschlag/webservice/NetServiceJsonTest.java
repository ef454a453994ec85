/*
 * Tests the web-service beans' JSON in both directions, using a default Jackson ObjectMapper and
 * Robolectric's Parcel. Each request bean is copied by viaParcel and then serialized by sent, so
 * the assertions see only what the parcel carried. Replies are parsed from literal bodies, and
 * most are then copied through the same parcel round trip. The error test parses one body twice:
 * first as a reply type that must refuse it, then as ServerException, which then goes through a
 * Bundle and a Parcel.
 */
package ch.zvv.nachtzuschlag.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.utils.Crypto;
import ch.zvv.nachtzuschlag.utils.ServiceUtils;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeResponse;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.CouponValueResponse;
import ch.zvv.nachtzuschlag.webservice.beans.MobileInternetBillingRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.RetrieveAccountRequest;
import ch.zvv.nachtzuschlag.webservice.beans.SaveUserDataRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.UseCouponResponse;
import ch.zvv.nachtzuschlag.webservice.enums.CheckNightSupplementStatus;
import ch.zvv.nachtzuschlag.webservice.enums.CouponType;
import ch.zvv.nachtzuschlag.webservice.enums.CouponValueResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.Gender;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.ServerExceptionType;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/**
 * The JSON NetService exchanges with the service: request beans after their trip through the
 * intent's parcel, the replies read into response beans, and the error body read as the
 * ServerException the handlers get back from the bundle. NetService uses a default ObjectMapper.
 * The app's own start is not needed here, so a plain Application hosts these.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetServiceJsonTest {

	/**
	 * Every test shares this mapper. No feature is switched on, so the key names, null handling
	 * and date forms asserted below come from the beans themselves.
	 */
	private final ObjectMapper om = new ObjectMapper();

	/**
	 * Copies a bean the way an intent extra carries it: write it, rewind, then read it back
	 * through the class's CREATOR. The cast is unchecked because the reflected field is read as a
	 * plain Object.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T viaParcel(T bean) throws Exception {
		Parcel p = Parcel.obtain();
		bean.writeToParcel(p, 0);
		// Without the rewind, createFromParcel would start reading at the end of the written data.
		p.setDataPosition(0);
		// getField finds only a public field named CREATOR, so a bean without one throws
		// NoSuchFieldException here and fails the test.
		Parcelable.Creator<T> creator = (Parcelable.Creator<T>) bean.getClass().getField("CREATOR").get(null);
		T copy = creator.createFromParcel(p);
		// Fails when createFromParcel reads fewer bytes than writeToParcel wrote, for example when
		// one field is left out of the read.
		assertEquals("whole parcel read", p.dataSize(), p.dataPosition());
		p.recycle();
		return copy;
	}

	/**
	 * Serializes the parceled copy, not the original, so a field lost in the parcel is also
	 * missing from the body. The reparsed tree lets a test check each key and its JSON type.
	 */
	private JsonNode sent(Parcelable request) throws Exception {
		String body = om.writeValueAsString(viaParcel(request));
		return om.readTree(body);
	}

	@Test
	public void requestBeansSurviveTheIntentAndSerializeToTheServiceKeys() throws Exception {
		JsonNode code = sent(new CheckCodeRequest("7", "2.1", "+41790000000", "tok", "1234"));
		assertEquals("7", code.get("serviceId").asText());
		assertEquals("2.1", code.get("appVersion").asText());
		assertEquals("+41790000000", code.get("phonenumber").asText());
		assertEquals("tok", code.get("appToken").asText());
		assertEquals("1234", code.get("code").asText());

		JsonNode check = sent(new CheckNightSupplementRequest("7", "2.1", "+41790000000", "guid", Language.EN));
		assertEquals("guid", check.get("appAuthGuid").asText());
		// Language.EN is written as the number 1. The isInt check matters because asInt would also
		// turn the string "1" into 1.
		assertEquals(1, check.get("language").asInt());
		assertEquals(true, check.get("language").isInt());

		// A null coupon number is kept as an explicit JSON null, whereas the null birth date below
		// drops its key.
		JsonNode order = sent(new RequestNightSupplementRequest("7", "2.1", "+41790000000", "guid", "0000", null));
		assertEquals("0000", order.get("pin").asText());
		assertEquals(true, order.get("couponNumber").isNull());

		JsonNode step2 = sent(new MobileInternetBillingRequest("7", "2.1", "+41790000000", "guid",
				"https://pay.example/return?billingToken=b1"));
		assertEquals("https://pay.example/return?billingToken=b1", step2.get("returnURL").asText());

		JsonNode retrieve = sent(new RetrieveAccountRequest("7", "2.1", "+41790000000", "guid", Crypto.md5("1234")));
		// The value is the 32-digit lower-case hex MD5 of "1234", passed on unchanged.
		assertEquals("81dc9bdb52d04dc20036dbd8313ed055", retrieve.get("hashedPIN").asText());

		Calendar birth = Calendar.getInstance();
		// clear() zeroes every field, so the time is local midnight of 4 March 1990 with no
		// leftover hours or milliseconds. Months count from zero, hence the MARCH constant.
		birth.clear();
		birth.set(1990, Calendar.MARCH, 4);
		JsonNode user = sent(new SaveUserDataRequest("7", "2.1", "+41790000000", "guid", Gender.FEMALE, birth.getTime()));
		assertEquals("1990-03-04", user.get("birthdate").asText());
		assertFalse(sent(new SaveUserDataRequest("7", "2.1", "+41790000000", "guid", Gender.FEMALE, null)).has("birthdate"));

		// The Authorization header: SHA-256 of the exact body, lower-case hex.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ServiceUtils.hash("abc"));
	}

	@Test
	public void repliesReadIntoResponseBeansAndTravelBack() throws Exception {
		// The service's date form is milliseconds since 1970 inside /Date(...)/, with the slashes
		// JSON-escaped. The +0100 suffix does not move the instant, which stays 1425290400000.
		// Status 0 reads as Bookable.
		CheckNightSupplementResponse check = viaParcel(om.readValue("{\"Status\":0,\"ServerTime\":\"\\/Date(1425290400000+0100)\\/\","
				+ "\"ProductInfo\":{\"Name\":\"Night supplement\",\"Description\":\"One night\",\"Price\":5.0}}",
				CheckNightSupplementResponse.class));
		assertEquals(CheckNightSupplementStatus.Bookable, check.getCheckNightSupplementResponse());
		assertEquals(new Date(1425290400000L), check.getServerTime());
		assertEquals("Night supplement", check.getProductInfo().getName());
		assertEquals(Double.valueOf(5.0), check.getProductInfo().getPrice());

		// ServerTime may also be a bare number, and /Date(...)/ parses both with no offset and
		// with -0000. The CodeArea text only has to parse.
		RequestNightSupplementResponse order = om.readValue("{\"ServerTime\":1425290400000,\"Status\":0,\"Ticket\":"
				+ "{\"CodeArea\":\"a\\r\\n<qr>C</qr>\\r\\nb\",\"OrderedOn\":\"/Date(1425290400000)/\",\"TicketId\":9,"
				+ "\"ValidUntil\":\"/Date(1425340800000-0000)/\"}}", RequestNightSupplementResponse.class);
		assertEquals(new Date(1425340800000L), order.getTicket().getValidUntil());
		try {
			// A plain ISO date must be refused with a JsonProcessingException rather than read as
			// some other time.
			om.readValue("{\"ServerTime\":\"2015-03-02\"}", RequestNightSupplementResponse.class);
			fail("a date the service does not write");
		} catch (JsonProcessingException expected) {
		}

		CouponValueResponse value = viaParcel(om.readValue("{\"Coupon\":{\"Number\":\"C-1\",\"Text\":\"Free ride\","
				+ "\"Value\":5.0,\"Type\":1},\"NewProductPrice\":0.0,\"Status\":0}", CouponValueResponse.class));
		assertEquals(CouponValueResponseStatus.Success, value.getStatus());
		assertEquals("C-1", value.getCoupon().getNumber());
		assertEquals(Double.valueOf(5.0), value.getCoupon().getValue());
		assertEquals(CouponType.FixedAmount, value.getCoupon().getType());
		// The default instances NetService gets as the response-class marker parcel too.
		assertNull(viaParcel(new CouponValueResponse()).getCoupon().getNumber());
		assertNull(viaParcel(new UseCouponResponse()).getTitle());

		UseCouponResponse use = om.readValue("{\"Title\":\"Thanks\",\"Text\":\"You take part.\"}", UseCouponResponse.class);
		assertEquals("You take part.", viaParcel(use).getText());
	}

	@Test
	public void errorBodyBecomesTheServerExceptionTheHandlersRead() throws Exception {
		String body = "{\"Name\":\"AppAuthGuidException\",\"Details\":\"unknown guid\"}";
		// NetService first tries the expected reply type, then the error.
		try {
			// This parse has to fail, or the error body would be taken as a reply.
			om.readValue(body, CheckCodeResponse.class);
			fail("an error body is no CheckCode reply");
		} catch (JsonProcessingException expected) {
		}
		ServerException error = om.readValue(body, ServerException.class);

		Bundle data = new Bundle();
		// The value is stored as a Parcelable but read back with getSerializable, so this passes
		// only while ServerException is also Serializable.
		data.putParcelable("error", error);
		ServerException read = (ServerException) data.getSerializable("error");
		// The Name string maps onto the enum constant itself, hence assertSame.
		assertSame(ServerExceptionType.AppAuthGuidException, read.getName());
		assertEquals("unknown guid", read.getDetails());
		ServerException copy = viaParcel(error);
		assertSame(ServerExceptionType.AppAuthGuidException, copy.getName());
		assertEquals("unknown guid", copy.getDetails());
		// A body without Details gives an empty string, not null, after the parcel round trip.
		assertEquals("", viaParcel(om.readValue("{\"Name\":\"IOException\"}", ServerException.class)).getDetails());
	}
}
