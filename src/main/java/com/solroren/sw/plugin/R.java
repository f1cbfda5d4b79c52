package com.solroren.sw.plugin;

public final class R {
    private R() {
    }
}
