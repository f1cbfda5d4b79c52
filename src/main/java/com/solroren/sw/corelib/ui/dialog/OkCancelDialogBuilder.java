package com.solroren.sw.corelib.ui.dialog;

public class OkCancelDialogBuilder {}
