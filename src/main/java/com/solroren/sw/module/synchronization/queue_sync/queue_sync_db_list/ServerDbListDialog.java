/*
 * Shows a non-cancelable dialog that loads the database names a server URL offers and lets the
 * user pick one. The load runs in SyncDbModelHolder, a ViewModel scoped to the dialog. Results
 * reach the host through DbListCallback, a ViewModel scoped to the activity: a picked name goes
 * through mOnDbSelect and a CertificateException through mOnCertificateError, and the dialog
 * dismisses itself after either. The URL travels in the fragment arguments and, after recreation,
 * in the saved state.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.utils.Url;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class ServerDbListDialog extends DialogFragment
{
    public static final String TAG = "queue_sync_db_list.ServerDbListDialog";

    private static final String KEY_PORT = "KEY_PORT";
    private static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    /**
     * Panel states for setVisibility; each one shows exactly one of the list, the loading holder
     * and the error text, and hides the other two.
     */
    private static final int VISIBLE_LOADING = 1;
    private static final int VISIBLE_LIST = 2;
    private static final int VISIBLE_ERROR = 3;

    private View mLoadingHolder;
    private ListView mListView;
    private TextView mError;

    private Url mServerUrl;
    private int mPort;

    /**
     * The URL goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment; putSerializable means Url must be Serializable.
     */
    public static ServerDbListDialog getInstance(Url url)
    {
        ServerDbListDialog dialog = new ServerDbListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SERVER_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On a fresh create the URL comes from the arguments; after recreation the copy that
        // onSaveInstanceState wrote under the same key is read instead.
        if (savedInstanceState == null)
        {
            mServerUrl = (Url) getArguments().getSerializable(KEY_SERVER_URL);
        } else
        {
            mServerUrl = (Url) savedInstanceState.getSerializable(KEY_SERVER_URL);
        }
    }

    /**
     * Fetched from the activity's ViewModel store, so the activity and this dialog share one
     * instance and events posted here outlive the dialog's dismissal.
     */
    public static class DbListCallback extends ViewModel
    {
        ActionLiveData<String> mOnDbSelect    = new ActionLiveData<>();
        ActionLiveData<CertificateException> mOnCertificateError = new ActionLiveData<>();

        public void observeOnSelectDb(LifecycleOwner owner, Observer<String> observer)
        {
            mOnDbSelect.observe(owner, observer);
        }

        public void observeOnCertificateError(LifecycleOwner owner, Observer<CertificateException> observer)
        {
            mOnCertificateError.observe(owner, observer);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        SyncDbModelHolder modelHolder = ViewModelProviders.of(this).get(SyncDbModelHolder.class);
        DbListCallback callback = ViewModelProviders.of(getActivity()).get(DbListCallback.class);

        // The request starts only when the holder reports it has not begun, so rebuilding the
        // dialog reuses the holder's existing load instead of starting another.
        if (!modelHolder.isStartedToInit())
        {
            modelHolder.initDbList(mServerUrl);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_queue_sync_db_list, null);
        mListView = view.findViewById(R.id.dialog_queue_sync_db_list_list_view);
        mListView.setOnItemClickListener((parent, view1, position, id) -> selectDB(callback, position));

        mLoadingHolder = view.findViewById(R.id.dialog_queue_sync_db_list_loading_holder);
        mError = view.findViewById(R.id.dialog_queue_sync_db_list_error);

        setVisibility(VISIBLE_LOADING);

        // Three outcomes: no exception shows the list; a CertificateException is handed to the
        // host and the dialog closes so the host can deal with the certificate; any other
        // exception becomes an error message.
        modelHolder.observeOnDbList(this, receiverStruct -> {
            if(receiverStruct.ex == null){
                setDbList(receiverStruct.dbList);
            } else if (receiverStruct.ex instanceof CertificateException){
                callback.mOnCertificateError.doAction((CertificateException) receiverStruct.ex);
                dismiss();

            } else {
                parseError(receiverStruct.ex);
            }});

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            modelHolder.cancelIniting();
            dismiss();
        });

        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // taps do nothing; the dialog's own code closes it only on Cancel, a selection or a
        // certificate error.
        builder.setCancelable(false);
        setCancelable(false);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Records the pick time under the selected name before notifying the host, then closes. The
     * time uses the pattern yyyy-MM-dd HH:mm:ss with Locale.US, so the digits stay ASCII whatever
     * the device locale.
     */
    private void selectDB(DbListCallback callback, int position)
    {
        String dbName = mListView.getAdapter().getItem(position).toString();

        SyncSettingsUtils.setLastSyncTryDate(dbName, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(Calendar.getInstance().getTime()));

        callback.mOnDbSelect.doAction(dbName );
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(KEY_SERVER_URL, mServerUrl);
        super.onSaveInstanceState(outState);
    }

    private void setVisibility(int visible)
    {
        // Values other than the three VISIBLE_ constants leave every panel as it is.
        switch (visible) {
            case VISIBLE_LIST:
                mListView.setVisibility(View.VISIBLE);
                mLoadingHolder.setVisibility(View.GONE);
                mError.setVisibility(View.GONE);
                break;
            case VISIBLE_LOADING:
                mListView.setVisibility(View.GONE);
                mLoadingHolder.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                break;
            case VISIBLE_ERROR:
                mListView.setVisibility(View.GONE);
                mLoadingHolder.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void setDbList(List<String> dbList) {
        // A null or empty list shows the no-databases message on the error panel rather than an
        // empty list.
        if (dbList != null && dbList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, dbList);
            setVisibility(VISIBLE_LIST);
            mListView.setAdapter(adapter);
        } else {
            setError(getString(R.string.label_sync_no_available_db));
        }
    }

    private void setError(String errorMessage) {
        setVisibility(VISIBLE_ERROR);
        mError.setText(errorMessage);
    }

    private void parseError(Throwable e) {
        String message;
        // Maps known network failures to fixed messages, and the malformed-URL message includes
        // the server URL. CertificateException never reaches here because the observer handles it
        // first.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            message = getString(R.string.label_sync_error_no_connection);
        } else if (e instanceof SSLException) {
            message = getString(R.string.label_sync_error_ssl_error);
        } else if (e instanceof MalformedURLException) {
            message = String.format(getString(R.string.label_sync_error_url_error), mServerUrl.toString());
        } else {
            message = e.getMessage();
        }

        // Other exceptions use their own message; when that is null or empty, the exception's
        // toString is shown instead.
        setError(
                TextUtils.isEmpty(message) ? e.toString() : message
        );
    }


}
