import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Interface texts from the message bundles: messages.properties holds English, the default, and
 * messages_xx.properties each further interface language.
 */
public class Messages {
	private static final String BUNDLE_NAME = "messages";

	/**
	 * Locale.ROOT loads messages.properties itself, so the interface starts in English whatever
	 * the system locale.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = loadBundle(Locale.ROOT);

	private static ResourceBundle loadBundle(Locale locale) {
		// Without fallback, a language with no bundle gets English rather than the system's language.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}

	/**
	 * Picks the interface language by its name as Locale.getDisplayLanguage() spells it; a name
	 * with no bundle gives English.
	 */
	public static void setLanguage(String displayLanguage) {
		Locale locale = Locale.ROOT;
		for (Iterator it = foundLocales().iterator(); it.hasNext();) {
			Locale l = (Locale) it.next();
			// Display names are spelled in the default locale, so the names accepted here change
			// with the system language. There is no break: if two names match, the last one wins.
			if (l.getDisplayLanguage().equals(displayLanguage)) {
				locale = l;
			}
		}
		RESOURCE_BUNDLE = loadBundle(locale);
	}

	/**
	 * English, and each language whose messages_xx.properties ships.
	 */
	private static Vector foundLocales() {
		Vector locales = new Vector();
		locales.add(Locale.ENGLISH);
		String[] isoLans = Locale.getISOLanguages();
		for (int i = 0; i < isoLans.length; i++) {
			// "en" is skipped because English is already first and comes from messages.properties.
			// The leading slash looks for the bundle at the class path root.
			if (!isoLans[i].equals("en") && Messages.class.getResource("/" + BUNDLE_NAME + "_" + isoLans[i] + ".properties") != null) {
				locales.add(new Locale(isoLans[i]));
			}
		}
		return locales;
	}

	/**
	 * The names of the interface languages found, as setLanguage takes them.
	 */
	public Iterator foundLansIterator() {
		Vector names = new Vector();
		for (Iterator it = foundLocales().iterator(); it.hasNext();) {
			names.add(((Locale) it.next()).getDisplayLanguage());
		}
		return names.iterator();
	}
}
