/*
 * Fills instances of one model class from the current row of an Android Cursor using reflection.
 * assign collects the fields carrying the Column annotation into a non-nullable list and a
 * nullable list, and remembers the id field. The first read then calls connect, which finds each
 * field's column index by a case-insensitive name match and caches it in its FieldInfo. Later
 * reads reuse those cached indices without checking the cursor again, until assign switches to a
 * different model type. Each value is converted by the single-field read according to the field's
 * wrapped type.
 */
package com.solroren.sw.corelib.db.collection;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

import ra.retainer.ClassUtils;

public class ModelReader
{
    /**
     * Stays true after the first connect, so later cursors must keep the same column layout; only
     * assign with a different type clears it.
     */
    private boolean mConnected = false;
    /**
     * Column names of the last cursor seen by initColumns or connect; getColumnIndex searches
     * these.
     */
    private String[] mColumns;
    /**
     * Field whose Column annotation has id set; if several do, the last one found wins.
     */
    private FieldInfo mIdField = null;
    /**
     * Fields with a non-empty column name that are not marked nil; each is read on every row.
     */
    private final LinkedList<FieldInfo> mRefMap = new LinkedList<FieldInfo>();
    /**
     * Fields with a non-empty column name marked nil; a SQL NULL in their column sets the field to
     * null. Fields with an empty name land in neither list.
     */
    private final LinkedList<FieldInfo> mRefMapNullable = new LinkedList<FieldInfo>();

    private Class<?> mModelType;

    public ModelReader(Class<?> modelType, boolean annotationFromParentClass) {

        if (modelType == null) {
            throw new IllegalArgumentException();
        }

        // mModelType is still null here, so assign always scans the class.
        assign(modelType, annotationFromParentClass);

        mModelType = modelType;
    }

    public void assign(Class<?> modelType, boolean annotationFromParentClass) {
        // Passing the same type again does nothing, which keeps the cached column indices and the
        // connection.
        if (mModelType == null || !mModelType.equals(modelType)) {

            mModelType = modelType;
            mConnected = false;
            mIdField = null;
            mRefMap.clear();
            mRefMapNullable.clear();

            final Field[] fArray = ClassUtils.getAnnotatedDeclaredFields(modelType, Column.class, annotationFromParentClass);
            for (Field field : fArray) {
                // Lets reflection read and write private fields.
                field.setAccessible(true);
                Column column = ClassUtils.getAnnotation(field, Column.class);
                // The index stays -1 until connect resolves it.
                FieldInfo i = new FieldInfo(field, column, -1);
                if (column.id()) {
                    mIdField = i;
                }
                if (column.nil() && StringUtils.isNotEmpty(column.name())) {
                    mRefMapNullable.add(i);
                } else if (StringUtils.isNotEmpty(column.name())) {
                    mRefMap.add(i);
                }
            }
        }
    }

    /**
     * Returns -1 when no id field is known. Field.getLong also accepts int, short, byte and char
     * fields by widening; any read failure is rethrown as a RuntimeException.
     */
    public Long getId(Object model) {
        Long iid = -1l;
        if (mIdField != null) {
            try {
                iid = mIdField.mField.getLong(model);
            } catch (Exception e) {
                iid = -1l;
                e.printStackTrace();
                throw new RuntimeException(e.getMessage()
                    + "--Maybe you forget to set SpinnerWidget.setSelectedPosition(int pos);--");
            }
        }

        return iid;
    }

    public Object read(Cursor c, int i) {
        Object model = null;

        // Yields null for a null cursor, a position at or past the row count, or a move the cursor
        // refuses.
        if (c != null && i < c.getCount() && c.moveToPosition(i)) {
            model = read(c, null);
        }

        return model;

    }

    /**
     * connect overwrites these names with those of the cursor it connects to.
     */
    public void initColumns(Cursor c) {
        if (c != null && !c.isClosed()) {
            mColumns = c.getColumnNames();
        }
    }

