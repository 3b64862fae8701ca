/**
 * Receives TMXtract's progress and messages: archive, file, byte and unit counts as they advance,
 * progress-bar maxima before a run, error alerts, and the start of an interactive shell.
 */
public interface UI {


	public abstract void alert(String text);

	public abstract void startShell();

	public abstract void setActualSize(long totalBytesRead, long bytesReadInFile);

	public abstract void setActualFile(int actualFile);

	public abstract void clearFile();

	public abstract void nextFile(String filename, long fileSize);

	public abstract void setActualTU(int actualTU);

	public abstract void setActualArchive(String filename, int actualZIP, int numberOfZIPs);

	public abstract void setMaxForProgbars(long numberOfBytes, int numberOfFiles);

	public abstract void lastFile();

}
