/*
 * Checks how the upcoming-episodes setting string becomes a day count, including a non-numeric
 * value.
 */
package com.lannefen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrefTest extends AppTestCase {

	@Test
	public void theUpcomingSettingMapsToDaysAndBadValuesFallBackToAYear() {
		Pref.setPrefString(Pref.PREF_UPCOMING_AHEAD, "0");
		assertEquals(7, Pref.getDaysFromUpcoming());
		Pref.setPrefString(Pref.PREF_UPCOMING_AHEAD, "2");
		assertEquals(28, Pref.getDaysFromUpcoming());

		Pref.setPrefString(Pref.PREF_UPCOMING_AHEAD, "null");
		assertEquals(365, Pref.getDaysFromUpcoming());

		Pref.setPrefString(Pref.PREF_UPCOMING_AHEAD, "soon");
		// With the same unparsable value stored, the first read gives 7 and the second gives 365,
		// so a read changes what later reads return.
		assertEquals(7, Pref.getDaysFromUpcoming());
		assertEquals(365, Pref.getDaysFromUpcoming());
	}
}
