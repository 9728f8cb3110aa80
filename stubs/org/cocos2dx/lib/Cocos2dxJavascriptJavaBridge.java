// Stand-in for the Cocos engine's JavaScript bridge, reached by reflection; logs the script; not Cocos.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * This only logs, whereas Cocos runs the script.
     */
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
