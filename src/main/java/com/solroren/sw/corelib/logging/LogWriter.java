/*
 * Writes telemetry records into a telemetry file whose directory and name come from a
 * "TelemetryFile.getNext" module request. In the main process, a lazily built singleton owns the
 * file, its stream and an XML serializer, and every public entry point holds the LogWriter.class
 * lock. Other processes pass each request as a content-resolver call to the Provider, which
 * re-enters storeLog or startNewFile in its own process. Records are flushed every
 * RECORDS_TO_FLUSH writes or on request. After RECORDS_PER_FILE records the document is ended,
 * placeholder user info is filled in through LogUtils, and a fresh instance opens the next file.
 */
package com.solroren.sw.corelib.logging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class LogWriter {
    static private final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(LogWriter.class);

    private static final String SEPARATOR = "|";
    /**
     * Example: without forced flushes the serializer flushes after the 10th, 20th, 30th record,
     * and so on.
     */
    private static final int RECORDS_TO_FLUSH = 10;
    /**
     * A new instance starts with recordsToNewFile at 0, so this limit counts records per file, not
     * records overall.
     */
    private static final int RECORDS_PER_FILE = 1000;

    /**
     * Written before every record, so the records of a file can be split on this marker.
     */
    private static final String LINE_SEPARATOR = "~]\n";

    // The authority for the LogWriter
    private static final Uri uri = Uri.parse("content://com.solroren.swe.logwriter");

    private File file;
    private FileOutputStream fos;
    private XmlSerializer serializer;
    private int recordsToFlush = 0;
    private int recordsToNewFile = 0;

    /**
     * Decided once per process. An empty process name is treated as the main process, the only one
     * that opens files.
     */
    private static final boolean isMainProcess;

    static {
        CoreApplication.getApplication();
        isMainProcess = 0 == CoreApplication.getProcessName().length();
    }

    private static LogWriter instance;

    /**
     * Outside the main process this leaves every field null; those processes never write directly.
     * A failure to open the file is only printed; an instance left without a serializer is
     * replaced on the next getInstance call.
     */
    private LogWriter() {
        try {
            if (isMainProcess) {
                ModuleRequest request = new ModuleRequest("TelemetryFile.getNext");
                ModuleManager.getInstance().sendRequest(request);

                file = null;
                if (request.hasResponse()) {
                    String directory = request.getString("DIR_PATH");
                    String name = request.getString("NAME");
                    file = new File(directory, name);
                }

                fos = new FileOutputStream(file, true);
                serializer = Xml.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                serializer.setFeature(
                        "http://xmlpull.org/v1/doc/features.html#indent-output",
                        true);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Not synchronized itself; its callers hold the LogWriter.class lock.
     */
    private static LogWriter getInstance() {
        if (instance == null || instance.serializer == null) {
            instance = new LogWriter();
        }
        return instance;
    }

    public static void storeLog(LogObject event, boolean forceFlush) {
        if (isMainProcess) {
            synchronized (LogWriter.class) {
                LogWriter.getInstance().writeObject(event, forceFlush);
            }
        } else {
            Bundle extras = new Bundle();
            extras.putSerializable("LogObject", event);
            CoreApplication
                    .getContext()
                    .getContentResolver()
                    .call(LogWriter.uri, "writeObject", forceFlush ? "true" : "false", extras);
        }

    }

    public static void startNewFile(boolean makeNext) {
        if (isMainProcess) {
            synchronized (LogWriter.class) {
                startNewFileImpl(makeNext);
            }
        } else {
            CoreApplication
                    .getContext()
                    .getContentResolver()
                    .call(LogWriter.uri, "newFile", makeNext ? "true" : "false", null);
        }
    }

    /**
     * Does nothing when no working writer exists yet. It ends the XML document and closes the stream
     * before rereading the file, so the rewrite sees every buffered record. With makeNext false
     * the singleton is dropped, and the next storeLog creates one again through getInstance.
     */
    private static void startNewFileImpl(boolean makeNext) {
        if (LogWriter.instance != null && LogWriter.instance.serializer != null) {
            try {
                instance.serializer.endDocument();
                instance.fos.close();
                String firstLine = LogUtils.getFirstLine(instance.file);

                if (firstLine.contains(LogUtils.REPLACE)) {
                    LogUtils.rewriteFileWithDbData(instance.file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            LogWriter.instance = makeNext ? new LogWriter() : null;
        }
    }

    /**
     * Each record is emitted as escaped text: the marker, then event, activity, level, time, free
     * memory, free RAM and battery, each followed by "|". Extras, when present, come last, as a
     * CDATA section.
     * Exceptions are printed and the record is lost.
     */
    private void writeObject(LogObject event, boolean forceFlush) {
        try {
            serializer.text(LINE_SEPARATOR);
            serializer.text(event.event);
            serializer.text(SEPARATOR);
            serializer.text(event.activity);
            serializer.text(SEPARATOR);
            serializer.text(event.logLevel);
            serializer.text(SEPARATOR);
            serializer.text(event.time);
            serializer.text(SEPARATOR);
            serializer.text(event.freeMemory);
            serializer.text(SEPARATOR);
            serializer.text(event.freeRam);
            serializer.text(SEPARATOR);
            serializer.text(event.batteryCharge);
            serializer.text(SEPARATOR);
            if (event.extras != null) {
                serializer.cdsect(Utils.fixField(event.extras));
            }

            recordsToNewFile++;
            recordsToFlush++;

            if (recordsToFlush >= RECORDS_TO_FLUSH || forceFlush || recordsToNewFile >= RECORDS_PER_FILE) {
                recordsToFlush = 0;
                serializer.flush();
                if (recordsToNewFile >= RECORDS_PER_FILE) {
                    // Runs while the caller still holds the class lock. It replaces the singleton,
                    // and this old instance is not used again.
                    LogWriter.startNewFileImpl(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Provider extends ContentProvider {

        static final String METHOD_WRITE_OBJECT = "writeObject";
        static final String METHOD_NEW_FILE = "newFile";

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            switch (method) {
                case LogWriter.Provider.METHOD_WRITE_OBJECT:
                    if (extras != null) {
                        LogObject event = (LogObject) extras.getSerializable("LogObject");
                        if (event != null) {
                            LogWriter.storeLog(event, "true".equals(arg));
                        }
                    }
                    break;
                case LogWriter.Provider.METHOD_NEW_FILE:
                    LogWriter.startNewFile("true".equals(arg));
                    break;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // TODO: Implement this to handle requests to query data.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public String getType(Uri uri) {
            // TODO: Implement this to handle requests for the MIME type of the data at the given URI.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // TODO: Implement this to handle requests to insert a new row.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // TODO: Implement this to handle requests to delete one or more rows.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // TODO: Implement this to handle requests to update one or more rows.
            throw new UnsupportedOperationException("Not yet implemented");
        }
    }
}
