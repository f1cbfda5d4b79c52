package com.solroren.sw.module.questionnaire.components;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The answer of one questionnaire item, typed by the item's ValueType, with the previous answer
 * shown as a tip (the pre-response).
 * In the database an answer is its string form behind a two-character type prefix: S_ string,
 * I_ integer, D_ decimal, B_ boolean ("true"/"false"), T_ date and/or time ("dd.MM.yyyy",
 * "HH:mm" or "dd.MM.yyyy HH:mm"). The prefix follows the item's real ValueType, which can differ
 * from the type the value is edited as (a multiple choice of numbers is edited as a string).
 * Values are created by ValueFactory.
 */
public abstract class Value<T> implements Cloneable {

    /**
     * The answer, null while there is none.
     */
    protected T mValue;
    protected T mPreResponseValue;
    /**
     * The text the answer was given as, kept by number values so that the text shown keeps the
     * form the user typed ("5.0" stays "5.0"); null when the answer was not set from text.
     */
    protected String mText;
    private final int mRealValueType;

    protected Value(int realValueType) {
        mRealValueType = realValueType;
    }

    /**
     * Parses the string form (without prefix); null when the text is not a value of this type.
     */
    protected abstract T parse(String str);

    protected abstract String format(T value);

    /**
     * Takes an object handed over by a widget; a String is parsed, other objects must be of the
     * value's own type.
     */
    protected abstract T fromObject(Object obj);

    /**
     * Whether the typed text is kept as the string form (see mText).
     */
    protected boolean keepsText() {
        return false;
    }

    protected T copyOf(T value) {
        return value;
    }

    public T getValue() {
        return copyOf(mValue);
    }

    public T getPreResponseValue() {
        return copyOf(mPreResponseValue);
    }

    /**
     * The string form of the pre-response, null when there is none.
     */
    public String getPreResponseStrValue() {
        return mPreResponseValue == null ? null : format(mPreResponseValue);
    }

    public boolean isNull() {
        return mValue == null;
    }

    public void setNullValue() {
        mValue = null;
        mText = null;
    }

    /**
     * The string form without prefix, "" when there is no answer.
     */
    public String getStrValue() {
        if (mValue == null)
            return "";
        return mText != null ? mText : format(mValue);
    }

    /**
     * Empty or unreadable text clears the answer.
     */
    public void setStrValue(String str) {
        String text = str == null ? null : str.trim();
        mValue = TextUtils.isEmpty(text) ? null : parse(text);
        mText = mValue != null && keepsText() ? text : null;
    }

    public String getDbStrPrefix() {
        switch (mRealValueType) {
            case 1:
                return "I_";
            case 2:
                return "D_";
            case 3:
                return "B_";
            case 4:
            case 5:
            case 6:
                return "T_";
            case 0:
            default:
                return "S_";
        }
    }

    public String getDbStrValue() {
        return getDbStrPrefix() + getStrValue();
    }

    /**
     * Reads a stored answer and its tip, both as stored (with or without prefix); a null, empty or
     * blank string reads as no value.
     */
    public void initFromDbString(String dbString, String preResponse) {
        setStrValue(cutoffDbPrefix(dbString));
        setPreResponseStrValue(cutoffDbPrefix(preResponse));
    }

    public void setPreResponseStrValue(String preResponse) {
        String text = preResponse == null ? null : preResponse.trim();
        mPreResponseValue = TextUtils.isEmpty(text) ? null : parse(text);
    }

    /**
     * Copies the answer of another value through its string form, so values of another type (a
     * default from a rule) are converted.
     */
    public void setValue(Value<?> value) {
        if (value == null || value.isNull()) {
            setNullValue();
        } else {
            setStrValue(value.getStrValue());
        }
    }

    public void setValueAsObject(Object obj) {
        if (obj == null) {
            setNullValue();
        } else if (obj instanceof String) {
            setStrValue((String) obj);
        } else {
            mValue = copyOf(fromObject(obj));
            mText = null;
        }
    }

