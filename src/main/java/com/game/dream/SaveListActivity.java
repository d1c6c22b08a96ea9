/*
 * Lists the saved games held by the SaveSystem singleton and lets the player load, delete, share
 * or import a save, or start a new game. Each row's buttons call back into this activity through
 * SaveSlotAdapter.Listener. Every change to the stored slots ends in refreshList, which rebuilds
 * the adapter and the empty-state view from a fresh listSlots call. Loading a slot and starting a
 * new game both prepare SaveSystem first, then open MainActivity and finish this screen, so
 * pressing back from the game does not return here.
 */
package com.game.dream;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.game.dream.bean.SaveSlotInfo;
import com.game.dream.system.SaveSystem;

import java.io.File;
import java.util.List;

public class SaveListActivity extends AppCompatActivity implements SaveSlotAdapter.Listener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SaveSlotAdapter adapter;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; registering later, for example inside a click handler, throws. A null
     * return from importSave counts as success, and any other string is shown as the reason the
     * import failed, leaving the list unchanged.
     */
    private final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled pick or a missing result intent is ignored without any message.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    String message = SaveSystem.getInstance().importSave(getApplicationContext(), uri);
                    if (message != null) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "存档已导入", Toast.LENGTH_SHORT).show();
                        refreshList();
                    }
                }
            });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_list);

        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.saveRecycler);
        adapter = new SaveSlotAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.importSaveButton).setOnClickListener(v -> openImportPicker());
        // startNewGame runs before MainActivity is started, so the game screen opens on whatever
        // state that call set up rather than on a previously loaded slot.
        findViewById(R.id.newSaveButton).setOnClickListener(v -> {
            SaveSystem.getInstance().startNewGame(getApplicationContext());
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate covers the first display and also picks up slots
        // changed while another screen was in front.
        refreshList();
    }

    @Override
    public void onShare(SaveSlotInfo slot) {
        File shareFile = SaveSystem.getInstance().createShareCopy(getApplicationContext(), slot);
        // A null copy means the slot could not be prepared for sharing; the user gets a toast and
        // no share intent is built.
        if (shareFile == null) {
            Toast.makeText(this, "无法分享该存档", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus ".fileprovider" and must match a declared
        // FileProvider, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", shareFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/octet-stream");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "梦游存档 " + slot.getRoleName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, "梦游存档：" + slot.getRoleName() + " Lv." + slot.getLevel());
        // Putting the URI in ClipData lets FLAG_GRANT_READ_URI_PERMISSION carry the read grant
        // with the intent to whichever target is picked.
        shareIntent.setClipData(ClipData.newRawUri("", uri));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(shareIntent, "分享存档");
        // Additionally grants read access to every app that can take the share intent, so the file
        // stays readable whichever target the chooser launches.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(chooser);
    }

    @Override
    public void onLoad(SaveSlotInfo slot) {
        // readSlot runs before MainActivity is started, so whatever it sets up in SaveSystem is in
        // place when the game screen opens; its return value is not checked.
        SaveSystem.getInstance().readSlot(getApplicationContext(), slot.getId());
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onDelete(SaveSlotInfo slot) {
        // The slot is deleted only from the positive button; the negative button has no listener
        // and simply closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("删除存档")
                .setMessage("确定删除「" + slot.getRoleName() + " Lv." + slot.getLevel() + "」的存档？删除后无法恢复。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> {
                    SaveSystem.getInstance().deleteSlot(getApplicationContext(), slot.getId());
                    refreshList();
                })
                .show();
    }

    private void openImportPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        importLauncher.launch(intent);
    }

    private void refreshList() {
        List<SaveSlotInfo> slots = SaveSystem.getInstance().listSlots(getApplicationContext());
        adapter.setSlots(slots);
        // Exactly one of the empty placeholder and the list is visible at any time.
        boolean empty = slots.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
