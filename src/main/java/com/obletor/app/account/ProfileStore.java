/*
 * Persists the single user profile as JSON in userProfile.json through the inherited
 * StorageService helpers and its gson instance. Profiles are written from UserProfile fields via a
 * UserProfileDto and read back through UserProfileFactory. Both load methods return null when the
 * file does not exist.
 */
package com.obletor.app.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianFactory;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.common.StorageService;
import com.obletor.core.dto.account.UserProfileDto;

@Singleton
public class ProfileStore extends StorageService {
    private final UserProfileFactory userProfileFactory;
    private final MusicianFactory musicianFactory;

    @Inject
    public ProfileStore(UserProfileFactory userProfileFactory, MusicianFactory musicianFactory, FileService fileService) {
        super("userProfile.json", fileService);
        this.userProfileFactory = userProfileFactory;
        this.musicianFactory = musicianFactory;
    }

    /**
     * Returns null rather than throwing when nothing has been saved; callers that dereference the
     * result fail on a first run.
     */
    public UserProfile loadUserProfile() {
        if (exists()) {
            UserProfile userProfile = load();
            return userProfile;
        }
        return null;
    }

    /**
     * Builds a Musician keyed by the stored user id and carrying only the stored name.
     */
    public Musician loadUserProfileAsMusician() {
        if (exists()) {
            UserProfile userProfile = load();
            Musician musician = musicianFactory.createMusician(userProfile.getUserId());
            musician.setName(userProfile.getName());
            return musician;
        }

        return null;
    }

    /**
     * Writes all five fields, timestamp included, replacing any previous content of the file.
     */
    public void saveUserProfile(UserProfile userProfile) {
        UserProfileDto dto = UserProfileDto.builder()
                .userId(userProfile.getUserId())
                .username(userProfile.getUsername())
                .name(userProfile.getName())
                .email(userProfile.getEmail())
                .timestamp(userProfile.getTimestamp())
                .build();
        String json = gson.toJson(dto);
        saveJson(json);
    }

    /**
     * Callers check exists first; this method assumes the file is present.
     */
    private UserProfile load() {
        String json = loadJson();
        UserProfileDto dto = gson.fromJson(json, UserProfileDto.class);
        UserProfile userProfile = userProfileFactory.createUserProfile(dto);
        return userProfile;
    }
}
