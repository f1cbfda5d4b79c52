/*
 * Builds command frames for a fiscal printer and hands them to a MiniFP54Job for sending. Each
 * cmd_ method first resets the shared buffer mycmd with cmd_clr_command(), then appends fields
 * through the cmd_addtocom overloads, and finally calls cmd_do_command() with a two-byte command
 * code. Multi-byte numbers are appended low byte first. The outcome is read afterwards from the
 * job: isLastCommandOk() is true on success and getResultData() holds the reply bytes. getPassword
 * and setPassword also keep passCashier, which cmd_registercashier sends later.
 */
package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.utils.ArraysHelper;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

class MiniFP54Commands {
    private static final boolean DEBUG = false;

    private static final Logger LOG = Logger.getLogger(MiniFP54Commands.class);

    /**
     * The single job that owns the Bluetooth link, the last error and the reply buffer; every
     * command here goes through it.
     */
    private MiniFP54Job job = new MiniFP54Job();

    private static final byte P_REQ = 0x1B;

    private static final int DEFAULT_CASHIER = 0x01;

    /**
     * Write position in mycmd; it equals the number of bytes appended since the last
     * cmd_clr_command() and is passed as the data length when the command is sent.
     */
    public int mycmdptr;
    public byte[] mycmd = new byte[256];

    // Пароль первого кассира
    private int passMainCashier = 0x3021;
    // Пароль первого налогового инспектора
    private int passNalogovik = 0x9063;
    // Пароль кассира
    private int passCashier = 0x3021;

    MiniFP54Job getJob() {
        return job;
    }

    /**
     * Sends a 70-byte record: item code (4 bytes), flag byte, group, price in hundredths (4), an
     * 8-byte zero, a 48-byte zero-padded name and a 4-byte zero.
     */
    void cmd_addedit(byte flgnal, int numart, byte grp, byte flgpos, double newcost, byte[] name, int len) {
        DEBUG("cmd_addedit");
        DEBUG("tax: " + flgnal + "; numart: " + numart + "; group: " + grp + "; type: " + flgpos + "; price: "
                + newcost + "; name: '" + name + "'; len: " + len);

        int tmp;
        cmd_clr_command();

        // Flag byte starts at 0x60; the low three bits of flgnal are added, plus 0x08 when flgpos
        // is nonzero. For example, flgnal 2 and flgpos 1 give 0x6A.
        tmp = (byte)(0x20 + 0x40); //добавить или отредактировать а также включено добавление ввода вручную
        tmp += flgnal & 0x07; //флаг налога
        if (flgpos != 0)//если не весовой товар
        {
            tmp += 0x08;
        }
        // Rounds to the nearest hundredth, so a price whose double value sits just below a whole
        // hundredth keeps its intended value.
        int mio = (int) Math.round(newcost * 100); //стоимость
        long cct = len; //длина имени

        // Caps the name at 47 bytes, so the zero fill below always leaves at least one trailing
        // zero in the 48-byte field; a 10-byte name gets 38 zero bytes.
        if (cct > 0x2F)
        {
            cct = 0x2F;
        }

        cmd_addtocom(numart); //код предмета расчета
        cmd_addtocom((byte)tmp);//тип предмета расчета
        cmd_addtocom(grp);      //номер группы
        cmd_addtocom(mio);      //цена
        cmd_addtocom(0L); //номер предмета расчета по справочнику (не использовать)
        cmd_addtocomex(name, (byte)cct); //наименование предмета расчета
        cmd_addtocomfill((byte)0, (byte)(0x30 - cct)); //добить наименование предмета нулями
        cmd_addtocom(0);

        cmd_do_command(P_REQ, (short)0x3330);
    }

    /**
     * Leading byte 0 selects removal by item code alone; the two-argument overload sends 3
     * followed by the item code and tune_code under the same command code.
     */
    void cmd_remove(int numart) {
        DEBUG("cmd_remove");
        cmd_clr_command();
        cmd_addtocom((byte)0);
        cmd_addtocom(numart);
        cmd_do_command(P_REQ, (short)0x3331);
    }

    void cmd_remove(int numart, int tune_code) {
        DEBUG("cmd_remove+");
        cmd_clr_command();
        cmd_addtocom((byte)3);
        cmd_addtocom(numart);
        cmd_addtocom(tune_code);
        cmd_do_command(P_REQ, (short)0x3331);
    }

