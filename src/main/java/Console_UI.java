import java.text.MessageFormat;

/**
 * Command line user interface: reports each archive and file as it is read, and at the end the
 * number of units written. The progress bars have nothing to show on a console.
 */
public class Console_UI implements UI {
	private int totalFiles;
	private int actualFile;
	private int tuCounter;

	/**
	 * Alerts go to standard error so they stay apart from the progress lines on standard output.
	 */
	public void alert(String text) {
		System.err.println(text);
	}

	public void startShell() {
	}

	public void setActualSize(long totalBytesRead, long bytesReadInFile) {
	}

	public void setActualFile(int actualFile) {
		this.actualFile = actualFile;
	}

	public void clearFile() {
	}

	public void nextFile(String filename, long fileSize) {
		// The counter is advanced before printing, so once setMaxForProgbars has reset it to 0,
		// the first file prints as 1 of totalFiles.
		System.out.println(new MessageFormat(Messages.getString("LabelFiles")).format(new Object[]{filename, Integer.valueOf(++actualFile), Integer.valueOf(totalFiles)}));
	}

	public void setActualTU(int actualTU) {
		this.tuCounter = actualTU;
	}

	public void setActualArchive(String filename, int actualZIP, int numberOfZIPs) {
		// While sizes are calculated no archive is read yet, and a plain file is no archive.
		if (actualZIP > 0 && numberOfZIPs > 0) {
			System.out.println(new MessageFormat(Messages.getString("LabelArchives")).format(new Object[]{filename, Integer.valueOf(actualZIP), Integer.valueOf(numberOfZIPs)}));
		}
	}

	public void setMaxForProgbars(long numberOfBytes, int numberOfFiles) {
		this.totalFiles = numberOfFiles;
		this.actualFile = 0;
	}

	public void lastFile() {
		// Prints the last value given to setActualTU; this class counts no units itself.
		System.out.println(new MessageFormat(Messages.getString("LabelStatus")).format(new Object[]{Integer.valueOf(tuCounter)}));
	}
}
