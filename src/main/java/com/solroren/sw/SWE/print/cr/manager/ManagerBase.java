package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.sw.SWE.print.cr.enums.ECRReports;

import java.util.Calendar;

/**
 * Default cash-register driver. Every operation reports failure (false, 0 or 0.0) and canSale
 * reports true unless a subclass overrides it. An unsupported device therefore fails each call
 * instead of throwing.
 */
public class ManagerBase
{
    protected byte mTemporary[][] = new byte[4][1024];
    protected String mErrorDescription = "";
    protected int mOperatorID = 0;
    protected boolean mCanSale = true;

    /**
     * 0 here; subclasses return the device's own last error code.
     */
    public int getLastError()
    {
        return 0;
    }

    public String getErrorDescription()
    {
        return mErrorDescription;
    }

    /**
     * Check whether sales are allowed
     *
     * @return always true
     */
    public boolean canSale()
    {
        return true;
    }

    public boolean connect(String fp)
    {
        // No connection is attempted; subclasses decide how the fp string is used.
        return false;
    }

    /**
     * Disconnect from fiscal printer
     *
     * @return true - success, false - error
     */
    public boolean disconnect()
    {
        return false;
    }

    public boolean isConnected()
    {
        return false;
    }

    /**
     * Perform 'Z report' and reset fiscal printer
     *
     * @return true - success, false - error
     */
    public boolean performReport(ECRReports type)
    {
        return false;
    }

    public boolean performReport(ECRReports type, int id_mode, int mode)
    {
        return false;
    }

    /**
     * Get the 'Z report' or 'X report'
     *
     * @param type - 'Z report' or 'X report'
     * @return true - success, false - error
     */
    public boolean getReport(ECRReports type)
    {
        return false;
    }

    /**
     * Складів информацию о продажах за период с выводом бумажного отчета
     *
     * @param dayFrom
     * @param monthFrom
     * @param yearFrom
     * @param dayTo
     * @param monthTo
     * @param yearTo
     */
    public boolean performFPReport(int dayFrom, int monthFrom, int yearFrom, int dayTo, int monthTo, int yearTo)
    {
        return false;
    }

    /**
     * Введение/ выведение денежных сумм в кассу
     *
     * @param amount сумма которую вносят\выводят
     */
    public boolean cashAdd(double amount)
    {
        return false;
    }

    /**
     * Производит снятие денег из кассы
     *
     * @param amount сумма которую снимают
     */
    public boolean cashSub(double amount)
    {
        return false;
    }

    /**
     * @return сумму, оставшихся денег в кассе
     */
    public double cashOnHand()
    {
        // 0.0 here; callers cannot tell this default from an empty till.
        return 0.0;
    }

    /**
     * Get tax type
     *
     * @return true - success, false - error
     */
    public boolean getTaxType(int[] typetax)
    {
        return false;
    }

    /**
     * Set VATs
     *
     * @return true - success, false - error
     */
    public boolean setVAT(
            double vat0,
            double vat1,
            double vat2,
            double vat3)
    {
        return false;
    }

    /**
     * Open fiscal receipt
     *
     * @return true - success, false - error
     */
    public boolean openFiscalReceipt()
    {
        return false;
    }

    /**
     * Close fiscal receipt
     *
     * @return true - success, false - error
     */
    public boolean closeFiscalReceipt()
    {
        return false;
    }

    /**
     * Cancel current receipt
     * 
     * @return true - success, false - error
     */
    public boolean cancelReceipt()
    {
        return false;
    }

    /**
     * API method - prepares receipt for sale
     *
     * @param taxGroupNo  tax number
     * @param artN        article number
     * @param artName     articale name
     * @param price       price
     * @param quantity    quantity
     * @param discPercent discount in percent
     * @param disc        absolute discount
     * @return return true if ok
     */
    public boolean sale(
            int artN,
            int taxGroupNo,
            String artName,
            double price,
            double quantity,
            double discPercent,
            double disc)
    {
        return false;
    }

    /**
     * API method - performs selling
     *
     * @param artN     article number
     * @param price    price
     * @param quantity quantity
     * @return return true if ok
     */
    public boolean sale(int artN, double price, double quantity)
    {
        return false;
    }

    /**
     * API method - calculates full price
     *
     * @param discPercent discount (%, 0..100)
     * @param disc        discount
     * @return true if ok, or false if error
     */
    public boolean subTotal(double discPercent, double disc)
    {
        return false;
    }

    /**
     * Get the pricisce of current VAT
     *
     * @param percent - an output of the percent's value
     * @return true - success, false - error
     */
    public boolean getVAT(long typetax, double[] percent)
    {
        return false;
    }

    /**
     * Set date on the printer
     *
     * @param date - data set
     * @return true - success, false - error
     */
    public boolean setDate(Calendar date)
    {
        return false;
    }

    /**
     * Set time on the printer
     *
     * @param time - time set
     * @return true - success, false - error
     */
    public boolean setTime(Calendar time)
    {
        return false;
    }
}
