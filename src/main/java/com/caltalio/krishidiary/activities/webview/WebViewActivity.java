/*
 * Shows a web form whose address arrives as an intent extra, and closes with RESULT_OK once the
 * page starts loading the form's submit address. A WebViewClient shows the progress bar while a
 * page loads and hides it when loading finishes. It also keeps clicked links from loading and
 * replaces a failed main page with an offline message. onCreate attaches this client and turns on
 * JavaScript before calling loadUrl, so the first page load is already handled by them.
 */
package com.caltalio.krishidiary.activities.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.ui.databinding.WebProgressBinding;

import com.caltalio.krishidiary.R;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewActivity extends AppCompatActivity {

    public WebProgressBinding binding;

    public String formLink;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Sets the layout and binds to the views it adds
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);

        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extra is read with get rather than getString, so whatever type is stored is turned
        // into text by String.valueOf.
        formLink = String.valueOf(extras != null ? extras.get("jotFormLink") : null);

        binding.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                if (url != null) {
                    // A page starting at the submit address means the form has been sent, so the
                    // activity hands its caller RESULT_OK with an empty intent and closes.
                    if (url.contains("submit.jotform.com/submit")) {
                        ProgressBar progressBar = binding.progressBar;
                        progressBar.setVisibility(View.GONE);

                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }

                ProgressBar progressBar = binding.progressBar;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressBar progressBar = binding.progressBar;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true tells the WebView not to load the link itself, so tapping a link
                // inside the form leaves the current page in place.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page is replaced with this offline message; a failed image or
                // script leaves the form and its input as they are.
                if (request.isForMainFrame()) binding.webView.loadData("<html><body><h1>Error! Connect to the internet and try again</h1></body></html>", "text/html", "UTF-8");
            }
        });
        WebView webView = binding.webView;
        WebSettings settings = webView.getSettings();
        // The form page needs scripts, so JavaScript is switched on before the first load.
        settings.setJavaScriptEnabled(true);
        WebView webView2 = binding.webView;
        String link = formLink;
        if (link == null) {
            Intrinsics.throwUninitializedPropertyAccessException("link");
            throw null;
        }
        webView2.loadUrl(link);
    }

}
