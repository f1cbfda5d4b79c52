package com.solroren.swe.sync.utils;

import com.solroren.swe.sync.transport.enums.Protocols;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * A sync server address: http:// or https:// (a whole URL, Protocols.HTTPS) or tcp:// or tls://
 * (host and port, Protocols.TCP). The constructor refuses anything else, or an address with no
 * host. toString gives the address as it was typed.
 */
public class Url implements Serializable {
    private final String mAddr;
    private final String mScheme;
    private final String mHost;
    private final int mPort;

    public Url(String addr) throws MalformedURLException {
        if (addr == null) {
            throw new MalformedURLException("empty address");
        }
        mAddr = addr.trim();
        URI uri;
        try {
            uri = new URI(mAddr);
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            throw new MalformedURLException("no protocol: " + mAddr);
        }
        mScheme = scheme.toLowerCase(Locale.ROOT);
        if (!mScheme.equals("http") && !mScheme.equals("https") && !mScheme.equals("tcp") && !mScheme.equals("tls")) {
            throw new MalformedURLException("unknown protocol: " + mScheme);
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new MalformedURLException("no host: " + mAddr);
        }
        mHost = uri.getHost();
        mPort = uri.getPort();
        if (getProtocol() == Protocols.TCP && mPort < 0) {
            throw new MalformedURLException("no port: " + mAddr);
        }
    }

    public Protocols getProtocol() {
        return mScheme.startsWith("http") ? Protocols.HTTPS : Protocols.TCP;
    }

    /** http, https, tcp or tls. */
    public String getScheme() {
        return mScheme;
    }

    public String getHost() {
        return mHost;
    }

    /** The port as typed, or "" when the address names none. */
    public String getPort() {
        return mPort < 0 ? "" : String.valueOf(mPort);
    }

    /** The port, or the scheme's default when the address names none. */
    public int getPortNumber() {
        if (mPort >= 0) {
            return mPort;
        }
        return mScheme.equals("http") ? 80 : 443;
    }

    /** Whether the connection is encrypted (https or tls). */
    public boolean isSecure() {
        return mScheme.equals("https") || mScheme.equals("tls");
    }

    @Override
    public String toString() {
        return mAddr;
    }
}
