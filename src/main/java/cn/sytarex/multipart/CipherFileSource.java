/*
 * Extends FileSource so that every read passes through a Cipher, and works out the length of the
 * transformed output by reading it once in full. The result is cached in contentLength, where -1
 * means not yet known.
 */
package cn.sytarex.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NullCipher;

public class CipherFileSource extends FileSource {

    private Cipher cipher;

    private long contentLength = -1;

    public CipherFileSource(File file, Cipher cipher) throws FileNotFoundException {
        super(file);
        this.cipher = cipher;
    }

    public CipherFileSource(String name, File file, Cipher cipher) throws FileNotFoundException {
        super(name, file);
        this.cipher = cipher;
    }

    @Override
    public InputStream openStream() throws IOException {
        InputStream in = super.openStream();
        // Without a cipher the bytes pass through a NullCipher unchanged, so callers always
        // receive a CipherInputStream.
        if (cipher == null) {
            return new CipherInputStream(in, new NullCipher());
        }

        return new CipherInputStream(in, this.cipher);
    }

    @Override
    public long getLength() {
        // The file's own size is not used because cipher output can differ in length from its
        // input, for example through block padding. Each call that finds no cached length opens a
        // new stream and counts bytes to the end.
        if (this.contentLength == -1) {
            byte[] buffer = new byte[1024];
            long sum = 0;
            InputStream is = null;
            try {
                is = this.openStream();
                int len;
                while ((len = is.read(buffer)) >= 0) {
                    // Summed in a long, so lengths past Integer.MAX_VALUE are counted correctly.
                    sum += len;
                }
                this.contentLength = sum;
            } catch (IOException e) {
                // A read failure leaves the length unknown (-1), so it is retried on the next call.
                this.contentLength = -1;
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return this.contentLength;
    }

}
