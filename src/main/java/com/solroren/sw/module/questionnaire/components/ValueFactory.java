package com.solroren.sw.module.questionnaire.components;

/**
 * Creates the Value of an item from its ValueType: 0 string, 1 integer, 2 decimal, 3 boolean,
 * 4 date, 5 time, 6 date and time; any other type is kept as a string.
 */
public class ValueFactory {

    /**
     * @param valueType     the type the answer is edited as
     * @param realValueType the item's own type, which gives the database prefix
     * @param dbValue       a stored answer to start with (with its prefix), or null for none
     * @param reserved      not read here; callers pass 1
     */
    public static Value<?> createValue(int valueType, int realValueType, String dbValue, int reserved) {
        Value<?> value;
        switch (valueType) {
            case 1:
                value = new Value.IntegerValue(realValueType);
                break;
            case 2:
                value = new Value.DecimalValue(realValueType);
                break;
            case 3:
                value = new Value.BooleanValue(realValueType);
                break;
            case 4:
            case 5:
            case 6:
                value = new Value.DateTimeValue(valueType, realValueType);
                break;
            case 0:
            default:
                value = new Value.StringValue(realValueType);
        }
        if (dbValue != null) {
            value.initFromDbString(dbValue, null);
        }
        return value;
    }

    /**
     * Creates a value from a stored answer, taking its type from the prefix: "I_5" gives the
     * integer 5, "T_01.02.2020" the date; text without a prefix is a string. A T_ value is a date,
     * a time or both as its text shows.
     */
    public static Value<?> createValue(String dbValue) {
        int type = 0;
        if (dbValue != null && dbValue.length() >= 2 && dbValue.charAt(1) == '_') {
            switch (dbValue.charAt(0)) {
                case 'I':
                    type = 1;
                    break;
                case 'D':
                    type = 2;
                    break;
                case 'B':
                    type = 3;
                    break;
                case 'T':
                    String text = dbValue.substring(2);
                    type = text.contains(":") ? (text.contains(".") ? 6 : 5) : 4;
                    break;
                default:
                    type = 0;
            }
        }
        return createValue(type, type, dbValue == null ? "" : dbValue, 1);
    }
}
