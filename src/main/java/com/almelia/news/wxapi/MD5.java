/*
 * Computes MD5 digests and renders them as lowercase hexadecimal text, either from a string or
 * from a raw byte array. Both methods produce two hex characters per digest byte, so a result is
 * 32 characters long; they differ in how they treat empty input and failure.
 */
package com.almelia.news.wxapi;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5 {

    private MD5() {

    }

    public static String md5(String s) {
        // Null or empty input returns an empty string without hashing anything.
        if (TextUtils.isEmpty(s)) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff" rather
                // than "ffffffff"; values below 16 give a single digit, e.g. 0x0a gives "a", which
                // is padded to "0a" below.
                String str = Integer.toHexString(0xFF & aByte);
                if (str.length() == 1) {
                    sb.append("0").append(str);
                } else {
                    sb.append(str);
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return s;
        }
    }

    public final static String getMessageDigest(byte[] buffer) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The shift binds tighter than the mask, so the byte is shifted and then masked to
                // its high nibble; the mask drops the sign bits that widening to int brings in.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

}
