/*
 * Writes TMX files and ZIP archives into a temporary folder and runs TMXtract on them in a child
 * JVM. It then checks the exit code, the output file's bytes, and the captured standard output and
 * error. The tmx and zip helpers are shared with LanguageCounterTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line as a user runs it, in a child java process, since TMXtract ends in System.exit.
 */
public class TMXtractTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A TMX file as UTF-16LE with byte order mark; each unit is given as lang, text, lang, text... */
	static byte[] tmx(String[]... units) {
		// Each unit's tuid is its index in the arguments, which the expected outputs rely on (the
		// third unit is tuid="2").
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" ?>\n<tmx version=\"1.4\">\n<header>\n</header>\n<body>\n");
		for (int i = 0; i < units.length; i++) {
			sb.append("<tu tuid=\"" + i + "\">\n");
			// j steps by 2 and reads j + 1, so each array needs an even length.
			for (int j = 0; j < units[i].length; j += 2) {
				sb.append("<tuv lang=\"" + units[i][j] + "\"><seg>" + units[i][j + 1] + "</seg></tuv>\n");
			}
			sb.append("</tu>\n");
		}
		sb.append("</body>\n</tmx>\n");
		// The UTF_16LE charset writes no byte order mark, so the two mark bytes are put in front
		// by hand.
		byte[] text = sb.toString().getBytes(StandardCharsets.UTF_16LE);
		byte[] file = new byte[text.length + 2];
		// 0xff then 0xfe marks little endian; LanguageCounter reads UTF-16BE only for fe ff, and
		// UTF-16LE otherwise.
		file[0] = (byte) 0xff;
		file[1] = (byte) 0xfe;
		System.arraycopy(text, 0, file, 2, text.length);
		return file;
	}

	/** A ZIP archive of entries given as name, content, name, content... */
	static File zip(File zip, Object... entries) throws IOException {
		// Closing the stream writes the ZIP central directory, without which ZipFile cannot open
		// the archive.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// Arguments come in pairs of a String name and byte[] content; an odd count overruns
			// entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				zos.putNextEntry(new ZipEntry((String) entries[i]));
				zos.write((byte[]) entries[i + 1]);
			}
		}
		return zip;
	}

	private String stdout, stderr;

	/**
	 * Runs the java of the current JRE with the test's class path. The child's working directory
	 * is the temporary folder, so relative names in args resolve there.
	 */
	private int run(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "TMXtract";
		System.arraycopy(args, 0, cmd, 4, args.length);
		File out = folder.newFile(), err = folder.newFile();
		// Output goes to files, so the child never blocks on a full pipe before waitFor returns
		// its exit code.
		Process p = new ProcessBuilder(cmd).directory(folder.getRoot()).redirectOutput(out).redirectError(err).start();
		int rc = p.waitFor();
		stdout = new String(Files.readAllBytes(out.toPath()));
		stderr = new String(Files.readAllBytes(err.toPath()));
		return rc;
	}

	@Test
	public void extractsSourceAndTargetOfEachUnitFromArchivesAndPlainFiles() throws Exception {
		// In a.tmx the second unit lacks DE and the third has DE before EN; b.tmx has no DE at
		// all.
		zip(new File(folder.getRoot(), "some.zip"),
				"a.tmx", tmx(new String[]{"EN-GB", "Hello", "FR-FR", "Bonjour", "DE-DE", "Hallo"},
						new String[]{"EN-GB", "Only English", "FR-FR", "Seulement"},
						new String[]{"DE-DE", "Wasser", "EN-GB", "Water"}),
				"b.tmx", tmx(new String[]{"EN-GB", "Cat", "FR-FR", "Chat"}),
				"c.tmx", tmx(new String[]{"EN-GB", "Dog", "DE-DE", "Hund"}));
		Files.write(new File(folder.getRoot(), "other.tmx").toPath(), tmx(new String[]{"DE-AT", "Servus", "EN-US", "Hi"}));

		// The arguments are source language, target language, output file, then the inputs.
		assertEquals(0, run("EN", "DE", "out.tmx", "some.zip", "other.tmx"));

		byte[] out = Files.readAllBytes(new File(folder.getRoot(), "out.tmx").toPath());
		assertEquals((byte) 0xff, out[0]);
		assertEquals((byte) 0xfe, out[1]);
		String text = new String(out, 2, out.length - 2, StandardCharsets.UTF_16LE);
		assertTrue(text, text.startsWith("<?xml version=\"1.0\" ?>\n"));
		assertTrue(text, text.contains("srclang=\"EN-GB\""));
		assertTrue(text, text.trim().endsWith("</body>\n</tmx>"));
		// The body is sliced between its tags and split on the blank lines that separate units.
		String[] units = text.substring(text.indexOf("<body>") + 6, text.indexOf("</body>")).trim().split("\n\n");
		assertEquals(4, units.length);
		// Only the EN and DE variants are kept; the FR one is dropped.
		assertEquals("<tu tuid=\"0\">\n<tuv lang=\"EN-GB\"><seg>Hello</seg></tuv>\n<tuv lang=\"DE-DE\"><seg>Hallo</seg></tuv>\n</tu>", units[0]);
		// The EN variant is written first even though DE precedes it in the input.
		assertEquals("<tu tuid=\"2\">\n<tuv lang=\"EN-GB\"><seg>Water</seg></tuv>\n<tuv lang=\"DE-DE\"><seg>Wasser</seg></tuv>\n</tu>", units[1]);
		// a.tmx stops once its DE units are used up; c.tmx is read all the same.
		assertEquals("<tu tuid=\"0\">\n<tuv lang=\"EN-GB\"><seg>Dog</seg></tuv>\n<tuv lang=\"DE-DE\"><seg>Hund</seg></tuv>\n</tu>", units[2]);
		// DE-AT and EN-US still match DE and EN by prefix.
		assertEquals("<tu tuid=\"0\">\n<tuv lang=\"EN-US\"><seg>Hi</seg></tuv>\n<tuv lang=\"DE-AT\"><seg>Servus</seg></tuv>\n</tu>", units[3]);

		// The archive line appears once; the file count of 4 takes in the three entries plus the
		// plain file, and the last line gives the unit total.
		assertEquals("Archive ./some.zip (1 of 1)\nFile a.tmx (1 of 4)\nFile b.tmx (2 of 4)\nFile c.tmx (3 of 4)\n"
				+ "File ./other.tmx (4 of 4)\nTranslation units written: 4\n", stdout);
	}

	@Test
	public void unitsThatEachStandOnOneLineAreAllExtracted() throws Exception {
		// Each unit stands on a single line, with no line break between its variants.
		String units = "";
		for (int i = 0; i < 3; i++) {
			units += "<tu><tuv lang=\"EN\"><seg>e" + i + "</seg></tuv><tuv lang=\"DE\"><seg>d" + i + "</seg></tuv></tu>\n";
		}
		// U+FEFF encoded as UTF-16LE gives the bytes ff fe, the same mark the tmx helper writes.
		Files.write(new File(folder.getRoot(), "in.tmx").toPath(), ("\ufeff<tmx><body>\n" + units + "</body></tmx>\n").getBytes(StandardCharsets.UTF_16LE));

		assertEquals(0, run("EN", "DE", "out.tmx", "in.tmx"));
		String text = new String(Files.readAllBytes(new File(folder.getRoot(), "out.tmx").toPath()), StandardCharsets.UTF_16LE);
		for (int i = 0; i < 3; i++) {
			// Each variant is expected on a line of its own, unlike the input.
			assertTrue(text, text.contains("<tu><tuv lang=\"EN\"><seg>e" + i + "</seg></tuv>\n<tuv lang=\"DE\"><seg>d" + i + "</seg></tuv>\n</tu>"));
		}
	}

	@Test
	public void fewerThanFourArgumentsPrintUsageAndExitWithOne() throws Exception {
		// Three arguments are one fewer than the four needed.
		assertEquals(1, run("EN", "DE", "out.tmx"));
		assertTrue(stdout, stdout.startsWith("Usage: TMXtract"));
	}

	@Test
	public void outputThatCannotBeOpenedIsReportedOnStandardError() throws Exception {
		zip(new File(folder.getRoot(), "some.zip"), "a.tmx", tmx(new String[]{"EN-GB", "Hello", "DE-DE", "Hallo"}));

		// The directory "missing" is never created, so the output cannot be opened, yet the exit
		// code is still 0.
		assertEquals(0, run("EN", "DE", "missing" + File.separator + "out.tmx", "some.zip"));
		assertEquals("The output file cannot be opened.\n", stderr);
	}
}
