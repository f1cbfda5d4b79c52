/*
 * Holds one custom field for editing: its type, name, label, current value and spinner data, plus
 * whether it is required and at what level. The nested enum maps each field type to a short code.
 * SpinnerContent is the item type for value/id choices.
 */
package com.solroren.sw.SWE.custom_fields;

import android.util.Log;

import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

import java.util.ArrayList;

public class CustomFieldsDataModel {

	public static final int PRECISION = 9;
	public static final int MAX_DECIMAL_LEN = 21;

	public int INTEGER_INP_TYPE = 0;
	public int DATE_INP_TYPE = 1;
	public int NUMERIC_INP_TYPE = 2;
	public int STRING_INP_TYPE = 3;
	public int ENUM_INP_TYPE = 10;

	private ECustomField type;
	private String fieldName;
	private Object value;
	private String label;
	/**
	 * -1 means no spinner position has been chosen yet.
	 */
	private int spinnerSelectedPosition = -1;
	private String spinnerValueCaption;
	/**
	 * Starts as an empty list, so the getter returns a non-null list unless the setter is given
	 * null.
	 */
	private ArrayList<Object> spinnerItemsSource = new ArrayList<>();
	private boolean isRequired;
	private int levelOfRequired;

	public CustomFieldsDataModel(){}

	public CustomFieldsDataModel(ECustomField type, Object value, String label){
		this.type = type;
		this.value = value;
		this.label = label;
	}

	public ECustomField getType() {
		return type;
	}

	public void setType(ECustomField type) {
		this.type = type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		// A null value is still stored. It is only logged at info level, with the label as tag and
		// the field name as message.
		if (value == null)
			Log.i(label, fieldName);
		this.value = value;
	}

	public ArrayList<Object> getSpinnerItemsSource() {
		return spinnerItemsSource;
	}

	public void setSpinnerItemsSource(ArrayList<Object> spinnerItemsSource) {
		this.spinnerItemsSource = spinnerItemsSource;
	}

	public String getSpinnerValueCaption() {
		return spinnerValueCaption;
	}

	public void setSpinnerValueCaption(String spinnerValueCaption) {
		this.spinnerValueCaption = spinnerValueCaption;
	}

	public int getSpinnerSelectedPosition() {
		return spinnerSelectedPosition;
	}

	public void setSpinnerSelectedPosition(int spinnerSelectedPosition) {
		this.spinnerSelectedPosition = spinnerSelectedPosition;
	}

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public int getLevelOfRequired() {
		return levelOfRequired;
	}

	public void setLevelOfRequired(int levelOfRequired) {
		this.levelOfRequired = levelOfRequired;
	}

	/**
	 * INTEGER_INP_TYPE and ENUM_INP_TYPE both map to "FI", so getFName() alone cannot tell these
	 * two types apart.
	 */
	public enum ECustomField {
		INTEGER_INP_TYPE ("FI"),
		DATE_INP_TYPE ("FD"),
		NUMERIC_INP_TYPE ("FN"),
		STRING_INP_TYPE ("FS"),
		ENUM_INP_TYPE ("FI"),
		BOOL_INP_TYPE("FB");
		String FName;

		ECustomField(String fName) {
			FName = fName;
		}

		public String getFName() {
			return FName;
		}
	}

	/**
	 * Only value and id are kept. getKey() and getLabel() return null, so callers relying on those
	 * get nothing.
	 */
	public static class SpinnerContent implements ISpinnerItem {


		private String id;
		private String value;

		/**
		 * The arguments are ordered value first, then id, which is the reverse of the field order.
		 */
		public SpinnerContent(String value, String id) {
			this.id = id;
			this.value = value;
		}

		@Override
		public Object getKey() {
			return null;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public String getLabel() {
			return null;
		}

		public String getId() {
			return id;
		}
	}
}
