/*
 * Shows a message in a modal SWT shell over the parent window, with a single centered push button
 * beneath the label. The shell takes the parent's title. show() blocks by running the parent
 * display's event loop until the shell is disposed. The button's listener disposes it, and so does
 * closing the window through its trim.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog over the application window: a message and one button that closes it.
 */
public class DialogBox {
    private Shell parent;
    private String message;
    private String buttonText;

    public DialogBox(Shell parent, String message, String buttonText) {
        this.parent = parent;
        this.message = message;
        this.buttonText = buttonText;
    }

    /**
     * Opens the dialog and returns once it is closed.
     */
    public void show() {
        // APPLICATION_MODAL blocks input to the application's other shells while this one is open.
        final Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        dialog.setText(parent.getText());
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.verticalSpacing = 10;
        dialog.setLayout(gridLayout);

        Label label = new Label(dialog, SWT.LEFT);
        label.setText(message);

        Button button = new Button(dialog, SWT.PUSH);
        button.setText(buttonText);
        button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dialog.dispose();
            }
        });
        // As the default button it is pressed by Enter, so the keyboard alone closes the dialog.
        dialog.setDefaultButton(button);

        // pack sizes the shell to the label's text and the button before it is shown.
        dialog.pack();
        dialog.open();
        Display display = parent.getDisplay();
        // This loop dispatches events for the whole display, so other windows keep repainting
        // while show() waits for the dispose.
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }
}
