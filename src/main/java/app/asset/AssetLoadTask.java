/*
 * Loads time-zone rules from a named file in the app's bundled assets and registers them with the
 * ThreeTen backport's zone rules registry. The asset is opened, parsed into a provider and closed,
 * and only then registered. A missing or unreadable asset is rethrown as an IllegalStateException,
 * so initialization fails instead of going on without rules.
 */
package app.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

public final class AssetLoadTask extends ZoneRulesInitializer {

    public final String fileName;
    public final Context context;

    public AssetLoadTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void initializeProviders() {
        InputStream is = null;
        TzdbZoneRulesProvider provider;
        try {
            is = this.context.getAssets().open(this.fileName);
            // The provider reads the rules while it is constructed, so the stream is no longer
            // needed once this returns.
            provider = new TzdbZoneRulesProvider(is);
        } catch (IOException e) {
            throw new IllegalStateException(this.fileName + " missing from assets", e);
        } finally {
            // Runs on success and failure alike, so the stream is closed before the provider is registered.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    // a failed close is ignored
                }
        }
        ZoneRulesProvider.registerProvider(provider);
    }
}
