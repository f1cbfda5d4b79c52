/*
 * Decodes one fixed-layout X1 report response by reading its fields from the Responce buffer in
 * wire order inside the constructor, then exposes them as public final fields and renders them in
 * toString. The layout is 4+4+1 header bytes, five 24-byte rate groups, a 2-byte report number,
 * thirty-six 8-byte amounts in six arrays of six, and two 4-byte counts, 427 bytes in all.
 */
package com.solroren.sw.SWE.print.cr.manager.fp54mini;

/**
 * Класс для хранения данных ответа X1Report
 */
public class X1ReportResponce extends Responce {
    //количество повторений значений
    private byte taxValCount = 5;
    /**
     * Like taxValCount, these counts drive both the reads in the constructor and the loops in
     * toString, so changing one changes the expected byte layout. They are instance initializers,
     * which run right after super(bytes), so they are set before the constructor body reads them.
     */
    private byte turnOverInCount = 6;
    private byte taxInCount = 6;
    private byte addTaxInCount = 6;
    private byte turnOverOutCount = 6;
    private byte taxOutCount = 6;
    private byte addTaxOutCount = 6;

    /**
     * Read from 4 bytes by getInt and widened, so it always lies within the int range.
     */
    public final long tnum;
    // дата дня
    public final long data;
    // номер налоговой группы
    public final byte taxF;
    // ставки НДС
    public final int[] taxVal;
    // ставки ВНД
    public final int[] addTaxVal;
    //  названия ставок
    public final String[] addTaxName;
    //номер Z отчёта
    public final int zReportNum;
    //оборот ПРИХОД
    public final double[] turnOverIn;
    //оборот НДС ПРИХОД
    public final double[] taxIn;
    // оборот ВНДС ПРИХОД;
    public final double[] addTaxIn;
    //оборот РАСХОД
    public final double[] turnOverOut;
    //оборот НДС РАСХОД
    public final double[] taxOut;
    // оборот ВНДС РАСХОД;
    public final double[] addTaxOut;
    //кол-во чеков ПРИХОД;
    public final long checksIn;
    //кол-во чеков РАСХОД;
    public final long checksOut;

    /**
     * Конструктор
     *
     * @param bytes данные
     */
    public X1ReportResponce(byte[] bytes) {
        super(bytes);
        tnum = getInt();
        // A 4-byte little-endian value that packs the date. toString takes the year from bit 16
        // upward, the month from bits 8-15 and the day from the low byte, so 0x00010203 prints
        // y:1, m:2, d:3.
        data = getInt();
        taxF = getByte();

        taxVal = new int[taxValCount];
        addTaxVal = new int[taxValCount];
        addTaxName = new String[taxValCount];
        // Each of the five groups takes 24 bytes, read as two signed shorts and then a 20-byte
        // string, 120 bytes in all.
        for (byte i = 0; i < taxValCount; i++) {
            taxVal[i] = getShort();
            addTaxVal[i] = getShort();
            addTaxName[i] = getString(20);
        }

        zReportNum = getShort();

        turnOverIn = new double[turnOverInCount];
        for (byte i = 0; i < turnOverInCount; i++) {
            // Amounts arrive as integer hundredths, so a raw 12345 becomes 123.45.
            turnOverIn[i] = (double) getLong() / 100;
        }
        taxIn = new double[taxInCount];
        for (byte i = 0; i < taxInCount; i++) {
            taxIn[i] = (double) getLong() / 100;
        }
        addTaxIn = new double[addTaxInCount];
        for (byte i = 0; i < addTaxInCount; i++) {
            addTaxIn[i] = (double) getLong() / 100;
        }
        turnOverOut = new double[turnOverOutCount];
        for (byte i = 0; i < turnOverOutCount; i++) {
            turnOverOut[i] = (double) getLong() / 100;
        }
        taxOut = new double[taxOutCount];
        for (byte i = 0; i < taxOutCount; i++) {
            taxOut[i] = (double) getLong() / 100;
        }
        addTaxOut = new double[addTaxOutCount];
        for (byte i = 0; i < addTaxOutCount; i++) {
            addTaxOut[i] = (double) getLong() / 100;
        }
        // The two 4-byte counts close the layout; a buffer shorter than 427 bytes fails before
        // this point with BufferUnderflowException.
        checksIn = getInt();
        checksOut = getInt();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("X1Report: \n");
        builder.append("tnum:").append(tnum).append(";\n");
        builder.append("data: y:").append(data >> 16).append("; m:").append((byte) (data >> 8)).append("; d:").append((byte) (data)).append(";\n");
        builder.append("taxF:").append(taxF).append(";\n");
        for (byte i = 0; i < taxValCount; i++) {
            builder.append("taxVal:").append(taxVal[i]).append("; ");
            builder.append("addTaxVal:").append(addTaxVal[i]).append("; ");
            builder.append("addTaxName:").append(addTaxName[i]).append(";\n");
        }
        builder.append("z1Num:").append(zReportNum).append(";\n");


        builder.append("turnOverIn  - ");
        for (byte i = 0; i < turnOverInCount; i++) {
            // String.format without a Locale uses the default locale, so the decimal separator
            // follows the device setting; %8.2f pads each amount to at least 8 characters with two
            // decimals.
            builder.append("[").append(i).append("]:").append(String.format("%8.2f", turnOverIn[i])).append("; ");
        }
        builder.append("\n");
        builder.append("taxIn       - ");
        for (byte i = 0; i < taxInCount; i++) {
            builder.append("[").append(i).append("]:").append(String.format("%8.2f", taxIn[i])).append("; ");
        }
        builder.append("\n");
        builder.append("addTaxIn    - ");
        for (byte i = 0; i < addTaxInCount; i++) {
            builder.append("[").append(i).append("]:").append(String.format("%8.2f", addTaxIn[i])).append("; ");
        }
        builder.append("\n");
        builder.append("turnOverOut - ");
        for (byte i = 0; i < turnOverOutCount; i++) {
            builder.append("[").append(i).append("]:").append(String.format("%8.2f", turnOverOut[i])).append("; ");
        }
        builder.append("\n");
        builder.append("taxOut      - ");
        for (byte i = 0; i < taxOutCount; i++) {
            builder.append("[").append(i).append("]:").append(String.format("%8.2f", taxOut[i])).append("; ");
        }
        builder.append("\n");
        builder.append("addTaxOut   - ");
        for (byte i = 0; i < addTaxOutCount; i++) {
            builder.append("[").append(i).append("]:").append(String.format("%8.2f", addTaxOut[i])).append("; ");
        }
        builder.append("\n");
        builder.append("checksIn:  ").append(checksIn).append("\n");
        builder.append("checksOut: ").append(checksOut).append("\n");
        return builder.toString();
    }
}
