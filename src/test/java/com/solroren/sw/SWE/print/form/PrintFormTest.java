/*
 * Seeds an order with two products and a print form whose script builds a document from them, then
 * prints it from PrintFormActivity. For the active WIFI printer the test reads the raw bytes its
 * RecordingPrinter received. For the "other" printer type it reads the HTML loaded into the form's
 * WebView. Printing goes through the PrinterManager singleton, so tear-down clears its queue. One
 * test rebuilds the activity from saved state while the progress dialog is up and checks that the
 * job still reaches the printer. Rows are found by laying out the RecyclerView by hand and
 * clicking the first row's print icon.
 */
package com.solroren.sw.SWE.print.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.stubs.printers.RecordingPrinter;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.SerialDevices;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.global.dialog.progress.TaskProgressDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.time.Duration;

/**
 * The print form from the document journal: the order's form runs its script, and the
 * document it builds reaches the chosen printer in the printer's encoding, or, for "other"
 * printers, goes as an HTML page to Android's print service.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintFormTest {
    /**
     * The script's _ORDER_NO_ is filled with this number; the assertions expect "Накладная № 1001"
     * in the output.
     */
    private static final long ORDER_NO = 1001;

    /** A form's script as the print forms are: a document of the order's lines, printed. */
    private static final String SCRIPT = ""
            + "var dbConnection = new DBConnection();\n"
            + "dbConnection.connect();\n"
            + "var header = new Header();\n"
            + "header.add(new Text('Накладная № ' + _ORDER_NO_, 'center', ''));\n"
            + "var table = new Table(2, new Array(30, 10));\n"
            + "var head = table.newRow();\n"
            + "head.cell[0] = new RowCell(); head.cell[1] = new RowCell();\n"
            + "head.fill('Товар', 'Количество');\n"
            + "table.setHeader(head);\n"
            + "var s = dbConnection.query('SELECT p.ProductShortName, d.Product_qty FROM tblOutletOrderD d, tblProducts p"
            + " WHERE d.OrderNo = ' + _ORDER_NO_ + ' AND p.Product_Id = d.Product_Id ORDER BY p.ProductShortName');\n"
            + "while (s.next()) {\n"
            + "  var row = table.newRow();\n"
            + "  row.cell[0] = new RowCell(); row.cell[1] = new RowCell();\n"
            + "  row.fill(s.getStringByIndex(0), s.getStringByIndex(1));\n"
            + "  table.addRow(row);\n"
            + "}\n"
            + "var body = new Body(); body.add(table);\n"
            + "var footer = new Footer(); footer.add(new Text('Подпись', 'left', ''));\n"
            + "var doc = new Document();\n"
            + "doc.pageWidth = 80; doc.copyCount = _COPY_COUNT_; doc.isRoll = _IS_ROLL_;\n"
            + "doc.setHeader(header); doc.setBody(body); doc.setFooter(footer);\n"
            + "Printer.print(doc);\n"
            + "dbConnection.close();\n";

    /**
     * Listens on a local address set as the printer address, recording the bytes and jobs it
     * receives.
     */
    private final RecordingPrinter mPrinter = new RecordingPrinter();

    @Before
    public void setUp() throws Exception {
        // the screens run in a logged-in process
        SweScreens.logIn();
        // Two products, so the script's query has rows to join by Product_Id.
        MainDbProvider.execSQL("INSERT INTO tblProducts(Product_Id, ProductShortName) VALUES (1, 'Сок яблочный'), (2, 'Вода')");
        // Both lines belong to ORDER_NO, with quantities 6 and 12; the script selects them by
        // OrderNo.
        MainDbProvider.execSQL("INSERT INTO tblOutletOrderD(OrderNo, Product_Id, Edit, Product_qty) VALUES (?, 1, 0, 6), (?, 2, 0, 12)",
                ORDER_NO, ORDER_NO);
        // IsPrintForm 1 marks report 7 as a print form, the kind the form list shows.
        MainDbProvider.execSQL("INSERT INTO tblHReports(HReport_Id, Name, IsPrintForm) VALUES (7, 'Накладная', 1)");
        // Content 70 links report 7 to the script stored next; EntryPoint 1 is set on it.
        MainDbProvider.execSQL("INSERT INTO tblHReportContent(HRContent_Id, HReport_Id, EntryPoint) VALUES (70, 7, 1)");
        MainDbProvider.execSQL("INSERT INTO tblHReportContentData(HRContent_Id, JScript) VALUES (70, ?)", SCRIPT);
        // Starts listening before any test sets the printer address to it.
        mPrinter.listen();
    }

    @After
    public void tearDown() throws Exception {
        // PrinterManager is a singleton that outlives the test, so a queued job would otherwise
        // reach the next test.
        PrinterManager.getInstance().clearQueue();
        mPrinter.close();
        SerialDevices.reset();
        SweScreens.logOut();
    }

    @Test
    public void theDocumentReachesTheEpsonPrinterInItsEncoding() throws Exception {
        // Sets the WIFI device at the printer's address as the active printer with the
        // EpsonPrinter type, whose output is raw bytes.
        SettingsDb.getPrint().updateActive(DeviceType.WIFI, mPrinter.getAddress(), EPrinters.EpsonPrinter);

        Fragment form = openForms();
        printFirstForm(form);
        // Runs the looper so the copies dialog opened by the print click is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the first bytes arrive over the socket.
        SerialDevices.waitUntil(() -> mPrinter.getReceived().length > 0);
        // Moves the looper clock on by six seconds so delayed tasks in the print flow run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits up to ten seconds of real time for one completed job.
        assertTrue(mPrinter.awaitJobs(1, 10000));

        // The bytes are decoded as IBM866, the code page in which the Cyrillic text must arrive.
        String sent = new String(mPrinter.getReceived(), Charset.forName("IBM866"));
        // ESC @, the printer-reset command, must come before any text.
        assertTrue(sent.startsWith("\u001b@"));
        assertTrue(sent.contains("Накладная № 1001"));
        assertTrue(sent.contains("Сок яблочный"));
        assertTrue(sent.contains("Подпись"));
    }

    @Test
    public void otherPrintersGetTheDocumentAsAPage() throws Exception {
        // With the Other type the document is not sent to the socket but loaded as a page for
        // Android's print service.
        SettingsDb.getPrint().updateActive(DeviceType.WIFI, mPrinter.getAddress(), EPrinters.Other);

        Fragment form = openForms();
        printFirstForm(form);
        shadowOf(Looper.getMainLooper()).idle();

        // The form keeps its WebView in the private field mWebView, read by reflection.
        WebView page = ReflectionHelpers.getField(form, "mWebView");
        // The HTML is the data of the last loadDataWithBaseURL call on that WebView.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Накладная № 1001"));
        assertTrue(html.contains("Вода"));
    }

    @Test
    public void theFormsComeBackAfterTheProcessEndedWhileTheProgressWasShown() throws Exception {
        SettingsDb.getPrint().updateActive(DeviceType.WIFI, mPrinter.getAddress(), EPrinters.EpsonPrinter);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintFormActivity.class).putExtra("orderNo", ORDER_NO);
        // The intent is kept so the second activity gets the same order number.
        ActivityController<PrintFormActivity> controller = Robolectric.buildActivity(PrintFormActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        printFirstForm(controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog must be present before the state is saved, or the restore path goes
        // untested.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TaskProgressDialogFragment));
        Bundle state = new Bundle();
        // Pause, save and stop the first activity without destroying it; the bundle is all the
        // second one gets.
        controller.pause().saveInstanceState(state).stop();

        // A new activity built from the saved bundle, as after the process ended.
        PrintFormActivity forms = Robolectric.buildActivity(PrintFormActivity.class, intent).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forms.findViewById(R.id.activity_frame_layout).isShown());
        // No restored progress dialog may stay behind, since its task did not survive.
        for (Fragment fragment : forms.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof TaskProgressDialogFragment);
        }
        // Printing still reaches the printer after the restore.
        SerialDevices.waitUntil(() -> mPrinter.getReceived().length > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(mPrinter.awaitJobs(1, 10000));
    }

    /** The journal's call: the print forms of the order. */
    private static Fragment openForms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintFormActivity.class);
        intent.putExtra("orderNo", ORDER_NO);
        PrintFormActivity activity = Robolectric.buildActivity(PrintFormActivity.class, intent).setup().get();
        // Runs the looper so the form fragment is attached and its list loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
    }

    private static void printFirstForm(Fragment form) {
        RecyclerView list = findRecycler(form.getView());
        // Robolectric does no layout pass here, so the RecyclerView is measured and laid out by
        // hand; without it getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Clicks the print icon on the first row, the only form seeded.
        list.getChildAt(0).findViewById(R.id.item_print_form_row_print_image_view).performClick();
    }

    /**
     * A depth-first search that returns the first RecyclerView, or null when the tree has none.
     */
    private static RecyclerView findRecycler(android.view.View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
