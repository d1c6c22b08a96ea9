/*
 * Plain holder for one attack's outcome: hit flag, crit flag, damage.
 */
package com.game.dream.bean;

public class AttackResult {
    public boolean isHit;
    public boolean isCrit;
    public int damageValue;

}
