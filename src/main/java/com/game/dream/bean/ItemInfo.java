/*
 * The saved form of one bag slot: item id, name, the name of its Item.Type and the count.
 */
package com.game.dream.bean;

/**
 * 道具存档记录。
 */
public class ItemInfo {
    private int id;
    private String name;
    private String type;
    private int count;

    public ItemInfo(int id, String name, String type, int count) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
