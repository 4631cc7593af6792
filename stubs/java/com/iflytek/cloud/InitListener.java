// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud, a vendor download with a native engine, not in the registry):
// the members the project calls. No engine runs here.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
