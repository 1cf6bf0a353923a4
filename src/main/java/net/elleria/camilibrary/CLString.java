/*
 * Null-tolerant string helpers that compare, slice and convert strings, and split slash paths into
 * parent, last part, base name and extension. Most return an empty string, 0 or false for null or
 * out-of-range input instead of throwing. The path helpers build on one another: fileName and
 * fileExt go through lastPath, which uses left and mid, so they share its handling of a trailing
 * slash and of null input. The class also reads the app's version name, compares dotted version
 * strings, splits a Hangul syllable into its jamo and logs memory use.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.util.Log;

public class CLString {

    private static String convertSize(long size) {
        // Thresholds are strictly greater than, so 1024 prints as "1024" and 1536 as "1.50K"; the
        // decimal separator follows the default locale.
        return  (size > 1024*1024)?String.format("%.2fM", (float)size/(1024*1024)):
                (size > 1024)?String.format("%.2fK", (float)size/(1024)):String.format("%d", size);
    }

    public static int length(String sStr) {
        return (sStr == null) ? 0 : sStr.length();
    }

    public static boolean isEmpty(String sStr) {
        return (sStr == null) || sStr.isEmpty();
    }

    public static boolean isSame(String sStr1, String sStr2) {
        // Case-insensitive; a null on either side gives false, even when both are null.
        return (sStr1 != null && sStr2 != null) && (sStr1.compareToIgnoreCase(sStr2)==0);
    }

    public static boolean isSamePrefix(String sStr, String sFix) {
        // Case-insensitive comparison with the first sFix.length() characters, so an empty sFix
        // matches any non-null string.
        return (sStr != null && sFix != null) && (sStr.length() >= sFix.length()) && (sFix.compareToIgnoreCase(left(sStr, sFix.length()))==0);
    }

    public static boolean isSamePostfix(String sStr, String sFix) {
        return (sStr != null && sFix != null) && (sStr.length() >= sFix.length()) && (sFix.compareToIgnoreCase(right(sStr, sFix.length()))==0);
    }

    public static int toInt(String sStr) {
        int n = 0;
        try {
            // Any parse failure, including null or "12a", yields 0, so a real 0 cannot be told
            // apart from bad input.
            n = Integer.parseInt(sStr);
        } catch (Exception e) {
        }
        return n;
    }

    public static float toFloat(String sStr) {
        float n = 0;
        try {
            n = Float.parseFloat(sStr);
        } catch (Exception e) {
        }
        return n;
    }

    public static double toDouble(String sStr) {
        double n = 0;
        try {
            n = Double.parseDouble(sStr);
        } catch (Exception e) {
        }
        return n;
    }

    public static String repeat(String sStr, int cnt) {
        String sRet = "";
        // A cnt of zero or less returns "".
        for (int i=0;i<cnt;i++)
            sRet += sStr;
        return sRet;
    }

    public static String cutLeft(String sStr, int cnt) {
        // A cnt at or past the length, or a null string, gives ""; a cnt of zero or less returns
        // the string unchanged; cutLeft("abcdef", 2) is "cdef".
        sStr = (sStr == null || cnt >= sStr.length())? "" :
                (cnt > 0)? right(sStr, sStr.length()-cnt) : sStr;
        return sStr;
    }

    public static String cutRight(String sStr, int cnt) {
        sStr = (sStr == null || cnt >= sStr.length())? "" :
                (cnt > 0)? left(sStr, sStr.length()-cnt) : sStr;
        return sStr;
    }

    public static String left(String sStr, int cnt) {
        // A cnt beyond the length returns the whole string; left("abcdef", 2) is "ab" and right
        // gives "ef".
        sStr = (cnt < 0 || sStr == null) ? "" :
                (cnt < sStr.length()) ? sStr.substring(0, cnt) : sStr;
        return sStr;
    }

    public static String right(String sStr, int cnt) {
        sStr = (cnt < 0 || sStr == null) ? "" :
                (cnt < sStr.length()) ? sStr.substring(sStr.length() - cnt, sStr.length()) : sStr;
        return sStr;
    }

    public static String mid(String sStr, int pos) {
        if(sStr == null) return "";
        if(pos < 0 || pos >= sStr.length()) return "";
        return sStr.substring(pos);
    }

    public static String mid(String sStr, int pos, int cnt) {
        if(sStr == null) return "";
        if(pos < 0 || pos >= sStr.length()) return "";
        // cnt is clipped to what is left after pos, so mid("abcdef", 4, 10) is "ef"; a zero or
        // negative cnt gives "".
        if(pos + cnt >= sStr.length()) cnt = sStr.length() - pos;
        if(cnt <= 0) return "";
        return sStr.substring(pos, pos+cnt);
    }

    public static String token(String sStr, String sToken, int index) {
        if(sStr == null) return "";
        // sToken is a regular expression for String.split, so "." or "|" must be escaped; trailing
        // empty fields are dropped, so an index past them returns "".
        String[] ar = sStr.split(sToken);
        if (index >= ar.length) return "";
        return ar[index];
    }

    public static String addPath(String sPath, String sAdd) {
        if (sPath == null) return null;
        if (sAdd == null) return sPath;

        // Joins with a single slash when exactly one side has it: "a/" + "/b", "a" + "/b" and "a"
        // + "b" all give "a/b".
        if(sPath.endsWith("/")) {
            sPath += (sAdd.startsWith("/"))? mid(sAdd, 1) : sAdd;
        } else {
            sPath += (sAdd.startsWith("/"))? sAdd : "/" + sAdd;
        }
        return sPath;
    }

    public static String upPath(String sPath) {
        if (sPath == null) return null;
        int index = sPath.lastIndexOf('/');
        // A last slash at index 0 or 1 returns null, so "/a" has no parent, while "/ab/c" gives
        // "/ab".
        return (index < 2)? null : left(sPath, index);
    }

    public static String lastPath(String sPath) {
        if (sPath == null) return null;
        // Only one trailing slash is removed, so "a/b/" yields "b".
        if (sPath.endsWith("/")) {
            sPath = left(sPath, sPath.length() - 1);
        }
        int index = sPath.lastIndexOf('/');
        return (index < 0)? sPath : mid(sPath, index + 1);
    }

    public static String fileName(String sPath) {
        sPath = lastPath(sPath);
        if (sPath == null) return "";

        int index = sPath.lastIndexOf('.');
        // Keeps everything before the last dot: "dir/photo.v2.jpg" gives "photo.v2", and a name
        // with no dot is returned as is.
        return (index < 0)? sPath : left(sPath, index);
    }

    public static String fileExt(String sPath) {
        sPath = lastPath(sPath);
        if (sPath == null) return "";
        if (sPath.endsWith(".")) return "";

        int index = sPath.lastIndexOf('.');
        // "a.tar.gz" gives "gz"; a name with no dot gives "".
        return (index < 0)? "" : mid(sPath, index + 1);
    }

    public static String getVersion(Context context) {
        // Stays "" when the package manager lookup fails.
        String sVer = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            sVer = info.versionName;
        } catch (Exception e) {}

        return sVer;
    }

    public static int compareVersion(String ver1, String ver2) {

        String[] vers1 = ver1.split("\\.");
        String[] vers2 = ver2.split("\\.");

        // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so "1.10"
        // is newer than "1.9", and a non-numeric part throws NumberFormatException.
        int max = (vers1.length >= vers2.length)? vers1.length : vers2.length;

        for (int i=0; i<max; i++) {
            int vn1 = (vers1.length > i)? Integer.parseInt(vers1[i]) : 0;
            int vn2 = (vers2.length > i)? Integer.parseInt(vers2[i]) : 0;

            if (vn1 > vn2) return 1;
            if (vn1 < vn2) return -1;
        }
        return 0;
    }

    // Hangul syllable decomposition: initial consonant
    public static int getChosung(int ch) {
        // Returns 0 outside the syllable block 0xAC00-0xD7A3. Each syllable is 0xAC00 +
        // (initial*21 + medial)*28 + final, so dividing by 28 and then by 21 gives the initial
        // index; 0xAC00 maps to 0x1100.
        if (ch < 0xAC00 || ch > 0xD7A3) return 0;
        int uniVal = (ch-0xAC00);
        int uniIndex = uniVal%28;
        return 0x1100 + ((uniVal-uniIndex)/28/21);
    }

    // Hangul syllable decomposition: medial vowel
    public static int getJungsung(int ch) {
        if (ch < 0xAC00 || ch > 0xD7A3) return 0;
        int uniVal = (ch-0xAC00);
        int uniIndex = uniVal%28;
        // The medial index is the quotient by 28 taken modulo 21.
        return 0x1161 + (((uniVal-uniIndex)/28)%21);
    }

    // Hangul syllable decomposition: final consonant
    public static int getJongsung(int ch) {

        if (ch < 0xAC00 || ch > 0xD7A3) return 0;
        int uniVal = (ch-0xAC00);
        int uniIndex = uniVal%28;
        // A final index of 0 means no final consonant and maps to 0x11A7, one below the first
        // final jamo.
        return 0x11A7 + uniIndex;
    }

    public static void printMemoryInfo(String tag) {
        try {
            // Native heap size and allocation are logged next to the Java heap's total and used
            // bytes, each formatted through convertSize.
            long heapSize = Debug.getNativeHeapSize();
            long heapAlloc = Debug.getNativeHeapAllocatedSize();
            long dalvikHeap = Runtime.getRuntime().totalMemory();
            long dalvikAlloc = dalvikHeap - Runtime.getRuntime().freeMemory();

            Log.i(tag, "[Memory Info] : Heap = "+convertSize(heapSize)+" / "+convertSize(heapAlloc)+", Dalvik = "+convertSize(dalvikHeap)+" / "+convertSize(dalvikAlloc));
        } catch (Exception e) {
        }
    }
}
