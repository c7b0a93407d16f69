package hu.calreno.ladiesdiary.enums;

/**
 * Pill pack layouts, in the order of the pill reminder's type picker: 21 active + 7, 22 + 6 and
 * 28 continuous. Stored data holds the ordinal, so the order must not change.
 */
public enum PillType {
    PILL_21_7,
    PILL_22_6,
    PILL_28
}
