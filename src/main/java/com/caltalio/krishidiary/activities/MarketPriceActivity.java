/*
 * Shows market prices by scraping a price website through a hidden WebView. loadPrices maps the
 * spinner positions to keys in resource arrays and fills a URL template with them and the date
 * range, then loads it. When the page finishes, PriceWebViewClient injects JavaScript that passes
 * the page HTML to HtmlBridge. HtmlBridge parses it with Jsoup into MarketPrice rows and hands
 * them to showPrices on the UI thread. showPrices swaps the adapter data and restores the refresh
 * controls. The date field and fromDate are always set together, so the range stays the chosen day
 * minus lookbackMillis.
 */
package com.caltalio.krishidiary.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.adapters.MarketPriceAdapter;
import app.ui.listeners.LocaleBaseActivity;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.models.MarketPrice;

import common.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class MarketPriceActivity extends LocaleBaseActivity {

    /**
     * The position applied to the state and market spinners on every start.
     */
    public static final int defaultIndex = 0;


    public Button refreshButton;

    public EditText dateField; // Date of latest market prices to view

    public MarketPriceAdapter adapter;

    public ProgressBar progressBar;

    public RecyclerView recyclerView; // To lay out data loaded from the website

    public Spinner marketSpinner, // Market to pick prices from
            cropSpinner, // Crop to view the market prices of
            stateSpinner; // State to pick prices from

    public TextView noResultsView; // Text view to show when there are no market prices to list

    public WebView webView; // Web view to load prices in; its HTML source will be parsed

    /**
     * Set from the "crop_idx" extra, and the crop spinner is set to it as is, including the -1
     * default.
     */
    public int cropIndex = -1; // Index of crop passed in the intent

    public String fromDate = ""; // Date 3 days before the specified date to view price data from

    /**
     * 259200000 = 3 × 24 × 3600 × 1000 ms, so the fourth day of a month gives a from-date on the
     * first day of that month.
     */
    public long lookbackMillis = 259200000L; // How far back from the chosen date to fetch prices (3 days)


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_price);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        webView = findViewById(R.id.webview);
        recyclerView = findViewById(R.id.rv_market_price);
        stateSpinner = findViewById(R.id.spinner_state);
        cropSpinner = findViewById(R.id.spinner_crop);
        marketSpinner = findViewById(R.id.spinner_market);
        dateField = findViewById(R.id.et_date);
        refreshButton = findViewById(R.id.btn_refresh);
        progressBar = findViewById(R.id.progress_indicator);
        noResultsView = findViewById(R.id.tv_no_results);

        cropIndex = getIntent().getIntExtra("crop_idx", -1);

        stateSpinner.setSelection(defaultIndex);
        cropSpinner.setSelection(cropIndex);
        marketSpinner.setSelection(defaultIndex);

        dateField.setText(AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        // Both ends come from the same clock reading scheme, so the first load covers the last
        // three days up to today.
        fromDate = AppUtils.formatDate(System.currentTimeMillis() - lookbackMillis, "yyyy-MM-dd");

        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The picker opens on today rather than the date in the field, and today is also
                // used below as the latest selectable date.
                final Calendar calendar = Calendar.getInstance();

                DatePickerDialog dialog = new DatePickerDialog(MarketPriceActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);

                        dateField.setText(AppUtils.formatDate(cal.getTimeInMillis(), "yyyy-MM-dd"));
                        // Recomputed with the field so the two stay in step; picking a date does
                        // not reload, the refresh button must be tapped.
                        fromDate = AppUtils.formatDate(cal.getTimeInMillis() - lookbackMillis, "yyyy-MM-dd");
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Caps the picker at the moment it opened, so future dates cannot be chosen.
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });


        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadPrices();
            }
        });

        adapter = new MarketPriceAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        WebSettings settings = webView.getSettings();

        // JavaScript is needed both for the site and for the javascript: URL that onPageFinished
        // uses to call the bridge.
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new PriceWebViewClient());
        // The name "android" must match window.android in the script injected by
        // PriceWebViewClient.
        webView.addJavascriptInterface(new HtmlBridge(this), "android");
        // The page itself is never shown, and only its scraped rows appear in the RecyclerView.
        webView.setVisibility(View.GONE);

        loadPrices();
    }

    /**
     * Receives the HTML of the loaded page from the web view and scrapes the market prices from it.
     */
    public class HtmlBridge {

        @JavascriptInterface
        public void processHTML(String html) {

            Document doc = Jsoup.parse(html);
            // Jsoup's class lookup matches one class name, so this space-separated string only
            // finds elements if the selector matches exactly as Jsoup handles it; a page without
            // it, such as an error page, shows the empty message.
            Elements tables = doc.getElementsByClass("table table-bordered table-hover adScroll");

            if (tables.size() > 0) {

                // Only the first matching table is scraped.
                Element table = tables.first();

                // The four lists are read in parallel by index. The row count comes from the price
                // cells, and each other list is assumed to have a matching entry per row.
                Elements titles = table.getElementsByAttributeValue("title", "price"),
                        markets = table.getElementsByAttributeValueContaining("href", "mandi"),
                        products = table.getElementsByAttributeValueContaining("href", "product"),
                        dates = table.getElementsByClass("inset-text");

                final ArrayList<MarketPrice> prices = new ArrayList<>();

                Timber.d("RESULTS", "" + titles.size());

                for (int index = 0; index < titles.size(); index++) {

                    MarketPrice price = new MarketPrice();

                    price.setPrice(titles.get(index).text());
                    price.setMarket(markets.get(index).text());
                    price.setProduct(products.get(index).text());
                    // Each row has two inset-text cells: the record date followed by the unit
                    price.setRecordDate(dates.get(2 * index).text());
                    price.setUnit(dates.get(2 * index + 1).text());

                    prices.add(price);
                }

                // Views may only be touched on the UI thread, so the built list is handed over
                // through the activity.
                MarketPriceActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showPrices(prices);
                    }
                });
            } else {
                // No table found counts as no results, and the null list makes showPrices show the
                // empty message.
                MarketPriceActivity.this.runOnUiThread(() -> showPrices(null));
            }
        }

        public HtmlBridge(Context context) {}
    }

    /**
     * Logs page events and hands the page HTML to the JavaScript bridge once loading has finished.
     */
    public class PriceWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Wraps the document's inner HTML in head tags and passes it as one string to the
            // bridge, which parses it with Jsoup.
            webView.loadUrl("javascript:window.android.processHTML('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            Timber.d("ON PAGE FINISHED");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            Timber.d("ON PAGE STARTED");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);

            Timber.d("ON RECEIVED ERROR: " + error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            super.onReceivedHttpError(view, request, errorResponse);

            Timber.d("ON RECEIVED HTTP ERROR");
        }
    }


    /**
     * Hide the refresh indicator and show prices from the internet.
     * If no prices, show a message saying so.
     *
     * @param prices List of scraped MarketPrice objects.
     */
    public final void showPrices(ArrayList<MarketPrice> prices) {

        // The list reference is handed to the adapter directly, and null is passed through when
        // there is nothing to show.
        adapter.prices = prices;
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
        // Re-enabled here because loadPrices disables the button while a load is running.
        refreshButton.setEnabled(true);

        if (prices == null || prices.size() == 0) {

            noResultsView.setVisibility(View.VISIBLE);

        } else noResultsView.setVisibility(View.GONE);
    }


    /**
     * Loads prices from the internet.
     */
    public final void loadPrices() {

        // Without a network, the method returns before touching the progress bar or button, so the
        // previous results stay visible.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {

            Toast.makeText(this, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // The busy state lasts until showPrices runs, either from the bridge or from the
        // missing-product case below.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
        noResultsView.setVisibility(View.GONE);

        String stateUrl = "https://www.mandiguru.co.in/daily-bhav/{state}?date_from={date_from}&date_to={date_to}&mandi={mandi}&product={product}&search=Search&page={page}";
        // Each spinner position indexes a parallel string array, so the arrays must have the same
        // order and length as the spinner entries.
        int selected = stateSpinner.getSelectedItemPosition(), selected_crop = cropSpinner.getSelectedItemPosition(), selected_market = marketSpinner.getSelectedItemPosition();

        // The market key always comes from mh_market_keys, whichever state is selected.
        String state = getResources().getStringArray(R.array.state_keys)[selected],
                market = getResources().getStringArray(R.array.mh_market_keys)[selected_market],
                product = getResources().getStringArray(R.array.crop_product_map)[selected_crop];

        // A crop mapped to "?" or to nothing has no product on the site, so the empty message
        // shows without loading a page.
        if (product.equals("?") || product.isEmpty()) {

            showPrices(null);
            return;
        }

        // The from-date comes from the stored field, not from the text box, while the to-date is
        // read from the text box.
        String lastDate = fromDate,
                currentDate = dateField.getText().toString();

        // Each placeholder is replaced with raw text and nothing is URL-encoded. Only the first
        // results page is ever requested.
        String url = stateUrl

                .replace("{state}", state)

                .replace("{date_from}", lastDate)
                .replace("{date_to}", currentDate)

                .replace("{mandi}", market)
                .replace("{product}", product)

                .replace("{page}", "1");

        // The result arrives asynchronously through PriceWebViewClient.onPageFinished and then
        // HtmlBridge.
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action-bar up arrow acts like back, and the event still goes on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
