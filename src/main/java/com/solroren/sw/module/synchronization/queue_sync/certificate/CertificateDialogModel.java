/*
 * Holds the certificate dialog's state in a ViewModel scoped to the activity: host, protocol,
 * database name, certificate exception and failing task row id. setArgs fills it from the dialog's
 * arguments, and restoreState/saveState use the same bundle keys. getCertValues turns the
 * certificate into five display strings in label order. saveCert stores the certificate as trusted
 * for the server host, and resetErrors clears the error on the related sync task and then rechecks
 * errors.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.transport.enums.Protocols;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

public class CertificateDialogModel extends AndroidViewModel implements CertificateDialogContract.Model {

    private String mHost;
    private Protocols mProtocol;
    private String mDbName;
    private CertificateException mCertificateException;
    private long mTaskRowId;

    private Context mContext;

    public CertificateDialogModel(@NonNull Application application) {
        super(application);
        // The application context is kept rather than an activity, since this model can outlive
        // the dialog and its activity.
        mContext = application.getApplicationContext();
    }

    @Override
    public void setArgs(Bundle arguments) {
        mHost = arguments.getString(CertificateDialogFragment.KEY_HOST_NAME);
        // The protocol travels as its enum name(), which fromStr turns back into the constant.
        mProtocol = Protocols.fromStr(arguments.getString(CertificateDialogFragment.KEY_PROTOCOL_NAME));
        mDbName = arguments.getString(CertificateDialogFragment.KEY_DB_NAME);
        mCertificateException = (CertificateException) arguments.getSerializable(CertificateDialogFragment.KEY_EXCEPTION);
        mTaskRowId = arguments.getLong(CertificateDialogFragment.KEY_TASK);
    }

    @Override
    public void restoreState(Bundle state) {
        mHost = state.getString(CertificateDialogFragment.KEY_HOST_NAME);
        mProtocol = Protocols.fromStr(state.getString(CertificateDialogFragment.KEY_PROTOCOL_NAME));
        mDbName = state.getString(CertificateDialogFragment.KEY_DB_NAME);
        mCertificateException = (CertificateException) state.getSerializable(CertificateDialogFragment.KEY_EXCEPTION);
        mTaskRowId = state.getLong(CertificateDialogFragment.KEY_TASK);
    }

    @Override
    public void saveState(Bundle state) {
        state.putString(CertificateDialogFragment.KEY_HOST_NAME, mHost);
        state.putString(CertificateDialogFragment.KEY_PROTOCOL_NAME, mProtocol.name());
        state.putString(CertificateDialogFragment.KEY_DB_NAME, mDbName);
        state.putSerializable(CertificateDialogFragment.KEY_EXCEPTION, mCertificateException);
        state.putLong(CertificateDialogFragment.KEY_TASK, mTaskRowId);
    }

    @Override
    public String[] getCertValues() {
        String[] result = new String[0];
        // With no certificate in the exception, an empty array is returned, so the dialog shows no
        // rows.
        if (mCertificateException.certificate != null) {
            result = getCertMessage(mCertificateException.certificate);
        }
        return result;
    }

    @Override
    public void saveCert() {
        try {
            // The host comes from the exception's server address, not from mHost. Any checked
            // failure is rethrown unchecked, so it reaches the caller.
            SecureStorage.putTrustedCertificate(mCertificateException.serverAddr.getHost(), mCertificateException.certificate);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void resetErrors() {
        try {
            // A row id of zero or less means there is no task to reset, and only SyncTask
            // instances are reset. Failures are printed, not thrown, and the error check below
            // runs either way.
            if (mTaskRowId > 0) {
                Task task = Task.load(mContext, mTaskRowId);
                if (task != null && task instanceof SyncTask) {
                    ((SyncTask)task).resetError(mContext);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Task.checkErrorsAndNotify(mContext);
    }

    private String[] getCertMessage(X509Certificate certificate) {
        // A dash is kept when there is no DNS alternative name or when parsing the names fails.
        String addr = "-";

        try {
            Collection<List<?>> collection = certificate.getSubjectAlternativeNames();
            if (collection != null) {

                // type 2 is a DNS name entry
                for (List<?> list : collection) {
                    // Each entry is a list of an Integer type followed by its value, and a DNS
                    // entry's value is a String. The first DNS name found is used.
                    if ((Integer) list.get(0) == 2) {
                        addr = (String) list.get(1);
                        break;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            e.printStackTrace();
        }

        String notBefore = getFormattedDate(certificate.getNotBefore().getTime());
        String notAfter = getFormattedDate(certificate.getNotAfter().getTime());

        // Array order must match CERT_INFO_LABEL_ID in the dialog; the two validity dates fill the
        // last two slots.
        return new String[]{certificate.getSubjectDN().toString(), addr, certificate.getIssuerDN().toString(), notBefore, notAfter};
    }

    private String getFormattedDate(long date) {
        // Dates show an abbreviated weekday with day, month and year.
        return DateUtils.formatDateTime(mContext, date, 0
                | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }
}
