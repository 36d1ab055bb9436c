/*
 * Robolectric tests for the main screen's chat window and the small tasks that show, check and
 * hide it. Before each test, a farm is seeded and MainActivity started; after each test, the
 * database singleton is closed. The tasks act on the ChatWindowView, and the view's listener
 * relays visibility changes to the activity's chatWindowShown flag.
 */
package com.caltalio.krishidiary.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.chat.ChatCheckTask;
import app.chat.EnableWindowTask;
import app.chat.HideProgressTask;
import app.chat.HideViewTask;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.livechatinc.inappchat.ChatWindowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chat window and the chat-window tasks, on the main screen's chat view. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private MainActivity main;

    @Before
    public void openMain() {
        // Dropping the singleton before seeding makes getInstance build a new database for this
        // test's application.
        DiaryDatabase.INSTANCE = null;
        Farm farm = new Farm();
        farm.setId("farm-1");
        farm.setName("North field");
        farm.setCrop("Onion");
        DiaryDatabase.getInstance(RuntimeEnvironment.getApplication()).farmDao().insert(farm);
        // No farm extra is given, so the screen has to find the seeded farm itself.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Dialogs raised during startup are cleared, so getLatestDialog reports only dialogs the
        // test opens.
        ShadowDialog.reset();
    }

    @After
    public void closeDatabase() {
        DiaryDatabase.INSTANCE.close();
        DiaryDatabase.INSTANCE = null;
    }

    @Test
    public void menuOpensChatAndBackClosesIt() {
        shadowOf(main).clickMenuItem(R.id.menu_main_chat);
        assertEquals(View.VISIBLE, main.chatWindow.getVisibility());
        assertTrue(main.chatWindowShown);
        // While the chat is open, back only closes it and raises no dialog.
        main.onBackPressed();
        assertEquals(View.GONE, main.chatWindow.getVisibility());
        assertFalse(main.chatWindowShown);
        assertNull(ShadowDialog.getLatestDialog());
        // With the chat closed, back asks before leaving.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opened a second time, the window is not initialised again.
        shadowOf(main).clickMenuItem(R.id.menu_main_chat);
        assertTrue(main.chatWindowShown);
    }

    @Test
    public void windowTasksFollowTheListener() {
        ChatWindowView view = main.chatWindow;
        new EnableWindowTask(view).run();
        assertTrue(main.chatWindowShown);
        // A null second argument still shows the progress bar while the view has its listener.
        new ChatCheckTask(view, null).run();
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        new HideProgressTask(view).run();
        assertEquals(View.GONE, view.progressBar.getVisibility());
        view.setVisibility(View.VISIBLE);
        new HideViewTask(view).run();
        assertEquals(View.GONE, view.getVisibility());
        // The flag is cleared only after the looper runs, since the listener posts the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.chatWindowShown);

        // A view without the listener is hidden without touching the flag, and fails the check.
        ChatWindowView bare = new ChatWindowView(main);
        main.chatWindowShown = true;
        new HideViewTask(bare).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.chatWindowShown);
        try {
            new ChatCheckTask(bare, null).run();
            // The AssertionError escapes the catch below, so a check that does not throw fails the
            // test.
            throw new AssertionError("check passed without a listener");
        } catch (NullPointerException expected) {
        }
    }
}
