package com.solroren.sw.SWE.print.cr.manager.fp54mini;

/**
 * Short X1 report: report number, date of the day and the cash in the till (hundredths).
 */
public class X1ReportShortResponce extends Responce {
    public final long tnum;
    public final long data;
    public final long cash;

    public X1ReportShortResponce(byte[] bytes) {
        super(bytes);
        tnum = getInt();
        data = getInt();
        cash = getLong();
    }

    @Override
    public String toString() {
        return "X1ReportShort: tnum:" + tnum + "; data: y:" + (data >> 16) + "; m:" + ((byte) (data >> 8))
                + "; d:" + ((byte) data) + "; cash:" + cash;
    }
}
