package app.main;

import com.caltalio.krishidiary.MainActivity;

/**
 * Holds the activity for the b.i.d.o.n callback.
 */
public class MainActivityBinder implements b.i.d.o.n {
    public final MainActivity activity;

    public MainActivityBinder(MainActivity activity){
        this.activity = activity;
    }
}
