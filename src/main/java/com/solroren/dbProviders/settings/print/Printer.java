/*
 * Plain holder of one printer entry: type, printer, address and active flag.
 */
package com.solroren.dbProviders.settings.print;

public class Printer {
    public DeviceType type;
    public EPrinters printer;
    public String address;
    public boolean active;
}
