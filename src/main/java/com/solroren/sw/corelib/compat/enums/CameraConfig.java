package com.solroren.sw.corelib.compat.enums;

public class CameraConfig {}
