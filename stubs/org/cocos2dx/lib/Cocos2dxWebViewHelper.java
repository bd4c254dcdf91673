// Stand-in for Cocos2d-x's Java library (not served; the game engine is not rebuilt), for running the app here.
package org.cocos2dx.lib;

public class Cocos2dxWebViewHelper {
    /** Set by the engine while its web view shows a permission tip. */
    public static boolean inPermissionTips = false;
}
