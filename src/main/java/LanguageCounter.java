import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Counts, for each .tmx entry of an archive, the units in each language, so that entries lacking
 * a language are skipped and an entry is left as soon as no more pairs can follow.
 */
public class LanguageCounter {
	/**
	 * Matched literally: only this exact spelling, with one space and double quotes, is counted.
	 */
	private static final String TUV_LANG = "<tuv lang=\"";

	// "archive/entry" -> (language code as written -> number of tuvs in it)
	private HashMap counts = new HashMap();
	// "archive/entry" -> units written from it
	private HashMap written = new HashMap();

	/**
	 * Reads each .tmx entry of the archive once.
	 */
	public LanguageCounter(String archiveName, ZipFile zf) throws IOException {
		Enumeration entries = zf.entries();
		while (entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) entries.nextElement();
			if (ze.getName().toLowerCase().endsWith(".tmx")) {
				// Each entry gets its own stream, which countLans closes once the whole entry has
				// been read.
				counts.put(archiveName + "/" + ze.getName(), countLans(zf.getInputStream(ze)));
			}
		}
	}

	private HashMap countLans(InputStream is) throws IOException {
		HashMap lans = new HashMap();
		String charsetName = "UTF-16LE";
		byte[] BOM = new byte[2];

		// The byte order mark is read as TMXtract.parseTMX reads it.
		is.read(BOM);
		if (BOM[0] == (byte) 0xfe && BOM[1] == (byte) 0xff) {
			charsetName = "UTF-16BE";
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is, charsetName));
		String line;
		while ((line = br.readLine()) != null) {
			int idx = 0;
			while ((idx = line.indexOf(TUV_LANG, idx)) != -1) {
				idx += TUV_LANG.length();
				int end = line.indexOf('"', idx);
				// A value not closed on the same line is not counted, and the rest of that line is
				// skipped.
				if (end == -1) {
					break;
				}
				String lan = line.substring(idx, end);
				Integer n = (Integer) lans.get(lan);
				lans.put(lan, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			}
		}
		br.close();
		return lans;
	}

	/**
	 * The units in a language: its count summed over the codes it is a prefix of, as
	 * TMXtract.emitTU matches it ("EN" counts "EN-GB").
	 */
	private int count(Map lans, String lan) {
		int n = 0;
		for (Iterator it = lans.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// startsWith is case-sensitive: "en" does not count "EN-GB".
			if (((String) e.getKey()).startsWith(lan)) {
				n += ((Integer) e.getValue()).intValue();
			}
		}
		return n;
	}

	public boolean hasLans(String key, String lan1, String lan2) {
		Map lans = (Map) counts.get(key);
		// Unlike decrementLans, a key that was never counted gives false here.
		return lans != null && count(lans, lan1) > 0 && count(lans, lan2) > 0;
	}

	/**
	 * Takes one written unit off both languages; false once either is used up, so that the rest
	 * of the entry need not be read. A key not counted here (a plain .tmx file) gives true.
	 */
	public boolean decrementLans(String key, String lan1, String lan2) {
		Map lans = (Map) counts.get(key);
		if (lans == null) {
			return true;
		}
		Integer w = (Integer) written.get(key);
		int n = w == null ? 1 : w.intValue() + 1;
		written.put(key, Integer.valueOf(n));
		// Strict comparison: with two DE tuvs, the first written unit gives 2 > 1, true, and the
		// second gives 2 > 2, false.
		return count(lans, lan1) > n && count(lans, lan2) > n;
	}
}
