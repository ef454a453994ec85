/*
 * Walks one venue document with JsonHolder. child takes dot-separated paths, at indexes into lists
 * and value converts a leaf. Any broken path gives a holder whose isNull is true rather than an
 * exception.
 */
package com.miravel.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miravel.api.json.impl.JsonHolderFactory;

import org.junit.Test;

public class JsonHolderTest {

	private static final String VENUE = "{\"response\":{\"venue\":{\"name\":\"Club\",\"hereNow\":{\"count\":3},"
			+ "\"tips\":[{\"text\":\"a\"},{\"text\":\"b\"}],\"closed\":null}}}";

	@Test
	public void dottedPathsWalkNestedObjectsAndLists() throws Exception {
		JsonHolder venue = JsonHolderFactory.createHolderFromString(VENUE).child("response.venue");
		// isAtom holds for the venue object itself.
		assertTrue(venue.isAtom());
		assertEquals("Club", venue.child("name").value().asString());
		assertEquals(Integer.valueOf(3), venue.child("hereNow.count").value().asInteger());
		JsonHolder tips = venue.child("tips");
		assertTrue(tips.isList());
		assertEquals(2, tips.length());
		assertEquals("b", tips.at(1).child("text").value().asString());
	}

	@Test
	public void brokenPathsEndInANullHolder() throws Exception {
		JsonHolder venue = JsonHolderFactory.createHolderFromString(VENUE).child("response.venue");
		// "closed" is present but null, and hasChild treats it as absent.
		assertFalse(venue.hasChild("closed"));
		assertFalse(venue.hasChild("name.first"));
		assertTrue(venue.child("missing.deeper").isNull());
		// An index past the two tips gives a null holder.
		assertTrue(venue.child("tips").at(5).isNull());
		assertEquals("none", venue.child("missing").valueOr("none").asString());
		assertTrue(JsonHolderFactory.createHolderFromString("").isNull());
	}
}
