/*
 * Makes default names for new tracks, parts and arrangements in the current project by gathering
 * that kind of entity, owner and remote alike, into one stream and passing it with a fixed prefix
 * to EntityNameGenerator. Each call reads the current project again, so the result reflects the
 * project open at that moment. Streams are built fresh on every call because a Java stream can be
 * traversed only once and the generator consumes it.
 */
package com.obletor.app.naming;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.entity.Entity;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerTracks;

import java.util.function.Function;
import java.util.stream.Stream;

public class NamingService {

  private final CurrentProject currentProject;

  @Inject
  public NamingService(CurrentProject currentProject) {
    this.currentProject = currentProject;
  }

  public String generateUniqueTrackName() {
    Stream<? extends Entity> entityStream = getAllTracksStream();
    // The trailing space in the prefix ends up in the returned name but not in the comparison, so
    // "Track 3" counts as taken by an existing "Track3".
    return EntityNameGenerator.generateName("Track ", entityStream);
  }

  public String generateUniquePartName() {
    Stream<? extends Part> entityStream = getAllParts();
    return EntityNameGenerator.generateName("Part ", entityStream);
  }

  public String generateUniqueArrangementName() {
    AudioProject audioProject = currentProject.getCurrentProject();
    Stream<OwnerArrangement> ownerArrangementsStream =
        audioProject.getOwnerArrangements().getArrangementList().stream();
    // Each remote group holds its own arrangement list; flatMap joins them into one stream, which
    // is then appended to the owner arrangements.
    Stream<RemoteArrangement> remoteArrangementsStream =
        audioProject.getProjectArrangements().getAllRemoteArrangements().stream()
            .flatMap(remoteTracks -> remoteTracks.getArrangementList().stream());
    Stream<? extends Arrangement<?>> entityStream =
        Stream.concat(ownerArrangementsStream, remoteArrangementsStream);
    return EntityNameGenerator.generateName("Arrangement ", entityStream);
  }

  private Stream<? extends Part> getAllParts() {
    AudioProject audioProject = currentProject.getCurrentProject();
    return audioProject.getProjectParts().allPartsStream();
  }

  private Stream<? extends Track<?, ?>> getAllTracksStream() {
    AudioProject audioProject = currentProject.getCurrentProject();
    OwnerTracks ownerTracks = audioProject.getOwnerTracks();
    Stream<Track<?, ?>> remoteTracksStream =
        audioProject.getProjectTracks().getAllRemoteTracks().stream()
            .flatMap(
                remoteTracks ->
                    Stream.concat(
                        remoteTracks.getAudioTracks().stream(),
                        remoteTracks.getMidiTracks().stream()));
    // Stream.of plus flatMap(identity) chains owner audio, owner MIDI and all remote audio and
    // MIDI tracks into one stream; order does not matter because the generator only checks whether
    // a name is present.
    Stream<? extends Track<?, ?>> entityStream =
        Stream.of(
                ownerTracks.getAudioTracks().stream(),
                ownerTracks.getMidiTracks().stream(),
                remoteTracksStream)
            .flatMap(Function.identity());
    return entityStream;
  }
}
