// Stand-in for the game engine's activity (the engine is a host program, not rebuilt here): it
// registers itself with GlobalObject and shows a plain surface where the engine would draw the game.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalObject.activity = this;
        setContentView(new SurfaceView(this));
    }

    /**
     * The engine hands the back key to the game's script, so the activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Log.d("CocosActivity", "back key handed to the game");
    }
}
