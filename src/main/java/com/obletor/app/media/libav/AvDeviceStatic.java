package com.obletor.app.media.libav;

import com.google.inject.Singleton;

import org.bytedeco.javacpp.avdevice;

/**
 * Proxy to the JavaCPP AvDevice API.
 */
@Singleton
class AvDeviceStatic {

    /** Registers all devices within the AVDevice library. */
    void avdeviceRegisterAll() {
        // The call returns nothing, so failures cannot be reported here.
        avdevice.avdevice_register_all();
    }
}
