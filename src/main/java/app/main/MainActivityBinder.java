package app.main;

import com.caltalio.krishidiary.MainActivity;

/**
 * Holds the activity for a callback.
 */
public class MainActivityBinder {
    public final MainActivity activity;

    public MainActivityBinder(MainActivity activity){
        this.activity = activity;
    }
}
