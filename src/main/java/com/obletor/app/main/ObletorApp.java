/*
 * Entry point. main routes System.out and System.err into SLF4J, launches the JavaFX application,
 * and once launch returns starts a ten-second forced-exit timer. The JavaFX callbacks bootstrap a
 * small injector holding only ApplicationServices to get the ApplicationLauncher, then hand start
 * and stop to it.
 */
package com.obletor.app.main;

import com.google.inject.Guice;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.org.lidalia.sysoutslf4j.context.SysOutOverSLF4J;

/**
 * JavaFx passes exceptions and information as System.out and System.err,
 * which are redirected so that SLF4J can capture and log them.
 * System.err output is logged as error. System.out output is logged as info.
 */
public class ObletorApp extends Application {
    private static final Logger LOG = LoggerFactory.getLogger(ObletorApp.class);
    private ApplicationLauncher applicationLauncher;

    @Override
    public void init() throws Exception {
        // Installed in init so that exceptions on any thread without its own handler are written
        // to the log instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) ->
                LoggerFactory.getLogger(ObletorApp.class).error("Exception in thread \"" + t.getName() + "\"", e));
        super.init();
    }

    public static void main(String[] args) {
        LOG.info("Launching Obletor");
        LOG.info("Version: {}", "1.0.6");
        LOG.info("Build Date: {}", "2021-03-22 17:39 UTC");
        try {
            SysOutOverSLF4J.sendSystemOutAndErrToSLF4J();
            // Blocks until the JavaFX application has exited, so the lines after the try block run
            // only at shutdown.
            Application.launch(args);
        }
        catch (Throwable e) {
            LOG.error("Failed to launch due to '{}'", e.getMessage());
            LOG.error("Exception:", e);
            System.exit(-1);
        }
        LOG.info("Exit");
        ForceExit.forceExistAfter(10);
    }

    @Override
    public void start(Stage primaryStage) {
        final HostServices hostServices = getHostServices();
        final var injector = Guice.createInjector(new ApplicationServicesModule(hostServices));
        applicationLauncher = injector.getInstance(ApplicationLauncher.class);
        applicationLauncher.start(primaryStage);
    }

    @Override
    public void stop() {
        // Null when start never ran or failed before the launcher was obtained.
        if(applicationLauncher != null) {
            applicationLauncher.stop();
        }
    }
}
