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
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import d.n.b.c_2;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows a date picker and reports the chosen date to the listener, then closes. Dates passed in
 * "dots" get an extra decorator.
 */
public class CalendarDialog extends c_2 {

    public MaterialCalendarView calendarView;
    public ImageButton closeButton;
    public Button cancelButton, okButton;
    public TextView selectedDateText;

    public Calendar today;
    public ArrayList<String> dots = null;

    public interface DateSelectListener{
        void onDateSelected(int year, int month, int day);
    }

    public DateSelectListener listener = null;

    @Override
    public View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(g0.getWindow() != null) {
            g0.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            g0.setCanceledOnTouchOutside(false);
            l0(false);
            // Unlike the other dialogs, the width wraps the calendar instead of filling the
            // screen.
            g0.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            g0.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return inflater.inflate(R.layout.dialog_calendar, container, false);
    }

    @Override
    public void T(View view, Bundle savedInstanceState) {
        calendarView = view.findViewById(R.id.calendar_view);
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton = view.findViewById(R.id.btn_ok);
        selectedDateText = view.findViewById(R.id.tv_selected_date);

        if(j != null){
            dots = j.getStringArrayList("dots");
        }

        closeButton.setOnClickListener(v -> j0(false, false));
        cancelButton.setOnClickListener(v -> j0(false, false));
        okButton.setOnClickListener(v -> {
            b.n.a.b_2 date = calendarView.getSelectedDate();
            if(listener != null){
                // One is subtracted from h before it is passed as the month, so a value of 3
                // reaches the listener as 2.
                listener.onDateSelected(date.e.g, date.e.h - 1, date.e.i);
            }
            j0(false, false);
        });

        today = Calendar.getInstance();
        selectedDateText.setText(d.x.g_2.D(today.getTimeInMillis(),"EEE, MMM dd"));
        Calendar.getInstance();
        // Moves the calendar to today's position when a value is available, then calls h().
        b.n.a.b_2 todayDay = b.n.a.b_2.e(); //Show today
        if(todayDay != null) {
            int position = calendarView.k.f(todayDay);
            calendarView.j.v(position, true);
            calendarView.h();
        }

        calendarView.setOnDateChangedListener(new CalendarDateListener(this));

        calendarView.setSelectedDate(b.n.a.b_2.e());

        MaterialCalendarView.f_2 dp = calendarView.G;
        MaterialCalendarView.g_2 task = dp.this$0.new g_2(dp,null);
        task.e = b.n.a.b_2.e();
        task.a();

        // The decorator list is assigned again and refreshed after each addition. The dots
        // decorator is added only when the argument was supplied.
        calendarView.p.add(new PlaceholderDrawableHolder(u().getDrawable(R.drawable.circle_back_calendar)));
        calendarView.k.r = calendarView.p;
        calendarView.k.j();

        if(dots!= null) {
            calendarView.p.add(new EventDotDecorator(u().getColor(R.color.red), dots));
            calendarView.k.r = calendarView.p;
            calendarView.k.j();
        }
    }

    @Override
    public Dialog k0(Bundle savedInstanceState) {
        return new Dialog(i(), c0){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void H(Context context) {
        super.H(context);
        try{
            // The host does not have to implement DateSelectListener. If it does not, listener
            // stays null and OK only closes the dialog.
            listener = (DateSelectListener) context;
        }catch (ClassCastException e){}
    }

    @Override
    public void M() {
        super.M();
        // Drops the reference taken from the context in H.
        listener = null;
    }

    @Override
    public void P() {
        super.P();

        Window window = g0.getWindow();
        if(window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
