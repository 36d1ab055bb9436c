package app.network;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Puts a dot of the given colour under every calendar day that has entries. The days come as
 * stored entry dates in "yyyyMMdd" form, e.g. "20230415".
 */
public class EventDotDecorator implements DayViewDecorator {

    public final int color;
    public final Set<String> dates;

    public EventDotDecorator(int color, Collection<String> dates) {
        this.color = color;
        // The dates are copied into a set, so each day's check is a lookup and later changes to
        // the caller's collection are not seen.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // CalendarDay months are 0-based, stored dates 1-based.
        String date = String.format(Locale.ENGLISH, "%04d%02d%02d", day.getYear(), day.getMonth() + 1, day.getDay());
        // For example, 15 April 2023 arrives as month 3 and becomes "20230415". Locale.ENGLISH
        // keeps the digits ASCII so they match the stored text.
        return dates.contains(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(DotSpan.DEFAULT_RADIUS, color));
    }
}
