/*
 * The bag (20 slots) and the worn equipment of the current save. The live items are rebuilt from
 * the save's records whenever another save becomes current, and every change is written straight
 * back into those records, so saving the game saves the bag. Items with the same id share a slot
 * up to their stack size; an item that stacks to 1, such as each treasure map, takes its own slot.
 */
package com.game.dream.system;

import com.game.dream.bean.EquipItemInfo;
import com.game.dream.bean.ItemInfo;
import com.game.dream.bean.SaveInfo;
import com.game.dream.bean.TreasureMapItemInfo;
import com.game.dream.item.EquipmentItem;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.item.ItemStack;
import com.game.dream.item.TreasureMapItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 背包与装备。
 */
public class ItemSystem {

    /**
     * Bag capacity in slots, where each ItemStack in items takes one slot; worn equipment is kept
     * apart in equipped and does not count towards it.
     */
    public static final int MAX_SIZE = 20;

    /**
     * Created on the first getInstance call and kept for the rest of the run.
     */
    private static ItemSystem instance;
    /**
     * One entry per bag slot; after a rebuild the order is plain items, then bag equipment, then
     * treasure maps, and later additions go to the end.
     */
    private final List<ItemStack> items = new ArrayList<>();
    /**
     * At most one piece per EquipmentItem.Slot; putting a new piece in a slot returns the one it
     * replaces.
     */
    private final Map<EquipmentItem.Slot, EquipmentItem> equipped = new EnumMap<>(EquipmentItem.Slot.class);
    /**
     * The save the lists were last rebuilt from; store writes back into this object's own record
     * lists.
     */
    private SaveInfo loadedFrom;

    public static ItemSystem getInstance() {
        if (instance == null) {
            instance = new ItemSystem();
        }
        return instance;
    }

