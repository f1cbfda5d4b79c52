/*
 * Drives one fiscal printer model by turning each ManagerBase call into commands on a
 * MiniFP54Commands object and answering from the MiniFP54Job it exposes. The job keeps only the
 * outcome of the latest command, and the next command overwrites its success flag, error code and
 * response bytes, so each method reads them right after its own command. Report, cash and
 * receipt-opening methods first call cancelIfOpen, which closes a flagged receipt and re-registers
 * the cashier; sale, subTotal and closeFiscalReceipt skip it and work on the receipt already open.
 * Amounts read back are divided by 100.
 */
package com.solroren.sw.SWE.print.cr.manager;

import android.util.Log;

import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.print.cr.manager.fp54mini.X1ReportResponce;
import com.solroren.sw.SWE.print.cr.manager.fp54mini.X1ReportShortResponce;
import com.solroren.sw.SWE.print.cr.utils.ArraysHelper;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Driver for the MINIFP54 device. Each method sends commands through cmd and reports
 * job.isLastCommandOk(), which is true when the last command succeeded: response data is only parsed
 * when it is true.
 */
class MiniFP54 extends ManagerBase
{
    private static final Logger LOG = Logger.getLogger(MiniFP54.class);

    /**
     * Owns the command encoder; job is taken from it once in the constructor, so both refer to the
     * same command and response state.
     */
    private MiniFP54Commands cmd;
    private MiniFP54Job job;

    /**
     * Scratch buffer for encoded article names: at most 255 characters plus the zero terminator
     * written by convert fit in its 256 bytes.
     */
    byte[] tempbuf = new byte[256];
    String csErr;

    public MiniFP54()
    {
        cmd = new MiniFP54Commands();
        job = cmd.getJob();
    }

    @Override
    public boolean connect(String fp)
    {
        // Success is read from the job after openPort rather than from a return value, the same
        // pattern every command method here follows.
        job.openPort(fp);
        return job.isLastCommandOk();
    }

    @Override
    public boolean disconnect()
    {
        job.closePort();
        return job.isLastCommandOk();
    }

    @Override
    public boolean isConnected()
    {
        return job.isConnected();
    }

    /***********************************************************************************************
     *
     * Miscellaneous
     *
     **********************************************************************************************/

    private int Get_RecievedSize()
    {
        return job.getResultDataCur();
    }

    private byte[] getRecievedData()
    {
        return job.getResultData();
    }

    private boolean cmdCheckStatus()
    {
        cmd.cmd_checkstatus();
        return job.isLastCommandOk();
    }

    private boolean cmdRegisterCashier()
    {
        cmd.cmd_registercashier();
        return job.isLastCommandOk();
    }

    private boolean cmdNewCommand()
    {
        cmd.cmd_newcommand();
        return job.isLastCommandOk();
    }

    /**
     * Get the operator's password
     *
     * @return string with the operator's password
     */
    private String getOperatorPassword()
    {
        // Returns the string "0" whatever password is set on cmd.
        return String.valueOf(0);
    }

    /**
     * Set the operator's password
     *
     * @param pass - the password
     */
    private void setOperatorPassword(String pass)
    {
        // Integer.parseInt throws NumberFormatException when pass is not a decimal integer.
        cmd.setPassword(Integer.parseInt(pass));
    }

    /***********************************************************************************************
     *
     * Data
     *
     **********************************************************************************************/

    /**
     * Getting information from the table
     *
     * @param id_table    number of table
     * @param scip_record number of entry
     */
    private boolean getInfo(int id_table, int scip_record)
    {
        cmd.cmd_get_table(id_table, scip_record);
        return job.isLastCommandOk();
    }

    /**
     * Setting information in table
     *
     * @param id_table - the table ID
     * @param id       - the line number
     * @param data     - the data
     * @param lendata  - the length of the data
     */
    private boolean setInfo(int id_table, int id, byte[] data, byte lendata)
    {
        cmd.cmd_set_table(id_table, id, data, lendata);
        return job.isLastCommandOk();
    }

    /***********************************************************************************************
     *
     * Errors
     *
     **********************************************************************************************/

