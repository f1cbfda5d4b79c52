package com.solroren.swe.sync.ie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A sync file with its hash, which is kept beside it in "&lt;name&gt;.hash" (one value a line), so
 * that a later run that uploads or checks the file finds it.
 */
public class HashedFile extends File {

    public HashedFile(File parent, String name) {
        super(parent, name);
    }

    private File getHashFile() {
        return new File(getPath() + ".hash");
    }

    public String[] getHash() {
        File f = getHashFile();
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[(int) f.length()];
            int n = in.read(buf);
            String text = new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new String[0] : text.split("\n");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setHash(String[] hash) throws IOException {
        if (hash == null) {
            getHashFile().delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getHashFile())) {
            out.write(String.join("\n", hash).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public boolean delete() {
        getHashFile().delete();
        return super.delete();
    }
}
