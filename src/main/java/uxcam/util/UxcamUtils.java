/*
 * Collects static helpers: a capped debug event log kept as a JSON string in the "uxcamDebug"
 * shared preferences, device, screen and network queries, storage paths under the app's files
 * directory, H.264 Annex B byte-stream tools, Exp-Golomb bit coding, reactive-streams request
 * accounting, and gRPC config and provider helpers. The byte-stream path centres on sliceNalUnit,
 * which extractParameterSets and convertToLengthPrefixed call in a loop on a duplicate buffer;
 * each call moves that buffer to the next start code. The path helpers read AppHolder.context and
 * AppConfig.deviceId, so both must be set first. getAndroidId writes the shared static androidId.
 */
package uxcam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.common.base.VerifyException;

import io.grpc.InternalServiceProviders;
import io.grpc.Status;
import io.grpc.internal.JsonUtil;
import io.grpc.internal.LongCounter;
import io.grpc.internal.ServiceConfigUtil.LbConfig;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.ScalarSubscription;
import io.reactivex.plugins.RxJavaPlugins;

import com.google.common.base.Preconditions;

import uxcam.codec.NalUnitType;
import uxcam.sdk.AppConfig;
import uxcam.sdk.AppHolder;
import uxcam.sdk.BitReader;
import uxcam.sdk.BitWriter;
import uxcam.sdk.DebugLog;
import uxcam.sdk.FramePlanes;
import uxcam.sdk.ParsedUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import static com.google.common.base.Preconditions.checkArgument;

public final class UxcamUtils {
    /**
     * Filled by getAndroidId, which overwrites it on every call.
     */
    public static String androidId;

    /**
     * Turns on logging in logDebugEvent; apply writes the flag asynchronously.
     */
    public static void enableDebug(Context context) {
        context.getSharedPreferences("uxcamDebug", Context.MODE_PRIVATE).edit().putBoolean("debug", true).apply();
    }

    public static void clearDebugEvents(Context context) {
        context.getSharedPreferences("uxcamDebug", Context.MODE_PRIVATE).edit().putString("events", "[]").apply();
    }

    /**
     * Appends one object holding tag, time, appDeviceId and params to the stored JSON array, then
     * writes the whole array back. The cap check runs before the add, so a stored list of 500
     * grows to 501 and then stays there until clearDebugEvents. A JSONException, for example from
     * unparsable stored text, is printed and the event is dropped.
     */
    public static void logDebugEvent(Context context, String tag, Map params) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("uxcamDebug", Context.MODE_PRIVATE);
        // Defaults to true, so events are logged until the flag is explicitly stored as false.
        if (sharedPreferences.getBoolean("debug", true)) {
            String eventsJson = sharedPreferences.getString("events", "[]");
            try {
                JSONArray jSONArray = new JSONArray(eventsJson);
                if (jSONArray.length() > 500) {
                    return;
                }
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("tag", tag);
                jSONObject.put("time", System.currentTimeMillis());
                jSONObject.put("appDeviceId", AppConfig.deviceId);
                jSONObject.put("params", new JSONObject(params));
                jSONArray.put(jSONObject);
                sharedPreferences.edit().putString("events", jSONArray.toString()).apply();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uses the reflection-based counter unless its class recorded a failure while initializing; in
     * that case an AtomicLong-backed counter with the same interface is returned.
     */
    public static LongCounter createLongCounter() {
        if (ReflectionLongAdderCounter.initializationException == null) {
            return new ReflectionLongAdderCounter();
        }
        else {
            return new AtomicLongCounter();
        }
    }

    /**
     * Disposing it runs the no-op runnable, so it only tracks whether it was disposed.
     */
    public static Disposable createEmptyDisposable() {
        Runnable emptyRunnable = Functions.EMPTY_RUNNABLE;
        return Disposables.fromRunnable(emptyRunnable);
    }

    /**
     * Masks out the size class of screenLayout; only LARGE and XLARGE give true, so small, normal
     * and undefined sizes give false.
     */
    public static boolean isLargeScreen(Context context) {
        boolean largeScreen = false;
        boolean xlargeScreen = false;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            largeScreen = true;
        }
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            xlargeScreen = true;
        }
        if (largeScreen || xlargeScreen)
            return true;
        return false;
    }
    /**
     * Returns null while the context is still live. A cancellation with no cause becomes
     * CANCELLED, and a TimeoutException becomes DEADLINE_EXCEEDED with its message. Any other
     * cause goes through Status.fromThrowable; when that yields UNKNOWN holding the same
     * throwable, no status was found in the cause chain, so CANCELLED is reported instead. For
     * example, an IllegalStateException cause gives CANCELLED "Context cancelled", while a wrapped
     * NOT_FOUND status keeps its code.
     */
    public static Status statusFromContext(io.grpc.Context context) {
        Preconditions.checkNotNull(context, "context must not be null");
        if (!context.isCancelled()) {
            return null;
        }
        Throwable cancellationCause = context.cancellationCause();
        if (cancellationCause == null) {
            return Status.CANCELLED.withDescription("io.grpc.Context was cancelled without error");
        } else if (cancellationCause instanceof TimeoutException) {
            return Status.DEADLINE_EXCEEDED.withDescription(cancellationCause.getMessage()).withCause(cancellationCause);
        } else {
            Status fromThrowable = Status.fromThrowable(cancellationCause);
            if (Status.Code.UNKNOWN.equals(fromThrowable.getCode()) && fromThrowable.getCause() == cancellationCause) {
                return Status.CANCELLED.withDescription("Context cancelled").withCause(cancellationCause);
            }
            return fromThrowable.withCause(cancellationCause);
        }
    }
    /**
     * True when the active network is connected and its type is anything other than TYPE_MOBILE,
     * so Ethernet and other non-mobile types count too.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = false;
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                    connected = true;
                }
                if (connected)
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds OPTIONS, DELETE, PROPFIND, MKCOL and LOCK to the methods isBodyHttpMethod accepts, so
     * GET and HEAD give false. Matching is case-sensitive and a null method throws.
     */
    public static boolean permitsRequestBody(String method) {
        if (isBodyHttpMethod(method) || method.equals("OPTIONS") || method.equals("DELETE") || method.equals("PROPFIND") || method.equals("MKCOL") || method.equals("LOCK")) {
            return true;
        }
        return false;
    }

