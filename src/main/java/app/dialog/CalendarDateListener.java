package app.dialog;

import b.n.a.o;

/**
 * Keeps the dialog it was created for. It declares no members of o itself.
 */
public class CalendarDateListener implements o {
    public final CalendarDialog dialog;

    public CalendarDateListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }
}
