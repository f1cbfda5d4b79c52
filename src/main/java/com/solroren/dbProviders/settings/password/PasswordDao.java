package com.solroren.dbProviders.settings.password;

/**
 * The login password of the device (table password, one row): its SHA-256 hash, the history of
 * earlier hashes, the failed tries, the date of the last change and the flag that forces a
 * change.
 */
public abstract class PasswordDao {
    /**
     * The hash of the password, or null when none is set.
     */
    public abstract String getPassword();

    /**
     * Stores a new hash, dates the change now and clears the flag that forces a change.
     */
    public abstract void setPassword(String passwordHash);

    /**
     * Forces a password change at the next login.
     */
    public abstract void resetPassword();

    public abstract boolean needChangePassword();

    public abstract int getTries();

    public abstract void setTries(int tries);

    /**
     * The Julian day of the last change, or 0 when there was none.
     */
    public abstract double getPasswordChangeDate();

    /**
     * The earlier hashes, each followed by a dot, or null.
     */
    public abstract String getPasswordsHistorySdb();

    public abstract void updatePasswordsHistoryDdb(String history);
}