    /**
     * Same answer: both empty, or the same string form.
     */
    public boolean equalTo(Value<?> value) {
        if (value == null)
            return isNull();
        if (isNull() || value.isNull())
            return isNull() && value.isNull();
        return getStrValue().equals(value.getStrValue());
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        try {
            Value<T> copy = (Value<T>) super.clone();
            copy.mValue = copyOf(mValue);
            copy.mPreResponseValue = copyOf(mPreResponseValue);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Values are keys of the rule holders' maps: equal when of the same kind with the same string
     * form.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        Value<?> value = (Value<?>) obj;
        return isNull() == value.isNull() && getStrValue().equals(value.getStrValue());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + getStrValue().hashCode();
    }

    @Override
    public String toString() {
        return getDbStrValue();
    }

    /**
     * Drops the type prefix of a stored answer ("S_abc" gives "abc"); a string without one is
     * returned as it is, null stays null.
     */
    public static String cutoffDbPrefix(String dbString) {
        if (dbString != null && dbString.length() >= 2 && dbString.charAt(1) == '_'
                && "SIDBT".indexOf(dbString.charAt(0)) >= 0) {
            return dbString.substring(2);
        }
        return dbString;
    }

    public static class StringValue extends Value<String> {

        public StringValue(int realValueType) {
            super(realValueType);
        }

        @Override
        protected String parse(String str) {
            return str;
        }

        @Override
        protected String format(String value) {
            return value;
        }

        @Override
        protected String fromObject(Object obj) {
            return String.valueOf(obj);
        }
    }

    public static class IntegerValue extends Value<Long> {

        public IntegerValue(int realValueType) {
            super(realValueType);
        }

        @Override
        protected Long parse(String str) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        protected String format(Long value) {
            return String.valueOf(value);
        }

        @Override
        protected Long fromObject(Object obj) {
            return ((Number) obj).longValue();
        }

        @Override
        protected boolean keepsText() {
            return true;
        }
    }

    public static class DecimalValue extends Value<Double> {

        public DecimalValue(int realValueType) {
            super(realValueType);
        }

        @Override
        protected Double parse(String str) {
            try {
                return Double.parseDouble(str.replace(',', '.'));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        protected String format(Double value) {
            // 5.0 gives "5", 5.25 gives "5.25"
            return value == Math.rint(value) && !Double.isInfinite(value)
                    ? String.valueOf(value.longValue()) : String.valueOf(value);
        }

        @Override
        protected Double fromObject(Object obj) {
            return ((Number) obj).doubleValue();
        }

        @Override
        protected boolean keepsText() {
            return true;
        }
    }

    public static class BooleanValue extends Value<Boolean> {

        public BooleanValue(int realValueType) {
            super(realValueType);
        }

        @Override
        protected Boolean parse(String str) {
            if ("true".equalsIgnoreCase(str) || "1".equals(str))
                return Boolean.TRUE;
            if ("false".equalsIgnoreCase(str) || "0".equals(str))
                return Boolean.FALSE;
            return null;
        }

        @Override
        protected String format(Boolean value) {
            return value ? "true" : "false";
        }

        @Override
        protected Boolean fromObject(Object obj) {
            return (Boolean) obj;
        }
    }

    /**
     * Date (ValueType 4), time (5) or both (6), held as a Calendar; any of the three stored forms
     * is read, and the value is written in the form of its kind.
     */
    public static class DateTimeValue extends Value<Calendar> {

        public static final String DATE_FORMAT = "dd.MM.yyyy";
        public static final String TIME_FORMAT = "HH:mm";
        public static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;

        private final int mValueType;

        public DateTimeValue(int valueType, int realValueType) {
            super(realValueType);
            mValueType = valueType;
        }

        @Override
        protected Calendar parse(String str) {
            for (String pattern : new String[]{DATE_TIME_FORMAT, DATE_FORMAT, TIME_FORMAT}) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                try {
                    Date date = format.parse(str);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return calendar;
                } catch (ParseException ignored) {
                    // try the next form
                }
            }
            return null;
        }

        @Override
        protected String format(Calendar value) {
            String pattern;
            switch (mValueType) {
                case 4:
                    pattern = DATE_FORMAT;
                    break;
                case 5:
                    pattern = TIME_FORMAT;
                    break;
                default:
                    pattern = DATE_TIME_FORMAT;
            }
            return new SimpleDateFormat(pattern, Locale.US).format(value.getTime());
        }

        @Override
        protected Calendar fromObject(Object obj) {
            return (Calendar) obj;
        }

        @Override
        protected Calendar copyOf(Calendar value) {
            return value == null ? null : (Calendar) value.clone();
        }
    }
}
