/*
 * Maps a pair of change type and DTO class to the name of the client message that carries that
 * change. The constructor fills a concurrent map once, using string keys built by getKey.
 * getTypeForChange rebuilds the same key from a DTO's runtime class to look it up. A pair that was
 * never registered yields null, for example a delete of an audio track part or any create for
 * project info.
 */
package com.obletor.app.model.history;

import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.netcomm.msg.ClientMessages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityChangeMessageTypes {

    /**
     * Keys have the form of the change type name, a colon, then the fully qualified DTO class
     * name.
     */
    private final Map<String, String> types = new ConcurrentHashMap<>();

    /**
     * Registers each supported combination. Because associateType uses put, a repeated pair would
     * overwrite the earlier entry.
     */
    public EntityChangeMessageTypes() {
        associateType(ChangeType.CREATE, PartDto.class, ClientMessages.PART_CREATE.name());
        associateType(ChangeType.UPDATE, PartDto.class, ClientMessages.PART_UPDATE.name());
        associateType(ChangeType.DELETE, PartDto.class, ClientMessages.PART_DELETE.name());

        associateType(ChangeType.CREATE, AudioTrackDto.class, ClientMessages.AUDIO_TRACK_CREATE.name());
        associateType(ChangeType.UPDATE, AudioTrackDto.class, ClientMessages.AUDIO_TRACK_UPDATE.name());
        associateType(ChangeType.DELETE, AudioTrackDto.class, ClientMessages.AUDIO_TRACK_DELETE.name());

        associateType(ChangeType.CREATE, MidiTrackDto.class, ClientMessages.MIDI_TRACK_CREATE.name());
        associateType(ChangeType.UPDATE, MidiTrackDto.class, ClientMessages.MIDI_TRACK_UPDATE.name());
        associateType(ChangeType.DELETE, MidiTrackDto.class, ClientMessages.MIDI_TRACK_DELETE.name());

        // Audio and MIDI track parts get only create and update messages here, so a delete lookup
        // for them returns null.
        associateType(ChangeType.CREATE, AudioTrackPartDto.class, ClientMessages.AUDIO_TRACK_PART_CREATE.name());
        associateType(ChangeType.UPDATE, AudioTrackPartDto.class, ClientMessages.AUDIO_TRACK_PART_UPDATE.name());

        associateType(ChangeType.CREATE, MidiTrackPartDto.class, ClientMessages.MIDI_TRACK_PART_CREATE.name());
        associateType(ChangeType.UPDATE, MidiTrackPartDto.class, ClientMessages.MIDI_TRACK_PART_UPDATE.name());

        associateType(ChangeType.CREATE, AudioTakeDto.class, ClientMessages.AUDIO_TAKE_CREATE.name());
        associateType(ChangeType.UPDATE, AudioTakeDto.class, ClientMessages.AUDIO_TAKE_UPDATE.name());
        associateType(ChangeType.DELETE, AudioTakeDto.class, ClientMessages.AUDIO_TAKE_DELETE.name());

        associateType(ChangeType.CREATE, MidiTakeDto.class, ClientMessages.MIDI_TAKE_CREATE.name());
        associateType(ChangeType.UPDATE, MidiTakeDto.class, ClientMessages.MIDI_TAKE_UPDATE.name());
        associateType(ChangeType.DELETE, MidiTakeDto.class, ClientMessages.MIDI_TAKE_DELETE.name());

        // Project info has only an update mapping.
        associateType(ChangeType.UPDATE, ProjectInfoDto.class, ClientMessages.PROJECT_UPDATE.name());

        associateType(ChangeType.CREATE, ArrangementDto.class, ClientMessages.ARRANGEMENT_CREATE.name());
        associateType(ChangeType.UPDATE, ArrangementDto.class, ClientMessages.ARRANGEMENT_UPDATE.name());
        associateType(ChangeType.DELETE, ArrangementDto.class, ClientMessages.ARRANGEMENT_DELETE.name());

        associateType(ChangeType.CREATE, CommentDto.class, ClientMessages.COMMENT_CREATE.name());
        associateType(ChangeType.UPDATE, CommentDto.class, ClientMessages.COMMENT_UPDATE.name());
        associateType(ChangeType.DELETE, CommentDto.class, ClientMessages.COMMENT_DELETE.name());

        // Arrangement steps, like track parts, map only create and update.
        associateType(ChangeType.CREATE, ArrangementStepDto.class, ClientMessages.ARRANGEMENT_STEP_CREATE.name());
        associateType(ChangeType.UPDATE, ArrangementStepDto.class, ClientMessages.ARRANGEMENT_STEP_UPDATE.name());
    }

    /**
     * Gets the message type to use for the given change type and ChangeDto, or null if none is associated.
     */
    public String getTypeForChange(ChangeType changeType, ChangeDto entity) {
        // Uses the DTO's runtime class, so a subclass of a registered DTO does not match its
        // parent's entry. A null DTO throws NullPointerException here.
        Class<? extends ChangeDto> clazz = entity.getClass();
        return types.get(getKey(changeType, clazz));
    }

    private void associateType(ChangeType type, Class<? extends ChangeDto> clazz, String newPart) {
        String key = getKey(type, clazz);
        types.put(key, newPart);
    }

    private String getKey(ChangeType type, Class<? extends ChangeDto> clazz) {
        // ChangeType does not override toString, so this yields the constant name. CREATE with
        // PartDto gives CREATE, a colon, then PartDto's fully qualified name.
        String key = type.toString() + ":" + clazz.getName();
        return key;
    }
}
