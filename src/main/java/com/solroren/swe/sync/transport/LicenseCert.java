/*
 * Converts a license record to and from bytes with BinaryReader and BinaryWriter: the strings
 * name, mmuId and orgsId in that order, then an int length and that many cert bytes.
 */
package com.solroren.swe.sync.transport;

import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LicenseCert {
    public byte[] cert;
    public String mmuId; 
    public String name; 
    public String orgsId;

    /**
     * Reads fields in the exact order toByteArray writes them; the length prefix decides how many
     * bytes go into cert.
     */
    public static LicenseCert fromByteArray(byte[] buf) throws IOException {
        try(ByteArrayInputStream is = new ByteArrayInputStream(buf)) {
            BinaryReader r = new BinaryReader(is);
            LicenseCert license = new LicenseCert();
            license.name = r.readString();
            license.mmuId = r.readString();
            license.orgsId = r.readString();
            int size = r.readInt();
            license.cert = r.readBytes(size);

            return license;
        }
    }

    /**
     * cert must be set, since its length is written before its bytes.
     */
    public byte[] toByteArray() throws IOException {
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            BinaryWriter w = new BinaryWriter(os);
            w.writeString(name);
            w.writeString(mmuId);
            w.writeString(orgsId);
            w.writeInt(cert.length);
            w.write(cert);
            w.flush();

            return os.toByteArray();
        }
    }

}
