/*
 * The game screen. It is opened only after SaveSystem has loaded a slot or started a new game,
 * shows one GameView driven by a new GameEngine, and saves the game whenever it is paused.
 */
package com.game.dream;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngine.init(this);
        setContentView(new GameView(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameEngine.getInstance().saveGame();
    }
}