    /**
     * Reads ANDROID_ID on every call. When it is null or empty, a random 64-bit value is written
     * as lowercase hex with no leading zeros, up to 16 characters. That value is kept only in the
     * static field, so each such call produces a new one.
     */
    public static String getAndroidId(Context context) {
        UxcamUtils.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (UxcamUtils.androidId == null || UxcamUtils.androidId.equals("") || UxcamUtils.androidId.isEmpty()) {
            SecureRandom random = new SecureRandom();
            UxcamUtils.androidId = new BigInteger(64, random).toString(16);
        }
        return UxcamUtils.androidId;
    }

    /**
     * Returns the index of the last dot, or 1 when the path is null or the last slash comes after
     * that dot. Examples: "/a/b.mp4" gives 4, "/a.b/c" gives 1, and "name", with neither
     * character, gives -1.
     */
    public static int getExtensionIndex(String path) {
        if (path == null) {
            return 1;
        }
        int dot = path.lastIndexOf(".");
        if (path.lastIndexOf("/") > dot)
            return 1;
        return dot;
    }

    /**
     * Case-sensitive prefix test, so a type starting with "Video" gives false.
     */
    public static boolean isVideoOrScreen(String type) {
        return type.startsWith("video") || type.startsWith("screen");
    }

    /**
     * Rounds up to a power of two by counting the bits of value - 1. Examples: 5 gives 1 << (32 -
     * 29) = 8, 8 stays 8, and 1 gives 1. For 0 the shift count is 32, which Java reduces to 0,
     * giving 1; inputs above 2^30 give Integer.MIN_VALUE.
     */
    public static int nextPowerOfTwo(int value) {
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }

    /**
     * Produces "<filesDir>/UXCam/<deviceId>/" with a trailing slash, unlike getUxcamDirectory.
     */
    public static String getAppDirectory() {
        StringBuilder builder = new StringBuilder();
        builder.append(getUxcamDirectory());
        builder.append("/");
        builder.append(AppConfig.deviceId);
        builder.append("/");
        return builder.toString();
    }