    //Команда регистрации приход/расход с указанием кода предмета
    void cmd_salebynum(int numart, double cnt, double mio) {
        DEBUG("cmd_salebynum");
        cmd_clr_command();
        // Rounds to the nearest hundredth, so a price of 12.34 is sent as 1234.
        int sdlt = (int) Math.round(mio * 100); //стоимость (копейки)
        cmd_addtocom((byte) 0x04); //тип операции

        // Quantity is sent in thousandths, so 2.5 becomes 2500 as a four-byte little-endian
        // integer.
        cmd_addtocom((int) Math.round(cnt * 1000)); //знчение рег. кол-ва (умножение на 1000)
        cmd_addtocom(numart); //код предмета
        cmd_addtocom(sdlt); //финальная стоимость

        cmd_do_command(P_REQ, (short)0x4F31);
    }

    // Выполнение скидки\наценки в чеке
    void cmd_subcmd(double percent, double sum, byte clever) {
        int cmdcode;

        cmd_clr_command();

        if (clever != 0)
            cmdcode = (byte)0x40;
        else
            cmdcode = 0;
        if (percent != 0 && sum != 0)
        {
            job.setLastError(MiniFP54Job.ERR_INVALID_SUB);
            job.make_error();
            return;
        }
        if (percent != 0)
        {
            if (percent < -99.99 || percent > 99.99)
            {
                job.setLastError(MiniFP54Job.ERR_INVALID_SUB);
                job.make_error();
                return;
            }
            cmdcode++;
        }
        else {
            percent = 0;
        }
        // In percent mode sum is zero, so the percent itself becomes the value. For example,
        // percent 5 with clever 1 gives flag 0x40+1+0x80 = 0xC1 and value 500.
        if (sum == 0)
            sum = percent;
        if (sum != 0)
        {
            if (sum > 0)
                cmdcode += 0x80;
            cmd_addtocom((byte)cmdcode);
            // A negative value goes out as the low five bytes of its two's complement; -10.5
            // becomes -1050.
            cmd_addtocom5less(Math.round(sum * 100));
            cmd_do_command(P_REQ, (short)0x4F33);
        }
    }

    void cmd_subtotal(double percent, double sum) {
        DEBUG("cmd_subtotal");
        cmd_subcmd(percent, sum, (byte)1);
    }

    void cmd_openreciept() {
        DEBUG("cmd_openreciept");
        cmd_clr_command();
        cmd_addtocom((byte)0);
        cmd_do_command(P_REQ, (short)0x4F38);
    }

    void cmd_closereciept() {
        DEBUG("cmd_closereciept");
        cmd_clr_command();
        cmd_do_command(P_REQ, (short)0x4F34);
    }

    /**
     * Sends payment type 0 with a zero amount.
     */
    void cmd_payreciept() {
        DEBUG("cmd_payreciept");
        cmd_clr_command();
        cmd_addtocom((byte)0);//тип платежа
        cmd_addtocom5less(0);//сумма
        cmd_do_command(P_REQ, (short)0x4F32);
    }

    /**
     * Appends the report selector byte and the four-byte first-cashier password; the overload
     * below adds start and end as four-byte integers under the same command code.
     */
    void cmd_printreports(ECRReports report) {
        DEBUG("cmd_printreports");
        cmd_clr_command();
        cmd_addtocom((byte)report.getValue());
        cmd_addtocom(passMainCashier);
        cmd_do_command(P_REQ, (short)0x4F43);
    }

    void cmd_printreports(ECRReports report, int start, int end) {
        DEBUG("cmd_printreports");
        cmd_clr_command();
        cmd_addtocom((byte)report.getValue());
        cmd_addtocom(passMainCashier);
        cmd_addtocom(start);
        cmd_addtocom(end);
        cmd_do_command(P_REQ, (short)0x4F43);
    }

    /**
     * Unlike the other report calls, this one authenticates with passNalogovik and sends the two
     * dates as two-byte values.
     */
    void cmd_printreport_dates(byte report, short first_date, short end_date) {
        DEBUG("cmd_printreport_dates");
        cmd_clr_command();
        cmd_addtocom(report);//тип отчета
        cmd_addtocom(passNalogovik);
        cmd_addtocom(first_date);//дата начальная
        cmd_addtocom(end_date);//дата конечная
        cmd_do_command(P_REQ, (short)0x4F43);
    }

