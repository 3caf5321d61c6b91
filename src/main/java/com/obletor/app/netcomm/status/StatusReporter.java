/*
 * Reports this user's online status to the server and holds the status the server sends back.
 * initialize loads the user profile, builds one MUSICIAN_STATUS message marked ONLINE, and
 * schedules it on a dedicated runner with a 2000 ms argument; each run sends it only while a
 * server session exists. shutdown cancels that task, while the runner itself is stopped through
 * callbacks registered with the shutdown service at construction. receiveHostStatus copies the
 * server's reply into JavaFX properties that the property accessors expose for binding.
 */
package com.obletor.app.netcomm.status;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.netcomm.client.ServerUdpClient;
import com.obletor.app.session.ServerSession;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

@Singleton
public class StatusReporter {

    private static final String RUNNER_NAME = "Obletor Host Status Reporter";
    private final ServerUdpClient clientComm;
    private final ProfileStore profileStore;
    private final ScheduleRunner scheduleRunner;
    private final ServerSession serverSession;
    /**
     * Empty until initialize stores the task handle; shutdown cancels whatever handle is stored
     * here.
     */
    private final AtomicReference<Optional<ScheduledFuture<?>>> statusTask = new AtomicReference<>(Optional.empty());

    /**
     * These hold OFFLINE, an empty host and port 0 until the first receiveHostStatus.
     */
    private final ObjectProperty<MusicianStatus> status = new SimpleObjectProperty<>(MusicianStatus.OFFLINE);
    private final StringProperty publicHost = new SimpleStringProperty("");
    private final IntegerProperty publicPort = new SimpleIntegerProperty(0);

    @Inject
    public StatusReporter(ServerUdpClient clientComm,
                          ProfileStore profileStore,
                          ScheduleRunnerInjectory scheduleRunnerInjectory,
                          ServerSession serverSession,
                          ShutdownService shutdownService) {
        this.clientComm = clientComm;
        this.profileStore = profileStore;
        this.serverSession = serverSession;
        scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
        // Registers a graceful and an immediate stop for the runner under its name.
        shutdownService.registerShutdownCallback(RUNNER_NAME,
                () -> scheduleRunner.shutdown(),
                () -> scheduleRunner.shutdownNow());
    }

    public void initialize() {
        UserProfile musician = profileStore.loadUserProfile();
        MusicianStatusDto dto = MusicianStatusDto.builder()
                .status(MusicianStatus.ONLINE)
                .userId(musician.getUserId())
                .build();
        // Built once and reused for every send, so the reported status is always ONLINE for the
        // profile loaded here.
        SendMessage message = SendMessage.createSendMessage()
                .type(ServerMessages.MUSICIAN_STATUS.name())
                .dto(dto)
                .build();
        ScheduledFuture<?> task = scheduleRunner.runScheduledTask(() -> this.sendMusicianStatusMessage(message), 2000L);
        statusTask.set(Optional.of(task));
    }

    private void sendMusicianStatusMessage(SendMessage message) {
        // With no server session the send is skipped, but the scheduled task stays active.
        if (serverSession.hasSession()) {
            clientComm.send(message);
        }
    }

    public void shutdown() {
        // Does nothing if initialize never ran; true lets a send in progress be interrupted.
        statusTask.get().ifPresent(t -> t.cancel(true));
    }

    /**
     * All three properties are overwritten from the DTO, and any bound listeners see the new
     * values.
     */
    public void receiveHostStatus(MusicianStatusDto musicianStatusDto) {
        status.setValue(musicianStatusDto.getStatus());
        publicHost.set(musicianStatusDto.getPublicHost());
        publicPort.set(musicianStatusDto.getPublicPort());
    }

    public MusicianStatus getStatus() {
        return status.get();
    }

    public String getPublicHost() {
        return publicHost.get();
    }

    public int getPublicPort() {
        return publicPort.get();
    }

    public ObjectProperty<MusicianStatus> status() {
        return status;
    }

    public StringProperty publicHost() {
        return publicHost;
    }

    public IntegerProperty publicPort() {
        return publicPort;
    }

}
