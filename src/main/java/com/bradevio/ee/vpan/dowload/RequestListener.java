/*
 * Callbacks through which a download reports completion text and I/O errors.
 */
package com.bradevio.ee.vpan.dowload;

import java.io.IOException;

/**
 * 定义网络请求监听器的接口，用于http回调
 */

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);
}