    void cmd_cashaddsub(double summ) {
        DEBUG("cmd_cashaddsub");
        byte cmdcode = 0;
        cmd_clr_command();
        // The amount is sent as an absolute number of hundredths and the sign travels in the flag
        // byte. Only a strictly positive summ gets 0x00; zero and negative amounts get 0x80. For
        // example, -200.0 sends 0x80 and 20000.
        long realsum = Math.abs(Math.round(summ * 100.0));
        if (summ > 0) {
            cmdcode = 0x00;
        } else {
            cmdcode = (byte) 0x80;
        }
        cmd_addtocom(cmdcode);
        cmd_addtocom5less(realsum);
        cmd_do_command(P_REQ, (short)0x4F36);
    }

    /**
     * Reads table 2, record 0. On success, isLastCommandOk() is true and the first four reply bytes
     * are taken in big-endian order, the ByteBuffer default, and stored as passCashier. On failure
     * it returns 0 and leaves passCashier unchanged.
     */
    int getPassword() {
        int result = 0;
        DEBUG("getPassword");
        cmd_get_table(2, 0);
        if (job.isLastCommandOk()) {
            byte[] data = job.getResultData();
            // Reply data always starts at index 0, because cmd_do_command_all resets the job's
            // result cursor before sending.
            result = ByteBuffer.wrap(new byte[] { data[0], data[1], data[2], data[3] }).getInt();
            passCashier = result;
        }
        return result;
    }

    /**
     * A zero code is rejected locally with ERR_PASSSYMB and never reaches the device. Other codes
     * are written as four big-endian bytes, and passCashier is updated only if the write succeeds.
     */
    void setPassword(int code) {
        DEBUG("setPassword");
        if (code != 0) {
            cmd_set_table(2, 0, ByteBuffer.allocate(4).putInt(code).array(), 4);
            if (job.isLastCommandOk()) {
                passCashier = code;
            }
        } else {
            job.setLastError(MiniFP54Job.ERR_PASSSYMB);
            job.make_error();
        }
    }

    /**
     * Sends a single report-type byte; cmd_x1reportshort passes 1.
     */
    void cmd_x1report(byte reptype) {
        cmd_clr_command();
        cmd_addtocom(reptype);
        cmd_do_command(P_REQ, (short)0x3730);
    }

    void cmd_x1reportshort() {
        DEBUG("cmd_x1reportshort");
        cmd_x1report((byte)1);
    }

    // Запрос статуса ФР
    void cmd_system_get_status(byte clever) {
        DEBUG("cmd_system_get_status");
        cmd_clr_command();
        cmd_addtocom(clever);
        cmd_do_command(P_REQ, (short)0x4753);
    }

    /**
     * Table number and record number are each sent as four-byte little-endian integers;
     * cmd_get_memtable uses the same layout with a different command code.
     */
    void cmd_get_table(int table, int recnum) {
        DEBUG("cmd_get_table");
        cmd_clr_command();
        cmd_addtocom(table); //номер таблицы
        cmd_addtocom(recnum); //номер записи
        cmd_do_command(P_REQ, (short)0x3031);
    }

    void cmd_get_memtable(int table, int recnum) {
        cmd_clr_command();
        cmd_addtocom(table); //номер таблицы
        cmd_addtocom(recnum); //номер записи
        cmd_do_command(P_REQ, (short)0x3034);
    }

    /**
     * Appends exactly len bytes of val after the table and record numbers.
     */
    void cmd_set_table(int table, int recnum, byte[] val, int len) {
        DEBUG("cmd_set_table");
        cmd_clr_command();
        cmd_addtocom(table); //номер таблицы
        cmd_addtocom(recnum); //номер записи
        cmd_addtocomex(val, len); //поле 1
        cmd_do_command(P_REQ, (short)0x3030);
    }

    void cmd_newcommand() {
        cmd_clr_command();
        cmd_do_command(P_REQ, (short)0x3633);
    }

    void cmd_checkstatus() {
        cmd_clr_command();
        cmd_do_command(P_REQ, (short)0x474D);
    }

