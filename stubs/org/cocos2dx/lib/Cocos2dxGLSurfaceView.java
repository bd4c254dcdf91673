// Stand-in for Cocos2d-x's Java library (not served; the game engine is not rebuilt), for running the app here.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

/** The engine's view: nothing is rendered here. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public static Rect theCharBtnPos = null;
    public static Point theGLSize = null;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
