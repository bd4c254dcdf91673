// Stand-in for Cocos2d-x's Java library (not served; the game engine is not rebuilt), for running the app here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
        Cocos2dxHelper.init(this);
        // The engine's native part (stubs/org/cocos2dx/lib/cocos2djs.c), as the engine loads its library.
        System.loadLibrary("cocos2djs");
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** There is no GL thread here: the runnable runs on the main thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
