/*
 * Collects device, battery, screen, network and cell readings into one JSON object. buildInfoJson
 * takes the values G gathers (cell info, connection type, charging status, brightness, version
 * name). It adds the coordinates stored in G.preferences, the battery level held in
 * G.batteryLevel, OS fields, a formatted device name and the first non-loopback IPv4 address.
 * G.preferences must be set before the call, and G.getChargingStatus should run first so the level
 * is current; G.onCreate does both in that order.
 */
package com.qualerex.paas.Utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Drops the manufacturer when the model already begins with it (a case-sensitive check);
     * otherwise prefixes it, capitalizing only the manufacturer part, so "acme" and "X1" give
     * "Acme X1".
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace character and leaves the
     * rest as is. Non-letters do not use up the pending capital, so "2nd gen" becomes "2Nd Gen".
     * Null or empty input comes back unchanged.
     */
    private static String capitalizeWords(String s){
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. A colon in the text form marks IPv6. IPv6 results are trimmed and uppercased, so
     * "fe80::1%wlan0" becomes "FE80::1". Returns an empty string when nothing matches or the
     * lookup throws.
     */
    public static String getDeviceIp(boolean ipv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (ipv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "";
    }

    /**
     * Maps a mobile network code to a fixed label; 19 and 70 share one label, and any code not
     * listed yields an empty string.
     */
    private static String getOperatorName(int mnc) {
        String operatorName = "";
        switch (mnc){
            case 11:
                operatorName = "HamrahAval";
                break;
            case 14:
                operatorName = "TKC_kfzo";
                break;
            case 35:
                operatorName = "IranCell";
                break;
            case 20:
                operatorName = "Rightel";
                break;
            case 19:
            case 70:
                operatorName = "MTCE";
                break;
            case 32:
                operatorName = "Talia";
                break;
        }
        return operatorName;
    }

    public static JSONObject buildInfoJson(G.CellInfo cellInfo,String connectionType, String chargingStatus, int screenBrightness, String appVersionName){
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("lng", G.preferences.getString("longitude","51.4573208"));
            infoJson.put("lat", G.preferences.getString("latitude","35.8025001"));
            if (cellInfo != null){
                infoJson.put("operator", getOperatorName(Integer.valueOf(cellInfo.mnc)));
                infoJson.put("mcc", cellInfo.mcc);
                infoJson.put("mnc", cellInfo.mnc);
                infoJson.put("lac", cellInfo.lac);
                infoJson.put("cid", cellInfo.cid);
            }else {
                // Without cell info each cell key is still written as an empty string, so the JSON
                // keeps the same keys either way.
                infoJson.put("operator", "");
                infoJson.put("mcc", "");
                infoJson.put("mnc", "");
                infoJson.put("lac", "");
                infoJson.put("cid", "");
            }

            infoJson.put("batteryPercentage", G.batteryLevel);
            infoJson.put("chargingStatus",chargingStatus);
            // Scales the 0–255 setting to a percentage with integer math, multiplying first: 128
            // gives 12800/255 = 50.
            infoJson.put("screenBrightness", screenBrightness * 100/255);
            infoJson.put("os", "Android");
            infoJson.put("osVersion", Build.VERSION.RELEASE);
            // Removes the dots and parses the rest, so "1.2.3" becomes 123. Only JSONException is
            // caught here, so a version that is not all digits once the dots are gone throws
            // NumberFormatException out of this method.
            infoJson.put("clientVersion", Integer.valueOf(appVersionName.replaceAll("\\.", "")));
            infoJson.put("deviceName", getDeviceName());
            infoJson.put("deviceIP", getDeviceIp(true));

            infoJson.put("internetInterface", connectionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoJson;
    }
}
