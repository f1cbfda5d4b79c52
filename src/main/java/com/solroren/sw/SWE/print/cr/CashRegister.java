/*
 * Wraps the fiscal cash-register driver chosen by the printer settings behind calls that are
 * checked against a missing driver. init must run first: it reads the configured register, stores
 * its address, gets a ManagerBase for its type from FactoryManager and clears the code provider.
 * Until then every operation returns false, -1.0 or an empty string without reaching a device.
 * connect opens the device at the stored address and records a failure so the error text reports a
 * connection problem instead of the driver's message. Sales map article codes to register codes
 * through the SettingsDb code provider, which is cleared on init and after a Z report.
 */
package com.solroren.sw.SWE.print.cr;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.print.cr.manager.FactoryManager;
import com.solroren.sw.SWE.print.cr.manager.ManagerBase;

public class CashRegister {
    /**
     * Null until init finds a configured register; every operation checks it before calling the
     * driver.
     */
    private ManagerBase mCRManager = null;
    private String mAddress = null;

    /*
     * контролируем, что касса есть в базе
     */
    private boolean mIsInit;

    private boolean mIsConnected;
    /**
     * Set by a failed connect and cleared by disconnect; decides which message getErrorDiscription
     * returns.
     */
    private boolean mConnectionError;


    public CashRegister() {
    }

    public boolean init() {
        mIsInit = false;
        Printer chr = SettingsDb.getPrint().getCashRegister();
        if (chr != null) {
            mAddress = chr.address;
            mCRManager = FactoryManager.getInstance().getCR(chr.type);
            // Clearing the mapping makes the next sale of each article register it again with full
            // details.
            SettingsDb.getCodeProvider().clear();
            mIsInit = true;
        }

        return mIsInit;
    }

    public boolean connect() {
        // Reset before the attempt so a missing driver reports not connected.
        mIsConnected = false;
        if (mCRManager != null) {
            mIsConnected = mCRManager.connect(mAddress);
            mConnectionError = !mIsConnected;
        }
        return mIsConnected;
    }

    public boolean disconnect() {
        boolean result = false;
        if (mCRManager != null) {
            result = mCRManager.disconnect();
        }
        // Cleared even when there is no driver or the disconnect fails.
        mConnectionError = false;
        return result;
    }

    public boolean openFiscalReceipt() {
        boolean result = false;
        if (mCRManager != null) {
            result = mCRManager.openFiscalReceipt();
        }
        return result;
    }

    public boolean closeFiscalReceipt() {
        boolean result = false;
        if (mCRManager != null) {
            result = mCRManager.closeFiscalReceipt();
        }
        return result;
    }

    public boolean sale(int mCode, int vat, String text, double value, double quantity, double markup, double discount) {
        boolean result = false;
        if (mCRManager != null && mCRManager.canSale()) {
            // Lines below 0.01, e.g. 0.004, count as success without reaching the register.
            if (value < 0.01) {
                result = true;
            } else {
                int crCode = (int) SettingsDb.getCodeProvider().get(mCode);
                // -1 means the article has not been sent since the mapping was last cleared, so a
                // new register code is assigned and the full sale with VAT, text, markup and
                // discount is sent; later sales of the same article send only code, value and
                // quantity.
                if (crCode == -1) {
                    crCode = (int) SettingsDb.getCodeProvider().add(mCode);
                    result = mCRManager.sale(crCode, vat, text, value, quantity, markup, discount);
                } else {
                    // ignore text discounts and markups
                    result = mCRManager.sale(crCode, value, quantity);
                }
            }
        }
        return result;
    }
    @SuppressWarnings("UnusedReturnValue")
    public boolean performReport(ECRReports utype) {
        boolean result = false;
        if (mCRManager != null) {
            result = mCRManager.performReport(utype);
            // The mapping is cleared after a Z report whether or not the report succeeded.
            if (utype == ECRReports.Z_REPORT){
                SettingsDb.getCodeProvider().clear();
            }
        }
        return result;
    }

    public boolean performReport(ECRReports utype, int start, int end) {
        boolean result = false;
        if (mCRManager != null){
            result = mCRManager.performReport(utype, start, end);
        }
        return result;
    }
    public boolean getReport(ECRReports utype) {
        boolean result = false;
        if (mCRManager != null){
            result = mCRManager.getReport(utype);
        }
        return result;
    }

    public boolean subTotal(double value1, double value2) {
        boolean result = false;
        if (mCRManager != null) {
            // both values are practically zero
            if (value1 < 0.00001 && value1 > -0.00001 && value2 < 0.00001 && value2 > -0.00001) {
                result = true;
            } else {
                // value2 is nudged 0.000001 away from zero, e.g. 2.5 becomes 2.500001 and -2.5
                // becomes -2.500001; a zero value2 becomes -0.000001.
                result = mCRManager.subTotal(value1, value2 > 0 ? value2 + 0.000001 : value2 - 0.000001 );
            }
        }
        return result;
    }

    public double getVat(int i) {
        // The driver writes into this one-element array; -1.0 remains if there is no driver or
        // nothing was written.
        double[] result = {-1.0};
        if (mCRManager != null) {
            mCRManager.getVAT(i, result);
        }
        return result[0];
    }

    public boolean cashAdd(double value) {
        boolean result = false;
        if (mCRManager != null){
            result = mCRManager.cashAdd(value);
        }
        return result;
    }

    public boolean cashSub(double value) {
        boolean result = false;
        if (mCRManager != null){
            result = mCRManager.cashSub(value);
        }
        return result;
    }

    public boolean performFPReport(int startYear, int endYear, int startMonth, int endMonth, int optParam1, int optParam2) {
        boolean result = false;
        if (mCRManager != null){
            result = mCRManager.performFPReport(startYear, endYear, startMonth, endMonth, optParam1, optParam2);
        }
        return result;
    }

    public double cashOnHand() {
        // -1.0 signals that no driver is set up.
        double result = -1.0;
        if (mCRManager != null){
            result = mCRManager.cashOnHand();
        }
        return result;
    }

    public boolean cancelReceipt() {
        boolean result = false;
        if (mCRManager != null){
            result = mCRManager.cancelReceipt();
        }
        return result;
    }

    public String getErrorDiscription() {
        // Empty string without a driver, the connection-failure text after a failed connect,
        // otherwise the driver's own description.
        if (mCRManager != null) {
            if (!mConnectionError) {
                return mCRManager.getErrorDescription();
            }

            return SalesWorksApplication.getContext().getString(R.string.msg_cash_register_error_connect);
        }
        return "";
    }

    public FiscalErrors getError() {
        // ERR_UNKNOWN when no driver exists; otherwise the driver's last error code is mapped
        // through FiscalErrors.
        return mCRManager != null ? FiscalErrors.getByCode(mCRManager.getLastError()) : FiscalErrors.ERR_UNKNOWN;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    @SuppressWarnings("unused")
    private int getTaxType() {
        if (mCRManager != null) {
            int []res = new int[1];
            mCRManager.getTaxType(res);
        }
        return -1;
    }
}
