/*
 * Extracts translation units in two chosen languages from TMX files, loose or inside ZIP archives,
 * and merges them into one UTF-16LE TMX output. The constructor either keeps an SWT shell running
 * or, given command-line arguments, sets the languages, output and inputs and calls importFromAll.
 * importFromAll sizes all inputs for the progress display and opens the writer. It then calls
 * importFrom for each input, which hands each TMX stream to parseTMX. parseTMX cuts the text into
 * <tu> blocks with a line-based state machine, and emitTU keeps only the two chosen <tuv>
 * elements; the header is written just before the first kept unit, and the footer only if a header
 * was written.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class TMXtract {
	/**
	 * States of parseTMX: header text before any unit, inside a unit, and the rest of a line after
	 * a unit has closed.
	 */
	public static final short
		BEFORE_FIRST_TU = 0,
		COLLECTING_TU = 1,
		BETWEEN_TU = 2;


	/**
	 * Input names relative to path; fileSizes is indexed in step with this array, and zipNumber
	 * counts the names ending in .zip, all rebuilt by setFiles.
	 */
	private String[] files;
	private long[] fileSizes;
	private int zipNumber;

	public static void main(String[] args) {
		new TMXtract(args);
	}

	/**
	 * Sum of the sizes found by calculateSizesAll, used as the maximum of the progress display.
	 */
	private long totalSize = 0L;
	private String path;
	private	String outFile = "default.tmx";
	/**
	 * Index 0 is the source language and 1 the target; emitTU matches each as a prefix of a tuv
	 * lang attribute and writes the source tuv first.
	 */
	private String[] isoLan = new String[2];
	private int countLan1Total;
	private int countLan1;
	private int countLan2Total;
	private int countLan2;

	private BufferedReader br = null;
	private BufferedWriter bw = null;
	private FileOutputStream fos = null;

	/**
	 * Set by emitTMXHeader and cleared by importFromAll at the start of each run, so one run
	 * writes at most one header.
	 */
	private boolean isHeaderOut = false;

	/**
	 * Running byte total across inputs, advanced by each file's declared size once it is read or
	 * skipped.
	 */
	private long bytesRead = 0L;
	private int tuCounter;

	/**
	 * Created per archive in importFrom; it decides which entries are parsed and, through emitTU,
	 * when reading a file stops early.
	 */
	private LanguageCounter languageCounter = null;
	private boolean stopnow = false;

	/**
	 * One-based number of the archive being reported, reset at the start of each pass.
	 */
	private int archiveCounter = 1;

	private UI UserInterface;

	private boolean shellDisposed = false;
	/**
	 * Polled by the import loops; importFromAll clears it at the end of a run.
	 */
	private boolean interrupted;

	private Messages messages	= new Messages();
	/**
	 * The SWT loop in the constructor keeps reopening the shell while this is non-null.
	 */
	private String UILan;

	/**
	 * Runs the whole program and ends with exit status 0; without arguments it uses the SWT
	 * interface, and any exception there prints usage and exits with status 2.
	 */
	public TMXtract (String[] args) {
		if (args == null || args.length == 0) {
			try {
				System.err.println("try UI");
				setUILan(Locale.getDefault().getDisplayLanguage());
				// A new SWT_UI is built on each pass, so the shell reopens as long as the UI
				// language stays set, and clearing it ends the loop.
				while(getUILan() != null) {
					UserInterface = new SWT_UI(this);
					UserInterface.startShell();
				}
			} catch(Exception e) {
				System.err.println("Error no command line");
				printUsage(2);
			}
		} else {
			// Two languages, an output and at least one input are needed; with fewer arguments
			// usage is printed and the exit status is 1.
			if (args.length < 4) {
				System.err.println("Error on command line");
				printUsage(1);
			} else {
				UserInterface = new Console_UI();

				setPath(".");
				setOutFile(args[2]);
				setIsoLan(args[0], 0);
				setIsoLan(args[1], 1);

				// Arguments from the fourth on are inputs, e.g. "EN DE out.tmx a.zip b.zip" gives
				// a.zip and b.zip, read from the current directory.
				String[] sl = new String[args.length - 3];
				for(int i = 0; i < sl.length; i++) {
					sl[i] = args[i+3];
				}
				setFiles(sl);


				importFromAll();
				UserInterface.lastFile();
			}
		}

		System.exit(0);
	}

	/**
	 * Never returns: the program exits with the given code after printing the usage line.
	 */
	private void printUsage(int errCode) {

		System.out.println("Usage: TMXtract <source lan> <target lan> output.tmx input1.zip [input2.zip...]");
		System.exit(errCode);
	}

	/**
	 * Resets the progress display and adds up the uncompressed size of each .tmx entry in every
	 * archive and the length of every other file, counting one file per entry or loose file. It
	 * then sets the progress maxima; an archive that cannot be opened is skipped after its stack
	 * trace is printed.
	 */
	public void calculateSizesAll() {
		ZipEntry ze = null;
		totalSize = 0L;
		int numFiles = 0;
		archiveCounter = 1;
		UserInterface.setActualFile(0);
		UserInterface.clearFile();
	    UserInterface.setActualSize(0L, 0L);

		if (this.files != null) {
			for (int i=0;i < this.files.length;i++) {
				if(this.files[i].toLowerCase().endsWith("zip")) {
					 ZipFile zf;
					try {
						UserInterface.setActualArchive(this.files[i], this.archiveCounter++, -1);

						zf = new ZipFile(this.path + File.separatorChar + this.files[i]);
					} catch (IOException ioe) {
						ioe.printStackTrace();
						continue;
					}
					Enumeration entries = zf.entries();
				      while (entries.hasMoreElements()) {
				        ze = (ZipEntry) entries.nextElement();
				        if (ze.getName().toLowerCase().endsWith(".tmx")) {
				        	// For an archive, the slot ends up holding the size of its last .tmx
				        	// entry, while the total receives all of them.
				        	this.fileSizes[i] = ze.getSize();
				        	this.totalSize += this.fileSizes[i];
				        	numFiles++;
			        	}
				    }
				      try {
				    	  zf.close();
				      } catch (IOException ioe) {
				    	  ioe.printStackTrace();
				      }
				} else {
					this.fileSizes[i] = new File(this.path + File.separatorChar + this.files[i]).length();
					this.totalSize += this.fileSizes[i];
					numFiles++;
				}
			}
		}

		UserInterface.setMaxForProgbars(this.totalSize, numFiles);
	}

	/**
	 * Writes a unit only when both languages have a tuv with a closing tag; any other unit is
	 * dropped with no output.
	 */
	private void emitTU(StringBuffer tu, String zipName, String filename) throws IOException {

		int idxLan1Start = -1;
		int idxLan1End	 = -1;
		int idxLan2Start = -1;
		int idxLan2End	 = -1;

		if (((idxLan1Start = tu.indexOf("<tuv lang=\"" + this.isoLan[0])) != -1) &&
			((idxLan2Start = tu.indexOf("<tuv lang=\"" + this.isoLan[1])) != -1) &&
			((idxLan1End   = tu.indexOf("</tuv>", idxLan1Start)) != -1) &&
			((idxLan2End   = tu.indexOf("</tuv>", idxLan2Start)) != -1)) {

			// Everything before the first tuv, such as the opening tu tag with its props or notes,
			// is copied unchanged.
			this.bw.write(tu.substring(0, tu.indexOf("<tuv")));

			// The +6 keeps the six-character "</tuv>", e.g. a tuv starting at 20 whose closing tag
			// starts at 60 is copied from 20 up to 66.
			this.bw.write(tu.substring(idxLan1Start, idxLan1End + 6));
			this.bw.newLine();
			this.bw.write(tu.substring(idxLan2Start, idxLan2End + 6));
			this.bw.newLine();

			this.bw.write("</tu>");
			this.bw.newLine();
			this.bw.newLine();

			this.tuCounter++;
			this.countLan1++;
			this.countLan1Total++;
			this.countLan2++;
			this.countLan2Total++;

			UserInterface.setActualTU(this.tuCounter);

			// Once decrementLans returns false, parseTMX stops reading the current file;
			// parseTMX clears the flag before each file, an archive's entries included.
			this.stopnow = this.languageCounter != null && !this.languageCounter.decrementLans(zipName + "/" + filename, this.isoLan[0], this.isoLan[1]);
		}
	}

	public String[] getFiles() {
		return this.files;
	}

	public String getIsoLan(int idx) {
		return this.isoLan[idx];
	}

	public String getOutFile() {
		return outFile;
	}
	
	public String getPath() {
		return this.path;
	}
	/**
	 * Names ending in "zip" are read as archives. Each .tmx entry is parsed, or skipped when the
	 * LanguageCounter says it lacks the pair, and a skipped entry still advances the byte progress
	 * by its size. Any other name is parsed as a single TMX file.
	 */
	public void importFrom(int fileNumber, String filename) throws IOException, FileNotFoundException, ZipException {

		ZipEntry ze = null;
		if(filename.toLowerCase().endsWith("zip")) {
			ZipFile zf = new ZipFile(filename);

			UserInterface.setActualArchive(filename, this.archiveCounter++, this.zipNumber);

			this.languageCounter = new LanguageCounter(filename, zf);

			Enumeration entries = zf.entries();
		    while (entries.hasMoreElements() && !isInterrupted()) {
		       	ze = (ZipEntry) entries.nextElement();
		       	
		        if (ze.getName().toLowerCase().endsWith(".tmx")) {
		        	
		        	if (this.languageCounter.hasLans(filename + "/" + ze.getName(), this.isoLan[0], this.isoLan[1])) {
		        		parseTMX(zf.getInputStream(ze), filename, ze.getName(), ze.getSize());
		        	} else {
		        		UserInterface.nextFile(ze.getName(), ze.getSize());

			    		this.bytesRead += ze.getSize();
			    		UserInterface.setActualSize(bytesRead, ze.getSize());
		        	}
		        }
		    }
		    zf.close();
		    ze = null;
		} else {
			File f = new File(filename);
			UserInterface.setActualArchive("", 0, this.zipNumber);
			parseTMX(new FileInputStream(f), "", filename, f.length());
		}
	}

	/**
	 * Runs one full extraction: resets counters and progress, writes every input into a new output
	 * file, and reports failures as alerts instead of throwing.
	 */
	public void importFromAll() {
		this.tuCounter	= 0;
		this.bytesRead	= 0;

		calculateSizesAll();
		UserInterface.setActualTU(0);
		this.archiveCounter = 1;
		this.isHeaderOut = false;

		if (this.files != null) {
			try {
				// No byte order mark is written yet; emitTMXHeader writes it through fos before
				// the first text.
				this.bw = new BufferedWriter(new OutputStreamWriter(
						fos = new FileOutputStream(this.outFile), "UTF-16LE"));

				for (int i=0;i < this.files.length && !isInterrupted();i++) {
					this.importFrom(i, this.path + File.separatorChar + this.files[i]);
				}

				// The footer is written only if a header was written; with no units the output file
				// stays empty.
				if (this.isHeaderOut) {
					this.bw.newLine();
			        this.bw.write("</body>");
			        this.bw.newLine();
			        this.bw.write("</tmx>");
			        this.bw.newLine();
				}
				this.bw.close();
				this.bw = null;
			} catch (FileNotFoundException fnfe) {
				// The writer is still unset only when the output itself could not be opened; else
				// an input file is missing.
				UserInterface.alert(Messages.getString(this.bw == null ? "OutFileOpenError" : "IOError"));
			} catch (ZipException ze) {
				UserInterface.alert(Messages.getString("ZipError"));
			} catch (IOException ioe) {
				UserInterface.alert(Messages.getString("IOError"));
			} finally {
				// After an error the output is closed here, so its file handle is released.
				try {
					if (this.bw != null) this.bw.close();
				} catch (IOException ioe) {
				}
				this.bw = null;
			}
		}

		// Cleared so that a cancelled run does not stop the next one.
		setInterrupted(false);
	}

	/**
	 * True once both languages, the input list and the output name are non-null.
	 */
	public boolean isReadyToProceed() {
		return
			this.isoLan[0] != null &&
			this.isoLan[1] != null &&
			this.files != null &&
			this.outFile != null;
	}

	public boolean isShellDisposed() {
		return shellDisposed;
	}
	/**
	 * Reads one TMX stream line by line and passes each complete tu block to emitTU. Reading stops
	 * at the end of the stream, when stopnow is set, or on interrupt, and the stream is always
	 * closed.
	 */
	public void parseTMX(InputStream is, String zipName, String filename, long fileSize) throws IOException {
		int idx;
		String before_tu = "";
        String line = "";
        long byteCounter = 0;
        String charsetName = "UTF-16LE";
        byte[] BOM = new byte[2];

        UserInterface.nextFile(filename, fileSize);
        this.stopnow = false;

        try {
	        // The first two bytes are read as a byte order mark; FE FF selects big-endian, and
	        // anything else keeps UTF-16LE.
	        is.read(BOM);
	        if (BOM[0] == (byte) 0xfe && BOM[1] == (byte) 0xff ) {
	        	charsetName = "UTF-16BE";
	        }
			this.br = new BufferedReader(new InputStreamReader(is, charsetName));

			int state = BEFORE_FIRST_TU;

			StringBuffer tu = new StringBuffer();

		    while ((line = this.br.readLine()) != null && !this.stopnow && !isInterrupted()) {
		    	// Progress estimate of two bytes per UTF-16 code unit plus one unit for the line
		    	// break, e.g. a 10-character line counts 22 bytes.
		    	byteCounter += (line.length() + 1) * 2;
		    	UserInterface.setActualSize(this.bytesRead + byteCounter, byteCounter);
		    	boolean again;
		    	do {
		    	again = false;
		    	switch(state) {
				case BEFORE_FIRST_TU:

			    		if ((idx = line.indexOf("<tu")) == -1) {
							before_tu += line + "\n";
							break;
						} else {
							// No break follows: the line falls through into COLLECTING_TU, so a
							// unit that opens and closes on this line is handled at once.
							state = TMXtract.COLLECTING_TU;

							before_tu += line.substring(0, idx);

							if (!this.isHeaderOut) {
								emitTMXHeader(this.bw);
							}

							tu.setLength(0);
							before_tu = null;
						}

				case COLLECTING_TU:

					if ((idx = line.indexOf("</tu>")) == -1) {
						tu.append(line);
						tu.append("\n");

						break;
					} else {
						state = TMXtract.BETWEEN_TU;

						// idx + 5 keeps the five-character "</tu>"; the rest of the line is then
						// searched for the next unit.
						tu.append(line.substring(0, idx + 5));
						line = line.substring(idx + 5);

						// analyse tu and write first and second <tuv>

						emitTU(tu, zipName, filename);

						tu.setLength(0);
					}

				case BETWEEN_TU:
					if ((idx = line.indexOf("<tu")) == -1) {
						break;
					} else {
						state = TMXtract.COLLECTING_TU;

						// The unit's line goes through COLLECTING_TU again, which finds a closing
						// tag on the same line.
						line = line.substring(idx);
						again = true;
					}
				}
		    	} while (again);
		    }
		    // The declared size is added instead of the estimate, so the total stays in step with
		    // calculateSizesAll.
		    this.bytesRead += fileSize;
		    UserInterface.setActualSize(this.bytesRead, fileSize);
			this.br.close();
		} finally {
			is.close();
		}
    }

	/**
	 * Writes the XML prolog, the TMX 1.1 doctype and a header whose creationtool carries today's
	 * date as dd-MM-yyyy, and whose srclang is the source language joined to getCountry's code,
	 * e.g. EN gives EN-GB.
	 */
	protected void emitTMXHeader(BufferedWriter bw) throws IOException{
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" ?>\n");
		sb.append("<!DOCTYPE tmx SYSTEM \"tmx11.dtd\">\n");
		sb.append("<tmx version=\"version 1.1\">\n");
		sb.append("<header\n  creationtool=\"TMXtract 1.01 ");
		sb.append(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
		sb.append("\"\n  adminlang=\"EN-US\"\n");
		sb.append("  srclang=\"");
		sb.append(isoLan[0]);
		sb.append("-");
		sb.append(getCountry(isoLan[0]));
		sb.append("\"\n>\n</header>\n\n<body>\n");

		// UTF-16LE byte order mark
		fos.write(0xff);
		fos.write(0xfe);

		// The mark goes straight to the file stream before any text passes through the buffered
		// writer, so it lands first in the file.
		bw.write(sb.toString());

		this.isHeaderOut = true;
	}

	/**
	 * DE, ES, FR, IT, NL, PT and RO map to themselves by substring search in the list; EN, SV, GA
	 * and SH have fixed countries, and anything else gives 01.
	 */
	private String getCountry(String isoLan) {

		if ("DE ES FR IT NL PT RO".indexOf(isoLan) > -1) {
			return isoLan;
		} else if (isoLan.equals("EN")) {
			return "GB";
		} else if (isoLan.equals("SV")) {
			return "SE";
		} else if (isoLan.equals("GA")) {
			return "IE";
		} else if (isoLan.equals("SH")) {
			return "HR";
		} else {
			return "01";
		}
	}

	/**
	 * Keeps the caller's array itself and may reorder it: on Windows, with more than one name, the
	 * first name moves to the end, e.g. [a, b, c] becomes [b, c, a].
	 */
	public void setFiles(String[] files) {
		this.files = files;

		//move first file to the end of the list on Windows
		if(files.length > 1 && System.getProperty("os.name").indexOf("Windows") > -1) {
			String tmp = files[0];
			for(int i = 0;i < files.length - 1; i++) {
				files[i] = files[i + 1];
			}
			files[files.length - 1] = tmp;
		}

		// Sizes and the archive count are rebuilt for the new list, and the per-archive
		// LanguageCounter is dropped.
		this.fileSizes = new long[files.length];

		this.zipNumber = 0;

		for(int i=0;i < files.length;i++) {
			if (files[i].toLowerCase().endsWith(".zip")) {
				this.zipNumber++;
			}
		}

		this.languageCounter = null;
	}
	/**
	 * Index 0 sets the source language and 1 the target; any other index throws.
	 */
	public void setIsoLan(String isoLan, int idx) {
		this.isoLan[idx] = isoLan;
	}

	public void setOutFile(String outFile) {
		this.outFile = outFile;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setShellIsDisposed(boolean shellIsDisposed) {

		this.shellDisposed = shellIsDisposed;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public Messages getMessages() {
		return messages;
	}

	public void setMessages(Messages messages) {
		this.messages = messages;
	}

	public void setUILan(String text) {
		UILan = text;

	}
	public String getUILan() {
		return UILan;
	}

}
