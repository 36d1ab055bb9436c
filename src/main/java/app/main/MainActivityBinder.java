package app.main;

import com.caltalio.krishidiary.MainActivity;

/**
 * Holds the activity for a callback. The release build left the callback's interface (a Firebase piece)
 * without members and nothing calls it, so no interface is implemented here.
 */
public class MainActivityBinder {
    public final MainActivity activity;

    public MainActivityBinder(MainActivity activity){
        this.activity = activity;
    }
}
