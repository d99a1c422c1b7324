/*
 * Checks that CipherFileSource reports the length its bytes will have after the cipher, not the
 * file's own length.
 */
package cn.sytarex.multipart;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CipherFileSourceTest {

    @Test
    public void lengthIsThatOfTheTransformedStream() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Twenty-two bytes are written; the checks below depend on that count, not on the
            // content or the key.
            out.write(new byte[22]);
        }
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        // 22 bytes pad to two 16-byte blocks
        assertEquals(32, new CipherFileSource("up.bin", file, aes).getLength());
        // Without a cipher the length is the file's own.
        assertEquals(22, new CipherFileSource(file, null).getLength());
    }
}
