package com.caltalio.krishidiary;

import android.app.Application;
import android.content.Context;

import org.threeten.bp.zone.ZoneRulesInitializer;

import app.asset.AssetLoadTask;
import app.asset.LoadState;
import app.init.AppDatabaseInitializer;
import app.network.SessionTracker;

import com.caltalio.krishidiary.services.SyncWorker;

/**
 * Keeps the application context for code without one (AnalyticsLogger), opens the database,
 * registers the time-zone rules and starts a session row so that events carry a session id.
 */
public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the initializers below can already use it.
        appContext = getApplicationContext();
        new AppDatabaseInitializer(this);
        // The initializer can be set only once per process; the rules load on first zone use.
        if (!LoadState.loaded.getAndSet(true)) {
            ZoneRulesInitializer.setInitializer(new AssetLoadTask(this, "org/threeten/bp/TZDB.dat"));
        }
        // The session starts after the database initializer, since the session is a row.
        new SessionTracker(this).startSession();
        SyncWorker.schedule(this);
    }
}
