// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud): holds the parameters; the cloud engine is native and absent,
// so init reports ENGINE_NOT_AVAILABLE and every listening session ends with that error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ENGINE_NOT_AVAILABLE);
        }
        return recognizer;
    }

    /** A null "params" clears every parameter, as the SDK does. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        listening = true;
        handler.post(() -> {
            listening = false;
            if (listener != null) {
                listener.onError(new SpeechError(ENGINE_NOT_AVAILABLE, "iFlytek engine not available"));
            }
        });
        return ENGINE_NOT_AVAILABLE;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
    }
}