    private String getLastErrorDescription()
    {
        // Maps the job's last error code through FiscalErrors.getByCode and returns that entry's
        // text.
        return FiscalErrors.getByCode(job.getLastError()).getValue();
    }

    private int getLastErrorCode()
    {
        return job.getLastError();
    }

    /**
     * Performing 'Z report' and reset fiscal printer
     *
     * @param type - 'Z report' or 'X report'
     * @return true in case success, in another case - false
     */
    @Override
    public boolean performReport(ECRReports type)
    {
        // The report command is sent even when cancelIfOpen fails; only the report command's own
        // status is returned.
        cancelIfOpen();
        cmd.cmd_printreports(type);
        return job.isLastCommandOk();
    }

    @Override
    public boolean performReport(ECRReports type, int id_mode, int mode)
    {
        cancelIfOpen();
        cmd.cmd_printreports(type, id_mode, mode);
        return job.isLastCommandOk();
    }

    @Override
    public boolean getReport(ECRReports type)
    {
        cancelIfOpen();
        // The report type's numeric value is narrowed to a byte for the command; on success the
        // response is parsed only to be logged.
        cmd.cmd_x1report((byte) type.getValue());
        if (job.isLastCommandOk())
        {
            X1ReportResponce rep = new X1ReportResponce(getRecievedData());
            Log.d(MiniFP54.class.getCanonicalName(), rep.toString());
        }
        return job.isLastCommandOk();
    }

    @Override
    public boolean performFPReport(int dayFrom, int monthFrom, int yearFrom, int dayTo, int monthTo, int yearTo)
    {
        cancelIfOpen();
        // dates are encoded as ((year * 12 + month) * 31 + day) with zero-based month and day
        int yearPart, monthPart, dayPart, yearPartF, monthPartF, dayPartF;
        // Each cast binds before the subtraction, so each part is narrowed to 16 bits first and
        // month and day are then made zero-based.
        yearPart = (short) yearFrom;
        monthPart = (short) monthFrom - 1;
        dayPart = (short) dayFrom - 1;
        yearPartF = (yearPart + 0) * 12;
        monthPartF = yearPartF + monthPart;
        monthPartF = monthPartF * 31;
        dayPartF = monthPartF + dayPart;

        yearPart = (short) yearTo;
        monthPart = (short) monthTo - 1;
        dayPart = (short) dayTo - 1;
        yearPartF = (yearPart + 0) * 12;
        monthPartF = yearPartF + monthPart;
        monthPartF = monthPartF * 31;
        int dayPartT = monthPartF + dayPart;

        // Worked example: year 24, month 3, day 15 gives (24*12+2)*31+14 = 9004. Both encoded
        // values are narrowed to short here, so only their low 16 bits are sent.
        cmd.cmd_printreport_dates((byte) 0x10, (short) dayPartF, (short) dayPartT);
        return job.isLastCommandOk();
    }

    /***********************************************************************************************
     *
     * Errors
     *
     **********************************************************************************************/

    @Override
    public String getErrorDescription()
    {
        // Text comes from FiscalErrors.getErrorDescription for the job's current error code; the
        // mErrorDescription field is not used.
        return FiscalErrors.getErrorDescription(job.getLastError());
    }

    @Override
    public int getLastError()
    {
        return job.getLastError();
    }

    /***********************************************************************************************
     *
     * Cash
     *
     **********************************************************************************************/

    /**
     * Add cash
     *
     * @param sum - value to add
     * @return true in case success, in another case - false
     */
    @Override
    public boolean cashAdd(double sum)
    {
        cancelIfOpen();
        cmd.cmd_cashaddsub(sum);
        return job.isLastCommandOk();
    }

    @Override
    public boolean cashSub(double sum)
    {
        cancelIfOpen();
        // Deposit and withdrawal share one command and differ only in the sign of the amount.
        cmd.cmd_cashaddsub(-sum);
        return job.isLastCommandOk();
    }

    /***********************************************************************************************
     *
     * Work with receipts
     *
     **********************************************************************************************/

