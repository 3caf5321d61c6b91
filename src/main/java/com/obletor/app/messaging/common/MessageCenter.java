/*
 * Keeps a JavaFX observable list of displayable messages from other musicians, mirrored from the
 * inbound message store, and routes sending and deleting through the inbound and outbound
 * services. initialize must run first: it initializes both services, schedules the initial load on
 * the JavaFX thread, and registers a listener that syncs both directions whenever a server session
 * starts. After the load, changes to the inbound store's map are replayed onto the list on the
 * JavaFX thread.
 */
package com.obletor.app.messaging.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.messaging.storage.InboundMessageService;
import com.obletor.app.messaging.storage.OutboundMessageService;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.message.MessageDto;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;

@Singleton
public class MessageCenter {
    private final InboundMessageService inboundMessageService;
    private final OutboundMessageService outboundMessageService;
    private final MusicianMessageFactory messageFactory;
    private final MusicianService musicianService;
    /**
     * Backs both getMessages and messages(); both hand out this live list, which UI code can
     * observe.
     */
    private final ObservableList<MusicianMessage> messages = FXCollections.observableArrayList();
    private final JavaFxRunner javaFxRunner;
    private final ServerSession httpSession;

    @Inject
    public MessageCenter(InboundMessageService inboundMessageService,
                         OutboundMessageService outboundMessageService,
                         MusicianMessageFactory messageFactory,
                         MusicianService musicianService,
                         ServerSession httpSession,
                         JavaFxRunner javaFxRunner) {
        this.inboundMessageService = inboundMessageService;
        this.outboundMessageService = outboundMessageService;
        this.messageFactory = messageFactory;
        this.musicianService = musicianService;
        this.httpSession = httpSession;
        this.javaFxRunner = javaFxRunner;
    }

    public void initialize() {
        outboundMessageService.initialize();
        inboundMessageService.initialize();
        javaFxRunner.runLater(this::loadInboundMessages);
        httpSession.addSessionStartListener(s -> syncMessagesWithServer());
    }

    public List<MusicianMessage> getMessages() {
        return messages;
    }

    /**
     * The message is saved first so that the outbound sync that follows has it to send; inbound
     * messages are not synced here.
     */
    public void sendMessage(MessageDto messageDto) {
        outboundMessageService.save(messageDto);
        outboundMessageService.syncMessagesWithServer();
    }

    public void deleteMessage(MusicianMessage message) {
        // The list entry is removed directly here. removeMessage matches by id, so a later removal
        // for the same id finds nothing and changes nothing.
        inboundMessageService.delete(message.getMessageDto());
        messages.remove(message);
    }

    public ObservableList<MusicianMessage> messages() {
        return messages;
    }

    private void syncMessagesWithServer() {
        inboundMessageService.syncMessagesWithServer();
        outboundMessageService.syncMessagesWithServer();
    }

    private void loadInboundMessages() {
        messages.clear();
        // The listener is attached before findAll so that store changes made after this point are
        // not missed; both steps run on the JavaFX thread because this method is scheduled through
        // runLater.
        MapChangeListener<String,MessageDto> changeListener = (messageChange) -> handleMessagesChange(messageChange);
        inboundMessageService.messages().addListener(changeListener);
        List<MessageDto> inboundMessages = inboundMessageService.findAll();
        for (MessageDto messageDto : inboundMessages) {
            addMessage(messageDto);
        }
    }

    /**
     * The map listener can fire on whichever thread changed the store, so both list updates are
     * posted to the JavaFX thread. Replacing a value under an existing key reports both a removal
     * and an addition in one change; the removal is posted first, so the old entry leaves the list
     * before the new one is added.
     */
    private void handleMessagesChange(MapChangeListener.Change<? extends String, ? extends MessageDto> messageChange) {
        if (messageChange.wasRemoved()) {
            javaFxRunner.runLater(() -> removeMessage(messageChange.getValueRemoved()));
        }
        if (messageChange.wasAdded()) {
            javaFxRunner.runLater(() -> addMessage(messageChange.getValueAdded()));
        }
    }

    private void addMessage(MessageDto messageDto) {
        String from = messageDto.getFromUserId();
        // Messages whose sender is not a known musician are skipped and never appear in the list.
        if (musicianService.getMusician(from) != null) {
            MusicianMessage invite = messageFactory.createMessage(messageDto);
            messages.add(invite);
        }
    }

    private void removeMessage(MessageDto messageDto) {
        String removedMessageId = messageDto.getId();
        // Matches are collected before removeAll so the list is not changed while it is being
        // streamed; every entry with the removed id goes, and no match leaves the list as it was.
        List<MusicianMessage> matches = messages.stream()
                .filter(m -> m.getId().equals(removedMessageId))
                .collect(Collectors.toList());
        messages.removeAll(matches);
    }

}
