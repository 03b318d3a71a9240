/*
 * Collects app-wide constants and small static helpers. The constants cover the log tag, the ad
 * network choice, site URLs, intent and broadcast keys, and storage paths. The helpers handle
 * connectivity checks, zero padding, snackbars, email validation and human-readable byte sizes.
 * The helpers don't call each other, though the long-based getFileSize uses the shared format
 * field.
 */
package com.obdalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.obdalia.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class Constants {
    public static final String TAG = "WebApp";

    public static String getExitAppMessage(Context context) {
        return "Please Rate the <b>" + context.getString(R.string.app_name) + "</b> app on the Play Store a <b>5-star</b> rating. Your support is very important to us.";
    }

    public static final Integer FACEBOOK_AD = 1;
    public static final Integer GOOGLE_AD = 2;
    /**
     * Selects one of the two codes above; it is set to GOOGLE_AD, so its value is 2.
     */
    public static final Integer AD_TYPE = GOOGLE_AD;
    public static final Integer AD_REPEAT = 10;


    public static final String LAST_CALLED_URL = "LAST_CALLED_URL";
    public static final String GOOGLE_QUERY_URL = "https://www.google.com/search?query=";
    public static final String BASE_URL = "https://news-site.example/wp-json/wp/v2/";
    public static final String PRIVACY_URL = "https://sites.example/privacy-policy/";
    public static final String CONTACT_US_URL = "https://sites.example/contact-us/";
    public static final String DISCLAIMER_URL = "https://sites.example/about-us/";

    public static final String MAIN_CAT_ID = "131,83";
    public static final String NEWS_DETAILS_ID = "129,87,130,89,132";
    public static final String NEWS_DETAILS_TITLE = "Khabre Jara Hatke";

    public static final String VIEW_TYPE = "VIEW_TYPE";

    public static final String TAB_ID = "TAB_ID";

    public static final String FILE_NAME = "FILE_NAME";
    public static final String DOWNLOADED = "Downloaded";
    public static final String FILE_URL = "FILE_URL";
    public static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    public static final String DOWNLOAD_BRODCAST_RECEIVER = "com.new_browser.service.receiver";
    public static final String DOWNLOADING_PROGRESS = "DOWNLOADING_PROGRESS";
    public static final String DOWNLOADS_BYTES = "DOWNLOADS_BYTES";
    public static final String DOWNLOADING_RESULT = "DOWNLOADING_RESULT";

    /**
     * Built once when the class initializes, from the external storage root; the trailing slash
     * lets file names be appended directly.
     */
    public static final String myAppDir = Environment.getExternalStorageDirectory().toString() + "/AsbBrowser/";
    public static final String myTabsDir = Environment.getExternalStorageDirectory().toString() + "/AsbBrowserTabs/";

    /**
     * True only for an active Wi-Fi or mobile network; no active network, or one of another type
     * such as Ethernet, gives false.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", while 12 gives "12".
     */
    public static String getDD(int i) {
        return (i > 9 ? "" : "0") + i;
    }

    public static void ShowSnackbar(CoordinatorLayout layout, String msg) {
        Snackbar snackbar = Snackbar.make(layout, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        return pattern.matcher(email).matches();
    }

    /**
     * "#.##" keeps up to two decimals and drops trailing zeros, so 1.5 gives "1.5" and 2.0 gives
     * "2"; decimalFormat always prints two decimals, so 0.5 gives "0.50".
     */
    public static final DecimalFormat format = new DecimalFormat("#.##");
    public static DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    public static final long MiB = 1024 * 1024;
    public static final long KiB = 1024;
    /**
     * Computed in int arithmetic; 1024 cubed is 1,073,741,824, which still fits in an int before
     * widening to long.
     */
    public static final long GiB = 1024 * 1024 * 1024;

    /**
     * Comparisons are strict, so exactly 1024 bytes prints "1024 B"; 1536 prints "1.5 KB", and
     * 5,242,880 prints "5 MB".
     */
    public static String getFileSize(long size) {

        return size > GiB ? format.format((double) size / GiB) + " GB" : size > MiB ? format.format((double) size / MiB) + " MB" : size > KiB ? format.format((double) size / KiB) + " KB" : format.format(size) + " B";
    }

    /**
     * Returns "Is't File" for directories and missing paths. The double is printed unrounded: 1536
     * bytes gives "1.5 KB", 1500 gives "1.46484375 KB", and 512 gives "512.0 B".
     */
    public static String getFileSize(File file) {
        String result = "Is't File";
        if (file.isFile()) {
            double length = file.length();
            if (length > GiB) {
                result = length / GiB + " GB";
            } else if (length > MiB) {
                result = length / MiB + " MB";
            } else if (length > KiB) {
                result = length / KiB + " KB";
            } else {
                result = length + " B";
            }
        }
        return result;
    }
}
