package com.solroren.sw.module.global.dialog.progress;

public class TaskProgressDialogFragment extends TaskProgressDialogFragmentAbs { public static class Builder{} }
