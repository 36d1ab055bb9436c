package app.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import l.c.a.x.c_2;
import l.c.a.x.h_2;
import l.c.a.x.i_2;

public final class AssetLoadTask extends h_2 {

    public final String fileName;
    public final Context context;

    public AssetLoadTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void a() {
        InputStream is = null;
        c_2 parser;
        try {
            is = this.context.getAssets().open(this.fileName);
            parser = new c_2(is);
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked exception naming the file.
            throw new IllegalStateException(this.fileName + " missing from assets", e);
        } finally {
            // Runs on success and failure alike, so the stream is closed before i_2.d is called.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    // a failed close is ignored
                }
        }
        i_2.d(parser);
    }
}
