package com.solroren.sw.general.outlet_inventorization;

/**
 * A POS screen that takes scanned QR codes: checks a scanned code against its equipment, keeps a
 * free scan, or gives the code to the item being scanned for.
 */
public interface IScannedQRChecking {
    void checkScannedQr(String scannedQr);

    boolean addScanCode(String scanCode);

    boolean setScanCodeToItem(String scanCode);
}
