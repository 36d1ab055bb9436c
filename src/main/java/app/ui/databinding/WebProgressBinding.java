/*
 * Abstract binding exposing a layout's progress bar and web view, which the implementation hands
 * in after mapping the views.
 */
package app.ui.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class WebProgressBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final WebView webView;

    public WebProgressBinding(Object obj, View view, int i, ProgressBar progressBar, WebView webview) {
        super(obj, view, i);
        this.progressBar = progressBar;
        this.webView = webview;
    }
}
