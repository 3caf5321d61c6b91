/*
 * Starts and stops the application's main services as one unit. Startup runs network
 * communication, storage, audio, user interface and account login initialization in that fixed
 * order; an exception from any of them propagates and leaves the later ones unstarted. Shutdown
 * uses a different order, beginning with chat sessions and ending with the callbacks registered
 * with ShutdownService, and passes each step through ShutdownUtil.continueOnException.
 */
package com.obletor.app.main;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.AccountLoginService;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.chat.session.ChatSessions;
import com.obletor.app.netcomm.common.NetCommServices;
import com.obletor.app.storage.common.StorageServices;
import com.obletor.app.ui.services.UserInterfaceServices;
import com.obletor.core.netcomm.NetcommRunner;
import com.obletor.core.util.ShutdownUtil;

import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ServiceManager {
    private final AccountLoginService accountLoginService;
    private final StorageServices storageServices;
    private final NetCommServices netCommServices;
    private final NetcommRunner clientMessageRunner;
    private final AudioServices audioServices;
    private final UserInterfaceServices userInterfaceServices;
    private final ChatSessions chatSessions;
    private final ShutdownService shutdownService;

    @Inject
    public ServiceManager(final AccountLoginService accountLoginService,
                          final StorageServices storageServices,
                          final AudioServices audioServices,
                          final UserInterfaceServices userInterfaceServices,
                          final NetCommServices netCommServices,
                          final NetcommRunner clientMessageRunner,
                          final ChatSessions chatSessions,
                          final ShutdownService shutdownService) {
        this.accountLoginService = accountLoginService;
        this.storageServices = storageServices;
        this.audioServices = audioServices;
        this.userInterfaceServices = userInterfaceServices;
        this.netCommServices = netCommServices;
        this.clientMessageRunner = clientMessageRunner;
        this.chatSessions = chatSessions;
        this.shutdownService = shutdownService;
    }

    private static final Logger LOG = LoggerFactory.getLogger(ServiceManager.class);

    /**
     * Only the user interface services need the primary Stage. The caller shuts everything down if
     * this throws, so services later in the list may be shut down without ever having been
     * initialized.
     */
    public void initializeServices(final Stage primaryStage) {
        LOG.info("Starting up...");
        netCommServices.initialize();
        LOG.info("Network Communication Services initialized");
        storageServices.initialize();
        LOG.info("Storage Services initialized");
        audioServices.initialize();
        LOG.info("Audio Services initialized");
        userInterfaceServices.initializeServices(primaryStage);
        LOG.info("User Interface Services initialized");
        accountLoginService.initialize();
        LOG.info("Account Login Services initialized");
        LOG.info("Services initialized.");
    }

    /**
     * Can run after a partial startup or from the JavaFX stop callback. Chat sessions and the
     * client message runner are shut down here even though this class never initializes them.
     */
    public void shutdownServices() {
        LOG.info("Shutting down...");
        ShutdownUtil.continueOnException(chatSessions::shutdown);
        LOG.info("Chat Sessions shutdown");
        ShutdownUtil.continueOnException(audioServices::shutdown);
        LOG.info("Audio services shutdown");
        ShutdownUtil.continueOnException(netCommServices::shutdown);
        LOG.info("Network communications shutdown");
        ShutdownUtil.continueOnException(clientMessageRunner::shutdown);
        LOG.info("Client Message Runner shutdown");
        ShutdownUtil.continueOnException(storageServices::shutdown);
        LOG.info("Storage Services shutdown");
        // Runs last, after the built-in services, so callbacks registered by other code run once
        // those are down.
        ShutdownUtil.continueOnException(shutdownService::shutdownAll);
        LOG.info("Services shutdown");
    }
}
