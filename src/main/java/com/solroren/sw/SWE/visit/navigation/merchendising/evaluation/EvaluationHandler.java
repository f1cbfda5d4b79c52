/*
 * Opens the dialog that fits an evaluation's data type: lookup list, check box, date picker or
 * edit box. The accepted value is recorded for the given facing place, standard, evaluation unit,
 * target type and object through MerchResultsData.setResultValue. The per-type builders can be
 * used on their own. showEvaluationDialog also calls the change listener and shows the dialog.
 * Dates are stored as dd.MM.yyyy text, numbers are held to a pattern while typing, and other text
 * is held to a length.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.evaluation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUDialogCheckBox;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUDialogSpinner;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EditDialog;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialogs that enter one merchandising evaluation result by its data type; an accepted value is
 * recorded in the visit (MerchResultsData) and handed to the change listener.
 */
public class EvaluationHandler {

    /** Date results are kept as text in this form. */
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private static final int MAX_TEXT_LENGTH = 255;

    /**
     * It receives the value just recorded, as the same text that was passed to MerchResultsData.
     */
    public static abstract class ResultValueChangeListener {
        public abstract void onChanged(String resultValue);
    }

    /**
     * What an edit box of the type accepts: whole numbers, decimal numbers, or text up to 255
     * characters.
     */
    public static InputFilter getInputFilters(EvaluationType type) {
        switch (type) {
            case Integer:
                // The pattern accepts an optional leading minus and digits only. "", "-" and "-12"
                // fit it; "1a" does not.
                return new PartialRegexInputFilter("^-?\\d*$");
            case Double:
                // Either a dot or a comma works as the decimal sign, and at most one is allowed.
                // "3.5", "3,5" and "-." fit; "3.5.1" does not.
                return new PartialRegexInputFilter("^-?\\d*[.,]?\\d*$");
            // Every other type, String included, is only capped at 255 characters.
            default:
                return new InputFilter.LengthFilter(MAX_TEXT_LENGTH);
        }
    }

    /**
     * Opens the dialog that fits the data type; Date needs a FragmentActivity context.
     */
    public static void showEvaluationDialog(Context context, String fpId, int msId, int euId, String objectName,
                                            String resultValue, EvaluationType dataType, TargetType targetType,
                                            String objectId, ResultValueChangeListener listener,
                                            DialogInterface.OnDismissListener onDismissListener,
                                            EditDialog.EditTextParams editParams) {
        // In each branch, the value is recorded first and the same text is then passed to the
        // change listener, which may be null.
        switch (dataType) {
            case Spinner:
                showEvaluationDialogSpinner(context, fpId, msId, euId, targetType, objectId, listener)
                        .show(euId, objectName, resultValue, onDismissListener);
                break;
            case Boolean:
                // The accept listener set here reads the check box's value at accept time, then
                // records it and notifies the change listener.
                EUDialogCheckBox checkBox = showEvaluationDialogBoolean(context, fpId, msId, euId, targetType, objectId);
                checkBox.setOnAcceptListener((dialog, which) -> {
                    String value = checkBox.getValue();
                    MerchResultsData.setResultValue(fpId, msId, euId, value, targetType, objectId);
                    if (listener != null) {
                        listener.onChanged(value);
                    }
                });
                checkBox.show(objectName, resultValue, onDismissListener);
                break;
            case Date:
                // The cast to FragmentActivity fails for any other context. The picker is shown
                // with this class's name as its tag.
                showEvaluationDialogDate(fpId, msId, euId, resultValue, targetType, objectId, listener, onDismissListener)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), EvaluationHandler.class.getName());
                break;
            default:
                EditDialog editDialog = showEvaluationDialogEdit(context, fpId, msId, euId, dataType, targetType, objectId);
                editDialog.setOnAcceptListener((dialog, which) -> {
                    // The value is the edit box's text at the moment the dialog is accepted.
                    String value = editDialog.getValue().toString();
                    MerchResultsData.setResultValue(fpId, msId, euId, value, targetType, objectId);
                    if (listener != null) {
                        listener.onChanged(value);
                    }
                });
                editDialog.show(objectName, resultValue, editParams, onDismissListener);
                break;
        }
    }

    public static EUDialogSpinner showEvaluationDialogSpinner(Context context, String fpId, int msId, int euId,
                                                              TargetType targetType, String objectId,
                                                              ResultValueChangeListener listener) {
        EUDialogSpinner dialog = new EUDialogSpinner(context);
        dialog.setOnValueChosenListener(valueId -> {
            MerchResultsData.setResultValue(fpId, msId, euId, valueId, targetType, objectId);
            if (listener != null) {
                listener.onChanged(valueId);
            }
        });
        return dialog;
    }

    public static EUDialogCheckBox showEvaluationDialogBoolean(Context context, String fpId, int msId, int euId,
                                                               TargetType targetType, String objectId) {
        EUDialogCheckBox dialog = new EUDialogCheckBox(context);
        dialog.setOnAcceptListener((d, which) ->
                MerchResultsData.setResultValue(fpId, msId, euId, dialog.getValue(), targetType, objectId));
        return dialog;
    }

    public static EditDialog showEvaluationDialogEdit(Context context, String fpId, int msId, int euId,
                                                      EvaluationType dataType, TargetType targetType, String objectId) {
        EditDialog dialog = new EditDialog(context);
        // Integer gets a signed number keyboard, Double a signed decimal keyboard, and every other
        // type a multi-line text keyboard.
        int inputType = dataType == EvaluationType.Integer ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                : dataType == EvaluationType.Double ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        InputFilter filter = getInputFilters(dataType);
        // The first flag is true for every type except String. A filter is passed only for Integer
        // and Double, because getInputFilters gives other types a LengthFilter, not a
        // PartialRegexInputFilter.
        dialog.setEditParams(new EditDialog.EditTextParams(dataType != EvaluationType.String, MAX_TEXT_LENGTH, inputType,
                filter instanceof PartialRegexInputFilter ? (PartialRegexInputFilter) filter : null));
        dialog.setOnAcceptListener((d, which) ->
                MerchResultsData.setResultValue(fpId, msId, euId, dialog.getValue().toString(), targetType, objectId));
        return dialog;
    }

    /**
     * A date picker opened on the current value (or today); the chosen day is recorded as text.
     */
    public static DatePickerDialog showEvaluationDialogDate(String fpId, int msId, int euId, String resultValue,
                                                            TargetType targetType, String objectId,
                                                            ResultValueChangeListener listener,
                                                            DialogInterface.OnDismissListener onDismissListener) {
        // The same formatter reads the current value and writes the chosen day, so both directions
        // use dd.MM.yyyy with Locale.US digits.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Null, empty or unparsable text leaves the picker on today.
        if (resultValue != null && !resultValue.isEmpty()) {
            try {
                calendar.setTime(format.parse(resultValue));
            } catch (ParseException ignored) {
            }
        }
        // The month goes in as Calendar's zero-based value, and the chosen month is set back into
        // a Calendar the same way below.
        DatePickerDialog dialog = DatePickerDialog.newInstance(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDateSetListener((picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            // Only the day matters here: the time of day left by getInstance is dropped by the
            // format.
            chosen.set(year, month, day);
            String value = format.format(chosen.getTime());
            MerchResultsData.setResultValue(fpId, msId, euId, value, targetType, objectId);
            if (listener != null) {
                listener.onChanged(value);
            }
            // The dismiss listener is called here only after a date is set. This code does not
            // give it to the picker for any other way of closing.
            if (onDismissListener != null) {
                onDismissListener.onDismiss(picker.getDialog());
            }
        });
        return dialog;
    }
}
