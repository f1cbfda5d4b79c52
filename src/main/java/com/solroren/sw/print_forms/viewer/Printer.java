/*
 * Exposes a script-visible class named Printer with a static print function that takes a scope and
 * arguments and is declared to throw PrintFormMessageExceptions.
 */
package com.solroren.sw.print_forms.viewer;

import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class Printer extends ScriptableObject {
    private static final long serialVersionUID = 3476484337493821355L;

    @Override
    public String getClassName() {
        return Printer.class.getSimpleName();
    }

    @JSStaticFunction
    public static void print(Object jsScope, Object jsArgs) throws PrintFormMessageExceptions {
    }
}