    /**
     * Read object from cursor.
     * @param cursor <code>Cursor</code> wrapping data to read model from
     * @param model model object that needs to be updated, if <code>null</code> - new data object should be created
     * @return object mapped on cursor
     */
    protected Object read(Cursor cursor, Object model) {
        updateConnection(cursor);

        try {
            // Reuses the given model only when its class is exactly the model type; null or a
            // subclass instance is replaced by a new one, which needs an accessible no-argument
            // constructor.
            if (model == null || !model.getClass().equals(mModelType)) {
                model = this.mModelType.newInstance();
            }

            for (FieldInfo info : mRefMap) {
                read(model, info, cursor);
            }
            for (FieldInfo info : mRefMapNullable) {
                // A nullable column must map to a reference-typed field, since reflection cannot
                // store null in a primitive; that error would surface as a RuntimeException.
                if (!cursor.isNull(info.mCursorIndex)) {
                    read(model, info, cursor);
                } else {
                    info.mField.set(model, null);
                }
            }
        } catch (Exception e) {
            // Every reflection or cursor error leaves as a RuntimeException carrying only the
            // message.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        return model;
    }

    /**
     * Read object from cursor using information available in <code>fieldInfo</code>
     * to read and store cursor data to model field described by fieldInfo object.
     * @param o model object
     * @param fieldInfo information about field of model, cursor index, etc.
     * @param cursor <code>Cursor</code> wrapping data to read model from
     */
    protected void read(Object o, FieldInfo fieldInfo, Cursor cursor) {
        // Wrapping first lets int and Integer fields share one branch.
        final Class<?> type = ClassUtils.primitiveToWrapper(fieldInfo.mField.getType());

        try {
            if (Boolean.class == type) {
                // Any nonzero integer becomes true, e.g. 2 gives true and 0 gives false.
                fieldInfo.mField.set(o, cursor.getInt(fieldInfo.mCursorIndex) != 0);
            } else if (Byte.class == type) {
                // Keeps only the low 8 bits, e.g. 300 becomes 44.
                fieldInfo.mField.set(o, (byte) cursor.getInt(fieldInfo.mCursorIndex));
            } else if (Character.class == type) {
                // Takes the first character of the text; an empty string throws.
                fieldInfo.mField.set(o, cursor.getString(fieldInfo.mCursorIndex).charAt(0));
            } else if (String.class == type) {
                fieldInfo.mField.set(o, cursor.getString(fieldInfo.mCursorIndex));
            } else if (Short.class == type) {
                fieldInfo.mField.set(o, cursor.getShort(fieldInfo.mCursorIndex));
            } else if (Integer.class == type) {
                fieldInfo.mField.set(o, cursor.getInt(fieldInfo.mCursorIndex));
            } else if (Long.class == type) {
                fieldInfo.mField.set(o, cursor.getLong(fieldInfo.mCursorIndex));
            } else if (Double.class == type) {
                fieldInfo.mField.set(o, cursor.getDouble(fieldInfo.mCursorIndex));
            } else if (Float.class == type) {
                fieldInfo.mField.set(o, cursor.getFloat(fieldInfo.mCursorIndex));
            } else if (byte[].class == type) {
                fieldInfo.mField.set(o, cursor.getBlob(fieldInfo.mCursorIndex));
            } else {
                // Unsupported field types fail on the first row read.
                throw new RuntimeException("ModelReader.read(model, fieldInfo, cursor)"
                        + " : Can't recognize how to read object of type <"
                        + type.getName() + "> from cursor");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Check connection between this reader and current cursor.
     * @param cursor current mapping cursor service
     */
    protected void updateConnection(Cursor cursor) {
        // Indices are resolved only once per connection.
        if (!mConnected) {
            connect(cursor);
        }
    }

    /**
     * Connect this reader with current cursor.
     * Called from <code>updateConnection</code>.
     * @param cursor current mapping cursor service
     */
    protected void connect(Cursor cursor) {
        mConnected = cursor != null;
        mColumns = cursor.getColumnNames();
        // Both lists resolve the same way; a column missing from the cursor aborts the read with a
        // RuntimeException.
        for (FieldInfo info : mRefMap) {
            if (mConnected) {
                info.mCursorIndex = getColumnIndex(info.mColumnInfo.name(), cursor);
                if (-1 == info.mCursorIndex) {
                    throw new RuntimeException("There is no column named "
                            + info.mColumnInfo.name());
                }
            } else {
                info.mCursorIndex = -1;
            }
        }
        for (FieldInfo info : mRefMapNullable) {
            if (mConnected) {
                info.mCursorIndex = getColumnIndex(info.mColumnInfo.name(), cursor);
                if (-1 == info.mCursorIndex) {
                    throw new RuntimeException("There is no column named "
                            + info.mColumnInfo.name());
                }
            } else {
                info.mCursorIndex = -1;
            }
        }
    }

    /**
     * Matches the name case-insensitively against mColumns, then asks the cursor for the exact
     * stored name: field name price with columns id and PRICE matches PRICE and returns 1. Returns
     * -1 when nothing matches.
     */
    private int getColumnIndex(String name, Cursor c) {
        int index = -1;
        for (int i = 0; i < mColumns.length; ++i) {
            if (mColumns[i].equalsIgnoreCase(name))
            {
                index = c.getColumnIndex(mColumns[i]);
                break;
            }
        }
        return index;
    }

    private boolean hasColumns() {
        return mColumns != null && mColumns.length > 0;
    }

    /**
     * Pairs a reflected field with its Column annotation and the cursor index that connect fills
     * in.
     */
    protected static class FieldInfo {
        final Field mField;
        final Column mColumnInfo;
        int mCursorIndex;

        FieldInfo(Field field, Column columnInfo, int cursorIndex) {
            mField = field;
            mColumnInfo = columnInfo;
            mCursorIndex = cursorIndex;
        }
    }
}
