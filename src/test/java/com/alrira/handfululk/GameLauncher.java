/*
 * Drives GameActivity through a whole lifecycle under Robolectric and prints what each
 * AdjustBridge entry point returns or starts, for reading rather than asserting. Routing ShadowLog
 * to System.out puts Adjust's session lines and each evaluated script inline with the printed
 * results.
 */
package com.alrira.handfululk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

// The start: Robolectric plays Android, stubs/ the engine. Run by: mvn -q test -Dtest=GameLauncher
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Set before setup, so the attribution made during the first resume is printed as an
        // evaluated script.
        AdjustBridge.setJsCallback("onAttribution(%s)");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alrira.handfululk");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
        GameActivity activity = controller.get();

        System.out.println("buildDeviceInfo: " + AdjustBridge.buildDeviceInfo());
        System.out.println("getAdvertisingId: " + AdjustBridge.getAdvertisingId());
        System.out.println("getAttributionJson: " + AdjustBridge.getAttributionJson());
        System.out.println("getAdid: " + AdjustBridge.getInstance().getAdid());
        AdjustBridge.setOrientation("landscape");
        // Prints the ActivityInfo orientation constant as a number, not as a name.
        System.out.println("requested orientation after setOrientation(landscape): " + activity.getRequestedOrientation());
        AdjustBridge.shareText("a text to share");
        printChooser("shareText", shadowOf(activity).getNextStartedActivity());
        File file = new File(activity.getCacheDir(), "shared.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("a file to share");
        }
        AdjustBridge.shareFile(file.getPath());
        printChooser("shareFile", shadowOf(activity).getNextStartedActivity());
        try {
            // A RuntimeException here is printed rather than thrown, so the paste and the teardown
            // still run.
            AdjustBridge.copyToClipboard("a text to copy");
        } catch (RuntimeException e) {
            System.out.println("copyToClipboard: " + e);
        }
        AdjustBridge.pasteFromClipboard("onPaste('%s')");
        // The paste runs only after a delay; idling the main looper for 300 ms lets its script
        // reach the log before teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        controller.pause().stop().destroy();
    }

    private static void printChooser(String call, Intent chooser) {
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Throws a NullPointerException if the call started nothing, because chooser is then null.
        System.out.println(call + ": started " + chooser + " holding " + inner + " with " + inner.getExtras());
    }
}
