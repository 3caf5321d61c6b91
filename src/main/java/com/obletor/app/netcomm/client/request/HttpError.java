/*
 * Immutable record of a failed HTTP call that tells a timeout apart from a status-code reply;
 * ClientRequest error callbacks receive it. Only the builder can create one, because the
 * constructor is private.
 */
package com.obletor.app.netcomm.client.request;

public class HttpError {

    private final boolean timeout;
    private final int statusCode;

    private HttpError(Builder builder) {
        timeout = builder.timeout;
        statusCode = builder.statusCode;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public static Builder createHttpError() {
        return new Builder();
    }

    /**
     * Any field left unset defaults to false or 0.
     */
    public static class Builder {

        private boolean timeout;
        private int statusCode;

        public Builder timeout(boolean timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public HttpError build() {
            return new HttpError(this);
        }
    }
}
