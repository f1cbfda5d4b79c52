/*
 * Shows the details of a server certificate that is not trusted, with OK and Cancel handed to a
 * presenter. getInstance splits the address into host and protocol and packs them with the
 * database name, the certificate exception and the task id into the arguments. createPresenter
 * wires the presenter to a CertificateDialogModel scoped to the activity, and the presenter calls
 * setCertValues back to fill the rows. The layout is built in code as a scroll view holding a
 * vertical list with one label/value row per non-empty value.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpDialogFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.transport.enums.Protocols;

public class CertificateDialogFragment extends MvpDialogFragment<CertificateDialogPresenter> implements CertificateDialogContract.View {

    public static final String TAG_FRAGMENT = "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT";

    /**
     * This label order must match the value order from the model's getCertMessage: subject,
     * alternative name, issuer, valid from, valid to.
     */
    public static final int[] CERT_INFO_LABEL_ID = {
            R.string.label_sync_ca_info_subject,
            R.string.label_sync_ca_info_subject_alternative,
            R.string.label_sync_ca_info_issuer,
            R.string.label_sync_ca_info_from,
            R.string.label_sync_ca_info_to
    };

    public static final String KEY_HOST_NAME = "KEY_HOST_NAME";
    public static final String KEY_PROTOCOL_NAME = "KEY_PROTOCOL_NAME";
    public static final String KEY_DB_NAME = "KEY_DB_NAME";
    public static final String KEY_EXCEPTION = "KEY_EXCEPTION";
    public static final String KEY_TASK = "KEY_TASK";

    public static final String EXTRAS_POSITIVE_CLICK = "EXTRAS_POSITIVE_CLICK";

    private LinearLayout mDataLayout;

    public static CertificateDialogFragment getInstance(String addr, String dbName, CertificateException throwable, long errorTaskId) {
        String[] addrs = Protocols.splitAddr(addr);
        Protocols protocol = Protocols.TCP;
        // The second part of the split address is parsed as the protocol when present; otherwise
        // TCP is kept. Only the first part is stored as the host.
        if (addrs.length > 1) {
            protocol = Protocols.fromStr(addrs[1]);
        }

        CertificateDialogFragment result = new CertificateDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_HOST_NAME, addrs[0]);
        args.putString(KEY_PROTOCOL_NAME, protocol.name());
        args.putString(KEY_DB_NAME, dbName);
        // The exception is stored as a Serializable, and the model casts it back when reading the
        // arguments.
        args.putSerializable(KEY_EXCEPTION, throwable);
        args.putLong(KEY_TASK, errorTaskId);
        result.setArguments(args);
        return result;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null)
            getPresenter().init(getArguments());

        // This must run before setViewData, because setCertValues adds rows into mDataLayout,
        // which is created here.
        ScrollView scrollLayout = initDataLayout();

        TextView viewTitle = new TextView(getActivity());
        viewTitle.setTextAppearance(getActivity(), R.style._Headline);
        viewTitle.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        viewTitle.setText(R.string.label_sync_ca_not_trusted);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(viewTitle)
                .setView(scrollLayout);
        // Both buttons only delegate to the presenter, which decides what accept and reject do.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> getPresenter().negativeAnswer());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> getPresenter().positiveAnswer());
        getPresenter().setViewData();

        return builder.create();
    }

    @Override
    protected CertificateDialogPresenter createPresenter() {
        CertificateDialogPresenter presenter = new CertificateDialogPresenter();
        // Scoping the model to the activity lets it outlive this dialog's recreation and shares it
        // with any other code in the same activity that asks for this class.
        CertificateDialogModel certificateDialogModel = ViewModelProviders.of(getActivity()).get(CertificateDialogModel.class);
        presenter.setModel(certificateDialogModel);
        presenter.setView(this);
        return presenter;
    }

    @Override
    public void setCertValues(String[] data) {
        // Labels drive the loop, so a shorter data array just drops the later rows, and null or
        // empty values are skipped. An empty array, as the model returns when there is no
        // certificate, gives no rows at all.
        for (int i = 0; i < CERT_INFO_LABEL_ID.length; i++) {
            if (i < data.length && !TextUtils.isEmpty(data[i])) {
                addLayoutItem(mDataLayout, CERT_INFO_LABEL_ID[i], data[i]);
            }
        }
    }

    private ScrollView initDataLayout() {
        ScrollView layout = new ScrollView(getContext());
        mDataLayout = new LinearLayout(getContext());
        layout.addView(mDataLayout);
        mDataLayout.setOrientation(LinearLayout.VERTICAL);
        mDataLayout.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        return layout;
    }

    /**
     * Each row has two zero-width columns with weight 1, so the label and the value each take half
     * the width.
     */
    private void addLayoutItem(LinearLayout layout, int titleId, String value) {
        LinearLayout itemLayout = new LinearLayout(getActivity());
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView itemTitle = new TextView(getActivity());
        itemTitle.setTextAppearance(getActivity(), R.style._CaptionText);

        itemTitle.setText(titleId);
        itemTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        itemLayout.addView(itemTitle);

        TextView itemValue = new TextView(getActivity());
        itemValue.setTextAppearance(getActivity(), R.style._TextAppearance_Caption_Text);
        itemValue.setText(value);
        itemValue.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        itemLayout.addView(itemValue);

        layout.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
