/*
 * Feeds ChinaMobileSdk's reply parsers non-XML, empty, null and oddly nested input, and checks
 * what each returns. The results are null when nothing parses, "" for a missing code or level, and
 * null for a missing element's text. The SDK instance needs the Robolectric application as its
 * Context. It is released in finally, so a failed assertion still releases it.
 */
package com.soldaren.ringtone.util.chinamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mm reply parsers on replies that are not what they expect. */
@RunWith(RobolectricTestRunner.class)
public class ChinaMobileParsersTest {
	@Test
	public void malformedReplies() {
		ChinaMobileSdk sdk = ChinaMobileSdk.getInstance(RuntimeEnvironment.getApplication());
		try {
			// not XML (a proxy's error page) or empty: no result, which the tasks turn into "-1"
			assertNull(sdk.parseBaseResult("<html><body>502 Bad Gateway"));
			assertNull(sdk.parseBaseResult(""));
			assertNull(sdk.parseToneBoxResult("502 Bad Gateway"));
			assertNull(sdk.parseStreamUrl(null));
			// the base result finds its codes at any depth, the others only under the root
			String nested = "<a><b><resCode>301001</resCode><resMsg>x</resMsg><streamUrl>u</streamUrl></b></a>";
			assertEquals("301001", sdk.parseBaseResult(nested).getResCode());
			// parseStreamUrl looks only under the root, so it misses the nested codes. It still
			// returns a result, with resCode "" and streamUrl null, rather than null.
			assertEquals("", sdk.parseStreamUrl(nested).getResCode());
			assertNull(sdk.parseStreamUrl(nested).getStreamUrl());
			// a tone element without text is skipped, unknown ones are ignored, the rest is kept
			ChinaMobileSdk.ToneBoxResult box = sdk.parseToneBoxResult("<r><resCode>000000</resCode><resMsg>ok</resMsg>"
					+ "<ToneInfo><toneID>ID1</toneID><toneName/><singerName>S</singerName><x>y</x></ToneInfo><ToneInfo/></r>");
			// The second, empty ToneInfo still counts as a tone, so the list has two entries and
			// that one's fields are all null.
			assertEquals(2, box.getTones().size());
			assertEquals("ID1", box.getTones().get(0).getToneId());
			assertNull(box.getTones().get(0).getToneName());
			assertEquals("S", box.getTones().get(0).getSingerName());
			assertNull(box.getTones().get(1).getToneId());
			// An empty UserInfo element gives userLevel "", not null, matching how a missing
			// resCode comes back.
			assertEquals("", sdk.parseUserInfo("<r><resCode>0</resCode><resMsg>m</resMsg><UserInfo/></r>").getUserLevel());
		} finally {
			// Release runs in finally so the SDK instance is freed even when an assertion above
			// fails.
			sdk.release();
		}
	}
}
