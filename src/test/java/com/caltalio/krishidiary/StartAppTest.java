package com.caltalio.krishidiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.caltalio.krishidiary.activities.LanguageActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Starts the app as a device would: the manifest's launcher activity, with permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Starts the launcher activity, lets the splash run, and returns the activity it opened. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(nextClass, next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(reached.getWindow().getDecorView(), texts);
        System.out.println("Started " + launcher.getSimpleName() + ", reached " + nextClass.getSimpleName() + ": " + texts);
        return reached;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void closeDatabase() {
        DiaryDatabase.INSTANCE.close();
        DiaryDatabase.INSTANCE = null;
    }

    @Test
    public void freshInstallReachesLanguageScreen() throws Exception {
        assertEquals(LanguageActivity.class, launch().getClass());
    }

    @Test
    public void storedFarmReachesMainScreenWithThatFarm() throws Exception {
        Farm farm = new Farm();
        farm.setId("farm-1");
        farm.setName("North field");
        farm.setCrop("Onion");
        DiaryDatabase.getInstance(RuntimeEnvironment.getApplication()).farmDao().insert(farm);
        Activity reached = launch();
        assertEquals(MainActivity.class, reached.getClass());
        assertEquals("farm-1", ((MainActivity) reached).selectedFarm.getId());
    }
}
