// Stand-in for the data binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime),
// which is not served here. It keeps the root view, collects the views a generated binding needs
// (mapBindings) and runs the binding's executeBindings on the main thread after requestRebind or at once
// through executePendingBindings. Observable fields, included layouts and lifecycle owners are left out:
// the app's bindings use none of them.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View mRoot;
    protected final DataBindingComponent mBindingComponent;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * localFieldCount is ignored here; the library sizes its field observers by it, and this stub
     * observes no fields.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRoot = root;
    }

    /** Writes the bound values into the views. */
    protected abstract void executeBindings();

    /** True while a change has not been written into the views yet. */
    public abstract boolean hasPendingBindings();

    public View getRoot() {
        return mRoot;
    }

    /** Writes pending changes into the views now, on the calling thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules executePendingBindings on the main thread once, however often it is asked for. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Always a main-looper Handler post here; the library posts a Choreographer frame callback
        // on API 16 and up.
        mUIThreadHandler.post(mRebindRunnable);
    }

    /** Included layouts; the app has none, so it is only here for the mapBindings signatures. */
    protected static class IncludedLayouts {
    }

    /**
     * Returns numBindings slots filled as {@link #mapBindings(DataBindingComponent, View, Object[],
     * IncludedLayouts, SparseIntArray, boolean)} fills them.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    /**
     * Walks view and its descendants and puts each view a binding needs into its slot: a root tagged
     * "layout/name_N" and any view tagged "binding_N" go to slot N, other views go to the slot viewsWithIds
     * gives their id. A slot already filled is kept. The layouts here are not run through the data
     * binding compiler, so a root may have no "layout/..." tag: a root that no tag places takes slot 0.
     */
    protected static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
                                      IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        // Unlike the library, a view already bound by another binding is not skipped here.
        Object tagObject = view.getTag();
        String tag = (tagObject instanceof String) ? (String) tagObject : null;
        boolean isBound = false;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscoreIndex = tag.lastIndexOf('_');
            if (underscoreIndex > 0 && isNumeric(tag, underscoreIndex + 1)) {
                int index = Integer.parseInt(tag.substring(underscoreIndex + 1));
                if (bindings[index] == null) {
                    bindings[index] = view;
                }
                isBound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)
                && isNumeric(tag, BINDING_TAG_PREFIX.length())) {
            int index = Integer.parseInt(tag.substring(BINDING_TAG_PREFIX.length()));
            if (bindings[index] == null) {
                bindings[index] = view;
            }
            isBound = true;
        }
        if (!isBound) {
            int id = view.getId();
            int index;
            if (id > 0 && viewsWithIds != null && (index = viewsWithIds.get(id, -1)) >= 0) {
                if (bindings[index] == null) {
                    bindings[index] = view;
                }
                isBound = true;
            }
        }
        if (isRoot && !isBound && bindings.length > 0 && bindings[0] == null) {
            bindings[0] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                mapBindings(bindingComponent, viewGroup.getChildAt(i), bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static boolean isNumeric(String tag, int start) {
        int length = tag.length();
        if (length == start) {
            return false;
        }
        for (int i = start; i < length; i++) {
            if (!Character.isDigit(tag.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