    /** 当前存档换了就从它的记录重建 */
    private void sync() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        // The test is by object identity, so loading any slot, even the same one again, gives a
        // new SaveInfo and forces a rebuild.
        if (save == loadedFrom) {
            return;
        }
        loadedFrom = save;
        // Both collections are emptied first, so with no save loaded the bag and equipment read as
        // empty.
        items.clear();
        equipped.clear();
        if (save == null) {
            return;
        }
        for (ItemInfo info : save.getBagItems()) {
            // Records whose id ItemCreator cannot turn into an item are skipped, and the next
            // store rewrites the plain list without them.
            Item item = ItemCreator.createById(info.getId());
            if (item != null) {
                items.add(new ItemStack(item, info.getCount()));
            }
        }
        // Equipment and treasure maps always rebuild as single-item stacks.
        for (EquipItemInfo info : save.getBagEquips()) {
            items.add(new ItemStack(new EquipmentItem(info), 1));
        }
        for (TreasureMapItemInfo info : save.getBagTreasureMaps()) {
            items.add(new ItemStack(new TreasureMapItem(info.getTargetMapId(), info.getTargetX(), info.getTargetY()), 1));
        }
        for (EquipItemInfo info : save.getWornEquips()) {
            EquipmentItem equip = new EquipmentItem(info);
            // If two worn records share a slot, the later one wins and the earlier is dropped.
            equipped.put(equip.getSlot(), equip);
        }
    }

    /** 把背包与装备写回存档记录 */
    private void store() {
        if (loadedFrom == null) {
            return;
        }
        List<ItemInfo> plain = loadedFrom.getBagItems();
        List<EquipItemInfo> equips = loadedFrom.getBagEquips();
        List<TreasureMapItemInfo> maps = loadedFrom.getBagTreasureMaps();
        // The save's lists are cleared and refilled in place, so whatever serializes the save next
        // sees the current bag.
        plain.clear();
        equips.clear();
        maps.clear();
        for (ItemStack stack : items) {
            Item item = stack.getItem();
            if (item instanceof TreasureMapItem) {
                maps.add(((TreasureMapItem) item).toItemInfo());
            } else if (item instanceof EquipmentItem) {
                equips.add(((EquipmentItem) item).getEquipItemInfo());
            } else {
                // Plain records are rebuilt from the item itself, so the stored name and type
                // follow the item definition and not the old record.
                plain.add(new ItemInfo(item.getId(), item.getName(), item.getType().name(), stack.getCount()));
            }
        }
        List<EquipItemInfo> worn = loadedFrom.getWornEquips();
        worn.clear();
        for (EquipmentItem equip : equipped.values()) {
            worn.add(equip.getEquipItemInfo());
        }
    }

    public List<ItemStack> getItems() {
        sync();
        return items;
    }

    public int getMaxSize() {
        return MAX_SIZE;
    }

    public int getSize() {
        sync();
        return items.size();
    }

    /** 放入 count 个；空间不够时什么也不放并返回 false */
    public boolean addItem(Item item, int count) {
        sync();
        if (item == null || count <= 0 || loadedFrom == null) {
            return false;
        }
        // A max stack below 1 is treated as 1, so every unit of that item gets its own slot.
        int max = Math.max(1, item.getMaxStack());
        int room = 0;
        // Free room in the existing stacks of the same id; non-stackable items never merge.
        if (max > 1) {
            for (ItemStack stack : items) {
                if (stack.getItem().getId() == item.getId()) {
                    room += max - stack.getCount();
                }
            }
        }
        // For example, with max 99, one stack of 95 (room 4) and count 210, overflow is 206 and
        // newStacks is (206+98)/99 = 3. The check comes before any change, so a failing add leaves
        // the bag untouched.
        int overflow = Math.max(0, count - room);
        int newStacks = (overflow + max - 1) / max;
        if (items.size() + newStacks > MAX_SIZE) {
            return false;
        }
        int left = count;
        // Existing stacks are topped up in list order; in the example the 95 stack becomes 99 and
        // left drops to 206.
        for (ItemStack stack : items) {
            if (max > 1 && left > 0 && stack.getItem().getId() == item.getId()) {
                int put = Math.min(left, max - stack.getCount());
                stack.setCount(stack.getCount() + put);
                left -= put;
            }
        }
        // The remainder goes into new stacks of at most max, which gives 99, 99 and 8 in the
        // example.
        while (left > 0) {
            int put = Math.min(left, max);
            items.add(new ItemStack(item, put));
            left -= put;
        }
        store();
        return true;
    }

    /**
     * Matches by name, not id, and adds up every stack with that name, including equipment and
     * maps.
     */
    public int getItemCountByName(String name) {
        sync();
        int total = 0;
        for (ItemStack stack : items) {
            if (stack.getItem().getName().equals(name)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Takes from the earliest matching stacks first; if fewer than count exist, it removes all of
     * them without reporting the shortfall. A count of 0 or less changes nothing.
     */
    public void removeItem(String name, int count) {
        sync();
        int left = count;
        for (Iterator<ItemStack> it = items.iterator(); it.hasNext() && left > 0; ) {
            ItemStack stack = it.next();
            if (stack.getItem().getName().equals(name)) {
                int take = Math.min(left, stack.getCount());
                stack.setCount(stack.getCount() - take);
                left -= take;
                // Emptied stacks are removed through the iterator so the loop can go on over the
                // same list.
                if (stack.getCount() <= 0) {
                    it.remove();
                }
            }
        }
        store();
    }

    /** 从这一格取走 count 个 */
    public void removeFromStack(ItemStack stack, int count) {
        sync();
        // Removes the stack once its count reaches 0 or less.
        stack.setCount(stack.getCount() - count);
        if (stack.getCount() <= 0) {
            items.remove(stack);
        }
        store();
    }

    public EquipmentItem getEquippedItem(EquipmentItem.Slot slot) {
        sync();
        return equipped.get(slot);
    }

    /** 穿上背包里的装备，换下的放回背包 */
    public boolean equipItem(EquipmentItem equip) {
        sync();
        for (ItemStack stack : items) {
            // The match is by identity, so equip must be the object from the current bag; a
            // reference held from before a rebuild is not found.
            if (stack.getItem() == equip) {
                items.remove(stack);
                // The new piece leaves the bag before the old one returns, so a swap never grows
                // the bag past its size.
                EquipmentItem old = equipped.put(equip.getSlot(), equip);
                if (old != null) {
                    items.add(new ItemStack(old, 1));
                }
                store();
                // Returning right after the removal stops the for-each loop before it touches the
                // changed list.
                return true;
            }
        }
        // Not in the bag: nothing changes and nothing is stored.
        return false;
    }
}
