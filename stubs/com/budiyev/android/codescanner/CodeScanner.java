// Stand-in for the code-scanner library (com.budiyev.android.codescanner), not served by any
// registry: opens camera 0 (android.hardware.Camera), shows its preview in the CodeScannerView and
// decodes the NV21 preview frames with zxing core on a background thread. Each decoded Result goes
// to the DecodeCallback and stops the preview; startPreview() starts it again.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation") // android.hardware.Camera, used on purpose
public class CodeScanner {

    private static final String TAG = "CodeScanner";
    private static final int CAMERA_ID = 0;

    private final Context context;
    private final CodeScannerView view;
    /** Formats to look for; starts with every zxing format. */
    private final List<BarcodeFormat> formats = new CopyOnWriteArrayList<>(Arrays.asList(BarcodeFormat.values()));
    private final ExecutorService decoder = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CodeScanner-decoder");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger pendingFrames = new AtomicInteger();
    private volatile DecodeCallback decodeCallback;
    private boolean autoFocusEnabled = true;

    // Camera state, changed under the lock of this object.
    private Camera camera;
    private boolean previewWanted;
    private volatile boolean previewing;
    private volatile int frameWidth;
    private volatile int frameHeight;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
        view.setSurfaceListener(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startIfReady();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (CodeScanner.this) {
                    stopPreviewLocked();
                }
            }
        });
    }

    /** The formats decoded, as a mutable list. */
    public List<BarcodeFormat> getFormats() {
        return formats;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public synchronized void setAutoFocusEnabled(boolean enabled) {
        autoFocusEnabled = enabled;
        if (camera != null) {
            applyFocusMode(camera);
        }
    }

    /** Opens the camera if needed and starts the preview once the view's surface exists. */
    public synchronized void startPreview() {
        previewWanted = true;
        if (camera == null) {
            camera = openCamera();
        }
        startIfReady();
    }

    /** Stops the preview and releases the camera. */
    public synchronized void releaseResources() {
        previewWanted = false;
        stopPreviewLocked();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes one NV21 (or any Y-first) frame on the decoder thread. A code found stops the
     * preview and goes to the DecodeCallback; the future gives the Result, or null if none.
     */
    public Future<Result> decodeFrame(byte[] data, int width, int height) {
        if (width <= 0 || height <= 0 || data == null || data.length < width * height) {
            throw new IllegalArgumentException("frame too small for " + width + "x" + height);
        }
        pendingFrames.incrementAndGet();
        return decoder.submit(() -> {
            try {
                Result result = decode(data, width, height);
                if (result != null) {
                    synchronized (this) {
                        previewWanted = false;
                        stopPreviewLocked();
                    }
                    DecodeCallback callback = decodeCallback;
                    if (callback != null) {
                        callback.onDecoded(result);
                    }
                }
                return result;
            } catch (RuntimeException e) {
                Log.e(TAG, "decode failed", e);
                throw e;
            } finally {
                pendingFrames.decrementAndGet();
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(formats));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result = tryDecode(reader, new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // A portrait preview shows a horizontal barcode vertical in the camera frame.
            byte[] turned = rotateLuminance(data, width, height);
            result = tryDecode(reader, new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private static Result tryDecode(MultiFormatReader reader, LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The Y plane turned 90 degrees clockwise: height pixels wide, width pixels high. */
    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return out;
    }

    private void onCameraFrame(byte[] data) {
        // Frames arriving while one is being decoded are dropped.
        if (!previewing || data == null || pendingFrames.get() > 0) {
            return;
        }
        decodeFrame(data, frameWidth, frameHeight);
    }

    private Camera openCamera() {
        if (Camera.getNumberOfCameras() == 0) {
            Log.w(TAG, "no camera on this device, no preview");
            return null;
        }
        try {
            Camera c = Camera.open(CAMERA_ID);
            if (c == null) {
                Log.w(TAG, "camera " + CAMERA_ID + " could not be opened");
                return null;
            }
            c.setDisplayOrientation(displayOrientation());
            applyFocusMode(c);
            Camera.Size size = c.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            return c;
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + CAMERA_ID + " could not be opened", e);
            return null;
        }
    }

    private synchronized void startIfReady() {
        if (camera == null || !previewWanted || previewing) {
            return;
        }
        SurfaceHolder holder = view.readyHolder();
        if (holder == null) {
            return; // started again when the surface is created
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> onCameraFrame(data));
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "preview could not start", e);
        }
    }

    private void stopPreviewLocked() {
        if (camera != null && previewing) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "preview could not stop", e);
            }
        }
        previewing = false;
    }

    private void applyFocusMode(Camera c) {
        try {
            Camera.Parameters params = c.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            String mode = autoFocusEnabled
                    ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED;
            if (modes != null && modes.contains(mode)) {
                params.setFocusMode(mode);
                c.setParameters(params);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "focus mode not set", e);
        }
    }

    /** Degrees to turn the preview so it stands upright on the current display rotation. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CAMERA_ID, info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = wm == null ? 0 : wm.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
