package com.solroren.sw.corelib.compat.widgets;

public class EditTextWithBackListener extends android.widget.EditText { public EditTextWithBackListener(android.content.Context c){super(c);} }
