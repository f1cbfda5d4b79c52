package com.solroren.dbProviders.settings.print;

public class Printer {
}
