// Stand-in for the Cocos2d-x script bridge: the script engine is not rebuilt, so the script
// it is given goes to the log, where a run shows what the game's scripts receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
