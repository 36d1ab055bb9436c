package d.a0.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * The {@link PagerAdapter} is an abstract adapter that keeps a {@link DataSetObservable}
 * for its observers.
 */
public abstract class PagerAdapter {

    /**
     * Each adapter gets its own observable, created once and never replaced.
     */
    public final DataSetObservable a_4 = new DataSetObservable();
    public DataSetObserver b_4;

    public abstract int getCount();

    public abstract void destroyItem(ViewGroup container, int position, Object item);

}
