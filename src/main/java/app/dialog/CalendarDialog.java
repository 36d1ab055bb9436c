/*
 * Date picker dialog that allows only today and earlier days. onViewCreated shows today in the
 * header, moves to and selects today, caps the maximum date and attaches a CalendarDateListener,
 * which rewrites the header on each tap. It adds a background decorator and, when a "dots" string
 * list was passed, a red dot decorator. OK hands the selected date's year, month and day to a
 * DateSelectListener, taken from the host context in onAttach when the host implements it and
 * cleared in onDetach.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.network.EventDotDecorator;
import app.network.PlaceholderDrawableHolder;

import com.caltalio.krishidiary.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import common.util.AppUtils;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarDialog extends DialogFragment {

    public MaterialCalendarView calendarView;
    public ImageButton closeButton;
    public Button cancelButton, okButton;
    /**
     * Kept public because CalendarDateListener writes each newly selected date into this header
     * text.
     */
    public TextView selectedDateText;

    public Calendar today;
    /**
     * This list stays null unless the "dots" argument is supplied, and that decides whether the
     * dot decorator is added.
     */
    public ArrayList<String> dots = null;

    /**
     * This callback is implemented by the hosting context; it receives the picked date when OK is
     * pressed.
     */
    public interface DateSelectListener{
        void onDateSelected(int year, int month, int day);
    }

    public DateSelectListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return inflater.inflate(R.layout.dialog_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        calendarView = view.findViewById(R.id.calendar_view);
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton = view.findViewById(R.id.btn_ok);
        selectedDateText = view.findViewById(R.id.tv_selected_date);

        if(getArguments() != null){
            dots = getArguments().getStringArrayList("dots");
        }

        closeButton.setOnClickListener(v -> dismiss());
        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(v -> {
            // The selection starts as today from setSelectedDate further down, then follows the
            // user's taps.
            CalendarDay date = calendarView.getSelectedDate();
            if(listener != null){
                // The calendar's month is 0-based already and is passed on unchanged, like
                // Calendar.MONTH.
                listener.onDateSelected(date.getYear(), date.getMonth(), date.getDay());
            }
            // The dialog closes whether or not a listener was found.
            dismiss();
        });

        today = Calendar.getInstance();
        // Before any tap the header shows today, in the same "EEE, MMM dd" pattern
        // CalendarDateListener uses later.
        selectedDateText.setText(AppUtils.formatDate(today.getTimeInMillis(),"EEE, MMM dd"));
        // Moves the calendar to today's month when a value is available.
        CalendarDay todayDay = CalendarDay.today(); //Show today
        if(todayDay != null) {
            calendarView.setCurrentDate(todayDay, true);
        }

        calendarView.setOnDateChangedListener(new CalendarDateListener(this));

        calendarView.setSelectedDate(CalendarDay.today());

        // Days after today cannot be picked.
        calendarView.state().edit().setMaximumDate(CalendarDay.today()).commit();

        // The calendar redraws its days after each added decorator. The dots decorator is added
        // only when the argument was supplied.
        calendarView.addDecorator(new PlaceholderDrawableHolder(getResources().getDrawable(R.drawable.circle_back_calendar)));

        if(dots!= null) {
            calendarView.addDecorator(new EventDotDecorator(getResources().getColor(R.color.red), dots));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement the interface makes the cast fail; the exception is
            // swallowed, listener stays null and OK only dismisses.
            listener = (DateSelectListener) context;
        }catch (ClassCastException e){}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference taken from the context in onAttach.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if(window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // The window is sized to its content in both directions and centered.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
