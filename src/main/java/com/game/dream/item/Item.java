/*
 * An item kind: id, name, description, type, rarity, how many fit in one bag slot and its price.
 * Items with the same id stack up to maxStack in one slot; an item with maxStack 1 takes a slot of
 * its own. use() reports whether using the item from the bag consumed one; a plain item cannot be
 * used.
 */
package com.game.dream.item;

/**
 * 道具。
 */
public class Item {

    public enum Type {
        EQUIPMENT, SKILL_BOOK, MATERIAL, CONSUMABLE, QUEST, SPECIAL
    }

    public enum Rarity {
        Rarity_1, Rarity_2, Rarity_3, Rarity_4, Rarity_5
    }

    private final int id;
    private final String name;
    private final String description;
    private final Type type;
    private final Rarity rarity;
    private final int maxStack;
    private final int price;

    public Item(int id, String name, String description, Type type, Rarity rarity, int maxStack, int price) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.rarity = rarity;
        this.maxStack = maxStack;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Type getType() {
        return type;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public int getPrice() {
        return price;
    }

    /** 从背包使用；返回 true 表示用掉一个 */
    public boolean use() {
        return false;
    }
}
