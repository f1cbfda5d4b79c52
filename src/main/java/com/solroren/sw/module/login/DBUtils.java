package com.solroren.sw.module.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.secure.SecureLevelPassword;
import com.solroren.sw.corelib.secure.SecureStorage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ConstantConditions")
public class DBUtils
{
    /**
     * Every preference method below dereferences mFragment.getActivity(). setFragment must be
     * called first with a fragment attached to an activity, or those methods throw.
     */
    private static LoginFragment mFragment = null;

    private final static String mDBLocked = "DB_LOCKED";

    private static final String sGET_MERCH_NAME = "select MerchName FROM tblMobileModuleUser";


    /**
     * Method for set fragment
     *
     * @param loginFragment fragment whose activity gives access to shared preferences
     */
    public static void setFragment(LoginFragment loginFragment)
    {
        mFragment = loginFragment;
    }


    /**
     * Write count of password tries to settings db
     *
     * @param tries Count of password tries
     */
    public static void writePasswordTriesToSettingsDb(int tries)
    {
        SettingsDb.getPassword().setTries(tries);
    }


    /**
     * Get count of password tries from settings db
     *
     * @return Count of tries
     */
    public static int getPasswordTries()
    {
        return SettingsDb.getPassword().getTries();
    }

    /**
     * Method for getting string value of Merchandise name
     *
     * @return Merchandise name
     */
    public static String getMerchName()
    {
        return MainDbProvider.queryForString(sGET_MERCH_NAME);
    }

    /**
     * Get database locked status from shared prefs
     *
     * @return database locked status
     */
    public static boolean isDBLocked()
    {
        SharedPreferences sharedPref = mFragment.getActivity().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(mDBLocked, false);
    }

    /**
     * Set database locked status to preference
     *
     * @param status new status
     */
    public static void setDBLocked(boolean status)
    {
        SharedPreferences sharedPref = mFragment.getActivity().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(mDBLocked, status);
        // commit writes synchronously, so the new value is stored before the method returns.
        editor.commit();
    }

    /**
     * The lock flag and the failure time stamp both live in this private preference file.
     */
    private static final String mPrefFileName = "dbPasswordManager";

    private static final String mFailureTimeStamp = "TIME_STAMP";

    private static final int SECONDS_IN_MINUTE = 60;
    private static final int MINUTES_IN_HOUR = 60;
    private static final int MILISECONDS_IN_SECOND = 1000;
    private static final int HOURS_IN_DAY = 24;

    /**
     * Set by refreshTimeUntilPasswordChange and read right after it in needToChangePassword. Zero
     * means passwords never expire.
     */
    private static long mMillisecondsUntilPasswordChange;

    public static long getTimeStamp()
    {
        SharedPreferences sharedPref = mFragment.getActivity().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);

