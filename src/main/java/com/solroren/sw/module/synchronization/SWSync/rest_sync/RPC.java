/*
 * Builds binary call payloads for server-side notifications and runs them, saving each reply in a
 * temporary file. Each static factory puts typed Data values in a fixed order, usually a shard or
 * user id, then the notification name, then its arguments, and toByteArray writes them in that
 * order. execute logs in through SyncTask and sends the bytes. It then copies the reply into a
 * file chosen by ClientDbParams, passes that file to a caller-supplied handler and deletes it
 * afterwards.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync;

import android.content.Context;
import android.util.Log;

import com.solroren.sw.corelib.function.Function2;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.data.Data;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.SupportedTypes;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RPC {

    /**
     * Identifies the call: it is the lock object in execute and part of the reply file's key.
     */
    public final ClientGenerated.Notifications id;
    /**
     * Serialized payload that execute sends unchanged through rpcExec.
     */
    private final byte[] data;
    private static final String TAG = RPC.class.getName();

    private RPC(ClientGenerated.Notifications id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    /**
     * The first field here is the order id rather than the shard id that most other factories
     * send.
     */
    public static RPC getTaxNumbersForOrders(int orderId, String orderAddresses) throws IOException {
        ClientGenerated.Notifications id = ClientGenerated.Notifications.getTaxNumbersForOrders;

        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, orderId));
        // The notification name travels again inside the payload, always as the second field.
        params.add(new Data(SupportedTypes.STRING, id.name()));
        params.add(new Data(SupportedTypes.STRING, orderAddresses));

        return new RPC(id, toByteArray(params));
    }

    public static RPC sendTaxNumbersInfo(String taxNumbersStr) throws IOException {
        ClientGenerated.Notifications id = ClientGenerated.Notifications.sendTaxNumbersInfo;

        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()));
        params.add(new Data(SupportedTypes.STRING, id.name()));
        params.add(new Data(SupportedTypes.STRING, taxNumbersStr));

        return new RPC(id, toByteArray(params));
    }

    /**
     * Five fields in this order: shard id, name, limit, delta string, addresses string.
     */
    public static RPC checkOutletCountForQueueSync(int limit, String deltaStr, String addressesStr) throws IOException {
        ClientGenerated.Notifications id = ClientGenerated.Notifications.checkOutletCountForQueueSync;

        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()));
        params.add(new Data(SupportedTypes.STRING, id.name()));
        params.add(new Data(SupportedTypes.INT, limit));
        params.add(new Data(SupportedTypes.STRING, deltaStr));
        params.add(new Data(SupportedTypes.STRING, addressesStr));

        return new RPC(id, toByteArray(params));
    }

    /**
     * Only two fields: the user id in the first slot, then the name.
     */
    public static RPC getUserCounters(int userId) throws IOException {
        ClientGenerated.Notifications id = ClientGenerated.Notifications.getUserCounters;

        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, userId));
        params.add(new Data(SupportedTypes.STRING, id.name()));

        return new RPC(id, toByteArray(params));
    }

    /**
     * The long is sent as decimal text, so 42L becomes the string "42", under the getVisitCounter
     * notification.
     */
    public static RPC sendCanceledVisitCounterRpc(long rpcData) throws IOException {
        final ClientGenerated.Notifications action = ClientGenerated.Notifications.getVisitCounter;

        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()));
        params.add(new Data(SupportedTypes.STRING, action.name()));
        params.add(new Data(SupportedTypes.STRING, String.valueOf(rpcData)));

        return new RPC(action, toByteArray(params));
    }

    /**
     * Shared three-field layout of shard id, notification name and one string argument, used by
     * the one-line factories below.
     */
    private static RPC irSessionsServiceRpc(ClientGenerated.Notifications action, String rpcData) throws IOException {
        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()));
        params.add(new Data(SupportedTypes.STRING, action.name()));
        params.add(new Data(SupportedTypes.STRING, rpcData));

        return new RPC(action, toByteArray(params));
    }

    /**
     * Builds the same three-field layout as irSessionsServiceRpc, written out inline.
     */
    public static RPC tikkurilaRefreshData(String rpcData) throws IOException {
        final ClientGenerated.Notifications action = ClientGenerated.Notifications.tikkurilaRefreshData;

        ArrayList<Data> params = new ArrayList<>();
        params.add(new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()));
        params.add(new Data(SupportedTypes.STRING, action.name()));
        params.add(new Data(SupportedTypes.STRING, rpcData));

        return new RPC(action, toByteArray(params));
    }

    public static RPC uploadImageRecognitionData(String rpcData) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.uploadImageRecognitionData, rpcData);
    }

    public static RPC downloadImageRecognitionResults(String rpcData) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.downloadImageRecognitionResults, rpcData);
    }

    public static RPC setImageRecognitionStatus(String rpcData) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.setImageRecognitionStatus, rpcData);
    }

    public static RPC deactivateImageRecognitionResults(String rpcData) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.deactivateImageRecognitionResults, rpcData);
    }

    public static RPC uploadVisibleSections(String rpcData) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.uploadVisibleSections, rpcData);
    }

    public static RPC getImageRecognitionReasons(String params) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.getImageRecognitionReasons, params);
    }

    public static RPC dnloadTraxResults(String dataStr) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.dnloadTraxResults, dataStr);
    }

    public static RPC setupFirebaseToken(String dataStr) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.setupFirebaseToken, dataStr);
    }

    public static RPC uploadTraxSession(String dataStr) throws IOException {
        return irSessionsServiceRpc(ClientGenerated.Notifications.uploadTraxSession, dataStr);
    }

    /**
     * Writes each value in list order with no separators or type tags, so the server must know the
     * field layout for each notification. A value whose Java type doesn't match its declared type
     * fails the cast with ClassCastException.
     */
    private static byte[] toByteArray(ArrayList<Data> params) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(bos);
        final int len = params.size();
        Data item;
        for (int i = 0; i < len; i++) {
            item = params.get(i);
            switch (item.mType) {
                // A boolean is written as one byte: 1 for true, 0 for false.
                case BOOL:  writer.writeByte((Boolean)item.mValue ? (byte)1 : 0); break;
                case STRING: writer.writeString((String) item.mValue); break;
                case INT: writer.writeInt((Integer) item.mValue); break;
                case LONG:
                // DATE shares the LONG branch, so a date value must already be a Long.
                case DATE: writer.writeLong((Long) item.mValue); break;
                case DOUBLE: writer.writeDouble((Double) item.mValue); break;
                case BYTE_ARRAY: writer.write((byte[])item.mValue); break;
                // Any other type ends serialization, and the factory passes this exception to its
                // caller.
                default: throw new IllegalArgumentException("Unsupported type: " + item.mType.getValue());
            }
        }
        return bos.toByteArray();
    }

    /**
     * The reply file is keyed by dsnId, a dot and id. The handler gets that file only when the
     * reply has at least one byte, otherwise null. Because the file is deleted once the handler
     * returns or throws, the handler must finish reading it before returning.
     */
    public <R> R execute(Context ctx, String dsnId, Function2<RPC, File, R> handler) throws Exception {
        ClientDbParams connectParams = new ClientDbParams(ctx, dsnId + "." + id);
        File rpcFile = connectParams.getRpcFile();
        Log.d(TAG, "execution started: " + id);
        // Calls of the same notification type are executed one at a time
        synchronized (id) {
            InputStream is = null;
            try {
                // Removes a leftover file from an earlier run so that old bytes can't be read as
                // this reply.
                if (rpcFile.exists()) {
                    rpcFile.delete();
                }
                is = SyncTask.connectAndLogin(dsnId).rpcExec(data);
                long resultSize = 0;
                try (FileOutputStream out = new FileOutputStream(rpcFile)) {
                    // Long.MAX_VALUE is passed as the limit, so the whole reply is copied to disk.
                    resultSize = BinaryReader.copyStream(is, out, Long.MAX_VALUE);
                }
                // Closes the network stream before the handler runs and clears the reference so
                // the finally block doesn't close it a second time.
                if (is != null) {
                    is.close();
                    is = null;
                }
                // A reply of zero bytes gives the handler null instead of an empty file.
                return handler.run(this, resultSize > 0 ? rpcFile : null);
            } finally {
                // Closes the stream only if an exception happened before the normal close above.
                if (is != null) {
                    is.close();
                }
                // The temporary file is deleted whether the call succeeded or failed.
                if (rpcFile != null) {
                    rpcFile.delete();
                }
                Log.d(TAG, "execution finished: " + id);
            }
        }
    }
}
