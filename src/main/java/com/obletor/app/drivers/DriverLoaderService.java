/*
 * Copies a fixed set of native libraries bundled on the classpath under /jni/ into files in the
 * process's current working directory. initialize() calls ensureJniLibraryFileAtLocation once per
 * library name, in the listed order. Each call looks up the resource and hands the stream to the
 * FileService obtained from the injector at construction. The first missing resource or failed
 * copy throws, so the libraries after it in the list are not copied.
 */
package com.obletor.app.drivers;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.audio.common.AudioException;
import com.obletor.app.storage.common.FileService;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverLoaderService {

    private final FileService fileService;

    private static final Logger LOG = LoggerFactory.getLogger(DriverLoaderService.class);

    @Inject
    public DriverLoaderService(Injector injector) {
        fileService = injector.getInstance(FileService.class);
    }

    private void ensureJniLibraryFileAtLocation(String driverName) {
        // The target is relative to the working directory; for example, "libogg.0.dylib" becomes
        // ./libogg.0.dylib.
        Path driverFile = Paths.get(".", driverName);
        InputStream inputStream = getClass().getResourceAsStream("/jni/" + driverName);
        // A missing resource throws a plain RuntimeException, while a failed copy below is wrapped
        // in AudioException with the driver name.
        if (inputStream == null) {
            String msg = String.format("Could not find resource /jni/%s on classpath.", driverName);
            LOG.error(msg);
            throw new RuntimeException(msg);
        }
        try {
            fileService.replace(inputStream, driverFile);
        } catch (Exception e) {
            String msg = String.format("Could not install driver '%s'", driverName);
            LOG.error(msg, e);
            throw new AudioException(msg, e);
        }
    }

    public void initialize() {
        // The Windows and macOS libraries are copied on every platform; nothing here checks the
        // operating system.
        ensureJniLibraryFileAtLocation("libVideoDevicesWinOS.dll");
        ensureJniLibraryFileAtLocation("libVideoDevicesMacOS.dylib");
        ensureJniLibraryFileAtLocation("libFLAC.8.dylib");
        ensureJniLibraryFileAtLocation("libfluidsynth.2.2.0.dylib");
        ensureJniLibraryFileAtLocation("libfluidsynth.2.dylib");
        ensureJniLibraryFileAtLocation("libfluidsynth.dylib");
        ensureJniLibraryFileAtLocation("libglib-2.0.0.dylib");
        ensureJniLibraryFileAtLocation("libgthread-2.0.0.dylib");
        ensureJniLibraryFileAtLocation("libintl.8.dylib");
        ensureJniLibraryFileAtLocation("libogg.0.dylib");
        ensureJniLibraryFileAtLocation("libpcre.1.dylib");
        ensureJniLibraryFileAtLocation("libsndfile.1.dylib");
        ensureJniLibraryFileAtLocation("libvorbis.0.dylib");
        ensureJniLibraryFileAtLocation("libvorbisenc.2.dylib");
        ensureJniLibraryFileAtLocation("libportaudio.dylib");
        ensureJniLibraryFileAtLocation("libportaudio.2.dylib");
    }
}
