package com.solroren.sw.corelib.secure;

/**
 * Password strength level required by the main database (tblPreferences 460). The level is the
 * number stored there: 0 no rule, 1 digits only (at least 8), 2 strong (at least 12 characters of
 * three of four classes).
 */
public enum SecureLevelPassword {
    passwordOff(0),
    passwordSimple(1),
    passwordStrong(2);

    private final int mLevel;

    SecureLevelPassword(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }
}
