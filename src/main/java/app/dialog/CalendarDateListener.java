package app.dialog;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import common.util.AppUtils;

/**
 * Keeps the dialog it was created for and shows each tapped date in its header.
 */
public class CalendarDateListener implements OnDateSelectedListener {
    public final CalendarDialog dialog;

    public CalendarDateListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        if (selected) {
            dialog.selectedDateText.setText(AppUtils.formatDate(date.getDate().getTime(), "EEE, MMM dd"));
        }
    }
}
