/*
 * Turns a string into cipher text and back: encrypt runs AES over the UTF-8 bytes and then
 * Base64-encodes them, and desEncrypt undoes both steps in reverse order. Both share one helper
 * that builds a new Cipher for the requested mode with the class's key and IV. Null input and
 * every failure return null, so callers must check for it.
 */
package calretro.kisslink.utils;

import java.nio.charset.Charset;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message encoding of the cloud relay API: AES/CBC with a fixed key and IV,
 * cipher text as URL-safe Base64 without padding or line breaks (it is sent
 * after "msg=" without URL-encoding).
 */
public class cryptogram {
    private static final String KEY = "kisslink_relay_k";
    private static final String IV = "kisslink_relay_v";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Each call builds its own Cipher, so concurrent callers never share one's state; the key and
     * IV strings are 16 UTF-8 bytes each, as AES-128 and the CBC block size need.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF8)));
        return cipher;
    }

    public static String encrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            // Any failure gives null, the same result as null input, so callers cannot tell the
            // two apart.
            return null;
        }
    }

    public static String desEncrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first; the URL decoder accepts missing padding but
            // rejects '+' and '/', which then end in the catch and return null.
            byte[] in = Base64.getUrlDecoder().decode(data.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
