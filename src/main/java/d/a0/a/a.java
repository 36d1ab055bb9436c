package d.a0.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * The {@link a} is an abstract adapter that keeps a {@link DataSetObservable}
 * for its observers.
 */
public abstract class a {

    /**
     * Each adapter gets its own observable, created once and never replaced.
     */
    public final DataSetObservable a_4 = new DataSetObservable();
    public DataSetObserver b_4;

    public abstract int b();

    public abstract void a(ViewGroup container, int position, Object item);

}
