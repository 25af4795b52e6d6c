/*
 * Runs the app's normal start, then replaces Fresco with a pipeline that needs no native code, so
 * image loading works in a plain JVM.
 */
package com.wellaren.context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric's Application in tests: stands in for the device's native loader, which Fresco needs
 * and this JVM lacks; the app's own wiring stays in ApplicationContext.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        // Must come before super.onCreate, whose Fresco.initialize would otherwise try to load
        // native libraries.
        SoLoader.setInTestMode();
        super.onCreate();
        // Shut down first so the second initialize replaces the pipeline that ApplicationContext
        // set up.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
