// Stand-in for the Cocos2d-x engine's activity: the engine and its native game are not rebuilt
// here, so the lobby runs as a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Empty body: unlike the Cocos2d-x activity, it sets up no OpenGL view and runs no native engine.
 */
public class Cocos2dxActivity extends Activity {
}
