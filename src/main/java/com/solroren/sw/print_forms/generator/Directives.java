package com.solroren.sw.print_forms.generator;

/**
 * The directives of a print form template. The name is the directive as written; the pattern
 * is what the generator looks for (a regular expression where it captures a value) or, for #N,
 * the script variable that counts the rows.
 */
enum Directives {
    N("#N", "rowNumber_"),
    ALIAS("#ALIAS", "#ALIAS\\s+(.+)"),
    REPLACE("#REPLACE", "#REPLACE\\s+(.+)"),
    LANG("#UA", "#UA\\b"),
    LANDSCAPE("#LANDSCAPE", "#LANDSCAPE"),
    HEADER("#HEADER", "#NOHEADER"),
    TABLE("#TABLE", "#TABLE"),
    MEDIATE_HEADER("#MEDIATE_HEADER", "#MEDIATE_HEADER"),
    BODY("#BODY", "#BODY"),
    ENDBODY("#ENDBODY", "#ENDBODY"),
    ENDTABLE("#ENDTABLE", "#ENDTABLE"),
    ALIGN("#ALIGN", "#ALIGN"),
    DONTALIGN("#DONTALIGN", "#DONTALIGN"),
    STRETCH("#STRETCH", "#STRETCH\\s+(\\S+)"),
    ENDSTRETCH("#ENDSTRETCH", "#ENDSTRETCH"),
    SPLIT("#SPLIT", "#SPLIT\\s+(\\S+)(\\s+(\\d+))?"),
    ENDSPLIT("#ENDSPLIT", "#ENDSPLIT"),
    IF("#IF", "#IF\\s+"),
    ENDIF("#ENDIF", "#ENDIF"),
    SUMI("#SUM", "#SUM"),
    SUMD("#SUMD", "#SUMD"),
    SUMM("#SUMM", "#SUMM");

    private final String mName;
    private final String mPattern;

    Directives(String name, String pattern) {
        mName = name;
        mPattern = pattern;
    }

    String getName() {
        return mName;
    }

    String getPattern() {
        return mPattern;
    }
}
