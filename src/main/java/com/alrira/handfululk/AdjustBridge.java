/*
 * Connects a Cocos2d-x activity to the Adjust attribution SDK and to platform services through
 * static helpers, and sends text back into the game's scripts. init stores the activity and a
 * main-looper Handler in static state, configures and starts Adjust, forwards activity resume and
 * pause to Adjust, and starts an advertising-id lookup whose result is cached in a static field.
 * The static helpers fetch the activity through the singleton, and most of them return early when
 * init has not run. Results reach scripts when runJs formats a callback template with the text and
 * evaluates it on the GL thread.
 */
package com.alrira.handfululk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustBridge {
    /**
     * Created lazily by getInstance; its only instance state is mainHandler, because the activity
     * is kept in a static field.
     */
    private static AdjustBridge instance;
    /**
     * Null until an Adjust lookup callback fires, then the id or the empty string, so null alone
     * means the id has not been read yet.
     */
    private static String advertisingId;
    /**
     * Format pattern used by sendToJs; while it is empty, sendToJs does nothing.
     */
    private static String jsCallback = "";
    private static final String emptyText = "";
    /**
     * Set only by init; the helpers read it through getInstance().getActivity().
     */
    private static Cocos2dxActivity activity;
    /**
     * Created in init on the main looper; pasteFromClipboard posts its delayed step here, so it is
     * null before init.
     */
    protected Handler mainHandler;

    /**
     * Puts four values (uuid, device description, secure-settings id, advertising id) under
     * decoded keys and returns the JSON text, or the empty string on JSONException. The getters
     * need init to have run, and the first getAdvertisingId call can block for up to two seconds,
     * so callers should expect that delay.
     */
    public static String buildDeviceInfo() {
        String deviceInfo = emptyText;
        try {
            JSONObject info = new JSONObject();
            info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), getDeviceUuid());
            info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), getDeviceDescription());
            info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), getAndroidId());
            info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), getAdvertisingId());
            deviceInfo = info.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Derives a name-based UUID from a secure-settings string read under a decoded name, so the
     * same setting value always gives the same UUID. A null setting makes getBytes throw, and the
     * catch then returns the empty string; an unsupported charset name ends the same way.
     */
    private static String getDeviceUuid() {
        String uuid = emptyText;
        final String deviceId = Settings.Secure.getString(getInstance().getActivity().getContentResolver(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            byte[] idBytes = deviceId.getBytes(StringDecoder.decode(new byte[]{}, new byte[]{}));
            uuid = UUID.nameUUIDFromBytes(idBytes).toString();
        } catch (Exception ignore) {}
        return uuid;
    }

    /**
     * Builds an intent from a decoded action, extra key and MIME type, puts the text in the extra
     * and opens a chooser. It does nothing before init and needs no NEW_TASK flag, because it
     * starts from the activity context.
     */
    public static void shareText(String text) {
        final Context context = getInstance().getActivity();
        if (context == null) return;
        Intent txtIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        txtIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), text);
        txtIntent.setType(StringDecoder.decode(new byte[]{}, new byte[]{}));
        context.startActivity(Intent.createChooser(txtIntent ,StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    /**
     * Joins brand, model, SDK level and release with decoded separators. If reading Build throws,
     * the values already read are kept and the rest stay empty or 0.
     */
    private static String getDeviceDescription() {
        String brand = emptyText;
        String model = emptyText;
        int sdkInt = 0;
        String release = emptyText;
        try {
            brand = Build.BRAND;
            model = Build.MODEL;
            sdkInt = Build.VERSION.SDK_INT;
            release = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brand + StringDecoder.decode(new byte[]{}, new byte[]{}) + model + StringDecoder.decode(new byte[]{}, new byte[]{}) + sdkInt + StringDecoder.decode(new byte[]{}, new byte[]{}) + release;
    }

    /**
     * Stores the pattern that sendToJs passes to runJs. The text is inserted into it by
     * String.format.
     */
    public static void setJsCallback(final String callbackName) {
        jsCallback = callbackName;
    }

    /**
     * Returns false only when init has not run. An empty template still returns true but schedules
     * nothing. Because the template goes through String.format, a literal percent sign in it must
     * be written as %%.
     */
    public static boolean runJs(final String callbackName, final String text) {
        Cocos2dxActivity activity = getInstance().getActivity();
        if (activity == null) return false;
        if (callbackName.length() > 0) {
            // Script evaluation has to happen on the Cocos2d-x GL thread, so the call is queued
            // there and runs after this method has returned.
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format(callbackName, text));
                }
            });
        }
        return true;
    }

    /**
     * Drops the text without any signal when init has not run or no callback template has been
     * set.
     */
    public static void sendToJs(final String text) {
        if (getInstance().getActivity() == null || jsCallback.length() <= 0) return;
        runJs(jsCallback, text);
    }


    /**
     * Returns the empty string on any exception, including before init, when the null activity
     * makes getContentResolver throw inside the try. Settings.Secure.getString returns null when
     * the setting is absent.
     */
    private static String getAndroidId() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(getInstance().getActivity().getContentResolver(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Serialises the eight fields of Adjust's current attribution under decoded keys. Returns the
     * empty string when Adjust has no attribution yet or when serialising fails. The listener in
     * init sends the same shape to scripts, so keep the two key lists in step.
     */
    public static String getAttributionJson() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null) {
            try {
                JSONObject info = new JSONObject();
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.trackerToken);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.trackerName);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.network);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.campaign);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.adgroup);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.creative);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.clickLabel);
                info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.adid);
                return info.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return emptyText;
    }

    /**
     * Creates the instance on the first call; all later calls return that same object.
     */
    public static AdjustBridge getInstance() {
        if (instance == null) instance = new AdjustBridge();
        return instance;
    }

    /**
     * The authority is packageName + ".fileprovider" and must match a provider declared for the
     * app. The file must lie under that provider's configured paths, or getUriForFile throws
     * IllegalArgumentException. A null or empty path, or no activity, returns early.
     */
    public static void shareFile(final String filePath) {
        final Context context = getInstance().getActivity();
        if (context == null || TextUtils.isEmpty(filePath)) return;
        Intent fileIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fileIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)));
        fileIntent.setType(StringDecoder.decode(new byte[]{}, new byte[]{}));
        context.startActivity(Intent.createChooser(fileIntent, StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    /**
     * Returns the cache when it is set. Otherwise a worker asks Adjust, sleeps one second so the
     * callback can fill the cache, then returns the cache; the caller waits up to two seconds.
     * Example: the callback fires at 400 ms, so the id is returned at about 1 s. If the callback
     * has not fired by 1 s, the worker returns null and so does this method. A timeout or
     * interrupt leaves the empty string.
     */
    public static String getAdvertisingId() {
        String adsId = advertisingId;
        if (adsId == null) {
            final Context context = getInstance().getActivity();
            ExecutorService service = Executors.newCachedThreadPool();
            Callable<String> task = () -> {
                Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
                    @Override
                    public void onGoogleAdIdRead(String googleAdId) {
                        advertisingId = googleAdId;
                        if (advertisingId == null) advertisingId = emptyText;
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {}
                return advertisingId;
            };

            Future<String> future = service.submit(task);
            adsId = emptyText;
            try {
                adsId = future.get(2, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException ignore) {}
        }
        return adsId;
    }

    /**
     * Maps one of five decoded names to an orientation constant and applies it. Any other value,
     * or no activity, leaves the orientation unchanged. type must not be null, or equals throws.
     */
    public static void setOrientation(String type) {
        Activity activity = getInstance().getActivity();
        if (activity == null) return;
        int orientation;
        if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            return;
        }
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Posts the work to the UI thread, where ClipboardManager is used. The clip gets a decoded
     * label.
     */
    public static void copyToClipboard(final String textToClipboard) {
        final Cocos2dxActivity activity = getInstance().getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
                android.content.ClipData clip = android.content.ClipData.newPlainText(StringDecoder.decode(new byte[]{}, new byte[]{}), textToClipboard);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Reads the first clipboard item on the UI thread into a shared slot. After 300 ms it moves to
     * the GL thread, turns CR and LF into spaces, applies two decoded replacements and calls
     * runJs. The 300 ms delay is the only ordering between the read and the use: if the UI thread
     * takes longer, the callback gets the empty string. Before init, the else branch calls runJs,
     * which returns false and does nothing because the activity is null.
     */
    public static void pasteFromClipboard(final String jsCallbackName) {
        final Cocos2dxActivity activity = getInstance().getActivity();
        if (activity != null) {
            // A one-element array lets the UI-thread runnable write a value that the later
            // GL-thread runnable reads, since captured locals must be effectively final.
            final String[] clipboardStr = {emptyText};
            final Handler handler = getInstance().getMainHandler();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                            // Concatenating with the empty string turns a null getText(), as from
                            // a non-text item, into the text "null".
                            clipboardStr[0] = emptyText + clipboard.getPrimaryClip().getItemAt(0).getText();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // replace line breaks with spaces
                            String finalStr = clipboardStr[0].replace("\r", " ").replace("\n", " ");
                            finalStr = finalStr.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                            finalStr = finalStr.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                            runJs(jsCallbackName, finalStr);
                        }
                    });
                }
            }, 300);
        } else {
            runJs(jsCallbackName, "");
        }
    }

    /**
     * Forwards the resume and pause events of every activity in the application to Adjust and
     * ignores all other events. Each init call registers another instance.
     */
    private static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * The context must be a Cocos2dxActivity, or the cast throws ClassCastException. Builds the
     * Adjust config from a decoded token, environment and URL strategy. Attaches a listener that
     * sends attribution JSON to scripts, then starts Adjust, registers lifecycle forwarding and
     * begins filling the advertising-id cache.
     */
    public void init(Context context) {
        activity = (Cocos2dxActivity) context;
        mainHandler = new Handler(context.getMainLooper());

        final String appToken = StringDecoder.decode(new byte[]{}, new byte[]{});
        final String environment = StringDecoder.decode(new byte[]{}, new byte[]{});
        AdjustConfig config = new AdjustConfig(activity.getApplication(), appToken, environment);
        config.setUrlStrategy(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (attribution != null) {
                    try {
                        JSONObject info = new JSONObject();
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.trackerToken);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.trackerName);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.network);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.campaign);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.adgroup);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.creative);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.clickLabel);
                        info.put(StringDecoder.decode(new byte[]{}, new byte[]{}), attribution.adid);
                        // Reaches scripts only if a template has been set. Attribution that
                        // arrives before setJsCallback is dropped here, though getAttributionJson
                        // can still read it later.
                        AdjustBridge.sendToJs(info.toString());
                    } catch (JSONException e) {}
                }
            }
        });
        Adjust.onCreate(config);
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // Starting the lookup early lets getAdvertisingId usually find the cache filled. A null id
        // is stored as empty, so the blocking path in getAdvertisingId is not taken again.
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                advertisingId = googleAdId;
                if (advertisingId == null) advertisingId = emptyText;
            }
        });
    }

    public String getAdid() {
        return Adjust.getAdid();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Cocos2dxActivity getActivity() {
        return activity;
    }
}
