package com.valvirel.watasiha.programabletimer.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;

import java.util.Locale;

public class mUtility {

    private static StringBuilder sb;

    private mUtility() {
    }

    /**
     * Every call clears and returns the same builder, so a caller must finish with it (for example
     * by calling toString()) before anyone calls this again, and it is not for use from several
     * threads.
     */
    public static StringBuilder getSbInstance() {
        if (sb == null) {
            sb = new StringBuilder();
        }

        sb.setLength(0);
        return sb;
    }

    public static boolean isSettingLanguageJapanese() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (lang.equals("ja")) {
            return true;
        } else {
            return false;
        }
    }

    // 任意の文字列をユニコードに変換
    public static String convertToUnicode(String input) {
        StringBuilder sb = new StringBuilder();
        // Steps by code point, so a surrogate pair such as U+1F600 gives one code.
        for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
            sb.append(String.format("\\u%04X", Character.codePointAt(input, i)));
        }
        return sb.toString();
    }

    // ユニコードを任意の文字列に変換
    public static String convertFromUnicode(String unicode) {
        String[] codes = unicode.split("\\\\u");
        int size = codes.length - 1;
        int[] ints = new int[size];

        for (int i = 0; i < size; i++) {
            // Each piece is read as one hex number, so five-digit codes round-trip, but any other
            // character between codes throws NumberFormatException.
            ints[i] = Integer.parseInt(codes[i + 1], 16);
        }
        return new String(ints, 0, size);
    }

    //=====================================
    // Activity
    //=====================================
    public static void startActivity(Context context, Class c) {
        Intent intent = new Intent(context, c);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//対象Activityより上にあるActivityを破棄する
        context.startActivity(intent);
    }

    /**
     * 数値のみ取得
     */
    public static int getIntValue(EditText edtxt, int defValue) {
        // All non-digits are stripped, so "-12" gives 12 and "1a2" gives 12; 0 or empty text gives
        // defValue, and digits beyond the int range throw NumberFormatException.
        String value = edtxt.getText().toString().replaceAll("\\D+", "");
        if ("".equals(value)) {
            return defValue;
        } else {
            int intValue = Integer.parseInt(value);
            if (intValue > 0) {
                return intValue;
            } else {
                return defValue;
            }
        }
    }

    /**
     * バイブ または サイレントモード
     */
    public static boolean isMannerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        } else {
            return false;
        }
    }

    public static long[] toLongArray(String splittedString, String token) {
        if(splittedString == null) return null;
        // token is a regular expression for String.split; "1,2,3" with "," gives {1, 2, 3}, while
        // "1, 2" throws because " 2" is not trimmed.
        if(splittedString.trim().length() == 0) return new long[]{};

        String[] split = splittedString.split(token);
        long[] longArray = new long[split.length];
        for(int i=0; i<split.length; i++) {
            longArray[i] = Long.parseLong(split[i]);
        }
        return longArray;
    }

    /**
     * ネット接続
     * @return true=あり false=なし
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    // バッテリー最適化設定の無視を要求
    public static void requestIgnoreBatteryOptimizations(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = context.getSystemService(PowerManager.class);

            if(pm != null) {
                // Opens the system prompt only on API 23 and later, and only while the app is not
                // yet exempt, so calling it again after the user agrees does nothing.
                if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            }
        }
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int getPendingIntentFlag() {
        // On API 31+ the mutability must be given as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
            // with the new Intent's.
            return PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static boolean convertIntoBoolean(int intValue) {
        // Any positive value is true, and zero or a negative value is false; with convertIntoInt
        // this maps booleans to and from 1 and 0.
        return (intValue > 0) ? true : false;
    }

    public static int convertIntoInt(boolean booleanValue) {
        return (booleanValue) ? 1 : 0;
    }
}
