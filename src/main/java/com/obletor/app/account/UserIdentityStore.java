/*
 * Saves user credentials as JSON in userIdentity.json and reads them back. Loading gives an empty
 * Optional when the file is absent, which AccountLoginService turns into an exception through
 * orElseThrow.
 */
package com.obletor.app.account;

import com.google.inject.Inject;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.common.StorageService;
import com.obletor.core.dto.account.UserCredentialsDto;

import java.util.Optional;

public class UserIdentityStore extends StorageService {
    @Inject
    public UserIdentityStore(FileService fileService) {
        super("userIdentity.json", fileService);
    }

    public void storeUserCredentials(UserCredentialsDto userCredentials) {
        saveJson(gson.toJson(userCredentials));
    }

    public Optional<UserCredentialsDto> loadUserCredentials() {
        if (exists()) {
            String json = loadJson();
            UserCredentialsDto dto = gson.fromJson(json, UserCredentialsDto.class);
            return Optional.of(dto);
        }
        return Optional.empty();
    }
}