    /**
     * Get tax
     *
     * @param typetax - receives information about the system of taxing
     * @return always true
     */
    @Override
    public boolean getTaxType(int[] typetax)
    {
        // A null array is accepted; otherwise element 0 is set to 0, and the method reports
        // success without sending any command.
        if (typetax != null)
            typetax[0] = 0;
        return true;
    }

    @Override
    public double cashOnHand()
    {
        cancelIfOpen();
        cmd.cmd_x1reportshort();
        // Stays 0 when the short report fails, so a failed query and an empty drawer both return
        // 0.0.
        double out = 0.00;
        if (job.isLastCommandOk())
        {
            X1ReportShortResponce rep = new X1ReportShortResponce(getRecievedData());
            out = rep.cash;
            Log.d(MiniFP54.class.getCanonicalName(), rep.toString());
        }
        // The report holds cash in hundredths: 12345 becomes 123.45.
        return out / 100.0;
    }

    /**
     * Open fiscal receipt
     *
     * @return true in case success, in another case - false
     */
    @Override
    public boolean openFiscalReceipt()
    {
        cancelIfOpen();
        cmd.cmd_openreciept();
        return job.isLastCommandOk();
    }

    /**
     * Pay and close fiscal receipt
     *
     * @return true in case success, in another case - false
     */
    @Override
    public boolean closeFiscalReceipt()
    {
        // Does not call cancelIfOpen, since that closes any flagged receipt before this command
        // could pay it.
        cmd.cmd_payreciept();
        return job.isLastCommandOk();
    }

    /**
     * Public and also used as cancelReceipt. The steps run in order and each later one depends on
     * the earlier succeeding: query status, close a receipt if one is flagged, then re-register
     * the cashier. The result is the status of the last command sent.
     */
    public boolean cancelIfOpen()
    {
        cmd.cmd_system_get_status((byte) 0);
        if (job.isLastCommandOk())
        {
            // Widened to 0..255 so the mask test works on the unsigned status byte.
            int byte1 = byteToInt(job.getResultData()[0]);
            // Only bits 0x60 matter: a status of 0xA0 gives 0xA0 & 0x60 = 0x20, so the receipt is
            // closed; 0x9F gives 0, so nothing is sent.
            if ((byte1 & 0x60) != 0) //есть чек
            {
                cmd.cmd_closereciept();
            }
        }

        // Also reached when the status query failed; then the cashier is not registered and that
        // failure is returned.
        if (job.isLastCommandOk())
        {
            cmd.getPassword();
            cmd.cmd_registercashier();
        }
        return job.isLastCommandOk();
    }

    private short byteToInt(byte b)
    {
        // Masking with 0xff gives the unsigned value, e.g. (byte) 0xE0, which is -32, becomes 224.
        return (short) (b & 0xff);
    }

    @Override
    public boolean sale(
            int n,
            int taxGroupNo,
            String name,
            double price,
            double quantity,
            double discProc,
            double disc)
    {
        LOG.debug(
                "artN: " + n
                + "; taxType: " + taxGroupNo
                + "; name:'" + name
                + "'; price:" + price
                + "; quantity:" + quantity
                + "; discPercent:" + discProc
                + "; discPrice:" + disc);

        int PLUNumber;
        // 0x80001 passes unchanged; any other number keeps its low 19 bits, and a result of 0
        // becomes 0x80000. For example 0x80005 gives 5, and 0x80000 gives 0 and then 0x80000.
        if (n == 0x80001)
        {
            PLUNumber = 0x80001;
        }
        else
        {
            PLUNumber = n & 0x7FFFF;
            if (PLUNumber == 0)
                PLUNumber = 0x80000;
        }
        // Names longer than 255 characters are cut so the encoded bytes and terminator fit
        // tempbuf; a null name throws NullPointerException here.
        int strsize = name.length();
        if (strsize > 255)
            strsize = 255;

        convert(name, tempbuf, strsize);
        // The article is programmed with price 0.000 and flag values 0 and 1, with taxGroupNo
        // narrowed to a byte; the real price goes only to the following sale call, which runs only
        // if programming succeeded.
        programmingArticle((byte) taxGroupNo,
                PLUNumber, (byte) 0, (byte) 1, 0.000, tempbuf, strsize);
        LOG.debug("programmingArticle: " + job.isLastCommandOk());
        if (!job.isLastCommandOk())
            LOG.debug("programmingArticle: " + FiscalErrors.getByCode(job.getLastError()));
        if (job.isLastCommandOk())
            sale(PLUNumber, price, quantity);
        return job.isLastCommandOk();
    }

