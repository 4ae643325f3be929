/*
 * Plain checks of helpers in Common and TimeUtils. Common.decode must turn base64 of UTF-8 text
 * back into the text. formatDate pads a readable date to the pattern and returns text it cannot
 * read unchanged, and isMobileNO accepts exactly eleven digits that start with 1.
 */
package com.dalrivia.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.TimeUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the lists, forms and query answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void decodeReversesTheQueryAnswersEncoding() {
		String json = "{\"state\":0,\"data\":[{\"state\":\"未处理\"}]}";
		// The text is encoded without line breaks; decode must give back the exact JSON, Chinese
		// text included.
		String encoded = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		assertEquals(json, Common.decode(encoded));
	}

	@Test
	public void datesArePaddedAndUnreadableTextKept() {
		assertEquals("2026-03-07", TimeUtils.formatDate("2026-3-7", "yyyy-MM-dd"));
		assertEquals("2026-12-25", TimeUtils.formatDate("2026-12-25", "yyyy-MM-dd"));
		assertEquals("未设置", TimeUtils.formatDate("未设置", "yyyy-MM-dd"));
		// Day 30 of month 2 must come back unchanged rather than roll into the next month.
		assertEquals("2026-2-30", TimeUtils.formatDate("2026-2-30", "yyyy-MM-dd"));
	}

	@Test
	public void mobileNumbersAreElevenDigitsStartingWithOne() {
		assertTrue(Common.isMobileNO("13800000001"));
		// Ten digits, twelve digits, a leading 2 and empty text are all refused.
		assertFalse(Common.isMobileNO("1380000000"));
		assertFalse(Common.isMobileNO("23800000001"));
		assertFalse(Common.isMobileNO("138000000012"));
		assertFalse(Common.isMobileNO(""));
	}
}
