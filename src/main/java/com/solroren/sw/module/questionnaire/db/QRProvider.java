package com.solroren.sw.module.questionnaire.db;

import com.solroren.sw.module.questionnaire.QRModel;

/**
 * Builds or finds the questionnaire and response the screen works on (see QRProviderFactory).
 */
public interface QRProvider {

    QRModel getQRPair();
}
