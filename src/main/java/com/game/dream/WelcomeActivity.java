/*
 * The launcher screen. The start button continues the newest save slot, or starts a new game when
 * there is none, then opens the game screen; the save-list button opens SaveListActivity.
 */
package com.game.dream;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.game.dream.bean.SaveSlotInfo;
import com.game.dream.system.SaveSystem;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.app_name);
        findViewById(R.id.startButton).setOnClickListener(v -> {
            SaveSystem saves = SaveSystem.getInstance();
            List<SaveSlotInfo> slots = saves.listSlots(getApplicationContext());
            if (slots.isEmpty() || !saves.readSlot(getApplicationContext(), slots.get(0).getId())) {
                saves.startNewGame(getApplicationContext());
            }
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        findViewById(R.id.saveListButton).setOnClickListener(v ->
                startActivity(new Intent(this, SaveListActivity.class)));
    }
}
