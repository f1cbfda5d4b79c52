package com.solroren.swe.sync.exceptions;

import com.solroren.swe.sync.utils.Url;

import java.security.cert.X509Certificate;

/**
 * The server showed a certificate that is not trusted. The user can choose to trust it for the
 * server's host.
 */
public class CertificateException extends SyncException {
    public final Url serverAddr;
    public final X509Certificate certificate;

    public CertificateException(Url serverAddr, X509Certificate certificate, String message) {
        super(ErrorCode.CertificateError, message);
        this.serverAddr = serverAddr;
        this.certificate = certificate;
    }
}
