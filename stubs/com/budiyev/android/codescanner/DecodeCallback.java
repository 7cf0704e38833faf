// Stand-in for the code-scanner library's callback (com.budiyev.android.codescanner), not served
// by any registry: receives each code decoded, on the decoder's background thread.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
