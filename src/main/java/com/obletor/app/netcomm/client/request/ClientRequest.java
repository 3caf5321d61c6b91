/*
 * Models one typed client-to-server call: a message type name, a request payload, the result
 * class, and optional success and error callbacks. Each subclass fixes the message type and result
 * class in a static factory. Callers fill in the rest through the self-typed Builder and call
 * build(), and the constructor copies those values once into final fields. When a reply arrives,
 * processResponse turns its JSON into the result type and passes it to the success callback.
 */
package com.obletor.app.netcomm.client.request;

import com.google.gson.Gson;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

import java.util.Optional;
import java.util.function.Consumer;

public abstract class ClientRequest<T, R extends RetrieveResultDto<?>> {

    private final String messageType;
    private final T requestDto;
    private final Optional<Consumer<R>> responseCallback;
    private final Optional<Consumer<HttpError>> errorCallback;
    private final Class<R> resultDtoType;

    public ClientRequest(Builder<T, R, ?> builder) {
        messageType = builder.messageType;
        requestDto = builder.requestDto;
        resultDtoType = builder.resultDtoType;
        responseCallback = builder.responseCallback;
        errorCallback = builder.errorCallback;
    }

    public String getMessageType() {
        return messageType;
    }

    public T getRequestDto() {
        return requestDto;
    }

    public Class<R> getResultDtoType() {
        return resultDtoType;
    }

    public Optional<Consumer<R>> getResponseCallback() {
        return responseCallback;
    }

    public Optional<Consumer<HttpError>> getErrorCallback() {
        return errorCallback;
    }

    /**
     * Parses with the stored result class, then runs the success callback, if one is set, on the
     * calling thread. It returns the same object so the caller can use it too; the error callback
     * is not used here.
     */
    public R processResponse(String jsonString) {
        Class<R> resultType = getResultDtoType();
        R dto = new Gson().fromJson(jsonString, resultType);
        responseCallback.ifPresent(c -> c.accept(dto));
        return dto;
    }


    /**
     * B is the concrete builder type. Each setter returns getThis(), so a chain keeps that type
     * and the subclass's build() stays in reach, as in
     * createPingRequest().requestDto(dto).build().
     */
    public static abstract class Builder<T, R extends RetrieveResultDto<?>, B extends Builder<T, R, B>> {

        private String messageType;
        private T requestDto;
        private Optional<Consumer<R>> responseCallback = Optional.empty();
        private Optional<Consumer<HttpError>> errorCallback = Optional.empty();
        private Class<R> resultDtoType;

        protected B THIS;

        {
            THIS = getThis();
        }

        protected abstract B getThis();

        public B messageType(String messageType) {
            this.messageType = messageType;
            return getThis();
        }

        public B requestDto(T requestDto) {
            this.requestDto = requestDto;
            return getThis();
        }

        public B responseCallback(Consumer<R> callback) {
            responseCallback = Optional.of(callback);
            return getThis();
        }

        public B resultDtoType(Class<R> resultDtoType) {
            this.resultDtoType = resultDtoType;
            return getThis();
        }

        public B errorCallback(Consumer<HttpError> errorCallback) {
            this.errorCallback = Optional.of(errorCallback);
            return getThis();
        }
    }

}
