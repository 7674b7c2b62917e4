package org.cocos2dx.javascript;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x game activity that MainActivity starts once the player is signed in.
 * The game runs in the cocos2d-x engine, which is not part of this project and is not rebuilt here.
 */
public class AppActivity extends Activity
{
}
