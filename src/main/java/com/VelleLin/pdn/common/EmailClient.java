/*
 * Sends one recognition result to a fixed debug mailbox. sendEmail builds a single comma-separated
 * line of time, name, network type, status and two durations, saves the object's image to the
 * shared media store, then starts an ACTION_SEND intent carrying the text and that image. The
 * context passed to the constructor must reach system services, the content resolver and
 * startActivity.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.VelleLin.pdn.beans.PDNSlyceObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class EmailClient {
    private Context context = null;

    private final static String emailAddress = "debug@adnetwork.example";
    private final static String emailSubject = "Debug info from PDN network";

    public EmailClient(Context context) {
        this.context = context;
    }

    public void sendEmail(PDNSlyceObject obj) {
        // The end date is epoch milliseconds; "hh" is a 12-hour clock and the pattern has no AM/PM
        // marker.
        String m_selected_time = DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date(obj.getRecognitionEndDate())).toString();
        String m_bar_code = obj.getName();
        String networkType = "";
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked first, so when both networks are connected the label is WI-FI; the
        // mobile label is fixed text whatever the radio generation.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isAvailable() && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            networkType = "WI-FI";
        } else if (mobile != null && mobile.isAvailable() && mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            networkType = "Mobile 3G";
        } else {
            networkType = "None";
        }

        // Any status other than the two finished cases below is reported as "Error".
        String status = "Error";
        switch (obj.getRecognitionStatus()) {
            case RecognitionStatusFinishedSuccessNotFound:
                status = "NotFound";
                break;
            case RecognitionStatusFinishedSuccessFound:
                status = "Success";
                break;
            default:
                break;
        }

        // Durations are millisecond differences divided by 1000 and shown with three decimals.
        // E.g. an upload 1500 ms after start gives "1.500", and 1234500 ms gives "1,234.500".
        DecimalFormat df = new DecimalFormat("#,###.000");
        String sFirstStageTime = df.format((double)(obj.getRecognitionUploadDate()- obj.getRecognitionStartDate())/1000);
        String sTotalTime = df.format((double)(obj.getRecognitionEndDate()- obj.getRecognitionStartDate())/1000);
        String mRecognitionImage = obj.getImage();

        byte[] image = obj.getObjectImage();
        // getObjectImage must return bytes; an undecodable array gives a null bitmap.
        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Only on API 19, this makes sure the camera folder under external storage exists before
        // the media-store insert; mkdir creates just that last folder.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
        }
        // insertImage stores the bitmap in the gallery and returns a content URI string, which the
        // mail app later reads through EXTRA_STREAM.
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "itemImage", null));
        // The field order here is the column order of the report line.
        String emailText = m_selected_time + ", " + m_bar_code + ", " + networkType + ", " + status + ", "
                + sFirstStageTime + ", " + sTotalTime + ", " + "PDN" + ", " + mRecognitionImage;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // This second setType replaces "plain/text", so the intent goes out typed as image/png.
        intent.setType("image/png");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets startActivity succeed even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
