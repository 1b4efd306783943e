/*
 * Static helpers used across the app: hashing and ID generation, Facebook validation timing
 * checks, barcode shape checks, an HTML footer for shared-list emails, and locale-based currency
 * formatting. The timing checks compare stored settings with the current clock in epoch seconds.
 * getCurrency and getCurrencyFormat apply the same rule for the "CS" country. getFormattedPrice
 * depends on them agreeing, so that the symbol it strips is the one the formatter wrote.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.ValsaRel.common.commonUtils.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utility {
    public static String utilityLogMessage = "";

    /**
     * Return string hex representation of the data's md5 hash.
     */
    public static String getMd5Hash(String data) {
        // The bytes come from data.getBytes(), so they use the platform default charset, and a
        // null data throws NullPointerException instead of reaching the catch below.
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data.getBytes());
            byte[] out = m.digest();

            // Signum 1 makes the 16 digest bytes read as a non-negative number, and toString(16)
            // drops leading zero digits. For example, a digest starting with byte 0x0a gives 31
            // hex digits, and the loop below prepends one zero.
            BigInteger bi = new BigInteger(1, out);
            String md5 = bi.toString(16);

            // pad with leading zeros to the full 32 hex digits
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

            return md5;

        } catch (NoSuchAlgorithmException e) {
            Logger.log("Utility.getMd5Hash() error " + e.getMessage(), 1);
            // Callers get null only when the MD5 algorithm is unavailable.
            return null;
        }
    }

    public static String getDeviceId() {
        TelephonyManager telephonyManager = ((TelephonyManager) ShopperApp.getContext().getSystemService(Context.TELEPHONY_SERVICE));
        String deviceIdString = telephonyManager.getDeviceId();
        // A null ID skips the hyphen removal and is returned as null.
        if (deviceIdString != null) {
            deviceIdString = deviceIdString.replace("-", "");
        }
        return deviceIdString;
    }

    public static String generateUUID() {
        String id = UUID.randomUUID().toString();
        // A random UUID string has 36 characters including four hyphens, so the result is always
        // 32 lowercase hex characters.
        id = id.replace("-", "");
        return id;
    }

    public static boolean isTimeForFBValidate() {
        // The stored last-check time is treated as epoch seconds and the interval as days, each
        // day adding 86,400 seconds. An interval of 7 therefore puts the next check 604,800
        // seconds after the last one.
        long nextTime = SettingsDal.getFacebookValidationLastCheckedDate() + (SettingsDal.getFacebookValidationInterval() * 24 * 60 * 60);
        long nowTime = System.currentTimeMillis() / 1000;
        // The comparison is strict: at exactly nextTime the check is not yet due.
        return nowTime > nextTime;
    }

    public static boolean isTimeForFBRequestPermission() {
        // Same rule as isTimeForFBValidate, but using the permission request's own last-check time
        // and interval.
        long nextTime = SettingsDal.getFacebookValidationPermissionLastCheckedDate() + (SettingsDal.getFacebookValidationPermissionInterval() * 24 * 60 * 60);
        long nowTime = System.currentTimeMillis() / 1000;
        return nowTime > nextTime;
    }

    public static String getTimeInReadableFormat() {
        // A new formatter is built on each call; the pattern gives local time with milliseconds
        // and a numeric zone offset such as +0100.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static boolean isValidbarcode(String barcode) {
        // Accepts only lengths 6, 8, 12 or 13 made entirely of ASCII digits. A 12-digit string
        // passes, while a 12-character string containing a letter, a 7-digit string or null
        // returns false.
        if (barcode != null
                && (barcode.length() == 6 || barcode.length() == 8 || barcode.length() == 12 || barcode.length() == 13)) {

            if (barcode.matches("[0-9]+")) {
                return true;
            }
        }
        return false;
    }

    public static String getEmailFooter() {
        String val = "";

        Uri itunesURI = Uri.parse("https://apps.example/ios-app");
        Uri blackberryURI = Uri.parse("http://links.example/bb");
        Uri androidURI = Uri.parse("http://links.example/android");

        Uri websiteURI = Uri.parse("http://www.listapp.example/");
        Uri facebookURI = Uri.parse("http://social.example/listapp");
        Uri twitterURI = Uri.parse("http://microblog.example/listapp");

        // The HTML uses br tags for line breaks; each store and social link shows its own URI as
        // link text, while the website link shows a fixed host name.
        val = "<br><br><br>If you would prefer to view this list in Shopper and keep the list in sync with the sender, please purchase Shopper.<br>"
                + "To purchase Shopper click here : <a href=\"" + itunesURI + "\">" + itunesURI
                + "</a>. Once you own Shopper you can receive shared lists from this sender.<br>"
                + "Shared lists are visible to both parties and are kept synchronized.<br><br>"
                + "Blackberry: click here to open the App World : <a href=\"" + blackberryURI + "\">" + blackberryURI
                + "</a><br>" + "Android: click here to open the Android Market : <a href=\"" + androidURI + "\">"
                + androidURI + "</a><br><br>Have a great day.<br>The Shopper Team<br><br>Visit us at: <a href=\""
                + websiteURI + "\">www.listapp.example</a><br>Folow us on FaceBook : <a href=\"" + facebookURI
                + "\">" + facebookURI + "</a> or Twitter : <a href=\"" + twitterURI + "\">" + twitterURI
                + "</a>";
        return val;
    }

    public static Currency getCurrency() {
        // the "CS" country falls back to US currency
        if (Locale.getDefault().getCountry().equals("CS")) {
            return Currency.getInstance(Locale.US);
        } else {
            try {
                return Currency.getInstance(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                // A locale without a country has no currency; take the one its number format uses.
                return NumberFormat.getCurrencyInstance(Locale.getDefault()).getCurrency();
            }
        }
    }

    public static String getFormattedPrice(double price) {
        String priceString = "";

        // A zero price yields an empty string instead of a formatted zero.
        if (price != 0) {
            Currency currency = Utility.getCurrency();
            // The number is formatted with the currency pattern and the symbol is then removed;
            // under a US locale, 3.5 becomes "$3.50" and then "3.50".
            priceString = Utility.getCurrencyFormat().format(price)
                    .replace(currency.getSymbol(), "");
        }
        return priceString;
    }

    public static NumberFormat getCurrencyFormat() {

        // Mirrors the "CS" check in getCurrency so that the formatter and the currency symbol come
        // from the same locale.
        if (Locale.getDefault().getCountry().equals("CS")) {
            return NumberFormat.getCurrencyInstance(Locale.US);
        } else {
            return NumberFormat.getCurrencyInstance(Locale.getDefault());
        }
    }
}
