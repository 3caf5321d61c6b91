/*
 * Starts the application in stages. It shows a splash screen, builds the main Guice injector on a
 * background thread, then returns to the JavaFX thread to set up the account, load drivers and
 * start services, in that order. A failure while building the injector or in any of those three
 * steps is logged and followed by a call to SystemExit. The ServiceManager it obtains is kept in a
 * field so that stop() can shut down whatever services were started.
 */
package com.obletor.app.main;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.obletor.app.drivers.DriverLoaderService;
import com.obletor.app.inject.AppGuiceModule;
import com.obletor.app.ui.controller.account.AccountSetup;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.app.ui.view.logo.SplashScreen;
import com.obletor.core.inject.CommonGuiceModule;
import com.obletor.core.util.JavaThreadRunner;

import java.util.LinkedHashSet;

import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ApplicationLauncher {
    private final JavaThreadRunner javaThreadRunner;
    private final JavaFxRunner javaFxRunner;
    private final SystemExit systemExit;
    private final ApplicationServices applicationServices;
    /**
     * Set only once service startup begins; it stays null if startup never got that far or failed,
     * and stop() relies on that.
     */
    private ServiceManager serviceManager;

    @Inject
    public ApplicationLauncher(final JavaThreadRunner javaThreadRunner,
                               final JavaFxRunner javaFxRunner,
                               final SystemExit systemExit,
                               final ApplicationServices applicationServices) {
        this.javaThreadRunner = javaThreadRunner;
        this.javaFxRunner = javaFxRunner;
        this.systemExit = systemExit;
        this.applicationServices = applicationServices;
    }

    /**
     * Called from ObletorApp.start on the JavaFX application thread, where the splash Stage is
     * created before work moves to the background launch thread.
     */
    public void start(final Stage primaryStage) {
        final var splashScreen = createSplashScreen();
        launchMainApplication(primaryStage, splashScreen);
    }

    public void stop() {
        if(serviceManager != null) {
            serviceManager.shutdownServices();
        }
    }

    private SplashScreen createSplashScreen() {
        Stage logoStage = new Stage();
        return new SplashScreen(logoStage);
    }

    /**
     * Modules are created and the injector is built on a separate launch thread, so the JavaFX
     * thread is not held up meanwhile. Initialization is then queued back onto the JavaFX thread
     * with runLater, because those steps use the primary Stage.
     */
    private void launchMainApplication(Stage primaryStage, SplashScreen splashScreen) {
        javaThreadRunner
                .run("AZ Launch Thread", () -> {
                    Injector injector = injectModules(splashScreen);
                    javaFxRunner
                            .runLater(() -> initializeApplication(primaryStage, injector));
                });
    }

    private Injector injectModules(SplashScreen splashScreen) {
        System.setProperty("com.google.inject.internal.cglib.$experimental_asm7", "true");
        try {
            log.debug("Injecting modules...");
            LinkedHashSet<Module> modules = new LinkedHashSet<>();
            modules.add(new ApplicationModule(splashScreen));
            modules.add(new OsSpecificServiceModule());
            modules.add(new AppGuiceModule());
            modules.add(new CommonGuiceModule());
            // Re-binds the ApplicationServices instance taken from the bootstrap injector, so code
            // built by this injector gets that same object and its HostServices.
            modules.add(new AbstractModule() {
                @Override
                protected void configure() {
                    bind(ApplicationServices.class).toInstance(applicationServices);
                }
            });
            return createAppInjector(modules);
        }
        catch (Throwable e) {
            log.error("Failed to inject modules. Stopping application.", e);
            systemExit.exit();
            return null;
        }
    }

    /**
     * Each step has already asked to exit before it returns false, so the later steps are skipped;
     * for example, a driver load failure means services are never started.
     */
    private void initializeApplication(final Stage primaryStage, final Injector injector) {
        if(!initializeAccount(injector)) {
            return;
        }
        if(!initializeDrivers(injector)) {
            return;
        }
        initializeServices(primaryStage, injector);
    }

    private void initializeServices(final Stage primaryStage, final Injector injector) {
        try {
            log.info("Initializing Services...");
            // Assigned before initializeServices so that, if that call throws partway, the catch
            // block can still shut down the services already started.
            serviceManager = injector.getInstance(ServiceManager.class);
            serviceManager.initializeServices(primaryStage);
        }
        catch (Throwable e) {
            log.error("Failed to initialize. Stopping application.", e);
            if(serviceManager != null) {
                serviceManager.shutdownServices();
                // Cleared after shutdown so a later stop() does not shut the services down a
                // second time.
                serviceManager = null;
            }
            systemExit.exit();
        }
    }

    private boolean initializeDrivers(final Injector injector) {
        try {
            log.info("Loading drivers...");
            DriverLoaderService driverManager = injector.getInstance(DriverLoaderService.class);
            driverManager.initialize();
            return true;
        }
        catch (Throwable e) {
            log.error("Failed to load drivers. Stopping application.", e);
            systemExit.exit();
            return false;
        }
    }

    private boolean initializeAccount(final Injector injector) {
        try {
            log.info("Initializing Account...");
            AccountSetup accountSetup = injector.getInstance(AccountSetup.class);
            accountSetup.initializeAccount();
            return true;
        }
        catch (Throwable e) {
            log.error("Failed to initialize account. Stopping application.", e);
            systemExit.exit();
            return false;
        }
    }

    /**
     * Package-visible rather than private, so a subclass in the same package can change how the
     * injector is built from the module set.
     */
    Injector createAppInjector(final LinkedHashSet<Module> modules) {
        return Guice.createInjector(modules);
    }
}
