// Stand-in for the vendor barcode trigger android.hardware.barcode.Scanner (shipped in the
// firmware of some rugged devices, not served by any registry). On such a device the firmware's
// class is loaded first; elsewhere Read() only counts and logs the request: the app receives
// scans as key input into the focused field, so there is no result to deliver here.
package android.hardware.barcode;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class Scanner {

    private static final String TAG = "BarcodeScanner";
    private static final AtomicInteger readRequests = new AtomicInteger();

    private Scanner() {
    }

    /** Asks the scanner to read one code. */
    public static void Read() {
        int n = readRequests.incrementAndGet();
        Log.i(TAG, "read requested (#" + n + "), no hardware scanner on this device");
    }

    /** How many reads have been requested since the process started. */
    public static int getReadRequestCount() {
        return readRequests.get();
    }
}
