package com.solroren.sw.core.numpad;

public class InputFilter {}