    /**
     * Walks the NAL units from frameData's position and stops at the first IDR or non-IDR slice.
     * SPS and PPS units are added to their lists when those lists are non-null; each entry is a
     * slice already advanced past its one-byte header. After each parameter set, frameData moves
     * to the next start code, so a caller's buffer ends just past the last collected set; other
     * unit types, such as SEI, do not move it.
     */
    public static void extractParameterSets(ByteBuffer frameData, List spsList, List ppsList) {
        ByteBuffer wrappedFrameData = frameData.duplicate();
        byte nalUnitHeader;
        while (true) {
            if (!(wrappedFrameData.hasRemaining())) break;
            ByteBuffer sliceNalUnit = sliceNalUnit(wrappedFrameData);
            if (sliceNalUnit == null) break;
            nalUnitHeader = sliceNalUnit.get();
            // The low five bits of the header byte hold the unit type.
            NalUnitType fromValue = NalUnitType.fromValue(nalUnitHeader & 31);
            if (fromValue == NalUnitType.PPS) {
                if (ppsList != null) {
                    ppsList.add(sliceNalUnit);
                }
            } else if (fromValue == NalUnitType.SPS) {
                if (spsList != null) {
                    spsList.add(sliceNalUnit);
                }
            } else {
                if (!(fromValue == NalUnitType.IDR_SLICE || fromValue == NalUnitType.NON_IDR_SLICE))
                    continue;
                return;
            }
            frameData.position(wrappedFrameData.position());
        }
    }

