/** Stand-in for the iFlytek speech SDK (com.iflytek.cloud), not the real one:  engine init callback (0 = success). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
