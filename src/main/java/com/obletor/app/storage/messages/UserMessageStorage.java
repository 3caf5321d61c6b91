/*
 * Persists a user's messages as one UserMessagesDto serialized to JSON in the file chosen by the
 * subclass; each save overwrites the whole file. migrateMessages turns a flat list of MessageDto
 * into envelopes keyed by message id, stamps them with the current user id from ProfileControl,
 * and replaces the stored file. Every public method synchronizes on the instance, so a migration
 * cannot interleave with a load or save.
 */
package com.obletor.app.storage.messages;

import com.google.inject.Provider;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.common.StorageService;
import com.obletor.core.dto.message.DeliveryStatus;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.dto.message.MessageEnvelopeDto;
import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.util.GsonUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class UserMessageStorage extends StorageService {
    private final Provider<ProfileControl> profileControlProvider;

    public UserMessageStorage(String dataFile, FileService fileService,
                              Provider<ProfileControl> profileControlProvider) {
        super(dataFile, fileService);
        this.profileControlProvider = profileControlProvider;
    }


    public synchronized void saveUserMessages(UserMessagesDto inbox) {
        String messagesJson = gson.toJson(inbox);
        saveJson(messagesJson);
    }


    public synchronized UserMessagesDto loadMessages() {
        String userMessagesJson = loadJson();
        return gson.fromJson(userMessagesJson, UserMessagesDto.class);
    }


    public synchronized void migrateMessages(
            List<MessageDto> messageDtoList, DeliveryStatus migratedStatus) {
        // Collectors.toMap throws IllegalStateException if two messages share an id; for example,
        // two messages with id "a" abort the migration before anything is saved.
        Map<String, MessageEnvelopeDto> userMessages =
                messageDtoList.stream().map(m -> putInEnvelop(m, migratedStatus))
                        .collect(Collectors.toMap(
                                m -> m.getMessageId(),
                                m -> m));
        // Resolved here rather than in the constructor, so the user id is read at migration time.
        ProfileControl profileControl = profileControlProvider.get();
        UserMessagesDto inbox = UserMessagesDto.builder()
                .userId(profileControl.getCurrentUserId())
                .messages(userMessages)
                .build();
        saveUserMessages(inbox);
    }


    private MessageEnvelopeDto putInEnvelop(MessageDto messageDto,
                                            DeliveryStatus migratedStatus) {
        return MessageEnvelopeDto.builder()
                .messageId(messageDto.getId())
                .toUserId(messageDto.getToUserId())
                .fromUserId(messageDto.getFromUserId())
                .messageName(messageDto.getMessageName())
                .messageContent(GsonUtil.toJsonString(messageDto))
                .deliveryStatus(migratedStatus)
                .build();
    }
}
