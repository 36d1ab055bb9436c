/*
 * Calls standalone helpers one at a time on inputs built in each test. They cover parameter-set
 * extraction from start-code framed data, unsigned Exp-Golomb coding, file paths for document
 * URIs, the text switch animation, a JSON response converter, generated data bindings, inset
 * delivery to a pager's children, and time zone rules. The tests share only the main looper and
 * the database singleton, which @After closes and clears in case a test opened it.
 */
package com.caltalio.krishidiary.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.WindowInsets;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import app.chat.FilePathUtils;
import app.converter.ResponseConverterFactory;
import app.ui.databinding.FarmExpenseBindingImpl;
import app.ui.databinding.WebProgressBinding;

import com.caltalio.krishidiary.MyApplication;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

import uxcam.sdk.BitReader;
import uxcam.sdk.BitWriter;
import uxcam.util.TextItem;
import uxcam.util.TextSwitchAnimator;
import uxcam.util.UxcamUtils;

/** The helper parts the app does not call yet, one example each on input made here. */
@RunWith(RobolectricTestRunner.class)
public class HelperPartsTest {

    @After
    public void closeDatabase() {
        if (DiaryDatabase.INSTANCE != null) {
            DiaryDatabase.INSTANCE.close();
        }
        DiaryDatabase.INSTANCE = null;
    }

    /**
     * Advances the main looper's clock by the given time, running posted work and animation frames
     * due within it. idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void nalUnitsSlicedAndExpGolombRoundTrips() {
        // SPS after a 4-byte start code, PPS after a 3-byte one, then an IDR slice that stops the scan.
        byte[] frame = {0, 0, 0, 1, 0x67, 1, 2, 0, 0, 1, 0x68, 3, 0, 0, 0, 1, 0x65, 9};
        ByteBuffer data = ByteBuffer.wrap(frame);
        List<ByteBuffer> sps = new ArrayList<>(), pps = new ArrayList<>();
        // The two lists are filled in place, and the scan moves data's position, which is checked
        // afterwards.
        UxcamUtils.extractParameterSets(data, sps, pps);
        assertEquals(2, sps.get(0).remaining());
        assertEquals(1, pps.size());
        assertEquals(1, pps.get(0).remaining()); // the 4-byte start code's leading zero is not part of the unit
        assertEquals(12, data.position());

        // 16 bytes leave room for the codes. flush writes out the last partial byte, and flip
        // makes the written part readable from the start.
        ByteBuffer bits = ByteBuffer.allocate(16);
        BitWriter writer = new BitWriter(bits);
        // As unsigned Exp-Golomb codes, 0 takes 1 bit, 1 takes 3 bits, 4 takes 5 bits (00101), and
        // 300 takes 17 bits: 8 zeros, then 301 in 9 bits. That is 26 bits in all, within 4 bytes.
        int[] values = {0, 1, 4, 300};
        for (int v : values) {
            UxcamUtils.writeUnsignedExpGolomb(writer, v);
        }
        writer.flush();
        bits.flip();
        BitReader reader = new BitReader(bits);
        for (int v : values) {
            assertEquals(v, UxcamUtils.readUnsignedExpGolomb(reader));
        }
    }

    /** Stands in for the media store: answers an _id query with that row's file path. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("_id=?".equals(selection)) {
                cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/" + args[0] + ".jpg"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void registerDocumentsProvider(Context context, String authority) {
        // DocumentsContract.isDocumentUri looks for a provider that answers PROVIDER_INTERFACE
        // under the URI's authority. Without this registration the URIs below would not count as
        // document URIs.
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    @Test
    public void filePathsFromDocumentUris() {
        Context context = RuntimeEnvironment.getApplication();
        registerDocumentsProvider(context, "com.android.externalstorage.documents");
        registerDocumentsProvider(context, "com.android.providers.media.documents");
        // The provider is registered under the "media" authority used by media store content URIs.
        // For the image:42 document, the expected path ends in 42.jpg.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        Uri download = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/a.pdf");
        // A primary: document id resolves under the external storage directory. A file: URI gives
        // back its path unchanged.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.pdf", FilePathUtils.getFilePath(context, download));
        Uri image = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        assertEquals("/storage/emulated/0/DCIM/42.jpg", FilePathUtils.getFilePath(context, image));
        assertEquals("/sdcard/x.txt", FilePathUtils.getFilePath(context, Uri.parse("file:///sdcard/x.txt")));
    }

    @Test
    public void textSwitchShowsNewTextAfterAnimation() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view);
        TextSwitchAnimator animator = new TextSwitchAnimator(view);
        animator.animateText(1, new TextItem("one", TextItem.Alignment.START), true); // no earlier text: set at once
        assertEquals("one", view.getText().toString());
        animator.animateText(2, new TextItem("two", TextItem.Alignment.END), true);
        assertEquals("one", view.getText().toString()); // the old text fades out first
        // Waiting 1000 ms lets the animation finish. Alpha back at 1 and translation at 0 show the
        // view is at rest with the new text.
        idle(1000);
        assertEquals("two", view.getText().toString());
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(0f, view.getTranslationY(), 0f);
    }

    /**
     * The public fields are named like the JSON keys, so the converter can fill them from the
     * body.
     */
    public static class Reading {
        public String crop;
        public int bags;
    }