    /**
     * Unpacks each ARGB pixel into three ints in row-major order, dropping alpha, so planes[0]
     * needs at least 3 * width * height entries. For example, 0xFF336699 becomes 51, 102, 153.
     */
    public static void fillRgbPlanes(Bitmap bitmap, FramePlanes planes) {
        int pos = 0;
        int[] rgbPlane = planes.planes[0];
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = pixels[pos];
                rgbPlane[pos * 3] = p >> 16 & 255;
                rgbPlane[(pos * 3) + 1] = p >> 8 & 255;
                rgbPlane[(pos * 3) + 2] = p & 255;
                pos += 1;
            }
        }
    }

    /**
     * Overwrites each start code in place with a four-byte length from putInt, leaving frameData's
     * own position unchanged. The write index advances by 4 plus the unit length, so every start
     * code must be four bytes long. Example: 00 00 00 01, five bytes, 00 00 00 01, three bytes
     * gives length 5 at offset 0 and length 3 at offset 9.
     */
    public static void convertToLengthPrefixed(ByteBuffer frameData) {
        ByteBuffer wrappedFrameData = frameData.duplicate();
        ByteBuffer outputFrameData = frameData.duplicate();
        int index = outputFrameData.position();
        while (true) {
            ByteBuffer slice = sliceNalUnit(wrappedFrameData);
            if (slice == null) {
                return;
            }
            outputFrameData.position(index);
            outputFrameData.putInt(slice.remaining());
            index += 4 + slice.remaining();
        }
    }

    // Get full url with queryParams
    public static String getFullUrl(ParsedUrl parsedUrl) {
        String url = parsedUrl.getPath();
        String queryString = parsedUrl.getQuery();
        // An empty query still adds a trailing '?'; path "/a" with query "x=1" gives "/a?x=1".
        if (queryString != null) {
            url += '?' + queryString;
        }
        return url;
    }
    // Data file name depends on whether zipping is enabled
    public static String getDataFileName() {
        if (AppConfig.zipEnabled) {
            return "data.zip";
        } else {
            return "data.txt";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True for any connected network type, unlike isWifiConnected and isMobileConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Scans the public fields of Build.VERSION_CODES and appends, each after a space, the name of
     * every field whose int value equals SDK_INT. The object passed to getInt is ignored for
     * static fields. A field that is not an int throws, leaves i at -1 and is skipped. No match
     * gives an empty string.
     */
    public static String getBuildVersionNames() {
        StringBuilder sb = new StringBuilder();
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            String name = field.getName();
            int i = -1;
            try {
                i = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            }
            if (i == Build.VERSION.SDK_INT) {
                sb.append(" ");
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /**
     * Builds "<filesDir>/UXCam" with no trailing slash and needs AppHolder.context to be set. If
     * getFilesDir returns null, the NullPointerException from getPath is caught and the result is
     * "null/UXCam".
     */
    public static String getUxcamDirectory() {
        StringBuilder sb = new StringBuilder();
        File filesDir = AppHolder.context.getFilesDir();
        String path = null;
        try {
            path = filesDir.getPath();
        } catch (Exception e) {
            DebugLog.log("tag");
        }
        sb.append(path);
        sb.append("/UXCam");
        return sb.toString();
    }

    /**
     * Copies src to dst, inserting 0x03 whenever two zero bytes are followed by a byte of 0 to 3.
     * src needs at least two bytes, which are copied unchecked, and dst needs room for the extra
     * bytes. Setting prevByte1 to 0x03 after an insertion keeps the inserted byte in the two-byte
     * window. Example: 00 00 00 00 becomes 00 00 03 00 00.
     */
    public static final void insertEmulationPrevention(ByteBuffer src, ByteBuffer dst) {
        byte prevByte1 = src.get();
        byte prevByte2 = src.get();
        dst.put(prevByte1);
        dst.put(prevByte2);
        while (src.hasRemaining()) {
            byte curByte = src.get();
            if (prevByte1 == 0 && prevByte2 == 0 && (curByte & 0xff) <= 3) {
                dst.put((byte) 0x03);
                prevByte1 = (byte) 0x03;
            } else {
                prevByte1 = prevByte2;
            }
            dst.put(curByte);
            prevByte2 = curByte;
        }
    }
    /**
     * Case-sensitive, so "post" gives false; a null method throws.
     */
    public static boolean isBodyHttpMethod(String method) {
        if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT"))
            return true;
        return false;
    }
    /**
     * Keeps only the low eight bits of each char, so chars up to 0xFF map one to one and higher
     * chars lose their top byte; for example, 'é' (0xE9) becomes byte -23.
     */
    public static byte[] stringToBytes(String string) {
        char[] charArray = string.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        return byteArray;
    }

    /**
     * Writes the n low bits of value, most significant first; value 5 with n 3 writes 1, 0, 1.
     */
    public static void writeBits(BitWriter bitStream, long value, int n) {
        for (int i = 0; i < n; i++) {
            bitStream.writeBit(((int) (value >> (n - i - 1))) & 1);
        }
    }

    /**
     * The loop finds level i where 2^i - 1 <= value < 2^(i+1) - 1, then writes i zeros, a 1, and
     * value - (2^i - 1) in i bits. Example: value 3 lands at i 2 with base 3, giving 00 1 00, and
     * value 0 writes only 1. The 15 levels cover values below 32767.
     */
    public static void writeUnsignedExpGolomb(BitWriter bitStream, int value) {
        int numExpGolombBits = 0;
        int nextLevelBase = 0;
        for (int i = 0; i < 15; i++) {
            int curLevelBase = nextLevelBase;
            nextLevelBase = curLevelBase + (1 << i);
            if (value < nextLevelBase) {
                numExpGolombBits = i;
                nextLevelBase = curLevelBase;
                break;
            }
        }
        bitStream.writeNBits(0, numExpGolombBits);
        bitStream.writeBit(1);
        bitStream.writeNBits(value - nextLevelBase, numExpGolombBits);
    }

    public static int readSignedExpGolomb(BitReader bitReader) {
        int x = readUnsignedExpGolomb(bitReader);
        // Maps code number k to 0, 1, -1, 2, -2 and so on: odd k gives (k + 1) / 2 and even k
        // gives -k / 2, so 3 gives 2 and 4 gives -2.
        return ((x >> 1) + (x & 0x01)) * (((x & 0x01) << 1) - 1);
    }

    /**
     * Counts zero bits up to the first 1, which the loop also consumes, with the count capped at
     * 31. It then returns 2^n - 1 plus the next n bits. Example: 00100 has n 2 and suffix 00,
     * giving 3, while a leading 1 gives 0.
     */
    public static int readUnsignedExpGolomb(BitReader bitStream) {
        int leadingZeros;
        for (leadingZeros = 0; bitStream.readBit() == 0 && leadingZeros < 31; leadingZeros++) ;
        return (leadingZeros > 0 ? (int) ((1L << leadingZeros) - 1 + bitStream.readBits(leadingZeros)) : 0);
    }
    /**
     * getRealSize includes system decoration areas; the DisplayMetrics fallback is used only when
     * no WindowManager is returned.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size = new Point(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    /**
     * Returns null when MD5 is unavailable or the file cannot be opened, and wraps a read failure
     * in RuntimeException; once opened, the stream is closed in every case. BigInteger drops
     * leading zero digits, so %32s pads the hex with spaces that are then turned into zeros,
     * keeping 32 characters.
     */
    public static String computeMd5(File file) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        byte[] buffer = new byte[8192];
        try {
            for (int read = inputStream.read(buffer); read > 0; read = inputStream.read(buffer)) {
                messageDigest.update(buffer, 0, read);
            }
            return String.format("%32s", new BigInteger(1, messageDigest.digest()).toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * True only for a connected active network of TYPE_MOBILE.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Reads a field, private ones included, located by findField. Any failure, such as a missing
     * field or a null target, returns null, so a null result cannot be told apart from a field
     * that holds null.
     */
    public static Object getFieldValue(String name, Object target) {
        try {
            Class<?> clazz = target.getClass();
            Field field = findField(name, clazz);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Searches the declared fields from clazz up through its superclasses, stopping before Object,
     * so the most derived match wins when names shadow one another.
     */
    public static Field findField(String name, Class clazz) throws NoSuchFieldException {
        for (Class<?> currentClass = clazz; currentClass != Object.class; currentClass = currentClass.getSuperclass()) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (name.equals(field.getName())) {
                    return field;
                }
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found for class " + clazz);
    }

    /**
     * Scans to the next start code and returns a slice from just after it, at the unit's header
     * byte, up to the following start code. buffer is left at the start of that next start code so
     * the next call finds it, or at the end after the last unit. Returns null when no start code
     * is found or nothing follows it.
     */
    public static ByteBuffer sliceNalUnit(ByteBuffer buffer) {
        int nextStartCode = -1;
        int startCode = -1;
        while (true) {
            if (buffer.hasRemaining()) {
                // startCode holds the last four bytes read, and the mask checks the last three for
                // 00 00 01. Starting at -1 stops fewer than three bytes from matching.
                startCode = startCode << 8 | (buffer.get() & 0xff);
                if ((startCode & 0xffffff) == 1) {
                    break;
                }
            } else {
                break;
            }
        }

        // no start code found
        if (!buffer.hasRemaining()) {
            return null;
        }

        int startIndex = buffer.position();
        ByteBuffer nalUnit = buffer.slice();
        nalUnit.order(ByteOrder.BIG_ENDIAN);

        while (buffer.hasRemaining()) {
            // locate next start code
            nextStartCode = nextStartCode << 8 | (buffer.get() & 0xff);
            if ((nextStartCode & 0xffffff) == 1) {
                // The full window equals 1 only for 00 00 00 01; a nonzero byte before 00 00 01
                // means a three-byte start code.
                int startCodeLength = (nextStartCode == 1 ? 4 : 3);  // 3 or 4 byte start codes possible
                buffer.position(buffer.position() - startCodeLength);
                // The slice starts at startIndex, so its limit is the distance from there to the
                // next start code.
                nalUnit.limit(buffer.position() - startIndex);
                break;
            }
        }

        return nalUnit;
    }

    /**
     * For nonnegative a and b, an overflowing sum wraps negative and is clamped; Long.MAX_VALUE -
     * 1 plus 5 gives Long.MAX_VALUE.
     */
    public static long saturatedAdd(long a, long b) {
        long naiveSum = a + b;
        return naiveSum < 0L ? Long.MAX_VALUE : naiveSum;
    }
    /**
     * Adds n to the outstanding request count in a compare-and-set retry loop and returns the
     * value before the add. Long.MAX_VALUE means unbounded and is left as is. Example: 3 plus 4
     * stores 7 and returns 3.
     */
    public static long addCapped(AtomicLong requested, long n) {
        for (; ; ) {
            long current = requested.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long update = saturatedAdd(current, n);

            if (requested.compareAndSet(current, update)) {
                return current;
            }
        }
    }
    /**
     * Subtracts n emitted items and returns the new count, leaving Long.MAX_VALUE untouched. If
     * more were produced than requested, the error goes to RxJavaPlugins.onError and the count is
     * clamped: 5 minus 7 reports -2 and stores 0.
     */
    public static long addProduced(AtomicLong requested, long n) {
        for (; ; ) {
            long current = requested.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long update = current - n;
            if (update < 0L) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + update));
                update = 0L;
            }

            if (requested.compareAndSet(current, update)) {
                return update;
            }
        }
    }
    /**
     * Rethrows only VirtualMachineError, ThreadDeath and LinkageError; for any other throwable it
     * returns, so the caller can route it to a subscriber.
     */
    public static void rethrowIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
    /**
     * Returns false unless source is a Callable, leaving the normal subscription path to the
     * caller. Otherwise it calls source once: null completes the subscriber as empty, and a value
     * goes through mapper. A Callable inner publisher is also called, and its single value is
     * delivered through ScalarSubscription; any other publisher gets the subscriber directly. Each
     * failure is signalled with EmptySubscription.error after rethrowIfFatal, and every handled
     * path returns true.
     */
    public static <T, R> boolean tryScalarSubscribe(Publisher<T> source, Subscriber<? super R> subscriber, Function<? super T, ? extends Publisher<? extends R>> mapper) {
        if (source instanceof Callable) {
            T vx;

            try {
                @SuppressWarnings("unchecked")
                Callable<T> callable = ((Callable<T>) source);
                vx = callable.call();
            } catch (Throwable ex) {
                rethrowIfFatal(ex);
                EmptySubscription.error(ex, subscriber);
                return true;
            }

            if (vx == null) {
                EmptySubscription.complete(subscriber);
                return true;
            }

            Publisher<? extends R> r;

            try {
                r = Objects.requireNonNull(mapper.apply(vx), "The mapper returned a null Publisher");
            } catch (Throwable ex) {
                rethrowIfFatal(ex);
                EmptySubscription.error(ex, subscriber);
                return true;
            }

            if (r instanceof Callable) {
                R u;

                try {
                    @SuppressWarnings("unchecked")
                    Callable<R> callable = (Callable<R>) r;
                    u = callable.call();
                } catch (Throwable ex) {
                    rethrowIfFatal(ex);
                    EmptySubscription.error(ex, subscriber);
                    return true;
                }

                if (u == null) {
                    EmptySubscription.complete(subscriber);
                    return true;
                }
                subscriber.onSubscribe(new ScalarSubscription<R>(subscriber, u));
            } else {
                r.subscribe(subscriber);
            }

            return true;
        }
        return false;
    }
    /**
     * Detects Android by loading android.app.Application without initializing it. On Android, each
     * candidate is built through its public no-argument constructor, and any failure becomes a
     * ServiceConfigurationError. Elsewhere, ServiceLoader is used with the given loader, then the
     * default one if that finds nothing. Providers that pi reports unavailable are dropped and the
     * rest are sorted by descending priority. Because reverseOrder wraps the whole comparator,
     * equal priorities fall back to descending class name, so b.Y comes before a.X.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> loadProviders(
            Class<T> klass,
            Iterable<Class<?>> candidates,
            ClassLoader classLoader,
            InternalServiceProviders.PriorityAccessor<T> pi) {
        Iterable<?> candidatesList;

        // On Android the hard-coded candidates are instantiated directly instead of using ServiceLoader.
        boolean isAndroid = false;
        try {
            Class.forName("android.app.Application", false, classLoader);
            isAndroid = true;
        } catch (Exception e) {
        }
        if (isAndroid) {
            Iterator<Class<?>> it = candidates.iterator();
            List<T> candidatesInstantiated = new ArrayList<>();
            candidatesList = candidatesInstantiated;

            while (it.hasNext()) {
                Class<?> candidate = it.next();
                Object candidateInstance;

                try {
                    candidateInstance = candidate.asSubclass(klass).getConstructor().newInstance();
                } catch (Throwable t) {
                    throw new ServiceConfigurationError(
                            String.format("Provider %s could not be instantiated %s", candidate.getName(), t), t);
                }
                candidatesInstantiated.add((T) candidateInstance);
            }

        } else {
            candidatesList = ServiceLoader.load(klass, classLoader);

            // fallback: if no services were returned, try the default classloader
            if (!candidatesList.iterator().hasNext()) {
                candidatesList = ServiceLoader.load(klass);
            }
        }

        List<T> list = new ArrayList<>();
        for (Object o : candidatesList) {
            T t = (T) o;
            if (!pi.isAvailable(t)) {
                continue;
            }
            list.add(t);
        }

        Collections.sort(
                list,
                Collections.reverseOrder(
                        new Comparator<T>() {
                            @Override
                            public int compare(T f1, T f2) {
                                int pd = pi.getPriority(f1) - pi.getPriority(f2);
                                if (pd != 0) {
                                    return pd;
                                }

                                // Break tie deterministically.
                                return f1.getClass().getName().compareTo(f2.getClass().getName());
                            }
                        }));

        return Collections.unmodifiableList(list);
    }

    /**
     * Returns null when the field is absent, and otherwise an unmodifiable set in which duplicates
     * collapse. JSON numbers arrive as Double and must be integral and a known code value. For
     * example, 14.0 gives UNAVAILABLE, 2.5 fails as not integral, and an unknown value fails
     * because Status.fromCodeValue returns a code with a different value. Strings must match an
     * enum name exactly, such as "UNAVAILABLE"; any other element type throws VerifyException.
     */
    public static Set<Status.Code> parseStatusCodes(Map<String, ?> serviceConfig, String fieldName) {
        List<?> codeList = JsonUtil.getList(serviceConfig, fieldName);
        if (codeList == null) {
            return null;
        }
        EnumSet<Status.Code> codes = EnumSet.noneOf(Status.Code.class);
        for (Object code : codeList) {
            if (code instanceof Double) {
                Double codeDouble = (Double) code;
                checkArgument(codeDouble.intValue() == codeDouble, "Status code %s is not integral", code);
                Status status = Status.fromCodeValue(codeDouble.intValue());
                checkArgument(
                        status.getCode().value() == codeDouble.intValue(), "Status code %s is not valid", code);
                codes.add(status.getCode());
            } else if (code instanceof String) {
                try {
                    codes.add(Status.Code.valueOf((String) code));
                } catch (IllegalArgumentException iae) {
                    throw new VerifyException("Status code " + code + " is not valid", iae);
                }
            } else {
                throw new VerifyException(
                        "Can not convert status code "
                                + code
                                + " to Status.Code, because its type is "
                                + code.getClass());
            }
        }
        return Collections.unmodifiableSet(codes);
    }

    /**
     * Uses the "loadBalancingConfig" list when the key is present, with each entry checked to be a
     * JSON object. Only if that yields nothing is "loadBalancingPolicy" used, lowercased into a
     * one-entry map with an empty config: "ROUND_ROBIN" becomes {"round_robin": {}}. With neither
     * key, the result is an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, ?>> parseLoadBalancingPolicies(Map<String, ?> serviceConfig) {
        List<Map<String, ?>> lbPolicies = new ArrayList<>();
        if (serviceConfig.containsKey("loadBalancingConfig")) {
            List rawLbConfigs =
                    JsonUtil.getList(serviceConfig, "loadBalancingConfig");
            List lbConfigs = null;
            if (rawLbConfigs != null) {
                JsonUtil.checkObjectList(rawLbConfigs);
                lbConfigs = rawLbConfigs;
            }
            lbPolicies.addAll(lbConfigs);
        }
        if (lbPolicies.isEmpty()) {
            String policy = JsonUtil.getString(serviceConfig, "loadBalancingPolicy");
            if (policy != null) {
                // Convert the policy to a config, so that the policy can be effectively used without
                // changed in upper layer components.
                Map<String, Object> fakeConfig =
                        Collections.singletonMap(policy.toLowerCase(Locale.ROOT), Collections.emptyMap());
                lbPolicies.add(fakeConfig);
            }
        }
        return Collections.unmodifiableList(lbPolicies);
    }

    /**
     * Each map must have exactly one key, the policy name, and its value becomes the config:
     * {"round_robin": {}} gives LbConfig("round_robin", {}), while a map with two keys throws.
     * Null input returns null.
     */
    @SuppressWarnings("unchecked")
    public static List<LbConfig> parseLoadBalancingConfigs(List<Map<String, ?>> lbPolicies) {
        if (lbPolicies == null) {
            return null;
        }
        List<LbConfig> list = new ArrayList<>();
        for (Map<String, ?> lbPolicy : lbPolicies) {
            if (lbPolicy.size() != 1) {
                throw new RuntimeException("There are " + lbPolicy.size() + " fields in a LoadBalancingConfig object. Exactly one is expected. Config=" + lbPolicy);
            }
            String policyName = lbPolicy.entrySet().iterator().next().getKey();
            list.add(
                    new LbConfig(policyName, JsonUtil.getObject(lbPolicy, policyName)));
        }
        return Collections.unmodifiableList(list);
    }
}
