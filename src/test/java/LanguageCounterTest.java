/*
 * Builds an archive of two .tmx entries with the TMXtractTest helpers, then reads it with
 * LanguageCounter. Checks the per-entry language test and the point at which decrementLans reports
 * an entry as used up.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanguageCounterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void countsUnitsPerEntryAndLanguageByPrefix() throws Exception {
		File zip = TMXtractTest.zip(new File(folder.getRoot(), "some.zip"),
				"a.tmx", TMXtractTest.tmx(new String[]{"EN-GB", "Hello", "DE-DE", "Hallo"},
						new String[]{"EN-GB", "Water", "DE-DE", "Wasser"},
						new String[]{"EN-GB", "Cat", "FR-FR", "Chat"}),
				"b.tmx", TMXtractTest.tmx(new String[]{"EN-GB", "Cat", "FR-FR", "Chat"}));
		try (ZipFile zf = new ZipFile(zip)) {
			LanguageCounter counter = new LanguageCounter("some.zip", zf);

			// "EN" matches "EN-GB" by prefix, so a.tmx counts 3 EN and 2 DE units.
			assertTrue(counter.hasLans("some.zip/a.tmx", "EN", "DE"));
			assertFalse("no DE unit", counter.hasLans("some.zip/b.tmx", "EN", "DE"));

			// a.tmx holds two DE units: the second written one uses them up.
			assertTrue(counter.decrementLans("some.zip/a.tmx", "EN", "DE"));
			// After the second call the written count n is 2, and the DE count 2 > 2 fails.
			assertFalse(counter.decrementLans("some.zip/a.tmx", "EN", "DE"));

			// No count exists under this key, so decrementLans answers true.
			assertTrue("a plain file read after the archive", counter.decrementLans("/./other.tmx", "EN", "DE"));
		}
	}
}