    @Test
    public void converterReadsJsonBody() throws Exception {
        ResponseBody body = ResponseBody.create(MediaType.get("application/json"), "{\"crop\":\"Onion\",\"bags\":3}");
        Reading reading = (Reading) new ResponseConverterFactory().responseBodyParser(Reading.class).convert(body);
        assertEquals("Onion", reading.crop);
        assertEquals(3, reading.bags);
    }

    public static class WebActivity extends AppCompatActivity {
        /**
         * binding is set in onCreate, so the test can read it once setup returns.
         */
        WebProgressBinding binding;

        @Override
        protected void onCreate(android.os.Bundle state) {
            // AppCompat views need an AppCompat theme, so the theme is set before super.onCreate
            // inflates anything.
            setTheme(R.style.Theme_AppCompat);
            super.onCreate(state);
            binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        }
    }

    @Test
    public void bindingsFindTheirViews() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals(R.id.webview, activity.binding.webView.getId());
        assertEquals(R.id.progress_bar, activity.binding.progressBar.getId());

        // The layout is inflated without a parent. The first child of its root LinearLayout is the
        // text that shows the farm's name.
        FarmExpenseBindingImpl binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.farm_expense, null, false);
        TextView name = (TextView) ((LinearLayout) binding.getRoot()).getChildAt(0);
        Farm farm = new Farm();
        farm.setName("North field");
        binding.mFarm = farm;
        // idle(0) runs the work already posted on the main looper. Afterwards the name is shown
        // and no bindings are pending.
        idle(0);
        assertEquals("North field", name.getText().toString());
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void pagerHandsInsetsToEachChild() {
        Context context = RuntimeEnvironment.getApplication();
        // pagerConsumes switches the overridden pager between consuming the insets and passing
        // them all on.
        AtomicBoolean pagerConsumes = new AtomicBoolean();
        // The pager's own handling, as inside a dispatch: consumes the insets or leaves them all.
        ViewPager pager = new ViewPager(context) {
            @Override
            public WindowInsets onApplyWindowInsets(WindowInsets in) {
                return pagerConsumes.get() ? in.consumeSystemWindowInsets() : in;
            }
        };
        List<Insets> received = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View child = new View(context);
            pager.addView(child);
            // Each child records the system window insets it is given and returns them unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(child, (v, in) -> {
                received.add(in.getSystemWindowInsets());
                return in;
            });
        }
        // The four values are left, top, right and bottom.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(24, 10, 24, 30)).build();
        WindowInsetsCompat out = new d.a0.a.c_2(pager).onApplyWindowInsets(pager, insets);
        assertEquals(Arrays.asList(Insets.of(24, 10, 24, 30), Insets.of(24, 10, 24, 30)), received);
        assertEquals(Insets.of(24, 10, 24, 30), out.getSystemWindowInsets());

        // received is cleared, so the second case counts only new deliveries.
        received.clear();
        pagerConsumes.set(true);
        out = new d.a0.a.c_2(pager).onApplyWindowInsets(pager, insets);
        assertTrue(out.isConsumed());
        assertTrue(received.isEmpty());
    }

    @Test
    public void timeZoneRulesLoadedFromAsset() {
        // First the test checks that the runner created MyApplication. Asia/Kolkata's offset at
        // the epoch is 5 hours 30 minutes, and in this library ZoneId.of fails when no rules
        // provider is registered.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(ZoneOffset.ofHoursMinutes(5, 30), ZoneId.of("Asia/Kolkata").getRules().getOffset(Instant.EPOCH));
    }
}
