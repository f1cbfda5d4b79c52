/*
 * Exports orders from the local database into per-customer XML files and returns content URIs for
 * them. buildUnloadXML runs a files query, and for each row it writes an orders document (orders
 * with their item details nested inside) into a folder named after the customer id. It then writes
 * a companion custom-fields document for that row and registers each file with the media scanner.
 * Two static fields are shared across calls: status holds the SQL condition chosen by
 * buildUnloadXML and is read by the later queries, so the private builders rely on it being set
 * first; path keeps the last orders file written.
 */
package com.solroren.sw.SWE.unloadxml;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.unloadxml.db.DbFilesProvider;
import com.solroren.sw.SWE.unloadxml.db.DbOrdersProvider;
import com.solroren.sw.SWE.unloadxml.db.DbSOItemProvider;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper class for Unloading data to XML
 */

public class FormUnloadXml {

    /**
     * Prefix for companion file names; it takes the place of the "OutletOrders_" part of the
     * orders file name.
     */
    private static final String OUTLET_ORDER_CUSTOM_FIELDS = "OutletOrderCustomField";
    /**
     * Subfolder under the storage parent directory that holds all unload output, with one
     * subfolder per customer id.
     */
    private final static String CONTENT_FILES_FOLDER = "Orders";
    /**
     * Absolute path of the most recent orders file; it is overwritten for each cursor row and read
     * by showSnackbar and getPathToOrders.
     */
    public static String path = "";
    /**
     * SQL condition set by buildUnloadXML and reused by the files, orders and custom-fields
     * queries, so all of them select the same sync scope.
     */
    private static String status;