        // Returns -1 when no time stamp was ever written.
        return sharedPref.getLong(mFailureTimeStamp, -1);
    }

    public static void writeTimeStampToPrefs(long value)
    {
        SharedPreferences sharedPref = mFragment.getActivity().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(mFailureTimeStamp, value);
        editor.commit();
    }

    /**
     * Check if current password is valid
     *
     * @param passwordMode    Mode of password (simple or complex)
     * @param newPassword     New password
     * @param confirmPassword Confirm password
     * @return 0 if valid, otherwise string resource id of the error
     */
    public static int isPasswordValid(int passwordMode, String newPassword, String confirmPassword)
    {
        // Simple passwords need at least 8 digits; strong ones need at least 12 characters.
        int minNumberLength = 8;
        int minStrongPasswordLength = 12;
        int errorResourceId = 0;
        // For any other mode the regex stays empty and none of the mode checks run. Only equality
        // with the confirmation is tested, so an empty password passes when both fields are empty.
        String regex = "";

        boolean passworSimpleModeValidation = passwordMode == SecureLevelPassword.passwordSimple.getLevel();
        boolean passworStrongModeValidation = passwordMode == SecureLevelPassword.passwordStrong.getLevel();

        if (passworSimpleModeValidation)
            regex = "[0-9]+"; //-> Checks to allow only digits(0-9)

        if (passworStrongModeValidation)
        {
            // Checks to allow lower case Latin letters (a-z);
            // Upper case Latin letters (A-Z) digits(0-9) and these symbols: !@#$%^&*()_+|~\-=\`{}[]:";'<>?,./
            regex = "[a-zA-Z0-9!@#$%^&*()_+|~\\-=\\\\`{}\\[\\]:\";'<>?,.\\/]+";
        }

        // Checks run in this order and only the first failure is reported: empty, allowed
        // characters, length, repeated characters, character classes (strong only), confirmation.
        if ((passworSimpleModeValidation || passworStrongModeValidation)
                && newPassword.equals(""))
        {
            errorResourceId = R.string.label_password_new_password_empty;
        } else if (passworSimpleModeValidation && !newPassword.matches(regex))
        {
            errorResourceId = R.string.label_password_only_digits;
        } else if (passworStrongModeValidation && !newPassword.matches(regex))
        {
            errorResourceId = R.string.label_password_only_latinletters_numbers_symbols;
        } else if (passworStrongModeValidation && newPassword.length() < minStrongPasswordLength)
        {
            errorResourceId = R.string.label_password_too_short_symbols;
        } else if (passworSimpleModeValidation && newPassword.length() < minNumberLength)
        {
            errorResourceId = R.string.label_password_too_short;
        } else if (passworStrongModeValidation && hasThreeSameSymbols(newPassword))
        {
            errorResourceId = R.string.label_password_repeatable_symbols;
        } else if (passworSimpleModeValidation && hasThreeSameSymbols(newPassword))
        {
            errorResourceId = R.string.label_password_repeatable_digits;
        } else if (passworStrongModeValidation && newPassword.matches(regex))
        {
            errorResourceId = matchesPassword(newPassword);
        } else if (!newPassword.equals(confirmPassword))
        {
            errorResourceId = R.string.label_login_password_no_same;
        }

        // Strong passwords must also match the confirmation
        if (errorResourceId == 0 && !newPassword.equals(confirmPassword))
            errorResourceId = R.string.label_login_password_no_same;

        return errorResourceId;
    }

    /**
     * Returns 0 when the password contains at least three of four classes: A-Z, a-z, digits and
     * the listed symbols. Otherwise it returns the message for the classes present. Example:
     * "Abcdefgh1234" passes with upper case, lower case and digits, while "abcdefghijkl" fails.
     */
    private static int matchesPassword(String newPassword)
    {
        int errorResourceId = 0;

        // The "Lowercase" pattern matches A-Z and the "Uppercase" pattern matches a-z. The flags
        // below follow the patterns, not the names.
        Pattern patternLatinLettersLowercase = Pattern.compile("[A-Z]");
        Pattern patternLatinLettersUppercase = Pattern.compile("[a-z]");
        Pattern patternDigits = Pattern.compile("\\d");
        Pattern patternSymbols = Pattern.compile("[!@#$%^&*()_+|~\\-=\\\\`{}\\[\\]:\";'<>?,.\\/]");

        Matcher matcherLatinLettersLowercase = patternLatinLettersLowercase.matcher(newPassword);
        Matcher matcherLatinLettersUppercase = patternLatinLettersUppercase.matcher(newPassword);
        Matcher matcherDigits = patternDigits.matcher(newPassword);
        Matcher matcherSymbols = patternSymbols.matcher(newPassword);

        boolean containsLatinLettersLowercase = matcherLatinLettersLowercase.find();
        boolean containsLatinLettersUppercase = matcherLatinLettersUppercase.find();
        boolean containsDigit = matcherDigits.find();
        boolean containsSymbols = matcherSymbols.find();

        // These five checks cover all four classes and every combination of three.
        if ((containsLatinLettersLowercase && containsLatinLettersUppercase && containsDigit && containsSymbols))
            return errorResourceId;

        if ((containsLatinLettersLowercase && containsLatinLettersUppercase && containsDigit))
            return errorResourceId;

        if ((containsLatinLettersUppercase && containsDigit && containsSymbols))
            return errorResourceId;

        if ((containsLatinLettersLowercase && containsLatinLettersUppercase && containsSymbols))
            return errorResourceId;

        if ((containsLatinLettersLowercase && containsDigit && containsSymbols))
            return errorResourceId;

        // From here at most two classes are present, and each of the ten remaining combinations
        // has its own message. An empty password never reaches this point, because isPasswordValid
        // rejects it first.
        if ((containsLatinLettersLowercase && containsLatinLettersUppercase && !containsDigit && !containsSymbols))
        {
            errorResourceId = R.string.label_password_contains_number_special_char;
        } else if (!containsLatinLettersLowercase && !containsLatinLettersUppercase && containsDigit && containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_letters;
        } else if (!containsLatinLettersLowercase && containsLatinLettersUppercase && !containsDigit && containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_uppercase_number;
        } else if (!containsLatinLettersLowercase && containsLatinLettersUppercase && containsDigit && !containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_uppercase_special_char;
        } else if (containsLatinLettersLowercase && !containsLatinLettersUppercase && containsDigit && !containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_lowercase_special_char;
        } else if (containsLatinLettersLowercase && !containsLatinLettersUppercase && !containsDigit && containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_letter_lowercase_number;
        } else if (containsLatinLettersLowercase && !containsLatinLettersUppercase && !containsDigit && !containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_lowercase_number_special_char;
        } else if (!containsLatinLettersLowercase && containsLatinLettersUppercase && !containsDigit && !containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_uppercase_number_special_char;
        } else if (!containsLatinLettersLowercase && !containsLatinLettersUppercase && containsDigit && !containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_uppercase_lowercase_special_char;
        } else if (!containsLatinLettersLowercase && !containsLatinLettersUppercase && !containsDigit && containsSymbols)
        {
            errorResourceId = R.string.label_password_contains_uppercase_lowercase_number;
        }
        return errorResourceId;
    }

    /**
     * Check if current password is valid, last password was not used
     *
     * @param passwordMode          Mode of password (simple or complex)
     * @param newPassword           New password
     * @param confirmPassword       Confirm password
     * @return 0 if valid and password had no match in history, otherwise string resource id of the error
     */
    public static int isPasswordValidAndCheckHistory(int passwordMode, String newPassword, String confirmPassword)
    {
        int errorId = isPasswordValid(passwordMode, newPassword, confirmPassword);

        // The history holds SHA-256 hashes, so the new password is hashed before comparing. Mode 1
        // and mode 2 report different messages; any other mode skips the history check.
        if (errorId == 0 && passwordMode == 1 && passwordHasMatchInHistory(SecureStorage.getSHA256(newPassword)))
            errorId = R.string.label_password_five_passwords_history;
        else if (errorId == 0 && passwordMode == 2 && passwordHasMatchInHistory(SecureStorage.getSHA256(newPassword)))
            errorId = R.string.label_password_ten_passwords_history;

        return errorId;
    }

    /**
     * Method for getting the password secure level of the given database
     *
     * @param field database name
     * @return secure level, or the "off" level if the name is empty
     */
    public static int useStrongPassword(String field)
    {
        // With no database name the "off" level is returned without reading the database list.
        int secureLevel = SecureLevelPassword.passwordOff.getLevel();

        if (!TextUtils.isEmpty(field))
            secureLevel = SettingsDb.getDbList().getSecurePassword(field);

        return secureLevel;
    }

    /**
     * Function sets the password (if asked).
     * Provides all necessary checks and shows toast messages
     *
     * The secure storage is loaded with <i>currentPassword</i> if provided,
     * otherwise with the new password.
     *
     * @param etNew           Edit box with new password chars
     * @param etConfirm       Edit box with repeated new password chars
     * @param dbName          Name of the database
     * @param currentPassword Current password, may be null
     * @return If password is okay or not. True = okay
     */
    public static boolean setPassword(EditText etNew, EditText etConfirm, String dbName, String currentPassword)
    {
        Context ctx = CoreApplication.getContext();

        String newPassword = String.valueOf(etNew.getText());
        String confirmPass = String.valueOf(etConfirm.getText());

        int usingStrongPassword = useStrongPassword(dbName);

        // If validation is ok - save password
        int errorResourceId = isPasswordValidAndCheckHistory(usingStrongPassword, newPassword, confirmPass);
        // Resource ids are positive, so any value above 0 is an error and 0 means the password
        // passed.
        if (errorResourceId > 0)
        {
            etNew.requestFocus();

            etNew.setError(ctx.getString(errorResourceId));

            // Clean edit text
            etNew.setText("");
            etConfirm.setText("");

            //clear error popup after 10 seconds
            new Handler().postDelayed(() -> etNew.setError(null), 10000);

            return false;
        }

        // The settings db and the history receive only the hash; the plain text goes to
        // SecureStorage.load.
        String newPasswordHashed = SecureStorage.getSHA256(newPassword);

        // When an existing password is being changed, secure storage is opened with the current
        // one and re-keyed to the new one. Otherwise it is opened with the new password.
        if (currentPassword != null) {
            SecureStorage.load(ctx, currentPassword);
            SecureStorage.changePassword(currentPassword, newPassword);
        }
        else SecureStorage.load(ctx, newPassword);

        SettingsDb.getPassword().setPassword(newPasswordHashed);

        // With the password level off, nothing is added to the history.
        if (usingStrongPassword != SecureLevelPassword.passwordOff.getLevel())
            writeNewPasswordToHistorySdb(newPasswordHashed, usingStrongPassword);

        etNew.setText("");
        etConfirm.setText("");

        Toast.makeText(ctx, R.string.label_login_password_saved, Toast.LENGTH_LONG).show();

        return true;
    }

    // ----------------------------------------------------

    private static boolean hasThreeSameSymbols(String newPassword)
    {
        // Counts each character over the whole string, not in runs, so "12131415" is rejected
        // because '1' occurs four times. With digits only, this caps a valid simple password at 20
        // characters (ten digits, two of each).
        char[] chars = newPassword.toCharArray();
        Map<Character, Integer> frequency = new HashMap<>();
        boolean hasThreeSameSymbols = false;

        for (Character c : chars)
        {
            if (frequency.containsKey(c))
                frequency.put(c, frequency.get(c) + 1);
            else
                frequency.put(c, 1);
        }

        for (Map.Entry<Character, Integer> mapEntry : frequency.entrySet())
        {
            if (mapEntry.getValue() > 2)
                hasThreeSameSymbols = true;
        }
        return hasThreeSameSymbols;
    }

    private static boolean passwordHasMatchInHistory(String password)
    {
        // The lowered hash is compared exactly with each stored entry, so entries match only if
        // they were stored in lower case.
        password = password.toLowerCase();
        boolean hasMatch = false;
        String sdbPasswordsDatabase = SettingsDb.getPassword().getPasswordsHistorySdb();

        // A null history means there are no earlier passwords.
        if (sdbPasswordsDatabase != null)
        {
            // Entries are separated by dots and the string ends with a dot. split drops the
            // trailing empty element, so "a.b." yields two entries.
            String[] arrayPasswords = sdbPasswordsDatabase.split("\\.");
            int arrayPasswordsLength = arrayPasswords.length;

            for (int i = 0; i < arrayPasswordsLength; i++)
            {
                if (arrayPasswords[i].equals(password))
                    hasMatch = true;
            }
        }
        return hasMatch;
    }

    private static void writeNewPasswordToHistorySdb(String newPasswordHashed, int mode)
    {

        String sdbPasswordsDatabase = SettingsDb.getPassword().getPasswordsHistorySdb();
        String updatedSdbPasswordsDatabase = "";
        // Mode 2 keeps the last 10 hashes; any other mode keeps the last 5.
        int numItemsSdb = 5;
        if (mode == 2)
            numItemsSdb = 10;

        if (sdbPasswordsDatabase != null)
        {
            String[] arrayPasswords = sdbPasswordsDatabase.split("\\.");

            // When the history is full, the oldest entries are dropped. With a limit of 5,
            // "a.b.c.d.e." becomes "b.c.d.e.", and appending the new hash brings it back to five
            // entries.
            if (arrayPasswords.length >= numItemsSdb)
            {
                StringBuilder auxPasswordHistory = new StringBuilder(numItemsSdb - 1);
                for (int i = arrayPasswords.length - numItemsSdb + 1; i < arrayPasswords.length; i++)
                {
                    String oldPassword = (arrayPasswords[i]);
                    auxPasswordHistory.append(oldPassword + ".");//-> drop the oldest password, keep the rest
                }
                sdbPasswordsDatabase = auxPasswordHistory.toString();
            }

        } else
            sdbPasswordsDatabase = "";


        // Entries are ordered oldest first, newest last, each followed by a dot.
        updatedSdbPasswordsDatabase = sdbPasswordsDatabase + newPasswordHashed + ".";

        SettingsDb.getPassword().updatePasswordsHistoryDdb(updatedSdbPasswordsDatabase);
    }

    /**
     * Method for checking password in db exist or not
     *
     * @return true if no password is stored
     */
    public static boolean isPasswordEmpty()
    {
        // True for both a null and an empty stored password.
        return TextUtils.isEmpty(getPassword());
    }

    /**
     * Method for getting string value of password
     *
     * @return string value of password
     */
    public static String getPassword()
    {
        return SettingsDb.getPassword().getPassword();
    }

    /**
     * Method for checking last change password happened
     *
     * @param dbName dbName
     * @return if we changed password and now we must enter new
     */
    public static boolean needToChangePassword(String dbName)
    {
        boolean result = false;
        // A forced change flagged in the settings db overrides the age check.
        if (needHardResetPassword())
        {
            result = true;
        } else
        {
            if (!TextUtils.isEmpty(dbName))
            {
                double currentPasswordDate = SettingsDb.getPassword().getPasswordChangeDate();
                // A change date of 0 or less means none was recorded, so no expiry applies. The
                // stored value is a Julian day number.
                if (currentPasswordDate > 0)
                {
                    Date currentDate = JulianDay.julianDayToDate(currentPasswordDate);
                    refreshTimeUntilPasswordChange(dbName);
                    // A period of zero days disables expiry.
                    if (mMillisecondsUntilPasswordChange != 0)
                    {
                        // The password expires only once its age strictly exceeds the period.
                        long msDiff = System.currentTimeMillis() - currentDate.getTime();
                        if (msDiff > mMillisecondsUntilPasswordChange)
                            result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Method for getting time until password change in ms
     *
     * @param dbName Name of current database
     */
    static void refreshTimeUntilPasswordChange(String dbName)
    {
        // The long cast makes the product long before it grows. For example, 30 days is
        // 2,592,000,000 ms, which is above the int maximum of 2,147,483,647.
        mMillisecondsUntilPasswordChange = SettingsDb.getDbList().getDaysPasswordIsActive(dbName) * (long) HOURS_IN_DAY * MINUTES_IN_HOUR * SECONDS_IN_MINUTE * MILISECONDS_IN_SECOND;
    }

    /**
     * Method for checking needHardResetPassword fires or not
     *
     * @return answer
     */
    private static boolean needHardResetPassword()
    {
        return SettingsDb.getPassword().needChangePassword();
    }
}
