/*
 * Robolectric tests that launch GameActivity through the package's launch intent and check how it
 * works with Adjust, the script bridge, sharing, orientation and the clipboard. Scripts handed to
 * Cocos2dxJavascriptJavaBridge.evalString are read back from the log under that class's name, and
 * Adjust's sessions from the "Adjust" tag. AdjustBridge keeps static state from one test to the
 * next, so @Before clears the activity and the callback before each test. Tests that count scripts
 * clear ShadowLog after setup, so the attribution pushed during the first resume is not counted.
 */
package com.alrira.handfululk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Before
    public void forgetLastActivity() throws Exception {
        // Without this, a test that never launches would still see the activity left by the
        // previous test, and runJs would not return false in
        // nothingIsEvaluatedWithoutActivityOrCallback.
        forget("activity");
        // With an empty callback, the attribution made on the first resume evaluates nothing, so
        // evaluated() starts empty unless a test sets a callback before launching.
        AdjustBridge.setJsCallback("");
    }

    /**
     * Nulls the named private static field of AdjustBridge by reflection; a wrong name fails the
     * test with NoSuchFieldException.
     */
    private static void forget(String staticField) throws Exception {
        Field field = AdjustBridge.class.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Asks the package manager for the manifest's launch intent, so the first test also proves
     * GameActivity is the launcher entry; the controller has run no lifecycle step yet, so callers
     * go on with setup() or create().
     */
    private static ActivityController<GameActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alrira.handfululk");
        return Robolectric.buildActivity(GameActivity.class, intent);
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in the order they were logged, which lets tests compare whole lists,
        // for example pause before start.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static List<String> evaluated() {
        // Each string given to evalString is logged under this tag, so the list is every script
        // the game's scripts would have received, in order.
        return logged("Cocos2dxJavascriptJavaBridge");
    }

    private static Object onlyExtra(Intent intent) {
        Bundle extras = intent.getExtras();
        // Fails unless there is exactly one extra; an intent with no extras at all would throw a
        // NullPointerException on the next step instead.
        assertEquals(1, extras.size());
        return extras.get(extras.keySet().iterator().next());
    }

    private static Intent sharedIntent(GameActivity activity) {
        // Consumes the next started activity, expects a chooser and unwraps the intent it wraps;
        // if nothing was started, chooser is null and the test throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void startShowsGlViewAndInitiatesAdjust() {
        ActivityController<GameActivity> controller = launch();
        assertEquals(GameActivity.class.getName(), controller.getIntent().getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so Cocos2dxActivity.onCreate
        // has set the GL view from onCreateView and Adjust.onResume has made an attribution.
        GameActivity activity = controller.setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(Adjust.getAttribution() != null);
    }

    @Test
    public void pauseAndResumeReachAdjust() {
        ActivityController<GameActivity> controller = launch().setup();
        // setup's resume already logged "session start"; clearing keeps only the two lines this
        // pause and resume produce.
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals(List.of("session pause", "session start"), logged("Adjust"));
    }

    @Test
    public void attributionIsPushedToTheScripts() throws Exception {
        // Set before launching, so the first resume's attribution is formatted into this callback,
        // with %s replaced by a JSON object that holds the adid.
        AdjustBridge.setJsCallback("onAttribution(%s)");
        launch().setup();
        String script = evaluated().get(0);
        assertTrue(script.startsWith("onAttribution({") && script.endsWith("})"));
        assertTrue(script.contains(Adjust.getAdid()));
    }

    @Test
    public void runJsFormatsTheTextIntoTheCallback() {
        launch().setup();
        ShadowLog.clear();
        // With an activity present, runJs returns true and fills %s with the text: "cb('%s')" with
        // "x" gives "cb('x')".
        assertTrue(AdjustBridge.runJs("cb('%s')", "x"));
        assertEquals(List.of("cb('x')"), evaluated());
    }

    @Test
    public void nothingIsEvaluatedWithoutActivityOrCallback() {
        // Before any launch there is no activity, so runJs returns false and the paste evaluates
        // nothing; after launch, an empty format still returns true yet evaluates nothing, and
        // neither does sendToJs with the empty callback.
        assertFalse(AdjustBridge.runJs("cb('%s')", "x"));
        AdjustBridge.pasteFromClipboard("cb('%s')");
        launch().setup();
        assertTrue(AdjustBridge.runJs("", "x"));
        AdjustBridge.sendToJs("x");
        assertEquals(List.of(), evaluated());
    }

    @Test
    public void attributionJsonHoldsTheAdidOnceThereIsOne() throws Exception {
        // create() alone never resumes, so Adjust has no attribution yet and the JSON is an empty
        // string; the attribution appears only after start().resume().
        ActivityController<GameActivity> controller = launch().create();
        assertEquals("", AdjustBridge.getAttributionJson());
        controller.start().resume();
        assertTrue(new JSONObject(AdjustBridge.getAttributionJson()).toString().contains(Adjust.getAdid()));
        assertEquals(Adjust.getAttribution().adid, AdjustBridge.getInstance().getAdid());
    }

    @Test
    public void deviceInfoAndAdvertisingIdHoldTheSdksId() throws Exception {
        launch().setup();
        // The one-element array lets the anonymous callback pass the id out; it is filled before
        // the next assert because Adjust.getGoogleAdId calls back on the calling thread.
        String[] read = new String[1];
        Adjust.getGoogleAdId(RuntimeEnvironment.getApplication(), new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                read[0] = googleAdId;
            }
        });
        assertEquals(read[0], AdjustBridge.getAdvertisingId());
        assertTrue(new JSONObject(AdjustBridge.buildDeviceInfo()).toString().contains(read[0]));
        // Clearing the cached id forces a second read; it matches because Adjust's Google ad id
        // stays the same for the whole run.
        forget("advertisingId");
        assertEquals(read[0], AdjustBridge.getAdvertisingId());
    }

    @Test
    public void shareTextStartsAChooserWithTheText() {
        GameActivity activity = launch().setup().get();
        AdjustBridge.shareText("hello");
        assertEquals("hello", onlyExtra(sharedIntent(activity)));
    }

    @Test
    public void shareFileStartsAChooserWithTheFilesContentUriUnlessThePathIsEmpty() throws Exception {
        GameActivity activity = launch().setup().get();
        File file = new File(activity.getCacheDir(), "shared.txt");
        // Writes the six bytes of "shared", so the SIZE column read below must be 6.
        Files.writeString(file.toPath(), "shared");
        AdjustBridge.shareFile(file.getPath());
        // The path comes back as a content Uri rather than a file path, and a query on that Uri
        // must report the file's size.
        Uri uri = (Uri) onlyExtra(sharedIntent(activity));
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // An empty path starts nothing; null also shows that the earlier chooser was already taken
        // from the queue.
        AdjustBridge.shareFile("");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownOrientationLeavesTheRequestedOne() {
        GameActivity activity = launch().setup().get();
        // Portrait is set first, so an unchanged value after the call shows the unknown name was
        // ignored.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdjustBridge.setOrientation("no such orientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void pasteHandsTheClipboardTextToTheCallbackAfterItsDelay() {
        launch().setup();
        ShadowLog.clear();
        AdjustBridge.pasteFromClipboard("onPaste('%s')");
        // The paste is posted with a delay, so nothing runs at once; idling the main looper for
        // 300 ms lets it run with the clipboard text, empty here because nothing was copied.
        assertEquals(List.of(), evaluated());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("onPaste('')"), evaluated());
    }
}
