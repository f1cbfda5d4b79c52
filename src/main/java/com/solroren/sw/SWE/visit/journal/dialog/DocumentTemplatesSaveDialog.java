/*
 * Asks the user for a template or draft name and saves it through DbDocumentTemplates. getDialog
 * packs the order number, template id, name, draft flag and title resource into the arguments, and
 * onCreate reads them back. onCreateDialog builds an EditText above a thin divider. The OK
 * listener chooses to create, edit or rename depending on the order number and template id, then
 * calls the refresh callback. onSaveInstanceState writes the typed name back into the arguments,
 * so a recreated dialog shows the edited text.
 */
package com.solroren.sw.SWE.visit.journal.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;

public class DocumentTemplatesSaveDialog extends DialogFragment {
    public static final String TAG = "DocumentTemplatesSaveDialog";

    public static final String BUNDLE_ORDER_NO_KEY = "BUNDLE_ORDER_NO_KEY";
    public static final String BUNDLE_TEMPLATE_ID_KEY = "BUNDLE_TEMPLATE_ID_KEY";
    public static final String BUNDLE_TEMP_NAME_KEY = "BUNDLE_TEMP_NAME_KEY";
    public static final String BUNDLE_TITLE_RES_KEY = "BUNDLE_TITLE_RES_KEY";
    public static final String BUNDLE_IS_DRAFT_ORDER = "BUNDLE_IS_DRAFT_ORDER";

    /**
     * -1 means there is no order. In that case the OK button can only rename an existing template.
     */
    private long mOrderNo = -1;
    private String mTemplateId;
    private String mTemplateName;
    private int mTitleRes;
    private EditText mTemplateNameEdit;
    /**
     * Set with setOnRefreshListener and called only after a save. When it is null, nothing is
     * refreshed.
     */
    private IRefreshListCallback mRefreshListCallback;
    private boolean mIsDraftOrder;

    public interface IRefreshListCallback {
        void refreshList();
    }

    public void setOnRefreshListener(IRefreshListCallback listener) {
        mRefreshListCallback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments built by getDialog. That method has already turned a null id or name
        // into "".
        Bundle arg = getArguments();
        mOrderNo = arg.getLong(BUNDLE_ORDER_NO_KEY);
        mTemplateId = arg.getString(BUNDLE_TEMPLATE_ID_KEY);
        mTitleRes = arg.getInt(BUNDLE_TITLE_RES_KEY);
        mTemplateName = arg.getString(BUNDLE_TEMP_NAME_KEY);
        mIsDraftOrder = arg.getBoolean(BUNDLE_IS_DRAFT_ORDER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout newContainer = new LinearLayout(getActivity());
        newContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        newContainer.setOrientation(LinearLayout.VERTICAL);
        mTemplateNameEdit = new EditText(getActivity());
        InputFilter[] filters = new InputFilter[1];
        // Input longer than 50 characters is cut off as it is typed.
        filters[0] = new InputFilter.LengthFilter(50);
        mTemplateNameEdit.setFilters(filters);
        LinearLayout.LayoutParams editTextLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextLp.setMargins(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        mTemplateNameEdit.setLayoutParams(editTextLp);

        View devider = new View(getActivity());
        // Converts 1dp to pixels for the divider height. For example, at a density of 2.0 this
        // gives 2 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        devider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        devider.setBackgroundResource(R.color._color_black_150);
        newContainer.addView(mTemplateNameEdit);
        newContainer.addView(devider);

        newContainer.setBackgroundResource(R.color._color_white);
        // mTemplateName comes from the arguments, which onSaveInstanceState updates. After
        // recreation the user's edit reappears instead of the first name.
        mTemplateNameEdit.setText(mTemplateName);
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleRes)
                .setPositiveButton(android.R.string.ok, mOnAcceptListener)
                .setNegativeButton(android.R.string.no, null)
                .setView(newContainer)
                .create();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The name goes into the arguments, not into outState, because onCreate reads the name
        // only from the arguments.
        Bundle arg = getArguments();
        String editedName = mTemplateNameEdit.getText().toString();
        arg.putString(BUNDLE_TEMP_NAME_KEY, editedName);
        super.onSaveInstanceState(outState);
    }

    private DialogInterface.OnClickListener mOnAcceptListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String tempName = mTemplateNameEdit.getText().toString();
            // An empty name saves nothing and only shows a warning.
            if (!TextUtils.isEmpty(tempName)) {
                // Order set and no id creates a template. Order set with an id edits that template
                // for the order. No order with an id renames the template. No order and no id
                // throws.
                if (mOrderNo != -1) {
                    if (TextUtils.isEmpty(mTemplateId)) {
                        DbDocumentTemplates.createNewTemplate(mOrderNo, tempName, mIsDraftOrder);
                    } else {
                        DbDocumentTemplates.editTemplate(mOrderNo, mTemplateId, tempName, mIsDraftOrder);
                    }
                } else {
                    if (!TextUtils.isEmpty(mTemplateId)) {
                        DbDocumentTemplates.updateTemplate(mTemplateId, tempName);
                    } else {
                        throw new IllegalArgumentException("TemplateId can't be a null");
                    }
                }
                // The refresh runs after the database write, so the reloaded list shows the new
                // name.
                if (mRefreshListCallback != null) mRefreshListCallback.refreshList();
                dialog.dismiss();
            } else {
                // The draft flow has its own wording for the empty-name warning.
                int msg = mIsDraftOrder ? R.string.label_order_dialog_draft_empty_name :
                        R.string.document_templates_error_empty_name;
                new AlertDialog.Builder(getActivity()).setTitle(R.string.c_msg_attention)
                        .setMessage(msg)
                        .create()
                        .show();
            }
        }
    };

    /**
     * The same as the four-argument form with isDraftOrder false.
     */
    public static DocumentTemplatesSaveDialog getDialog(long orderNo, String tempId, String tempName) {
        return getDialog(orderNo, tempId, tempName, false);
    }

    /**
     * Draft orders always get the order-total title. Otherwise a null tempName gives the "save"
     * title and any non-null name, even "", gives the "edit" title. Null id and name are stored as
     * "", which is why onClick tests with TextUtils.isEmpty.
     */
    public static DocumentTemplatesSaveDialog getDialog(long orderNo, String tempId, String tempName, boolean isDraftOrder) {
        DocumentTemplatesSaveDialog dialog = new DocumentTemplatesSaveDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_ORDER_NO_KEY, orderNo);
        bundle.putString(BUNDLE_TEMPLATE_ID_KEY, tempId == null ? "" : tempId);
        bundle.putString(BUNDLE_TEMP_NAME_KEY, tempName != null ? tempName : "");
        int title;
        if (isDraftOrder) {
            title = R.string.label_order_total_dialog_title;
        } else {
            title = tempName == null ? R.string.label_document_templates_save_template
                    : R.string.label_document_templates_edit_template;
        }
        bundle.putBoolean(BUNDLE_IS_DRAFT_ORDER, isDraftOrder);
        bundle.putInt(BUNDLE_TITLE_RES_KEY, title);
        dialog.setArguments(bundle);
        return dialog;
    }
}
