package com.solroren.sw.SWE.print.form.engine;

import com.solroren.sw.print_forms.engine.Line;

import java.util.ArrayList;

/**
 * A rendered part of a document (a header or a footer) and the number of page lines it takes.
 */
class DocumentContainer {
    final ArrayList<Line> data = new ArrayList<>();
    int physicalHeight;
}
