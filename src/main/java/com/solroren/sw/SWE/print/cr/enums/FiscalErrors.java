package com.solroren.sw.SWE.print.cr.enums;

import com.solroren.sw.SWE.R;

/**
 * Errors of the work with the fiscal register: the link's own ones and the two kinds of refusal
 * of the device (NAC0: the request is wrong, NAC1: the command was not done), whose codes are
 * the device's error byte added to 0x100 or 0x200.
 */
public enum FiscalErrors {
    NO_ERROR(0x00, "No error", R.string.msg_fiscal_error_no_error),
    ERR_DATA_SEND(0x65, "Data were not sent", R.string.msg_fiscal_error_data_send),
    ERR_WHILE_OPEN(0x66, "The connection could not be opened", R.string.msg_fiscal_error_connection),
    ERR_BUSY(0x67, "The register is busy", R.string.msg_fiscal_error_busy),
    ERR_PORT_NOT_OPEN(0x68, "The connection is not open", R.string.msg_fiscal_error_connection),
    ERR_TIMEOUT(0x69, "The register does not answer", R.string.msg_fiscal_error_timeout),
    ERR_PORT_ISCLOSED(0x6A, "The connection is already closed", R.string.msg_fiscal_error_connection),
    ERR_PORT_ISOPEN(0x6B, "The connection is already open", R.string.msg_fiscal_error_connection),
    ERR_CLOSING(0x6C, "The connection could not be closed", R.string.msg_fiscal_error_connection),
    ERR_PASSSYMB(0x6D, "Wrong password symbol", R.string.msg_fiscal_error_password),
    ERR_INVALID_SUB(0x6E, "Invalid subcommand", R.string.msg_fiscal_error_unknown),
    ERR_UNKNOWN(0xFF, "Unknown error", R.string.msg_fiscal_error_unknown),
    ERR_GOT_NAC0(0x100, "The register refused the request", R.string.msg_fiscal_error_refused),
    ERR_GOT_NAC1(0x200, "The register did not do the command", R.string.msg_fiscal_error_not_done);

    private final int mErrorCode;
    private final String mValue;
    private final int mErrorResourceMessage;

    FiscalErrors(int errorCode, String value, int errorResourceMessage) {
        mErrorCode = errorCode;
        mValue = value;
        mErrorResourceMessage = errorResourceMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getValue() {
        return mValue;
    }

    public int getErrorResourceMessage() {
        return mErrorResourceMessage;
    }

    public static FiscalErrors getByCode(int code) {
        for (FiscalErrors error : values()) {
            if (error.mErrorCode == code)
                return error;
        }
        if (code >= ERR_GOT_NAC1.mErrorCode)
            return ERR_GOT_NAC1;
        if (code >= ERR_GOT_NAC0.mErrorCode)
            return ERR_GOT_NAC0;
        return ERR_UNKNOWN;
    }

    /**
     * The description with the device's own error number for a refusal.
     */
    public static String getErrorDescription(int code) {
        FiscalErrors error = getByCode(code);
        if (error == ERR_GOT_NAC0 || error == ERR_GOT_NAC1)
            return error.mValue + " (" + (code - error.mErrorCode) + ")";
        return error.mValue;
    }
}
