/*
 * Builds the SWT window for the TMX extraction tool and reports import progress on it through the
 * UI callbacks the application calls. The window has file choosers, source and target language
 * combos, a Proceed/Interrupt button, three progress bars and status labels, all laid out in a
 * two-column grid. User choices are written straight into the shared TMXtract instance, and
 * checkProceed enables Proceed only when that instance reports it is ready. The import runs on the
 * UI thread inside startWork, so each progress callback drains pending events to keep the window
 * live. setMaxForProgbars must run before setActualSize, because it sets the scaling coefficients
 * that setActualSize uses.
 */
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SWT_UI implements UI {
    // Languages List
    Vector LanguageLIST;

    /**
     * Allowed ISO codes, joined by dots; a bundle language is offered only if its IsoLan code
     * occurs somewhere in this string.
     */
    final String useLans = "BG.ES.CS.DA.DE.ET.EL.EN.FR.IT.LV.LT.HU.MT.NL.PL.PT.RO.SK.SL.FI.SV.";
    private Display display;
    Shell shell;
    private Button selectInputFilesButton;
    private Button selectOutputFileButton;
    Button proceedButton;
    Combo srcLanCombo;
    Combo trgLanCombo;
    // Fields for all files
    private ProgressBar progBarTotal;
    // Fields for zip files
    private ProgressBar progBarZipFiles;
    private Label labelSrcLan, labelTrgLan;
    private Label labelProg;
    private Label labelTUcounter;
    private Label labelFilenameInArchive;
    private Label labelArchives;
    /**
     * Number of files expected in the current archive; it is the maximum of progBarZipFiles and is
     * shown as the total in the file label.
     */
    private int totalFiles;
    /**
     * Pixels of progBarTotal per byte of all input, set in setMaxForProgbars.
     */
    private float coeffAllFiles;
    /**
     * Pixels of progBarFileInArchive per byte of the current file, reset in nextFile for each
     * file.
     */
    private float coeffInFile;
    /**
     * Zero-based index of the file being processed; nextFile shows it plus one and then advances
     * it.
     */
    private int actualFile;
    /**
     * Last pixel position drawn on progBarTotal; setActualSize repaints only when the scaled
     * position differs from it.
     */
    private int lastStepAllFiles;
    /**
     * Last pixel position drawn on progBarFileInArchive, reset to 0 by nextFile.
     */
    private int lastStepInFile;
    // Fields for reading and writing
    private FileDialog dialogOpen;
    /**
     * Both dialogs are created lazily and then reused, so each reopens in the folder last used.
     */
    private FileDialog dialogSave;
    // Reference to main application, keeps information about input and output files etc.
    TMXtract appInstance;
    // Field for one file
    private Label labelInFile;
    private ProgressBar progBarFileInArchive;
    // Main menu
    private MenuItem menuItemReadFile;
    private MenuItem menuItemWriteFile;
    private Menu subMenuUILan;
    private MenuItem menuItemUILan;

    /**
     * Creates SWT User Interface for the application
     *
     * @param appInstance : reference to main application, keeps all essential information
     */
    public SWT_UI(TMXtract appInstance) {
        // Grab the reference to application
        this.appInstance = appInstance;

        // The language must be set before any Messages.getString call, because every label below
        // is read from the bundle.
        Messages.setLanguage(appInstance.getUILan());

        //// Evaluate all available languages for GUI ////
        int numLansInBundle = Integer.parseInt(Messages.getString("NumLan"));
        // The bundle lists NumLan languages under indexed keys; only those whose IsoLan.i code is
        // in useLans are kept, in bundle order.
        LanguageLIST = new Vector(numLansInBundle);
        for (int i = 0; i < numLansInBundle; i++)
            if (useLans.indexOf(Messages.getString("IsoLan." + i)) > -1)
                LanguageLIST.add(Messages.getString("Lan." + i));

        //// Create UI ////
        shell = new Shell(display = new Display());
        shell.setMinimumSize(480, 320);
        // This RowLayout is replaced by the GridLayout a few lines below, which is the one that
        // takes effect.
        shell.setLayout(new RowLayout());
        shell.setText(Messages.getString("TMXtract.0"));
        GridLayout gridLayout;
        // Two columns of equal width: widgets fill the grid in creation order, two per row, unless
        // their GridData spans both columns.
        gridLayout = new GridLayout(2, true);

        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginRight = 5;
        gridLayout.marginLeft = 5;
        gridLayout.verticalSpacing = 8;
        gridLayout.horizontalSpacing = 8;
        shell.setLayout(gridLayout);

        // Create Menu
        createMenu();

        // Select archive
        selectInputFilesButton = new Button(shell, SWT.PUSH);
        selectInputFilesButton.setText(Messages.getString("SelectInput"));
        selectInputFilesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileOpenDialog();
            }
        });

        GridData dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        selectInputFilesButton.setLayoutData(dataButton);

        // Select ouput file
        selectOutputFileButton = new Button(shell, SWT.PUSH);
        selectOutputFileButton.setText(Messages.getString("SelectOutput"));
        selectOutputFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileSaveDialog();
            }
        });

        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        selectOutputFileButton.setLayoutData(dataButton);


        // source language
        labelSrcLan = new Label(shell, SWT.LEFT);
        labelSrcLan.setText(Messages.getString("LabelSrcLan"));
        // target language
        labelTrgLan = new Label(shell, SWT.LEFT);
        labelTrgLan.setText(Messages.getString("LabelTrgLan"));

        srcLanCombo = new Combo(shell, SWT.READ_ONLY);
        // Both combos share one items array, so an index means the same language in either combo.
        String[] ll = new String[LanguageLIST.size()];
        for (int i = 0; i < LanguageLIST.size(); i++) {
            ll[i] = (String) LanguageLIST.get(i);
        }
        srcLanCombo.setItems(ll);
        srcLanCombo.setVisibleItemCount(LanguageLIST.size());
        srcLanCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                LanComboHandler(srcLanCombo);
            }
        });

        // Preselects the language stored in the application; getIndexOfLan returns -1 when none
        // matches, and selecting -1 leaves the combo empty.
        srcLanCombo.select(getIndexOfLan(appInstance.getIsoLan(0)));
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        srcLanCombo.setLayoutData(dataButton);

        trgLanCombo = new Combo(shell, SWT.READ_ONLY);
        trgLanCombo.setItems(ll);
        trgLanCombo.setVisibleItemCount(LanguageLIST.size());
        trgLanCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                LanComboHandler(trgLanCombo);
            }
        });

        trgLanCombo.select(getIndexOfLan(appInstance.getIsoLan(1)));
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        trgLanCombo.setLayoutData(dataButton);

        // Proceed Button
        proceedButton = new Button(shell, SWT.PUSH);
        proceedButton.setText(Messages.getString("Proceed"));
        // One button serves two roles: setEnabledInputs swaps its text, and the text decides
        // whether a click starts the import or requests an interrupt.
        proceedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (proceedButton.getText().equals(Messages.getString("Proceed"))) {
                    startWork();
                } else {
                    interruptApp();
                }
            }
        });
        // Disabled until checkProceed, at the end of the constructor, asks the application whether
        // inputs, output and languages are set.
        proceedButton.setEnabled(false);
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        dataButton.grabExcessHorizontalSpace = true;
        proceedButton.setLayoutData(dataButton);

        // Set Proceed as default button
        shell.setDefaultButton(proceedButton);


        labelProg = new Label(shell, SWT.LEFT);
        // labelProg must exist first, since setOutfileLabel writes into it.
        setOutfileLabel(appInstance.getOutFile());
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        labelProg.setLayoutData(dataButton);

        labelArchives = new Label(shell, SWT.LEFT);
        labelArchives.setText("");
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        labelArchives.setLayoutData(dataButton);

        // Progress Bar for the files in the archive
        progBarZipFiles = new ProgressBar(shell, SWT.SMOOTH);
        // These bounds are overridden by the grid layout; the width the layout gives the bar is
        // read later as the progress maximum.
        progBarZipFiles.setBounds(10, 10, 300, 32);

        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        progBarZipFiles.setLayoutData(dataButton);

        labelFilenameInArchive = new Label(shell, SWT.LEFT);
        labelFilenameInArchive.setText("");
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        labelFilenameInArchive.setLayoutData(dataButton);

        // Progress Bar for the file inside archive
        progBarFileInArchive = new ProgressBar(shell, SWT.SMOOTH);
        progBarFileInArchive.setBounds(10, 10, 300, 200);

        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        progBarFileInArchive.setLayoutData(dataButton);

        labelInFile = new Label(shell, SWT.LEFT);
        labelInFile.setText("");
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        labelInFile.setLayoutData(dataButton);

        // Progress bar for all files
        progBarTotal = new ProgressBar(shell, SWT.SMOOTH);
        progBarTotal.setBounds(10, 10, 300, 32);

        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        progBarTotal.setLayoutData(dataButton);


        labelTUcounter = new Label(shell, SWT.LEFT);
        labelTUcounter.setText("-");
        dataButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        dataButton.horizontalSpan = 2;
        labelTUcounter.setLayoutData(dataButton);

        // pack sizes the shell to its widgets before the first checkProceed; the bars' pixel
        // widths feed the progress coefficients.
        shell.pack();
        checkProceed();
    }

    /**
     * Maps an ISO code to its index in LanguageLIST by substring search in the display names;
     * returns -1 for null or no match.
     */
    private int getIndexOfLan(String lan) {
        if (lan != null) {
            // SH is looked up as HR, so a stored SH selects the HR entry.
            if (lan.equals("SH")) lan = "HR";
            // The first entry containing the code wins; with a list entry such as "German (DE)",
            // the code "DE" returns that entry's index.
            for (int i = 0; i < LanguageLIST.size(); i++)
                if (((String) LanguageLIST.get(i)).indexOf(lan) > -1) return i;
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Only raises the application's flag; the running import is expected to check it and stop.
     */
    protected void interruptApp() {
        appInstance.setInterrupted(true);
    }

    public void alert(String string) {
        DialogBox dialBox = new DialogBox(shell, string, "OK");
        dialBox.show();
    }


    /**
     * Called after every change to files, output or languages, so the button always reflects the
     * current state.
     */
    private void checkProceed() {
        proceedButton.setEnabled(appInstance.isReadyToProceed());
    }

    private void createMenu() {
        MenuItem menuHeader;
        // Menu
        Menu mainMenu = new Menu(shell, SWT.BAR);
        shell.setMenuBar(mainMenu);
        //
        Menu menuFile = new Menu(mainMenu);
        menuHeader = new MenuItem(mainMenu, SWT.CASCADE);
        menuHeader.setText(Messages.getString("TMXtract.2"));
        menuHeader.setMenu(menuFile);

        // Separator
        new MenuItem(menuFile, SWT.SEPARATOR);
        // Read file
        menuItemReadFile = new MenuItem(menuFile, SWT.PUSH);
        // The last character of the menu label becomes the Ctrl accelerator; a label ending in 'O'
        // gives Ctrl+O.
        String s = Messages.getString("TMXtract.3");
        menuItemReadFile.setText(s);
        menuItemReadFile.setAccelerator(SWT.CTRL | s.charAt(s.length() - 1));
        menuItemReadFile.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            public void widgetSelected(SelectionEvent event) {
                FileOpenDialog();
            }
        });
        // Write file
        menuItemWriteFile = new MenuItem(menuFile, SWT.PUSH);
        s = Messages.getString("TMXtract.4");
        menuItemWriteFile.setText(s);
        menuItemWriteFile.setAccelerator(SWT.CTRL | s.charAt(s.length() - 1));
        menuItemWriteFile.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            public void widgetSelected(SelectionEvent event) {
                FileSaveDialog();
            }
        });
        // Select interface language
        menuItemUILan = new MenuItem(menuFile, SWT.CASCADE);
        menuItemUILan.setText(Messages.getString("TMXtract.31"));
        //
        menuItemUILan.setMenu(subMenuUILan = new Menu(menuFile));
        //// Set messages ////
        for (Iterator it = appInstance.getMessages().foundLansIterator(); it.hasNext();) {
            // One push item per language the Messages object found; its label text is what is
            // passed back to setUILan.
            MenuItem sub = new MenuItem(subMenuUILan, SWT.PUSH);
            sub.setText((String) it.next());
            sub.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent event) {
                }

                // Choosing a language stores it and disposes the shell, which ends the event loop
                // in startShell; the stored value is what differs from closing through Exit.
                public void widgetSelected(SelectionEvent event) {
                    MenuItem sub = (MenuItem) event.widget;
                    appInstance.setUILan(sub.getText());
                    // Close
                    shell.dispose();
                }
            });
        } // for

        // Separator
        new MenuItem(menuFile, SWT.SEPARATOR);
        // Exit
        MenuItem menuItemExit = new MenuItem(menuFile, SWT.PUSH);
        // MS Windows
        if (System.getProperty("file.separator").equals("\\")) {
            // A backslash file separator is taken as Windows (Alt+F4); otherwise a user.home under
            // /User is taken as Macintosh, and anything else gets Ctrl+Q.
            menuItemExit.setText(Messages.getString("TMXtract.32"));
            menuItemExit.setAccelerator(SWT.ALT | SWT.F4);
        }
        // other systems (UNIX)
        else if (!System.getProperty("user.home").startsWith("/User")) {
            menuItemExit.setText(Messages.getString("TMXtract.8"));
            menuItemExit.setAccelerator(SWT.CTRL | 'Q');
        }
        // Macintosh: no accelerator
        else {
            menuItemExit.setText(Messages.getString("TMXtract.9"));
        }
        menuItemExit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Clears the UI language before closing, so the application sees a null language
                // on exit.
                appInstance.setUILan(null);
                shell.dispose();
            }
        });

        // Menu "Help"
        MenuItem menuItemHelp = new MenuItem(mainMenu, SWT.CASCADE);
        menuItemHelp.setText(Messages.getString("TMXtract.10"));
        //
        Menu hMenu = new Menu(menuItemHelp);
        menuItemHelp.setMenu(hMenu);
        // Menu Help : About
        MenuItem menuItemAbout = new MenuItem(hMenu, SWT.PUSH);
        menuItemAbout.setText(Messages.getString("TMXtract.11"));
        menuItemAbout.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            public void widgetSelected(SelectionEvent event) {
                About aboutBox = new About(shell);
                aboutBox.show();
            }
        });
    }


    /**
     * Handles dialog Open - Open archive(s) with ZIP files
     */
    final void FileOpenDialog() {
        String DIALOG_ZIP = Messages.getString("TMXtract.5");
        String[] names = {DIALOG_ZIP};
        // use an existing file dialog
        if (dialogOpen == null) {
            // SWT.MULTI lets several archives be chosen at once; only *.zip files are shown.
            dialogOpen = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
            dialogOpen.setFilterNames(names);
            dialogOpen.setFilterExtensions(new String[]{"*.zip"});
            dialogOpen.setFilterPath(System.getProperty("user.dir"));
        }
        // open returns null on cancel, leaving the previous selection untouched; getFileNames
        // gives bare names, and the folder is passed separately.
        if (dialogOpen.open() != null) {
            appInstance.setFiles(dialogOpen.getFileNames());
            appInstance.setPath(dialogOpen.getFilterPath());
        }
        checkProceed();
    }

    /**
     * Handles dialog Save - select target TMX file
     */
    final void FileSaveDialog() {
        String DIALOG_TMX = Messages.getString("TMXtract.6");
        String DIALOG_ALL = Messages.getString("TMXtract.7");
        String[] names = {DIALOG_TMX, DIALOG_ALL};
        // use an existing file dialog
        if (dialogSave == null) {
            dialogSave = new FileDialog(shell, SWT.SAVE);
            dialogSave.setFilterPath(System.getProperty("user.dir"));
            dialogSave.setFilterNames(names);
            dialogSave.setFilterExtensions(new String[]{"*.tmx", "*.*"});
        }
        if (dialogSave.open() != null) {
            // The full output path is rebuilt from the dialog's folder and file name, joined by
            // the platform separator.
            String outFile = dialogSave.getFilterPath() + File.separatorChar + dialogSave.getFileName();
            appInstance.setOutFile(outFile);
            setOutfileLabel(outFile);
        }
        checkProceed();
    }

    /**
     * Catches comboboxes changes
     * Ensures that the languages in comboboxes are not the same
     *
     * @param combo : combobox
     */
    final void LanComboHandler(Combo combo) {
        // iSel is read before any change, so the same entry can be deselected if it clashes.
        int iSel = combo.getSelectionIndex();
        String s = combo.getText();
        // Extracts the ISO code between parentheses, e.g. "French (FR)" gives "FR"; every item
        // text must contain such a pair.
        s = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
        // Index 0 is the source language and 1 the target; (idx + 1) % 2 picks the other combo's
        // slot.
        int idx = (combo == srcLanCombo) ? 0 : 1;
        // Deselect
        if (s.equals(appInstance.getIsoLan((idx + 1) % 2))) {
            // Choosing the language already chosen in the other combo clears this combo and its
            // stored code, which keeps Proceed disabled.
            combo.deselect(iSel);
            appInstance.setIsoLan(null, idx);
        } else {
            appInstance.setIsoLan(s, idx);
        }
        checkProceed();
    }

    /**
     * Fills the archive bar to its maximum once the import returns; nextFile leaves it one step
     * short, since it shows the index before advancing.
     */
    public void lastFile() {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        // Update the FILENAME status bar
        progBarZipFiles.setSelection(progBarZipFiles.getMaximum());
    }

    /**
     * Each callback first checks for a disposed shell: if the user closed the window mid-import,
     * it requests an interrupt instead of touching disposed widgets.
     */
    public void clearFile() {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        // Update the status bars
        labelFilenameInArchive.setText("");
        labelTUcounter.setText("");
    }


    /**
     * For the first file of three, the label shows file 1 of 3, the bar is set to 0, and
     * actualFile becomes 1.
     */
    public void nextFile(String filename, long fileSize) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        // Update the FILENAME status bar
        labelFilenameInArchive.setText(new MessageFormat(Messages.getString("LabelFiles")).format(new Object[]{filename, new Integer(actualFile + 1), new Integer(totalFiles)}));
        progBarZipFiles.setSelection(actualFile++);

        // Set max. of the file status bar and initialize the variables
        progBarFileInArchive.setMaximum(progBarZipFiles.getSize().x);
        coeffInFile = ((float) progBarZipFiles.getSize().x) / ((float) fileSize);
        // The drain loop processes every pending event, including an Interrupt click, then returns
        // to the import without sleeping.
        progBarFileInArchive.setSelection(lastStepInFile = 0);
        // Dispatch events causing GUI update
        while (display.readAndDispatch()) ;
    }

    /**
     * With both counts positive the label shows the archive and its position; with only actual
     * positive an analysing message; otherwise the bare name.
     */
    public void setActualArchive(String archiveName, int actual, int number) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        if (actual > 0 && number > 0) {
            labelArchives.setText(new MessageFormat(Messages.getString("LabelArchives")).format(new Object[]{archiveName, new Integer(actual), new Integer(number)}));
        } else if (actual > 0) {
            labelArchives.setText(new MessageFormat(Messages.getString("AnalyzeArchives")).format(new Object[]{archiveName}));
        } else {
            labelArchives.setText(archiveName);
        }
        // Dispatch events causing GUI update
        while (display.readAndDispatch()) ;

    }

    /**
     * Moves the archive bar directly and resets actualFile, so the next nextFile call numbers from
     * fileNum.
     */
    public void setActualFile(int fileNum) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        progBarZipFiles.setSelection(actualFile = fileNum);
        // Dispatch events causing GUI update
        while (display.readAndDispatch()) ;
    }

    /**
     * Sizes are bytes read so far, scaled to pixels; a bar is repainted only when its integer
     * pixel step changes, which skips redundant setSelection calls.
     */
    public void setActualSize(long SizeAllFiles, long SizeInFile) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        if (((int) (SizeAllFiles * coeffAllFiles)) != lastStepAllFiles) {
            progBarTotal.setSelection(lastStepAllFiles = (int) (SizeAllFiles * coeffAllFiles));
        }
        if ((int) (SizeInFile * coeffInFile) != lastStepInFile) {
            progBarFileInArchive.setSelection(lastStepInFile = (int) (SizeInFile * coeffInFile));
        }
        // Dispatch events causing GUI update
        while (display.readAndDispatch()) ;
    }


    /**
     * Shows the running count of translation units through the LabelStatus message pattern.
     */
    public void setActualTU(int tuCounter) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        labelTUcounter.setText(new MessageFormat(Messages.getString("LabelStatus")).format(new Object[]{new Integer(tuCounter)}));
        // Dispatch events causing GUI update
        while (display.readAndDispatch()) ;
    }

    /**
     * UI specific routine for enabling or disabling of all objects, important while importing
     *
     * @param val: boolean value, <br>- TRUE: enable; <br>- FALSE: disable objects in GUI
     */
    public void setEnabledInputs(boolean val) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        srcLanCombo.setEnabled(val);
        trgLanCombo.setEnabled(val);
        selectInputFilesButton.setEnabled(val);
        selectOutputFileButton.setEnabled(val);
        //
        menuItemReadFile.setEnabled(val);
        menuItemWriteFile.setEnabled(val);
        // Proceed is left enabled on purpose, since during the import it serves as the Interrupt
        // button.
        menuItemUILan.setEnabled(val);
        subMenuUILan.setEnabled(val);
        //
        proceedButton.setText(Messages.getString(val ? "Proceed" : "Interrupt"));
    }

    /**
     * Must run before setActualSize. A 300-pixel bar with 6,000,000 bytes in total gives a
     * coefficient of 0.00005, so 3,000,000 bytes read draws 150.
     */
    public void setMaxForProgbars(long MaximumSize, int numFiles) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        progBarTotal.setMaximum(progBarTotal.getSize().x);
        coeffAllFiles = ((float) progBarTotal.getSize().x) / ((float) MaximumSize);
        // -1 differs from any scaled position, so the first setActualSize call always paints the
        // total bar, even at 0.
        lastStepAllFiles = -1;

        // The archive bar counts whole files rather than pixels; actualFile restarts at 0.
        progBarZipFiles.setMaximum(totalFiles = numFiles);
        actualFile = 0;
    }

    /**
     * Formats the chosen output path into the outfile message pattern; it is called from the
     * constructor and after each save dialog.
     */
    public void setOutfileLabel(String s) {
        // Check if was disposed
        if (shell.isDisposed()) {
            interruptApp();
            return;
        }
        // Display output file name
        labelProg.setText(new MessageFormat(Messages.getString("outfile")).format(new Object[]{s}));
    }

    /**
     * Open the shell and start event loop
     */
    public void startShell() {
        // Open the shell and start event loop
        shell.open();
        // Check if shell was disposed
        shell.addDisposeListener(new DisposeListener() {
            // Tells the application the window is gone, so it can tell a closed window apart from
            // a finished import.
            public void widgetDisposed(DisposeEvent event) {
                appInstance.setShellIsDisposed(true);
            }
        });
        // Starts each session with a null UI language; only the language submenu sets it again
        // before the shell closes.
        appInstance.setUILan(null);
        // Blocks until the shell is disposed, by Exit, a language change or the window's close
        // button; the display is then disposed too.
        while (!(shell.isDisposed())) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    public void startWork() {
        // The whole import runs inside this call on the UI thread; the window stays responsive
        // only through the event draining in the progress callbacks.
        System.out.println("Go");
        // Special UI procedure for the time of import: Disable all important buttons to avoid interrupting the process by accident
        setEnabledInputs(false);
        appInstance.importFromAll();
        lastFile();
        // Return back from special UI mode to the normal one
        setEnabledInputs(true);
    }
}
