/*
 * Writes one XML file per row of the files query into an "Orders" folder under the app's storage
 * parent, and returns content URIs for those files. For each file, buildXmlUnload nests a header
 * section and a data section. The data section holds sales-order records drawn from several cursor
 * providers, keyed by the file row's id and then by each order's id. Column names of each cursor
 * become element names through UnloadXmlNamesOld, and cell values become their text. The static
 * status filter set at the start of buildUnloadXML is read later by buildOrders and buildSoHeader,
 * so those helpers rely on being called within that run.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Xml;

import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FormUnloadXmlOld {

    private static final String CONTENT_FILES_FOLDER = "Orders";

    /**
     * Rewritten for every file built, so after buildUnloadXML it holds the path of the last file
     * written, or its earlier value if the query returned no rows.
     */
    public static String path = "";
    /**
     * SQL condition chosen by buildUnloadXML and reused by the order and order-header queries, so
     * all three queries share one sync-status filter within a run.
     */
    private static String status;

    /**
     * Uses context to build the FileProvider URIs and contextScanFile for the media scan. Returns
     * an empty list when the cursor is null or empty. An IOException on any file stops the loop,
     * and URIs already collected are not returned.
     */
    public static List<Uri> buildUnloadXML(double locationLat, double locationLong, Context context, boolean isUnloadingAll,
                                           Context contextScanFile) throws IOException {
        List<Uri> urlsToSo = new ArrayList<>();
        // "1=1" matches every row, regardless of sync status
        status = isUnloadingAll ? "1=1" : SyncStatusFlag.qryIsNotSynced("ch.SyncStatus");
        // The coordinates and status filter go into the files query; column 0 is read as the file
        // id and column 1 as the file name.
        try (Cursor cursor = DbFilesProviderOld.getFilesCursor(locationLat, locationLong, status)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        path = getFilesPath() + "/" + cursor.getString(1);
                        File file = new File(path);
                        XmlSerializer serializer = Xml.newSerializer();
                        // The return value is ignored, and the stream below truncates the file, so
                        // an existing file of the same name is overwritten.
                        file.createNewFile();

                        // The stream is closed before the media scan and URI step, so both see the
                        // finished file.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            buildXmlUnload(fileOutputStream, serializer, id, locationLat, locationLong);
                        }
                        refreshMedia(contextScanFile, file);
                        urlsToSo.add(FileProviderUtils.getFileProviderUri(context, file));

                    } while (cursor.moveToNext());
                }
            }
        }
        return urlsToSo;
    }

    /**
     * The XML declaration is written as standalone, and the header section is written before the
     * data section inside the INTERFACE_DATA root.
     */
    private static void buildXmlUnload(FileOutputStream fileOutputStream, XmlSerializer serializer, int id,
                                       double locationLat, double locationLong) throws IOException {
        serializer.setOutput(fileOutputStream, "UTF-8");
        serializer.startDocument(null, true);
        serializer.startTag("", UnloadXmlNamesOld.INTERFACE_DATA.getXmlName());
        buildHeader(serializer, id);
        buildData(serializer, id, locationLat, locationLong);
        serializer.endTag("", UnloadXmlNamesOld.INTERFACE_DATA.getXmlName());
        serializer.endDocument();
        // flush pushes buffered serializer output into the stream before the caller's
        // try-with-resources closes it.
        serializer.flush();
    }

    public static String getPathToFile() {
        return path;
    }

    private static void buildData(XmlSerializer serializer, int id, double locationLat, double locationLong)
            throws IOException {
        serializer.startTag("", UnloadXmlNamesOld.DATA.getXmlName());
        serializer.startTag("", UnloadXmlNamesOld.SO_DATA.getXmlName());

        buildSoHeader(serializer, id, locationLat, locationLong);
        buildOrders(serializer, id, locationLat, locationLong);

        serializer.endTag("", UnloadXmlNamesOld.SO_DATA.getXmlName());
        serializer.endTag("", UnloadXmlNamesOld.DATA.getXmlName());
    }

    /**
     * Each row of the orders cursor becomes one SO element, and column 0 holds the order id that
     * keys the per-order queries. Inside each SO, the order columns come first, then DELIVERY,
     * then COMMENTS, then zero or more SO_ITEM elements.
     */
    private static void buildOrders(XmlSerializer serializer, int id, double locationLat, double locationLong) throws IOException {
        try (Cursor cursor = DbOrdersProviderOld.getOrdersCursor(id, locationLat, locationLong, status)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        serializer.startTag("", UnloadXmlNamesOld.SO.getXmlName());
                        long soId = cursor.getLong(0);
                        // buildSo, buildDelivery and buildComments read only the first row of
                        // their cursors, so extra rows are ignored. An empty cursor writes nothing
                        // here and leaves DELIVERY or COMMENTS as empty elements.
                        buildSo(serializer, soId);
                        serializer.startTag("", UnloadXmlNamesOld.DELIVERY.getXmlName());
                        buildDelivery(serializer, soId);
                        serializer.endTag("", UnloadXmlNamesOld.DELIVERY.getXmlName());
                        serializer.startTag("", UnloadXmlNamesOld.COMMENTS.getXmlName());
                        buildComments(serializer, soId);
                        serializer.endTag("", UnloadXmlNamesOld.COMMENTS.getXmlName());
                        buildItem(serializer, soId);
                        serializer.endTag("", UnloadXmlNamesOld.SO.getXmlName());
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    private static void refreshMedia(Context contextScanFile, File file) {
        MediaScannerConnection.scanFile(contextScanFile,
                new String[]{file.getAbsolutePath()}, null, null);
    }

    private static void buildItem(XmlSerializer serializer, long soId) throws IOException {
        try (Cursor cursor = DbSOItemProviderOld.getSOItemCursor(soId)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        serializer.startTag("", UnloadXmlNamesOld.SO_ITEM.getXmlName());
                        serializer.startTag("", UnloadXmlNamesOld.ITEM_N.getXmlName());
                        // Item numbers count from 1: the first row has position 0 and gets "1",
                        // and the third row gets "3".
                        serializer.text(String.valueOf(cursor.getPosition() + 1));
                        serializer.endTag("", UnloadXmlNamesOld.ITEM_N.getXmlName());
                        // Every column of the item row becomes a child element, so adding a column
                        // to the item query adds an element whose name must resolve in
                        // UnloadXmlNamesOld.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                        }
                        serializer.endTag("", UnloadXmlNamesOld.SO_ITEM.getXmlName());
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    private static void buildComments(XmlSerializer serializer, long soId) throws IOException {
        try (Cursor cursor = DbCommentsProviderOld.getCommentsCursor(soId)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            }
        }
    }

    private static void buildDelivery(XmlSerializer serializer, long soId) throws IOException {
        try (Cursor cursor = DbDeliveryProviderOld.getDeliveryCursor(soId)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            }
        }
    }

    private static void buildSo(XmlSerializer serializer, long soId) throws IOException {
        try (Cursor cursor = DbSOProviderOld.getSOCursor(soId)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            }
        }
    }

    /**
     * Unlike the order columns, the SO_HEADER element is always written; it stays empty when the
     * cursor is null or has no rows.
     */
    private static void buildSoHeader(XmlSerializer serializer, int id, double locationLat, double locationLong) throws IOException {
        serializer.startTag("", UnloadXmlNamesOld.SO_HEADER.getXmlName());
        try (Cursor cursor = DbSOHeaderProviderOld.getSOHeaderCursor(id, locationLat, locationLong, status)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            }
        }
        serializer.endTag("", UnloadXmlNamesOld.SO_HEADER.getXmlName());
    }

    /**
     * HEADER is always emitted, the same way as in buildSoHeader, and is filled from the first
     * header row only.
     */
    private static void buildHeader(XmlSerializer serializer, int id) throws IOException {
        serializer.startTag("", UnloadXmlNamesOld.HEADER.getXmlName());
        try (Cursor cursorHeader = DbHeaderProviderOld.getHeaderCursor(id)) {
            if (cursorHeader != null) {
                if (cursorHeader.moveToFirst()) {
                    for (int i = 0; i < cursorHeader.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursorHeader.getColumnName(i), cursorHeader.getString(i));
                    }
                }
            }
        }
        serializer.endTag("", UnloadXmlNamesOld.HEADER.getXmlName());
    }

    /**
     * Maps a cursor column name, ignoring case, to its XML element name and writes the cell text
     * given in index. The lookup runs once for each tag with the same column, so the start and end
     * names match.
     */
    private static void buildXmlTag(XmlSerializer serializer, String column, String index) throws IOException {
        serializer.startTag("", UnloadXmlNamesOld.valueOfIgnoreCase(column).getXmlName());
        serializer.text(index);
        serializer.endTag("", UnloadXmlNamesOld.valueOfIgnoreCase(column).getXmlName());
    }

    /**
     * Builds the storage parent path plus "Orders" on every call. mkdir creates only that last
     * directory and its result is ignored, so a folder that already exists causes no error here.
     */
    private static String getFilesPath() {
        String filePath = StorageHelper.getParentFile(SalesWorksApplication.getContext())
                + File.separator + CONTENT_FILES_FOLDER;
        File file = new File(filePath);
        file.mkdir();
        return filePath;
    }


}
