// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud): one recognition result holding the engine's JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
