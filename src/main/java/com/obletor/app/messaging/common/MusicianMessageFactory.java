/*
 * Creates message objects for stored message DTOs by looking up a MusicianMessage subclass under
 * the DTO's message name and calling its constructor reflectively with the DTO and the Guice
 * injector. The three project-invite types are registered in a static map that all instances
 * share; each construction puts the same entries again.
 */
package com.obletor.app.messaging.common;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.messaging.project.ProjectInviteAccept;
import com.obletor.app.messaging.project.ProjectInviteDecline;
import com.obletor.app.messaging.project.ProjectInviteRequest;
import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.netcomm.msg.ClientMessages;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class MusicianMessageFactory {


    private final Injector injector;
    private static final Map<String, Class<? extends MusicianMessage>> messageClasses = new ConcurrentHashMap<>();

    @Inject
    public MusicianMessageFactory(Injector injector) {
        this.injector = injector;

        messageClasses.put(ClientMessages.PROJECT_INVITE_REQUEST.name(), ProjectInviteRequest.class);
        messageClasses.put(ClientMessages.PROJECT_INVITE_ACCEPT.name(), ProjectInviteAccept.class);
        messageClasses.put(ClientMessages.PROJECT_INVITE_DECLINE.name(), ProjectInviteDecline.class);
    }

    public <T extends MusicianMessage> T createMessage(MessageDto messageDto) {
        Class<? extends MusicianMessage> messageClass = messageClasses.get(messageDto.getMessageName());
        // A name with no registered class leaves messageClass null, and this line then throws
        // NullPointerException.
        Constructor<?>[] constructors = messageClass.getDeclaredConstructors();
        // Only the first declared constructor is used, and getDeclaredConstructors gives no
        // defined order, so each registered class needs exactly one constructor taking
        // (MessageDto, Injector); setAccessible lets a non-public one be called.
        Constructor<? extends MusicianMessage> constructor = (Constructor<? extends MusicianMessage>) constructors[0];
        constructor.setAccessible(true);

        try {
            // The cast to T is unchecked, so a caller expecting a different subclass gets a
            // ClassCastException at its own call site.
            T message = (T) constructors[0].newInstance(messageDto, injector);
            return message;
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            // Reflection failures, including exceptions thrown inside the constructor, reach the
            // caller wrapped in an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }


}
