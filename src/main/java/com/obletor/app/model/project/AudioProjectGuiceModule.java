/*
 * Guice module for the project layer. configure installs the injectory classes listed in
 * projectInjectorClassList, then binds every class in explicitBindings, using helpers inherited
 * from BaseGuiceModule. The binding list covers the project containers, the audio and MIDI vaults,
 * AudioProjectFactory, ProjectInfoFactory, and the factories for parts, members, arrangements,
 * arrangement steps, takes, tracks and track parts.
 */
package com.obletor.app.model.project;

import com.obletor.app.model.arrangement.OwnerArrangementFactory;
import com.obletor.app.model.arrangement.OwnerArrangementStepFactory;
import com.obletor.app.model.arrangement.RemoteArrangementFactory;
import com.obletor.app.model.arrangement.RemoteArrangementStepFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.member.ProjectMemberFactory;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.part.OwnerPartFactory;
import com.obletor.app.model.part.RemotePartFactory;
import com.obletor.app.model.take.OwnerAudioTakeFactory;
import com.obletor.app.model.take.RemoteAudioTakeFactory;
import com.obletor.app.model.track.owner.OwnerAudioTrackFactory;
import com.obletor.app.model.track.owner.OwnerAudioTrackPartFactory;
import com.obletor.app.model.track.owner.OwnerMidiTrackFactory;
import com.obletor.app.model.track.owner.OwnerMidiTrackPartFactory;
import com.obletor.app.model.track.remote.RemoteAudioTrackFactory;
import com.obletor.app.model.track.remote.RemoteAudioTrackPartFactory;
import com.obletor.app.model.track.remote.RemoteMidiTrackPartFactory;
import com.obletor.app.storage.audio.AudioVault;
import com.obletor.app.storage.midi.MidiVault;
import com.obletor.core.inject.BaseGuiceModule;

import java.util.Arrays;
import java.util.List;

public class AudioProjectGuiceModule extends BaseGuiceModule {

     /**
      * Empty, so installInjectories receives no classes from this module.
      */
     private final Class<?>[] projectInjectorClassList = {
    };

    private final List<Class<?>> explicitBindings = Arrays.asList(
            ProjectContext.class,
            EntityHistory.class,
            ProjectMembers.class,
            ProjectArrangements.class,
            ProjectParts.class,
            ProjectPreferences.class,
            ProjectTracks.class,
            AudioVault.class,
            MidiVault.class,
            AudioProjectFactory.class,
            ProjectInfoFactory.class,
            OwnerPartFactory.class,
            ProjectMemberFactory.class,
            OwnerArrangementStepFactory.class,
            RemoteArrangementStepFactory.class,
            RemoteArrangementFactory.class,
            RemotePartFactory.class,
            OwnerAudioTakeFactory.class,
            RemoteAudioTakeFactory.class,
            OwnerAudioTrackPartFactory.class,
            OwnerMidiTrackPartFactory.class,
            RemoteAudioTrackFactory.class,
            RemoteMidiTrackPartFactory.class,
            RemoteAudioTrackPartFactory.class,
            OwnerArrangementFactory.class,
            OwnerAudioTrackFactory.class,
            OwnerMidiTrackFactory.class
    );

    @Override
    protected void configure() {
        // Injectories are installed before the explicit bindings are made.
        installInjectories(
                projectInjectorClassList
        );
        explicitlyBindClasses(explicitBindings);
    }
}
