package com.solroren.sw.SWE.enums;

/**
 * How the previous visit's distribution values are used: not at all, filled in, or offered as a
 * tooltip (on tap, or always shown).
 */
public enum EAutoFillingMode {
    OFF,
    AUTO_FILLING,
    TOOLTIP,
    ALWAYS_SHOW_TOOLTIP
}
