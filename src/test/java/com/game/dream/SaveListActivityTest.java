/*
 * Runs SaveListActivity against the real SaveSystem singleton and application context. Slots are
 * created through newSlot, and the activity is opened only after the data is in place. Its rows,
 * buttons, dialogs, toasts and started intents are then inspected through Robolectric shadows.
 * Each test starts with no slots, as the empty view in the first test shows, so slot counts in the
 * assertions come only from that test's own newSlot and import calls. Row indices follow the
 * list's order, newest slot first.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.game.dream.bean.SaveSlotInfo;
import com.game.dream.system.SaveSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveListActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SaveSystem saves = SaveSystem.getInstance();

    /**
     * Every call starts a new game and saves it, so each call adds one slot. Name and level are
     * set before saving so they appear in that slot's row.
     */
    private void newSlot(String name, int level) {
        saves.startNewGame(ctx);
        saves.getSaveInfo().getRoleInfo().setName(name);
        saves.getSaveInfo().getRoleInfo().setLevel(level);
        saves.saveCurrent(ctx);
    }

    private SaveListActivity open() {
        // setup() runs create, start and resume, and visible() attaches the window so the
        // RecyclerView lays out its rows. Idling the looper runs work posted while binding.
        SaveListActivity activity = Robolectric.buildActivity(SaveListActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * getChildAt returns laid-out child views in screen order, so the index matches the list
     * position only for rows currently shown.
     */
    private View row(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.saveRecycler);
        return list.getChildAt(index);
    }

    @Test
    public void listShowsSlotsNewestFirstAndEmptyViewWhenNone() {
        SaveListActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());

        newSlot("甲", 3);
        newSlot("乙", 7);
        SaveListActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        TextView role = row(activity, 0).findViewById(R.id.roleText);
        TextView detail = row(activity, 0).findViewById(R.id.detailText);
        // Row 0 is the slot saved last. Its role line is the name, four spaces, then "Lv." and the
        // level.
        assertEquals("乙    Lv.7", role.getText().toString());
        assertTrue(detail.getText().toString().startsWith("清溪村    "));
        assertEquals("甲    Lv.3", ((TextView) row(activity, 1).findViewById(R.id.roleText)).getText().toString());
    }

    @Test
    public void newGameStartsFreshRoleAndOpensGame() {
        newSlot("旧人", 9);
        SaveListActivity activity = open();
        activity.findViewById(R.id.newSaveButton).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the click the current save is a fresh role at level 1 with 10000 money. The old
        // slot is kept alongside the new one, giving 2 slots.
        assertEquals(1, saves.getSaveInfo().getRoleInfo().getLevel());
        assertEquals(10000L, saves.getSaveInfo().getRoleInfo().getMoney());
        assertEquals(2, saves.listSlots(ctx).size());
        // The list activity finishes itself once the game is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadMakesSlotCurrentAndOpensGame() {
        newSlot("甲", 3);
        newSlot("乙", 7);
        SaveListActivity activity = open();
        // Row 1 is the older slot, so loading it makes 甲 current.
        row(activity, 1).findViewById(R.id.loadButton).performClick();

        assertEquals("甲", saves.getSaveInfo().getRoleInfo().getName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksThenRemovesSlot() {
        newSlot("甲", 3);
        SaveListActivity activity = open();
        row(activity, 0).findViewById(R.id.deleteButton).performClick();
        // The delete button only opens a confirmation, and the slot is removed only after the
        // positive button. Idling lets the list update so the empty view reappears.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(saves.listSlots(ctx).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void shareSendsReadableCopyAndImportReadsItBack() throws Exception {
        newSlot("甲", 3);
        SaveListActivity activity = open();
        row(activity, 0).findViewById(R.id.shareButton).performClick();

        // The share click starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT. That
        // intent's EXTRA_STREAM is a content URI from the app's FileProvider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.game.dream.fileprovider", uri.getAuthority());
        String shared;
        // Reading through the content resolver as UTF-8 checks that the shared copy is plain text
        // holding the role name.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            shared = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(shared.contains("甲"));

        // Importing the shared copy adds a second slot; being the newest, it is listed first with
        // the same name.
        importFile(activity, uri);
        assertEquals("存档已导入", ShadowToast.getTextOfLatestToast());
        List<SaveSlotInfo> slots = saves.listSlots(ctx);
        assertEquals(2, slots.size());
        assertEquals("甲", slots.get(0).getRoleName());
    }

    @Test
    public void importRefusesFileThatIsNotASave() throws Exception {
        newSlot("甲", 3);
        SaveListActivity activity = open();
        File junk = new File(ctx.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // Valid JSON that is not a save must be refused with a toast and must add no slot.
            out.write("{\"hello\": 1}".getBytes(StandardCharsets.UTF_8));
        }
        importFile(activity, Uri.fromFile(junk));

        // assertNotNull comes first so the failure is clear when no toast was shown at all.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("所选文件不是梦游存档", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saves.listSlots(ctx).size());
    }

    /**
     * Clicking import must start an ACTION_OPEN_DOCUMENT picker for a result. The test answers it
     * with RESULT_OK and the URI as data, then idles the main looper so the import has run and its
     * toast is shown before the assertions.
     */
    private void importFile(Activity activity, Uri uri) {
        activity.findViewById(R.id.importSaveButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }
}
