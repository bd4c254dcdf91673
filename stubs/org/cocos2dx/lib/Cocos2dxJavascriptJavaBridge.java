// Stand-in for Cocos2d-x's Java library (not served; the game engine is not rebuilt), for running the app here.
package org.cocos2dx.lib;

import android.util.Log;

/** There is no JavaScript engine here: a script handed to the game is logged. */
public class Cocos2dxJavascriptJavaBridge {
    /**
     * Only logs; the engine would run the script.
     */
    public static void evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
    }
}
