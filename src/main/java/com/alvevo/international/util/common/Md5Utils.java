/*
 * Computes MD5 digests of files and strings as lowercase hex, returning either the full 32
 * characters or, when 16 is requested, the middle 16. Failures and null, empty or missing input
 * yield an empty string rather than an exception.
 */
package com.alvevo.international.util.common;

import com.alvevo.international.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    public static String fileMd5(File file) {
        return fileMd5(file, 32);
    }

    public static String fileMd5(File file, int bitNumber) {
        if (file != null && file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int readNumber;
                while ((readNumber = is.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, readNumber);
                }
                String md5 = bytesToHex(messageDigest.digest());
                if (bitNumber == 16 && md5.length() == 32) {
                    // Characters 8 to 24 of the 32-character hex digest, leaving 16 characters.
                    return md5.substring(8, 24);
                }
                return md5;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        // Also reached when reading or hashing threw, after the stream has been closed.
        return "";
    }

    public static String stringMd5(String s) {
        return stringMd5(s, 32);
    }

    public static String stringMd5(String s, int result_bit_cnt) {
        try {
            int l = 0;
            if (s != null) {
                l = s.length();
            } else {
                return "";
            }
            if (l > 0) {
                try {
                    MessageDigest messageDigest =
                            MessageDigest.getInstance("MD5");
                    // Any bit count other than 16 gives the full 32 characters.
                    if (result_bit_cnt == 16) {
                        return bytesToHex(messageDigest.digest(s.getBytes("utf-8"))).substring(8, 24);
                    } else {
                        return bytesToHex(messageDigest.digest(s.getBytes("utf-8")));
                    }
                } catch (Exception e) {
                    // Used when computing the digest throws; returns the ByteEncoder output of the
                    // UTF-8 bytes instead of a hash.
                    return new String(ByteEncoder.encode(s.getBytes("utf-8")));
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            final StringBuilder sb = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                // Masking turns signed bytes into 0..255: byte -1 becomes 255 and prints as "ff",
                // while 10 prints as "a" and is padded to "0a".
                int i = b & 0xff;
                String hex = Integer.toString(i, 16);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        }
    }

}
