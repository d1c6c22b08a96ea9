/*
 * Keeps the current save and the slot files. Each slot is one JSON file (Gson) in the app's files
 * dir under saves/, named by the slot id. readSlot and startNewGame replace the current save;
 * saveCurrent writes it back to its slot. Share copies go to the cache dir under share/, where the
 * FileProvider serves them, and importSave reads such a copy back into a new slot.
 */
package com.game.dream.system;

import android.content.Context;
import android.net.Uri;

import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;
import com.game.dream.bean.SaveSlotInfo;
import com.game.dream.map.MapGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 存档系统：槽位文件、当前存档、分享与导入。
 */
public class SaveSystem {

    /**
     * Name given to every role made by startNewGame.
     */
    public static final String NEW_ROLE_NAME = "梦游人";
    /**
     * Added to the slot id to form the file name; listSlots strips it back off to recover the id.
     */
    private static final String SLOT_SUFFIX = ".json";

    private static SaveSystem instance;
    private final Gson gson = new Gson();
    /**
     * saveCurrent needs both the save and its slot id; deleteSlot clears both when the current
     * slot is deleted.
     */
    private SaveInfo saveInfo;
    private String currentSlotId;

    public static SaveSystem getInstance() {
        if (instance == null) {
            instance = new SaveSystem();
        }
        return instance;
    }

    /** 当前存档；未载入时为 null */
    public SaveInfo getSaveInfo() {
        return saveInfo;
    }

    private File slotDir(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "saves");
        // Called on every access; when the directory already exists, this does nothing.
        dir.mkdirs();
        return dir;
    }

    private File slotFile(Context ctx, String id) {
        return new File(slotDir(ctx), id + SLOT_SUFFIX);
    }

    /** 按更新时间从新到旧；从不返回 null */
    public List<SaveSlotInfo> listSlots(Context ctx) {
        List<SaveSlotInfo> slots = new ArrayList<>();
        // listFiles gives null when the directory cannot be listed, which ends in an empty list.
        File[] files = slotDir(ctx).listFiles();
        if (files == null) {
            return slots;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(SLOT_SUFFIX)) {
                continue;
            }
            // Slots that cannot be read or are not saves are left out of the list but stay on
            // disk.
            SaveInfo save = readFile(file);
            if (save == null) {
                continue;
            }
            // The map name is null when the save's map id is unknown to MapSystem.
            slots.add(new SaveSlotInfo(name.substring(0, name.length() - SLOT_SUFFIX.length()),
                    save.getRoleInfo().getName(), save.getRoleInfo().getLevel(),
                    MapSystem.getInstance().getMapName(save.getMapId()), save.getUpdatedAt()));
        }
        // Slot ids grow with creation time, so within the same millisecond the later slot comes first.
        slots.sort((a, b) -> a.getUpdatedAt() != b.getUpdatedAt()
                ? Long.compare(b.getUpdatedAt(), a.getUpdatedAt()) : b.getId().compareTo(a.getId()));
        return slots;
    }

    /** 载入槽位为当前存档；失败时保留原存档并返回 false */
    public boolean readSlot(Context ctx, String id) {
        // Each read gives a new SaveInfo object, which makes ItemSystem rebuild the bag on its
        // next call.
        SaveInfo save = readFile(slotFile(ctx, id));
        if (save == null) {
            return false;
        }
        saveInfo = save;
        currentSlotId = id;
        return true;
    }

    /** 新角色立即写入新槽位 */
    public void startNewGame(Context ctx) {
        SaveInfo save = new SaveInfo();
        save.setRoleInfo(RoleSystem.createNewRole(NEW_ROLE_NAME));
        save.setPlayerX(MapGenerator.START_X);
        save.setPlayerY(MapGenerator.START_Y);
        // The save becomes current before the slot is made, so saveCurrent has both a save and a
        // slot to write.
        saveInfo = save;
        currentSlotId = newSlotId(ctx);
        saveCurrent(ctx);
    }

    /** 把当前存档写回它的槽位 */
    public boolean saveCurrent(Context ctx) {
        if (saveInfo == null || currentSlotId == null) {
            return false;
        }
        // The time is set before serializing, so the file carries the time of its last save, which
        // is what listSlots sorts by.
        saveInfo.setUpdatedAt(System.currentTimeMillis());
        // The whole save is written out, replacing the slot's file.
        return writeFile(slotFile(ctx, currentSlotId), gson.toJson(saveInfo).getBytes(StandardCharsets.UTF_8));
    }

    public void deleteSlot(Context ctx, String id) {
        // Clearing the current save when its slot is deleted leaves the role, bag, quest and title
        // calls with no save.
        slotFile(ctx, id).delete();
        if (id.equals(currentSlotId)) {
            currentSlotId = null;
            saveInfo = null;
        }
    }

    /** 复制到缓存目录供 FileProvider 分享；失败返回 null */
    public File createShareCopy(Context ctx, SaveSlotInfo slot) {
        byte[] data;
        // Copies the stored file, so changes not yet passed to saveCurrent are not in the copy.
        try (InputStream in = new FileInputStream(slotFile(ctx, slot.getId()))) {
            data = readAll(in);
        } catch (IOException e) {
            return null;
        }
        // Parsed only to confirm it is a save; the copy keeps the exact original bytes.
        if (parse(new String(data, StandardCharsets.UTF_8)) == null) {
            return null;
        }
        File dir = new File(ctx.getCacheDir(), "share");
        dir.mkdirs();
        // Named after the slot, so sharing the same slot again overwrites the earlier copy.
        File copy = new File(dir, "dream_save_" + slot.getId() + SLOT_SUFFIX);
        return writeFile(copy, data) ? copy : null;
    }

    /** 导入为新槽位：成功返回 null，否则返回原因 */
    public String importSave(Context ctx, Uri uri) {
        byte[] data;
        // openInputStream can return null, and a SecurityException means the app may not read the
        // uri; both give the same message.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return "无法读取所选文件";
            }
            data = readAll(in);
        } catch (IOException | SecurityException e) {
            return "无法读取所选文件";
        }
        SaveInfo save = parse(new String(data, StandardCharsets.UTF_8));
        if (save == null) {
            return "所选文件不是梦游存档";
        }
        // The imported bytes are written as they were into a fresh slot, which does not become
        // current.
        if (!writeFile(slotFile(ctx, newSlotId(ctx)), data)) {
            return "存档写入失败";
        }
        return null;
    }

    private String newSlotId(Context ctx) {
        long stamp = System.currentTimeMillis();
        // If slot_1000 is taken at time 1000, the next id tried is slot_1001, and so on until a
        // free file name is found.
        while (slotFile(ctx, "slot_" + stamp).exists()) {
            stamp++;
        }
        return "slot_" + stamp;
    }

    private SaveInfo readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return parse(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    /** 只有带角色的 JSON 对象才算存档 */
    private SaveInfo parse(String json) {
        try {
            // Gson returns null for empty input and throws JsonParseException (its
            // JsonSyntaxException is a subclass) on malformed JSON; a save also needs a role with
            // a name.
            SaveInfo save = gson.fromJson(json, SaveInfo.class);
            RoleInfo role = save != null ? save.getRoleInfo() : null;
            return role != null && role.getName() != null ? save : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean writeFile(File file, byte[] data) {
        // FileOutputStream empties an existing file first, so a write that fails partway can leave
        // a shorter file behind.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
