/*
 * Keeps one generated secret in a private app file. getPass reads it, and when there is no file it
 * makes a random 256-bit AES key, writes it, and reads it back. The key's Base64 text is
 * Base64-encoded once more when written and decoded once when read, so callers get the key's
 * Base64 string.
 */
package pl.tallatia.cofinapp.module.utils;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import pl.tallatia.cofinapp.module.api.utils.Logs;

public class SecureUtils {
    private static final String fileName = "test.qa";

    public static String getPass(Context context) {
        String pass = getFromFile(context);
        // Null means the file does not exist; the empty string from a failed read is returned as
        // is and does not make a new key.
        if (pass != null) {
            return pass;
        } else {
            SecureUtils.saveInFile(generateRandomKey(), context);
            // saveInFile swallows write errors, so this second read returns whatever the file then
            // holds, or null if it was never created.
            return getFromFile(context);
        }
    }

    private static String getFromFile(Context context) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }

        String str = "";
        try {
            FileInputStream stream = new FileInputStream(file);

            str = convertStreamToString(stream);
            stream.close();
        } catch (Exception e) {
            // A read failure gives "" rather than null, which getPass treats as a stored value.
            return "";
        }
        return new String(Base64.decode(str.getBytes(), Base64.NO_CLOSE));
    }

    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Each line gets a trailing newline before decoding.
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private static void saveInFile(String value, Context context) {
        try {
            // MODE_PRIVATE replaces any existing file with the new content.
            FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            stream.write(Base64.encode(value.getBytes(), Base64.NO_CLOSE));
            stream.close();
        } catch (Exception e) {
        }
    }

    private static String generateRandomKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            SecretKey key = keyGen.generateKey();
            // The 32 random key bytes are turned into a Base64 String, so every byte of the
            // raw key is kept in the stored key.
            return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Logs.e(e.getMessage());
        }
        return null;
    }
}
