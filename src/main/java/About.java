import org.eclipse.swt.widgets.Shell;

/**
 * About box of the Help menu: the program's name, version and what it does.
 */
public class About {
    private Shell parent;

    public About(Shell parent) {
        this.parent = parent;
    }

    public void show() {
        // The version is fixed in the code; only the description below it is translated.
        new DialogBox(parent, "TMXtract 1.01\n\n" + Messages.getString("AboutText"), "OK").show();
    }
}
