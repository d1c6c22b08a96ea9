/*
 * Lists the fixed set of NPC kinds as plain enum constants with no fields or behaviour, so callers
 * can tell them apart only by identity, name() or ordinal().
 */
package com.game.dream.enums;

/**
 * Declaration order fixes ordinal() and values() order, so inserting or reordering constants
 * shifts every later ordinal.
 */
public enum NpcType {
    CHICKEN,
    DUCK,
    DOG,
    SHEEP,
    COW,
    HORSE,
    CAT,
    PARROT,
    OLD_MAN,
    CHILD_BOY,
    CHILD_GIRL,
    WOMAN,
    MAN,
    MERCHANT,
    SERVANT,
    TAOIST,
    MONK,
    SOLDIER,
    FARMER,
    HUNTER,
    BANDIT,
    BEGGAR,
    GAMBLER,
    SCHOLAR,
    MAID,
    GIRL,
    BEAUTY,
    COACHMAN,
    PHARMACIST,
    TAVERN_KEEPER,
    DOCTOR,
    MAGISTRATE_CLERK,
    PREFECT,
    YAMEN_RUNNER,
    BLACKSMITH,
    CRAFTSMAN,
    ENTERTAINER,
    NIGHT_WATCH,
    BOATMAN,
    STATION_MASTER,
    SWORDSMAN,
    WANDERER,
    REALM_ATTENDANT,
    VILLAGE_ELDER,
    JUDGE_YANLUO,
    JUDGE_CUI,
    GHOST_OFFICER_BLACK,
    GHOST_OFFICER_WHITE,
    COW_HEAD,
    HORSE_FACE,
    MENG_PO,
    GHOST_CLERK,
    /**
     * Being last, LOST_SOUL has ordinal values().length - 1.
     */
    LOST_SOUL
}
