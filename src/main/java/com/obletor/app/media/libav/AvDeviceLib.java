/*
 * Wraps libavdevice registration, routing the call through an AvDeviceStatic proxy that injection
 * supplies or the no-argument constructor creates for itself.
 */
package com.obletor.app.media.libav;

import com.google.inject.Inject;

public class AvDeviceLib extends AvLibBase {

    private final AvDeviceStatic avDeviceStatic;

    @Inject
    public AvDeviceLib(AvDeviceStatic avDeviceStatic) {
        this.avDeviceStatic = avDeviceStatic;
    }
    
    public AvDeviceLib() {
        avDeviceStatic = new AvDeviceStatic();
    }
    
    /** Register all devices within the AVDevice library.  */
    public void registerAll() {
        avDeviceStatic.avdeviceRegisterAll();
    }
}
