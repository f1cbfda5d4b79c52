package com.solroren.sw.print_forms.exception;

/**
 * A message a print form script gives instead of its document (Printer.print(null, message)).
 */
public class PrintFormMessageExceptions extends Exception {
    private static final long serialVersionUID = 1L;

    public PrintFormMessageExceptions(String message) {
        super(message);
    }
}
