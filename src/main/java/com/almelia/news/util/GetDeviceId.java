/*
 * Produces a per-install device identifier and caches it in a hidden file under the app's files
 * directory. getDeviceId returns the stored value when there is one. Otherwise it uses the IMEI if
 * READ_PHONE_STATE is granted, or else a random UUID. It then hashes the result with MD5 into 32
 * lowercase hex characters and saves it, so later calls simply read the file.
 */
package com.almelia.news.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 功能：获取设备唯一ID。
 */
public class GetDeviceId {


    private static final String DEVICES_FILE_NAME = ".dvced";

    private static final String CACHE_IMAGE_DIR = "aray/cache/dnt";


    public static String getDeviceId(Context context) {


        String devicesId = readDeviceID(context);


        // A missing file gives null and an empty file gives ""; both lead to generating a new id.
        if (devicesId != null && !"".equals(devicesId)) {
            return devicesId;
        }

        StringBuffer devId = new StringBuffer();


        try {
            String imei = getIMIEStatus(context);
            if (imei != null) {
                devId.append(imei);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getIMIEStatus returns "" when permission is missing or the call throws, which appends
        // nothing, so this length check also covers that case.
        if (devId.length() <= 0) {
            devId.append(UUID.randomUUID().toString().replace("-", ""));
        }

        // Passing false yields lowercase hex, because getMD5 forwards this flag to bytesToHex as
        // isUpperCase.
        String id = getMD5(devId.toString(), false);

        if (devId.length() > 0) {
            saveDeviceID(id,context);
        }
        return id;

    }

    /**
     * Reads the whole file as UTF-8, one character at a time. Any IOException, including a file
     * not yet written, returns null.
     */
    public static String readDeviceID(Context context) {

        File deviceFile = getDevicesDir(context);

        StringBuffer buf = new StringBuffer();
        try {
            FileInputStream fis = new FileInputStream(deviceFile);
            InputStreamReader inputStreamReader= new InputStreamReader(fis, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            int d = -1;
            while ((d = reader.read()) > -1) {
                buf.append((char) d);
            }
            reader.close();
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


    }

    private static String getIMIEStatus(Context context) {
        String deviceId = "";
       try {
           TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

           // Without the permission, deviceId stays "" and TelephonyManager is not queried; any
           // exception also yields "".
           if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
           }else{
               deviceId = tm.getDeviceId();
           }
       }catch (Exception e){
           return deviceId;
       }

        return deviceId;
    }


    public static void saveDeviceID(String id, Context context) {


        File deviceFile = getDevicesDir(context);
        try {
            FileOutputStream out = new FileOutputStream(
                    deviceFile);

            OutputStreamWriter o = new OutputStreamWriter(out, "UTF-8");

            o.write(id);
            o.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getMD5(String val, boolean is16Bit) {


        MessageDigest md5 = null;
        String resulString = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; any failure makes the method return "".
            byte[] byteArray = val.getBytes();
            byte[] md5Bytes = md5.digest(byteArray);
            resulString = bytesToHex(md5Bytes, is16Bit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resulString;
    }

    /**
     * Each byte becomes two hex digits: -1 is shifted by 256 to 255 and printed as ff, while 10
     * gets a leading zero to give 0a, so a 16-byte digest yields 32 characters.
     */
    public static String bytesToHex(byte[] bytes, boolean isUpperCase) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }

        if (isUpperCase) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }


    /**
     * Creates the folder but not the file; FileOutputStream in saveDeviceID creates the file on
     * first write.
     */
    private static File getDevicesDir(Context context) {

        File cacheDir = new File(context.getFilesDir(), CACHE_IMAGE_DIR);


        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File deviceFile = new File(cacheDir, DEVICES_FILE_NAME);


        return deviceFile;
    }
}
