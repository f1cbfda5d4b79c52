/*
 * Passes layout and write calls straight through to another PrintDocumentAdapter. When the print
 * framework finishes the job, the delegate finishes first and then a caller-supplied listener is
 * told, so code can react to the end of printing without subclassing the real adapter.
 */
package com.solroren.sw.SWE.print.form.activity.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

/**
 * Wraps an actual PrintDocumentAdapter and notifies a callback
 * when printing has finished.
 */
public class PrintDocumentAdapterWrapper extends PrintDocumentAdapter {

    private final PrintDocumentAdapter delegate;
    private PrintDocumentAdapterFinished mCallback;


    public PrintDocumentAdapterWrapper(PrintDocumentAdapter delegate, PrintDocumentAdapterFinished callback) {
        this.delegate = delegate;
        this.mCallback = callback;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        delegate.onWrite(pageRanges, destination, cancellationSignal, callback);
    }


    @Override
    public void onFinish() {
        // The delegate finishes before the listener runs, so the listener sees the delegate's
        // cleanup already done. A null callback throws NullPointerException only after that point.
        delegate.onFinish();
        mCallback.onPrintAdapterFinished();
    }

    public interface PrintDocumentAdapterFinished {
        void onPrintAdapterFinished();
    }
}
