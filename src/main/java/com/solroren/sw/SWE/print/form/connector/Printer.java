/*
 * Receives finished documents from scripts through the static print function, renders them to
 * lists of Line objects and queues the copies on the PrinterManager singleton. Roll documents use
 * PlainTextPrintEngine; others use PageTextPrinter, in landscape when the page width is 218 or
 * more. An optional second document is rendered by the same engine and queued after each copy of
 * the first. Roll output also gets a start line, dashed separators between parts and a feed-out
 * after the last part.
 */
package com.solroren.sw.SWE.print.form.connector;

import com.solroren.sw.SWE.print.form.engine.PageTextPrinter;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PlainTextPrintEngine;
import com.solroren.sw.print_forms.engine.PrintEngine;
import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.print_forms.model.Document;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class Printer extends ScriptableObject {
    private static final long serialVersionUID = 3476484337493821354L;
    private static final Logger LOG = Logger.getLogger(Printer.class);

    @JSStaticFunction
    public static void print(Object object, Object secondArg) throws PrintFormMessageExceptions {
        // A null document with a string second argument turns that string into a
        // PrintFormMessageExceptions, so a script can stop printing with a message.
        if (object == null && secondArg instanceof String) {
            throw new PrintFormMessageExceptions((String) secondArg);
        } else if (object instanceof Document) {
            Document document = (Document) object;
            int copy = document.getCopyCount();

            boolean isRoll = document.getIsRoll();

            PrintEngine eng = document.getIsRoll() ?
                    new PlainTextPrintEngine() :
                    new PageTextPrinter(document.getPageWidth() >= 218);
            eng.print(document);
            ArrayList<Line> printDoc = eng.getDocument();
            ArrayList<Line> signDoc = null;
            // The second argument is Undefined when a script omits it; otherwise it is cast to
            // Document, and the engine is cleaned before rendering it.
            if (!(secondArg instanceof Undefined) && secondArg != null) {
                eng.clean();
                eng.print((Document) secondArg);
                signDoc = eng.getDocument();
            }

            // For a roll with copy 2 and no second document the queue gets start, document,
            // separator, document, finish; with a second document and copy 1 it gets start,
            // document, separator, second, finish. Page output queues only the document and the
            // second one per copy, with no separators. A copy count of 0 or less queues nothing.
            for (int currCopy = 0; currCopy < copy; currCopy++) {
                if (isRoll) {
                    if (currCopy == 0)
                        PrinterManager.getInstance().addToQueue(getLineStartRoll());
                    PrinterManager.getInstance().addToQueue(printDoc);
                    if (signDoc == null && currCopy + 1 < copy)
                        PrinterManager.getInstance().addToQueue(getLinesRollNewCopy(document.getPageWidth()));
                    else if (signDoc == null)
                        PrinterManager.getInstance().addToQueue(getLinesRollFinish(document.getFeedRow()));

                    if (signDoc != null) {
                        PrinterManager.getInstance().addToQueue(getLinesRollNewCopy(document.getPageWidth()));
                        PrinterManager.getInstance().addToQueue(signDoc);
                        if (currCopy + 1 < copy)
                            PrinterManager.getInstance().addToQueue(getLinesRollNewCopy(document.getPageWidth()));
                        else
                            PrinterManager.getInstance().addToQueue(getLinesRollFinish(document.getFeedRow()));
                    }
                } else {
                    PrinterManager.getInstance().addToQueue(printDoc);
                    if (signDoc != null)
                        PrinterManager.getInstance().addToQueue(signDoc);
                }
            }
        } else
            LOG.error("Document not detected");
    }

    @Override
    public String getClassName() {
        return Printer.class.getSimpleName();
    }

    private static ArrayList<Line> getLineStartRoll() {
        ArrayList<Line> aLines = new ArrayList<>();
        aLines.add(new Line(0));

        return aLines;
    }

    /**
     * Feed-out is feedRow Line(3) entries followed by one Line(1); feedRow 0 yields only Line(1).
     */
    private static ArrayList<Line> getLinesRollFinish(int feedRow) {
        ArrayList<Line> aLines = new ArrayList<>();
        for (int i = 0; i < feedRow; i++) {
            aLines.add(new Line(3));
        }
        aLines.add(new Line(1));
        return aLines;
    }

    /**
     * Separator between roll parts: three Line(3) entries, a dash line as wide as the page (width
     * 4 gives "----"), then three more.
     */
    private static ArrayList<Line> getLinesRollNewCopy(int aPageWidth) {
        ArrayList<Line> aLines = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            aLines.add(new Line(3));
        }
        aLines.add(new Line(StringUtils.repeat("-", aPageWidth)));
        for (int i = 0; i < 3; i++) {
            aLines.add(new Line(3));
        }
        return aLines;
    }


}
