/*
 * Lists the interface languages found and switches the bundle by display name, with English as the
 * fallback for a name that has no bundle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class MessagesTest {
	@After
	public void backToEnglish() {
		// RESOURCE_BUNDLE is static, and "" matches no display name, so this puts English back for
		// later tests.
		Messages.setLanguage("");
	}

	@Test
	public void interfaceLanguageIsPickedByItsDisplayName() {
		Vector names = new Vector();
		for (Iterator it = new Messages().foundLansIterator(); it.hasNext();) {
			names.add(it.next());
		}
		assertTrue(names.toString(), names.contains(Locale.ENGLISH.getDisplayLanguage()));
		// Holds only if messages_fr.properties is on the test class path.
		assertTrue(names.toString(), names.contains(Locale.FRENCH.getDisplayLanguage()));

		Messages.setLanguage(Locale.FRENCH.getDisplayLanguage());
		assertEquals("Lancer", Messages.getString("Proceed"));
		assertEquals("Anglais (EN)", Messages.getString("Lan.1"));

		Messages.setLanguage("Klingon");
		assertEquals("Proceed", Messages.getString("Proceed"));
	}
}