    /**
     * Sends the passCashier currently held in memory, which is the initial value until getPassword
     * or setPassword succeeds.
     */
    void cmd_registercashier() {
        DEBUG("cmd_registercashier");
        cmd_clr_command();
        cmd_addtocom((byte)1);//ожидаем пароль
        cmd_addtocom(passCashier);//пароль
        cmd_do_command(P_REQ, (short)0x4F42);
    }

    // Установка текущего времени
    void cmd_settime(byte second, byte minute, byte hour) {
        DEBUG("cmd_settime");
        cmd_clr_command();
        cmd_addtocom(hour);
        cmd_addtocom(minute);
        cmd_addtocom(second);
        cmd_do_command(P_REQ, (short)0x3930);
    }

    // Установка текущей даты
    void cmd_setdate(short year, byte month, byte day) {
        DEBUG("cmd_setdate");
        cmd_clr_command();
        cmd_addtocom(day);
        cmd_addtocom(month);
        cmd_addtocom(year);
        cmd_do_command(P_REQ, (short)0x3932);
    }

    // Получение таблицы продуктов
    void cmd_getproducts(int startrec, int endrec) {
        cmd_clr_command();
        cmd_addtocom(startrec);
        cmd_addtocom(endrec);
        cmd_do_command(P_REQ, (short)0x3537);
    }

    // Очистить буфер команды
    protected void cmd_clr_command() {
        mycmdptr = 0;
    }

    // Выполнить подготовленную команду
    protected void cmd_do_command(byte tcod, short ncod) {
        job.cmd_do_command_all(tcod, ncod, mycmd, mycmdptr);
    }

    // Добавить массив данных в команду
    protected void cmd_addtocomex(byte[] data, int datalen) {
        if (datalen != 0) {
            ArraysHelper.memcpy(mycmd, data, mycmdptr, 0, datalen);
            mycmdptr += datalen;
        }
    }

    // Добавить данные в команду с заполнением
    protected void cmd_addtocomfill(byte data, byte count) {
        if (count != 0) {
            ArraysHelper.memset(mycmd, mycmdptr, data, count);
            mycmdptr += count;
        }
    }

    protected void cmd_addtocom(byte datab) {
        byte[] data = new byte[]{datab};
        cmd_addtocomex(data, 1);
    }

    protected void cmd_addtocom(short datai) {
        byte[] data = getByteArray(datai);
        cmd_addtocomex(data, 2);
    }

    protected void cmd_addtocom(int datai) {
        byte[] data = getByteArray(datai);
        cmd_addtocomex(data, 4);
    }

    protected void cmd_addtocom(long datai) {
        byte[] data = getByteArray(datai);
        cmd_addtocomex(data, 8);
    }

    /**
     * Appends only the low five bytes of the little-endian long, so 1050 becomes 1A 04 00 00 00.
     */
    protected void cmd_addtocom5less(long datai) {
        byte[] data = getByteArray(datai);
        cmd_addtocomex(data, 5);
    }

    /**
     * DEBUG is a compile-time false, so these messages are never logged unless the constant is
     * changed.
     */
    private void DEBUG(String str) {
        if (DEBUG) {
            LOG.debug(str);
        }
    }

    // Протокол работы с числами: младший порядок (little-endian, intel)
    // Сначала идет младший байт
    // example:
    // 0x01020304
    // byte1: 04
    // byte2: 03
    // byte3: 02
    // byte4: 01

    protected byte[] getByteArray(int data) {
        byte[] result = new byte[] { (byte) data,
                (byte) (data >>> 8),
                (byte) (data >>> 16),
                (byte) (data >>> 24) };
        return result;
    }

    protected byte[] getByteArray(long data) {
        byte[] result = new byte[] { (byte) data,
                (byte) (data >>> 8),
                (byte) (data >>> 16),
                (byte) (data >>> 24),
                (byte) (data >>> 32),
                (byte) (data >>> 40),
                (byte) (data >>> 48),
                (byte) (data >>> 56) };
        return result;
    }

    /**
     * The sign-extended shift still yields the right high byte; -2 (0xFFFE) becomes FE FF.
     */
    protected byte[] getByteArray(short data) {
        byte[] result = new byte[] { (byte) data,
                (byte) (data >>> 8) };
        return result;
    }
}
