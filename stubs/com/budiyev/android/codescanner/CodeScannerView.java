// Stand-in for the code-scanner library's view (com.budiyev.android.codescanner), not served by
// any registry: a FrameLayout holding the SurfaceView the camera preview is shown on.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private boolean surfaceReady;
    private SurfaceHolder.Callback listener;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (listener != null) {
                    listener.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (listener != null) {
                    listener.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (listener != null) {
                    listener.surfaceDestroyed(holder);
                }
            }
        });
    }

    /** The preview surface's holder once the surface exists, else null. */
    SurfaceHolder readyHolder() {
        return surfaceReady ? surfaceView.getHolder() : null;
    }

    void setSurfaceListener(SurfaceHolder.Callback listener) {
        this.listener = listener;
    }
}
