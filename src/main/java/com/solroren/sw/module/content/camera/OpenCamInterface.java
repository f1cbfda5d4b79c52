package com.solroren.sw.module.content.camera;

import java.io.FileNotFoundException;

/**
 * The two cameras a screen can open: the device's camera app, which writes into a prepared file,
 * or the in-app camera.
 */
public interface OpenCamInterface {
    void startDefaultCamera() throws FileNotFoundException;

    void startOurCamera();
}
