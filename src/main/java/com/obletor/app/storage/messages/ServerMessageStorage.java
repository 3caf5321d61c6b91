/*
 * Keeps a list of server-bound messages as JSON in one file, with every read and write holding the
 * instance lock; initialize writes an empty list when the file is missing, so later loads find a
 * JSON array.
 */
package com.obletor.app.storage.messages;

import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.common.StorageService;
import com.obletor.core.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public abstract class ServerMessageStorage<T> extends StorageService {
    /**
     * Full generic list type supplied by the subclass, because Gson cannot recover T at runtime.
     */
    private final Type type;

    public ServerMessageStorage(String fileName, Type type,
                                FileService fileService) {
        super(fileName, fileService);
        this.type = type;
    }

    public synchronized void initialize() {
        if (!exists()) {
            saveServerMessages(Arrays.asList());
        }
    }


    public synchronized void saveServerMessages(List<ServerMessageDto<T>> messages) {
        String json = GsonUtil.toJsonString(messages);
        saveJson(json);
    }

    public synchronized List<ServerMessageDto<T>> loadServerMessages() {
        String json = loadJson();
        return GsonUtil.fromJson(json, type);
    }
}
