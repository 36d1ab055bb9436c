/*
 * Calendar day decorator for the material-calendarview library that paints the given drawable
 * behind today's date. The calendar view applies decorate to the days for which shouldDecorate
 * returns true, and shouldDecorate matches only the current year, month and day.
 */
package app.network;

import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class PlaceholderDrawableHolder implements DayViewDecorator {
    
    /**
     * Public and changeable, and checked only when decorate runs, so a null set after construction
     * fails at that point as well.
     */
    public Drawable drawable;
    
    public PlaceholderDrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }
    
    @Override
    public void decorate(DayViewFacade view) {
        // A null drawable is turned down with an exception rather than leaving the day without
        // a background.
        if (drawable == null) {
            throw new IllegalArgumentException("Cannot be null");
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
    
    /** Matches today's date. */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Both sides of each comparison come from CalendarDay, so whatever month numbering it uses
        // matches on both sides.
        return day.getYear() == CalendarDay.today().getYear()
                && day.getMonth() == CalendarDay.today().getMonth()
                && day.getDay() == CalendarDay.today().getDay();
    }
    
}
