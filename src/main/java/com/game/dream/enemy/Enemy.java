/*
 * Base of every enemy: where it stands in world pixels, how strong a foe it is (EnemyLevel),
 * whether it still lives and whether it fights for the player as a pet.
 */
package com.game.dream.enemy;

/**
 * 敌人基类。
 */
public abstract class Enemy {

    public enum EnemyLevel {
        NORMAL, LEADER, ELITE, BOSS, STAGE_BOSS
    }

    protected float x;
    protected float y;
    protected EnemyLevel enemyLevel = EnemyLevel.NORMAL;
    protected int hp;
    protected boolean isPet;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public EnemyLevel getEnemyLevel() {
        return enemyLevel;
    }

    public boolean isAlive() {
        return hp > 0;
    }

    public boolean isPet() {
        return isPet;
    }
}