    @Override
    public boolean sale(int n, double price, double quantity)
    {
        // The public method takes price before quantity, while the private helper takes quantity
        // before price.
        saleArticle(n, quantity, price);
        LOG.debug("saleArticle: " + job.isLastCommandOk());
        return job.isLastCommandOk();
    }

    @Override
    public boolean subTotal(double percent, double disc)
    {
        cmd.cmd_subtotal(percent, disc);
        return job.isLastCommandOk();
    }

    @Override
    public boolean getVAT(long type, double[] percent)
    {
        int id_table = 0x02;
        int id_record = 0x00;
        // Reads memory table 2, record 0, then takes response bytes 12 and 13. ByteBuffer reads
        // them big-endian, so 0x07, 0xD0 gives 2000, which becomes 20.0. percent must be non-null
        // with at least one element.
        cmd.cmd_get_memtable(id_table, id_record);
        byte[] bb = new byte[2];
        ArraysHelper.memcpy(bb, job.getResultData(), 12, 2);
        percent[0] = ByteBuffer.wrap(bb).getShort() / 100.0;
        return job.isLastCommandOk();
    }

    @Override
    public boolean cancelReceipt()
    {
        return cancelIfOpen();
    }

    private boolean saleArticle(int number, double quantity, double price)
    {
        cmd.cmd_salebynum(number, quantity, price);
        return job.isLastCommandOk();
    }

    private boolean programmingArticle(byte PLUType, int PLUNumber,
                                       byte bar_codes, byte status, double price,
                                       byte[] PLUName, int lenName)
    {
        cmd.cmd_addedit(PLUType, PLUNumber, bar_codes, status, price, PLUName, lenName);
        return job.isLastCommandOk();
    }

    /**
     * Convert a string to the printer's single-byte encoding, zero-terminated
     */
    private void convert(String name, byte[] buff, int slen)
    {
        // Copies at most slen characters, then writes a zero at the index after the last one
        // copied, so buff needs slen + 1 bytes.
        char[] cbuf = name.toCharArray();
        int n = 0;
        int l = slen;
        for (; (n < cbuf.length) && (n < l); n++)
        {
            byte b;
            int c = cbuf[n];
            // Values below 128 pass through unchanged. The code points listed below map to fixed
            // bytes, and anything unmatched outside 0x401..0x44F becomes a space (32).
            if (c < 128)
            {
                b = (byte) c;
            }
            else
            {
                switch (c)
                {
                    case 0x456:
                        b = (byte) 0xB3;
                        break;
                    case 0x406:
                        b = (byte) 0xB2;
                        break;
                    case 0x457:
                        b = (byte) 0xBF;
                        break;
                    case 0x407:
                        b = (byte) 0xAF;
                        break;
                    case 0x454:
                        b = (byte) 0xBA;
                        break;
                    case 0x404:
                        b = (byte) 0xAA;
                        break;
                    case 0x491:
                        b = (byte) 0xB4;
                        break;
                    case 0x490:
                        b = (byte) 0xA5;
                        break;
                    case 0x451:
                        b = (byte) 0xB8;
                        break;
                    case 0x401:
                        b = (byte) 0xA8;
                        break;
                    default:
                        // Codes in the range are shifted by a fixed offset: 0x410 minus 0x400 plus
                        // 0xB0 gives 0xC0.
                        if ((c > 0x400) && (c < 0x450))
                        {
                            c -= 0x400;
                            c += 0xB0;
                            b = (byte) c;
                        }
                        else
                        {
                            b = 32;
                        }
                        break;
                }
            }
            buff[n] = b;
        }
        // n is the smaller of the name's length and slen; with slen at most 255, this index stays
        // within tempbuf.
        buff[n] = 0;
    }
}
