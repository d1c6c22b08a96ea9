/*
 * One bag slot: an item and how many of it the slot holds.
 */
package com.game.dream.item;

/**
 * 背包格。
 */
public class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