    /**
     * Build *.xml files (unload)
     *
     * @param needUnloadAllData - true if all data is needed to unload to xml
     * @param context
     * @param view - view the SnackBar is attached to
     * @param showUnloadResultMessage - if false then we must create SnackBar and show it
     * @param filterId1  - filter value for the files query
     * @param filterId2  - filter value for the files query
     * @param filterId3  - filter value for the files query
     * @param filterId4  - filter value for the files query
     */
    public static List<Uri> buildUnloadXML(@Nullable Double filterId1, @Nullable Double filterId2,
                                           @Nullable Double filterId3, @Nullable Double filterId4,
                                           boolean needUnloadAllData, Context context, View view,
                                           boolean showUnloadResultMessage) throws IOException {
        // Collects content URIs in write order: each orders file, followed by its custom-field
        // files.
        List<Uri> fileList = new ArrayList<>();

        Cursor cursor = null;
        // "1=1" is an always-true SQL condition, so every row is selected; otherwise only rows
        // whose ch.SyncStatus marks them as not synced are selected. The value is stored
        // statically because the nested builders read it.
        status = needUnloadAllData ? "1=1" : SyncStatusFlag.qryIsNotSynced("ch.SyncStatus");
        cursor = DbFilesProvider.getFilesCursor(filterId1, filterId2, filterId3, filterId4, status);
        try {
            // An empty result writes nothing, and an empty list is returned after the toast.
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    // Column 0 is the customer id, used for the folder and for the order query;
                    // column 1 is the file name inside that folder.
                    int custId = cursor.getInt(0);
                    path = FormUnloadXml.getFilesPathForCust(custId) + "/" + cursor.getString(1);
                    File f = new File(path);
                    XmlSerializer serializer = Xml.newSerializer();
                    // createNewFile leaves an existing file in place, and the FileOutputStream
                    // then truncates it, so a rerun for the same name overwrites earlier output.
                    f.createNewFile();
                    FileOutputStream fileos = new FileOutputStream(f);
                    FormUnloadXml.buildXmlUnload(fileos, serializer, custId, filterId1, filterId2, filterId3, filterId4);
                    // Closing after the serializer's flush puts the bytes on disk before the media
                    // scan runs and the URI is handed out.
                    fileos.close();
                    FormUnloadXml.refreshMedia(context, f);
                    File file = f;
                    // A FileProvider content URI lets other apps open the file without being given
                    // a raw file path.
                    Uri uri = FileProviderUtils.getFileProviderUri(context, file);
                    fileList.add(uri);
                    // For each orders file, its custom-field file follows it in the returned list.
                    fileList.addAll(unloadCustomFields(custId, filterId1, filterId2, filterId3, filterId4, context));

                    // When the caller will not show its own result message, a snackbar is shown
                    // after every file, each one naming the path just written.
                    if (!showUnloadResultMessage) {
                        showSnackbar(view, context);
                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.label_toast_nothing_to_unload), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileList;
    }

    /**
     * Build *.xml files with custom fields (unload)
     *
     * @param custId - dataBase Id
     * @param filterId1  - filter value for the files query
     * @param filterId2  - filter value for the files query
     * @param filterId3  - filter value for the files query
     * @param filterId4  - filter value for the files query
     */
    static private List<Uri> unloadCustomFields(int custId, @Nullable Double filterId1, @Nullable Double filterId2,
                                               @Nullable Double filterId3, @Nullable Double filterId4,
                                                 @NonNull Context context) throws IOException {
        List<Uri> customFieldsList = new ArrayList<>();
        // Application context is used for the "nothing to unload" toast
        Context cont = SalesWorksApplication.getContext();
        // Re-runs the caller's files query with the shared status and then keeps only the rows for
        // custId. If a customer has several rows, each gets its own companion file here, and this
        // whole pass repeats for each of the caller's rows.
        Cursor cursor = DbFilesProvider.getFilesCursor(filterId1, filterId2, filterId3, filterId4, status);
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    // Only the row of this customer's orders file gets a companion file.
                    if (cursor.getInt(0) != custId)
                        continue;
                    // Derives the companion file name from the orders file name. For example,
                    // "OutletOrders_12_20240601_120000.xml" in folder 12 becomes
                    // ".../12/OutletOrderCustomField_12_20240601_120000.xml".
                    String customFieldsPath = FormUnloadXml.getFilesPathForCust(custId) + "/" + OUTLET_ORDER_CUSTOM_FIELDS + "_" +
                            cursor.getString(1).replace("OutletOrders_", "");
                    File f = new File(customFieldsPath);

                    XmlSerializer serializer = Xml.newSerializer();
                    f.createNewFile();
                    FileOutputStream fileos = new FileOutputStream(f);
                    FormUnloadXml.buildCustomFieldsXmlUnload(fileos, serializer, custId, filterId1, filterId2, filterId3, filterId4);
                    fileos.close();
                    // The URI is added before the media scan, while the caller adds it after; the
                    // order of these two steps does not affect the returned list.
                    customFieldsList.add(FileProviderUtils.getFileProviderUri(context, f));
                    FormUnloadXml.refreshMedia(context, f);
                }
            } else {
                Toast.makeText(cont, cont.getResources().getString(R.string.label_toast_nothing_to_unload), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customFieldsList;
    }

    private static void showSnackbar(View view, Context context) {
        // 4500 is a custom duration in milliseconds. The message starts with the static path, so
        // it names the file written last.
        Snackbar snackbar = Snackbar.make(view, path + " - " +
                context.getResources().getString(R.string.label_toast_unload_done), 4500);

        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Allows up to three lines so that a long path wraps rather than being cut short.
        textView.setMaxLines(3);
        textView.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        snackbar.show();
    }

    private static void refreshMedia(Context context, File f) {
        // Passes no MIME type and no callback, so the scan is fire-and-forget; it makes the new
        // file visible to media-store based browsers.
        MediaScannerConnection.scanFile(context, new String[]{f.getAbsolutePath()},
                null, null);
    }

    /**
     * Writes one complete orders document to the stream: the XML declaration, the root element,
     * and the customer's orders inside it. The stream is left open for the caller to close.
     */
    private static void buildXmlUnload(FileOutputStream fileos, XmlSerializer serializer, int custId,
                                       @Nullable Double filterId1,
                                       @Nullable Double filterId2,
                                       @Nullable Double filterId3,
                                       @Nullable Double filterId4) throws IOException {
        // setOutput must come before startDocument; UTF-8 is also used as the encoding written in
        // the declaration.
        serializer.setOutput(fileos, "UTF-8");
        // Writes the XML declaration with standalone set to yes.
        serializer.startDocument(null, Boolean.valueOf(true));
        String nameSpace = "";
        //building XML doc
        serializer.startTag(nameSpace, UnloadXmlNames.ROOT.getXmlName());

        buildData(serializer, custId, filterId1, filterId2, filterId3, filterId4);

        serializer.endTag(nameSpace, UnloadXmlNames.ROOT.getXmlName());
        serializer.endDocument();
        // Pushes buffered output into the stream; the caller closes it afterwards.
        serializer.flush();
    }

    /**
     * Same document skeleton as buildXmlUnload, but the root holds the custom-field records for
     * the customer's selected orders.
     */
    private static void buildCustomFieldsXmlUnload(FileOutputStream fileos, XmlSerializer serializer, int custId,
                                                   @Nullable Double filterId1,
                                                   @Nullable Double filterId2,
                                                   @Nullable Double filterId3,
                                                   @Nullable Double filterId4) throws IOException {
        serializer.setOutput(fileos, "UTF-8");
        serializer.startDocument(null, Boolean.valueOf(true));
        String nameSpace = "";
        serializer.startTag(nameSpace, UnloadXmlNames.ROOT.getXmlName());
        buildCustomFieldData(serializer, custId, filterId1, filterId2, filterId3, filterId4);
        serializer.endTag(nameSpace, UnloadXmlNames.ROOT.getXmlName());
        serializer.endDocument();
        serializer.flush();
    }

    /**
     * @return String with path to the last unloaded orders file
     */
    public static String getPathToOrders() {
        // Empty until the first file is written; after a run it holds the last customer's orders
        // file.
        return path;
    }

    /**
     * Wraps all orders of one customer in a single orders-table element under the root.
     */
    private static void buildData(XmlSerializer serializer, int custId, @Nullable Double filterId1, @Nullable Double filterId2,
                                  @Nullable Double filterId3, @Nullable Double filterId4) throws IOException {
        String nameSpace = "";
        serializer.startTag(nameSpace, UnloadXmlNames.TBL_OUTLET_ORDERS.getXmlName());
        FormUnloadXml.buildOrders(serializer, custId, filterId1, filterId2, filterId3, filterId4);
        serializer.endTag(nameSpace, UnloadXmlNames.TBL_OUTLET_ORDERS.getXmlName());
    }

    /**
     * Wraps the custom-field records in their table element under the root.
     */
    private static void buildCustomFieldData(XmlSerializer serializer, int custId,
                                             @Nullable Double filterId1,
                                             @Nullable Double filterId2,
                                             @Nullable Double filterId3,
                                             @Nullable Double filterId4) throws IOException {
        String nameSpace = "";
        serializer.startTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELDS.getXmlName());
        FormUnloadXml.buildCustomFields(serializer, custId, filterId1, filterId2, filterId3, filterId4);
        serializer.endTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELDS.getXmlName());
    }

    private static void buildOrders(XmlSerializer serializer, int custId,
                                    @Nullable Double filterId1,
                                    @Nullable Double filterId2,
                                    @Nullable Double filterId3,
                                    @Nullable Double filterId4) throws IOException {
        String nameSpace = "";

        // Filtered by customer, by the shared status and by the four optional filters; each row
        // becomes one order element.
        Cursor cursor = DbOrdersProvider.getOrdersCursor(custId, status,
                filterId1, filterId2, filterId3, filterId4);
        try {
            while (cursor.moveToNext()) {
                serializer.startTag(nameSpace, UnloadXmlNames.OUTLET_ORDER.getXmlName());
                // Every selected column becomes an attribute. Column names are mapped to XML names
                // case-insensitively through UnloadXmlNames, and a NULL or empty value is written
                // as an empty string.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String value = cursor.getString(i);
                    serializer.attribute("",
                            UnloadXmlNames.valueOfIgnoreCase(cursor.getColumnName(i)).getXmlName(),
                            TextUtils.isEmpty(value) ? "" : value);
                }

                // XmlSerializer needs all attributes of an element before any child element, so
                // the item details are written only after the attribute loop. The order number is
                // read from the column named after ORDER_NO.
                long orderNo = cursor.getLong(cursor.getColumnIndex(UnloadXmlNames.ORDER_NO.toString()));
                buildOrderDetails(serializer, orderNo);

                serializer.endTag(nameSpace, UnloadXmlNames.OUTLET_ORDER.getXmlName());
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private static void buildCustomFields(XmlSerializer serializer, int custId,
                                          @Nullable Double filterId1,
                                          @Nullable Double filterId2,
                                          @Nullable Double filterId3,
                                          @Nullable Double filterId4) throws IOException {
        String nameSpace = "";
        // The query is built from the orders query text with the same arguments, so the custom
        // fields match the orders written to the companion orders file.
        Cursor cursor = DbOrdersProvider.getCustomFieldsCursor(DbOrdersProvider.getOrdersQuery(custId, status, filterId1,
                filterId2, filterId3, filterId4)); //same filter as the orders query
        try {
            while (cursor.moveToNext()) {
                serializer.startTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELD.getXmlName());
                // Column 0 is the key of the custom-field record and is written as the CUSTOM_KEY
                // attribute.
                long keyId = cursor.getLong(0);
                serializer.attribute("", UnloadXmlNames.CUSTOM_KEY.getXmlName(), String.valueOf(keyId));
                String res = cursor.getString(1);
                // Column 1 packs name/value pairs: entries are separated by commas, and within an
                // entry the name and value are separated by a two-character marker. Each pair
                // becomes one attribute named by its name part.
                String[] split = res.split(",");
                for (String sAttr : split) {
                    String[] arr = sAttr.split("\u2205\u2207");
                    /**
                     * evaluate date inputs for new format to user format
                     */
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    // A name starting with the date input type's name holds a Julian day number,
                    // which is converted to a date and formatted as yyyy-MM-dd'T'HH:mm:ss in the
                    // US locale; any other value is written unchanged.
                    String tempValue = arr[0].startsWith(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE.getFName()) ?
                            dateFormat.format(JulianDay.julianDayToDate(Double.valueOf(arr[1]))) : arr[1];

                    serializer.attribute("", arr[0], tempValue);
                }
                // The customer id is added after the custom attributes and still before endTag, as
                // XmlSerializer requires for attributes.
                serializer.attribute("", UnloadXmlNames.CUST_ID.getXmlName(), String.valueOf(custId));
                serializer.endTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELD.getXmlName());
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static final float OUTLET_ORDER_DETAILS_DISCOUNT_DEFAULT_VALUE = -999.99f;
    private static final float OUTLET_ORDER_DETAILS_DISCOUNT_MAX_VALUE = 999.99f;

    /**
     * Writes the item-detail elements of one order inside the order element that is currently
     * open.
     */
    private static void buildOrderDetails(XmlSerializer serializer, long orderNo) throws IOException {
        // One cursor row per item of the order; the details wrapper is written even when there are
        // no items, which gives an empty element.
        Cursor orderDetailsCursor = DbSOItemProvider.getSOItemCursor(orderNo);
        String nameSpace = "";
        serializer.startTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_DETAILS.getXmlName());
        while (orderDetailsCursor.moveToNext()) {
            serializer.startTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_DETAIL.getXmlName());

            for (int i = 0; i < orderDetailsCursor.getColumnCount(); i++) {
                String value = orderDetailsCursor.getString(i);
                // Uses the same case-insensitive column-to-XML-name mapping as buildOrders, with
                // empty values written as empty strings.
                UnloadXmlNames name = UnloadXmlNames.valueOfIgnoreCase(orderDetailsCursor.getColumnName(i));

                serializer.attribute("", name.getXmlName(), (TextUtils.isEmpty(value) ? "" : value));
            }
            serializer.endTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_DETAIL.getXmlName());
        }
        // The cursor is closed before the wrapper's end tag is written; the XML output no longer
        // needs it at that point.
        orderDetailsCursor.close();
        serializer.endTag(nameSpace, UnloadXmlNames.OUTLET_ORDER_DETAILS.getXmlName());
    }

    /**
     * Returns the storage parent directory plus the Orders folder. mkdir creates only that last
     * level and changes nothing if it already exists.
     */
    public static String getFilesPath() {
        String path = StorageHelper.getParentFile(SalesWorksApplication.getContext())
                + File.separator + CONTENT_FILES_FOLDER;
        new File(path).mkdir();
        return path;
    }

    /**
     * Returns the per-customer folder; for example, custId 12 gives parent/Orders/12. mkdir
     * creates only this final level, so the Orders level must exist for the folder to be created.
     */
    public static String getFilesPathForCust(int custId) {
        String path = StorageHelper.getParentFile(SalesWorksApplication.getContext())
                + File.separator + CONTENT_FILES_FOLDER + File.separator + Integer.toString(custId);
        new File(path).mkdir();
        return path;
    }

}
