/*
 * Shows a dialog saying a server's certificate is not trusted, lists the certificate's subject,
 * DNS alternative name, issuer and validity dates, and reports the user's answer. getInstance
 * packs the server URL, the certificate exception and a callback key into the arguments.
 * onCreateDialog reads them back, or reads the saved state after recreation, then builds the info
 * rows and the buttons. Answers go through an activity-scoped ActionCallback view model looked up
 * by the callback key, so the caller must get the view model under the same key and observe it to
 * receive the CallBackStruct. The OK button exists only when the exception carries a certificate.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.utils.Url;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CertificateDialogFragment extends DialogFragment {

    private static final String KEY_HOST_NAME = "KEY_HOST_NAME";
    private static final String KEY_EXCEPTION = "KEY_EXCEPTION";
    private static final String KEY_CALLBACK_KEY = "KEY_CALLBACK_KEY";
    public static final String TAG_FRAGMENT = "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT";
    private Url mHost;
    private CertificateException mCertificateException;
    private String mCallbackKey;

    /**
     * Row labels, index-aligned with the array getCertMessage returns: subject, alternative name,
     * issuer, valid-from, valid-to. Reordering either side mislabels the rows.
     */
    public static final int[] CERT_INFO_LABEL_ID = new int[]{R.string.label_sync_ca_info_subject,
            R.string.label_sync_ca_info_subject_alternative,
            R.string.label_sync_ca_info_issuer,
            R.string.label_sync_ca_info_from,
            R.string.label_sync_ca_info_to};

    /**
     * Values are stored under the same keys that onSaveInstanceState writes, so onCreateDialog can
     * read either bundle the same way.
     */
    public static CertificateDialogFragment getInstance(Url serverUrl, CertificateException ex, String callbackKey) {
        CertificateDialogFragment fragment = new CertificateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOST_NAME, serverUrl);
        args.putSerializable(KEY_EXCEPTION, ex);
        args.putString(KEY_CALLBACK_KEY, callbackKey);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null saved state means first creation, so values come from the arguments; after
        // recreation the copies written by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            mHost = (Url) getArguments().getSerializable(KEY_HOST_NAME);
            mCertificateException = (CertificateException) getArguments().getSerializable(KEY_EXCEPTION);
            mCallbackKey = getArguments().getString(KEY_CALLBACK_KEY);
        } else {
            mHost = (Url) savedInstanceState.getSerializable(KEY_HOST_NAME);
            mCertificateException = (CertificateException) savedInstanceState.getSerializable(KEY_EXCEPTION);
            mCallbackKey = savedInstanceState.getString(KEY_CALLBACK_KEY);
        }
        // mCertificateException must not be null here. A missing certificate leaves certMessage
        // empty, so no info rows are added and only the cancel button is offered.
        X509Certificate cert = mCertificateException.certificate;
        String[] certMessage = new String[]{};
        if(cert != null)
            certMessage = getCertMessage(cert);

        final TextView titleView = new TextView(getActivity());
        titleView.setTextAppearance(getActivity(), R.style._Headline);
        titleView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        titleView.setText(R.string.label_sync_ca_not_trusted);

        ScrollView s = new ScrollView(getContext());
        LinearLayout ll = new LinearLayout(getContext());
        s.addView(ll);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));

        // Stops at the shorter of the two arrays and skips null or empty values; with a
        // certificate all five rows show, while an empty certMessage adds none.
        for(int i=0; i < CERT_INFO_LABEL_ID.length && i < certMessage.length; i++)
            if(!TextUtils.isEmpty(certMessage[i]))
                addLayoutItem(ll, CERT_INFO_LABEL_ID[i], certMessage[i]);

        // The view model lives in the activity's store under mCallbackKey, so a caller that
        // requests the same key from the same activity shares this instance.
        ActionCallback callback = ViewModelProviders.of(getActivity()).get(mCallbackKey, ActionCallback.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(titleView)
                .setView(s);

        // Both buttons echo the host, the exception and this fragment's tag, so one observer can
        // tell which request was answered; isPositive separates decline from accept.
        builder.setNegativeButton(android.R.string.cancel, (d,w) -> {
            CallBackStruct struct = new CallBackStruct();
            struct.isPositive = false;
            struct.serverURL = mHost;
            struct.ex = mCertificateException;
            struct.tag = getTag();
            callback.callback.doAction(struct);
            dismiss();
        });

        if(cert != null) {
            builder.setPositiveButton(android.R.string.ok, (d, w) -> {
                CallBackStruct struct = new CallBackStruct();
                struct.isPositive = true;
                struct.tag = getTag();
                struct.ex = mCertificateException;
                struct.serverURL = mHost;
                callback.callback.doAction(struct);
                dismiss();
            });
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(KEY_HOST_NAME, mHost);
        outState.putString(KEY_CALLBACK_KEY, mCallbackKey);
        outState.putSerializable(KEY_EXCEPTION, mCertificateException);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance the dismiss message is cleared before the view goes away, so
        // destroying the view does not send it.
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Builds the five values in CERT_INFO_LABEL_ID order. The alternative name defaults to "-" and
     * stays that way when the certificate has no such extension, has no DNS entry, or the
     * extension fails to parse.
     */
    private String[] getCertMessage(X509Certificate cert) {
        String subjAlternateName = "-";
        try {
            Collection subjectAlternativeNames = cert.getSubjectAlternativeNames();
            if (subjectAlternativeNames != null) {
                Iterator sansItor = subjectAlternativeNames.iterator();
                while (sansItor.hasNext()) {
                    List sanList = (List) sansItor.next();
                    // Each alternative name is a two-item list holding an Integer type code and
                    // the value; only the first entry with type 2 is taken.
                    if (((Integer)sanList.get(0)).intValue() == 2) {//dNSName
                        subjAlternateName = (String) sanList.get(1);
                        break;
                    }
                }
            }
        }  catch (CertificateParsingException e) {
            e.printStackTrace();
        }
        // Validity bounds are turned into epoch milliseconds for DateUtils formatting.
        String from = getFormattedDate(cert.getNotBefore().getTime());
        String to = getFormattedDate(cert.getNotAfter().getTime());
        return new String[]{cert.getSubjectDN().toString(), subjAlternateName, cert.getIssuerDN().toString(), from, to};
    }

    /**
     * Date with the year, with an abbreviated weekday, formatted for the activity's locale.
     */
    private String getFormattedDate(long dateInMillis) {
        return DateUtils.formatDateTime(getActivity(), dateInMillis, (DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY));
    }

    /**
     * Adds one horizontal row; both text views have zero width and weight 1, so the label and the
     * value each take half the row whatever the text length.
     */
    private void addLayoutItem(LinearLayout parent, int labelId, String message) {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView = new TextView(getActivity());
        textView.setTextAppearance(getActivity(), R.style._CaptionText);
        textView.setText(labelId);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textView.setLayoutParams(labelParams);
        ll.addView(textView);

        TextView textViewCaption = new TextView(getActivity());
        textViewCaption.setTextAppearance(getActivity(), R.style._TextAppearance_Caption_Text);
        textViewCaption.setText(message);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textViewCaption.setLayoutParams(textParams);
        ll.addView(textViewCaption);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(ll, params);
    }

    /**
     * Answer sent to observers; ex and serverURL are the values the dialog was created with, and
     * isPositive is true only for the OK button.
     */
    public static class CallBackStruct {
        public boolean isPositive;
        public CertificateException ex;
        public Url serverURL;
        public String tag;
    }

    /**
     * Only observe is public; the dialog posts through the private field, which the enclosing
     * class may access.
     */
    public static class ActionCallback extends ViewModel {
        private ActionLiveData<CallBackStruct> callback = new ActionLiveData<>();

        public void observe(LifecycleOwner owner, Observer<CallBackStruct> observer) {
            callback.observe(owner, observer);
        }
    }
}
