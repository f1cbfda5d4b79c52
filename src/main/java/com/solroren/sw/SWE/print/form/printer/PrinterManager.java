/*
 * Runs print jobs: callers queue lists of Line objects, then performPrint builds a printer from
 * the active settings and starts connecting it. The manager registers itself as the printer's
 * ready, error and finish listener, so control comes back through those callbacks. onReadyToUse
 * drains the queue into the printer and ends the connection later, onError drops the printer and
 * the queue, and onFinish reports the result. For the Other printer kind no device is created, and
 * printOnOtherPrinter renders the queue as HTML instead.
 */
package com.solroren.sw.SWE.print.form.printer;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.print_forms.engine.HTMLBuilder;
import com.solroren.sw.print_forms.engine.Line;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class PrinterManager implements BasePrinter.OnReadyToUseListener, BasePrinter.OnErrorListener,
        BasePrinter.OnFinishListener {

    private static final Logger LOG = Logger.getLogger(PrinterManager.class.getName());

    private static PrinterManager mInstance = null;

    /**
     * Each element is one document; jobs stay here until onReadyToUse drains them or onError,
     * onFinish or clearQueue drops them.
     */
    private LinkedList<ArrayList<Line>> mPrintQueueList = new LinkedList<>();

    private boolean mIsOtherPrinter;

    private BasePrinter mPrinter;
    private OnPrintFinishListener mPrintFinishListener;
    private OnPrintStartedListener mPrintStartedListener;

    private Context mContext;

    private PrinterManager() {
        mContext = CoreApplication.getContext();
    }

    public static PrinterManager getInstance() {
        if (mInstance == null) {
            mInstance = new PrinterManager();
        }
        return mInstance;
    }

    public void addToQueue(ArrayList<Line> printLines) {
        mPrintQueueList.add(printLines);
    }

    public void setOnPrintFinishListener(OnPrintFinishListener onPrintFinishListener) {
        this.mPrintFinishListener = onPrintFinishListener;
    }

    public void setOnPrintStartedListener(OnPrintStartedListener onPrintStartedListener) {
        this.mPrintStartedListener = onPrintStartedListener;
    }

    public void performPrint() {
        // A printer held from an earlier job is reused without rereading settings; it is cleared
        // only by the delayed end in onReadyToUse or by onError.
        if (mPrinter == null) {
            Printer printer = SettingsDb.getPrint().getActive();
            switch (printer.printer) {
                case EpsonPrinter:
                    mIsOtherPrinter = false;
                    mPrinter = new EpsonPrinter(printer.type.getId(), printer.address);
                    break;

                case MPTIII:
                    mIsOtherPrinter = false;
                    mPrinter = new MPTIII(printer.type.getId(), printer.address);
                    break;

                case Other:
                    mPrinter = null;
                    mIsOtherPrinter = true;
                    break;
            }

            // Listeners are attached only for a new device; the Other kind leaves mPrinter null,
            // so print() does nothing and the queue waits for printOnOtherPrinter.
            if (mPrinter != null) {
                mPrinter.setOnReadyToUseListener(this);
                mPrinter.setOnErrorListener(this);
                mPrinter.setOnFinishListener(this);
            }
        }
        // start connection with printer
        print();
    }

    private void print() {
        if (mPrinter != null) {
            // init() looks up the protocol and starts connecting; the ready callback arrives
            // later, so no lines are sent here.
            mPrinter.init();
        }
    }

    @Override
    public void onReadyToUse() {
        if (mPrintStartedListener != null) {
            mPrintStartedListener.onPrintStarted(true);
        }
        ArrayList<Line> lines;

        // poll removes each job as it is sent, so a later performPrint will not resend it.
        while ((lines = mPrintQueueList.poll()) != null) {
            if (lines != null) {
                for (Line line : lines) {
                    if (mPrinter != null) {
                        mPrinter.println(line);
                    } else {
                        LOG.error("mPrinter already NULL during send new line to printer");
                    }
                }
            }
        }

        // Ending waits 5000 ms on a Handler bound to the calling thread's Looper, after all lines
        // have been handed to the protocol; the null check skips it if onError has already dropped
        // the printer.
        new Handler().postDelayed(() -> {
            if (mPrinter != null) {
                mPrinter.end();
                mPrinter = null;
            }
        }, 5000);
    }

    @Override
    public void onError(int erorr) {
        // Codes 3 (connection failed or no protocol found) and 4 (connection lost) both arrive
        // here; both discard the printer and every queued job, but only 3 shows a message.
        mPrinter = null;
        mPrintQueueList.clear();
        // connection failed
        if (erorr == 3) {
            Toast toast = Toast.makeText(mContext, R.string.label_print_form_connect_failed,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        if (mPrintFinishListener != null) {
            mPrintFinishListener.onFinish(false);
        }
    }

    @Override
    public void onFinish() {
        // The printer kind is read from settings at callback time, not from mIsOtherPrinter.
        if (SettingsDb.getPrint().getActive().printer != EPrinters.Other) {
            Toast toast = Toast.makeText(mContext, R.string.label_print_form_document_sent,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else if (SettingsDb.getPrint().getActive().printer == EPrinters.Other) {
            if (mPrintStartedListener != null) {
                mPrintStartedListener.onPrintStarted(true);
            }
        }
        if (mPrintFinishListener != null) {
            mPrintFinishListener.onFinish(true);
            mPrintQueueList.clear();
        }
    }

    public void clearQueue() {
        mPrintQueueList.clear();
    }

    public boolean isOtherPrinter() {
        return mIsOtherPrinter;
    }

    public String printOnOtherPrinter() {
        HTMLBuilder builder = new HTMLBuilder();
        // Builds HTML from every queued job without removing any, so the queue still holds them
        // afterwards.
        return builder.buildHTML(mPrintQueueList);
    }

    public interface OnPrintFinishListener {
        void onFinish(boolean result);
    }

    public interface OnPrintStartedListener {
        void onPrintStarted(boolean result);
    }
}
