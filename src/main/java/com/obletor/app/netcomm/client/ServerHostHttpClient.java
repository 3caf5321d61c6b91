/*
 * Sends typed client requests to the server as HTTP POSTs and turns the response body into a
 * result DTO, either blocking or through a future. The target URI is fixed at construction from
 * the server host and the local-server flag. Each call then builds a new HttpClient, serializes
 * the request through SendMessage, attaches session cookies and headers, and leaves parsing to the
 * request itself. Non-200 statuses, transport failures and parse failures each notify the
 * request's optional error callback and surface as ClientException. The blocking path throws it
 * directly; the async path completes the future exceptionally.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.app.netcomm.client.request.HttpClientFactory;
import com.obletor.app.netcomm.client.request.HttpError;
import com.obletor.app.session.ServerSession;
import com.obletor.app.util.AppSystemProperties;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.cookie.ClientCookieEncoder;
import io.netty.handler.codec.http.cookie.DefaultCookie;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ServerHostHttpClient {

    /**
     * Per-request timeout in milliseconds, 45 seconds, applied to every HttpRequest built in
     * createHttpRequest.
     */
    private static final int DEFAULT_HTTP_TIMEOUT = 45000;
    private final HttpClientFactory httpClientFactory;
    private final ServerSession httpSession;
    /**
     * Resolved once in the constructor, so every request from this instance posts to the same
     * endpoint.
     */
    private final URI uri;

    @Inject
    public ServerHostHttpClient(HttpClientFactory httpClientFactory,
                                ServerSession httpSession,
                                NetworkAddressService networkAddressService,
                                AppSystemProperties systemProperties) {
        this.httpClientFactory = httpClientFactory;
        this.httpSession = httpSession;
        // A malformed host fails here with ClientException, so an instance is never created with
        // an unusable URI.
        this.uri = getServerUri(networkAddressService.getServerHost(), systemProperties.getLocalServerMode());
    }

    /**
     * Blocks until the server answers or the 45-second timeout expires. Returns the DTO parsed by
     * the request, or invokes the error callback if one is present and then throws
     * ClientException.
     */
    public <T extends RetrieveResultDto<R>, R> T sendRequest(ClientRequest<?, T> request) {
        String messageType = request.getMessageType();
        log.debug("Start: sendRequest( {} )", messageType);

        // A fresh client comes from the factory on every call, so no connection state is kept on
        // this instance.
        HttpClient httpClient = httpClientFactory.createHttpClient();
        HttpRequest httpsRequest = createHttpRequest(request);
        try {
            HttpResponse<String> response = httpClient.send(httpsRequest, HttpResponse.BodyHandlers.ofString(
                    StandardCharsets.UTF_8));
            int statusCode = response.statusCode();
            // Only 200 counts as success; any other code, such as 204 or 302, is passed with its
            // status code to the callback.
            if (statusCode != 200) {
                log.info("Error Response: sendRequest( {} )", request.getMessageType());
                request.getErrorCallback().ifPresent(c -> c.accept(HttpError.createHttpError().
                        statusCode(statusCode).build()));
                // This is thrown inside the try but is not caught below, because ClientException
                // is neither IOException nor InterruptedException.
                throw new ClientException(String.format("Received %d response code from server.", statusCode));
            }
            // A parse failure here has already called the error callback inside processResponse
            // and propagates as ClientException, again uncaught below.
            T resultDto = processResponse(request, response.body());

            log.debug("Success: sendRequest( {} )", request.getMessageType());
            return resultDto;
        } catch (IOException | InterruptedException e) {
            log.info("Exception: sendRequest( {} )", request.getMessageType());
            // I/O errors, including the request timeout, and interruption are all reported to the
            // callback as a timeout with no status code.
            request.getErrorCallback().ifPresent(c -> c.accept(HttpError.createHttpError().timeout(true).build()));
            throw new ClientException("Error occurred while contacting host.", e);
        }
    }

    /**
     * Returns at once; the status check and parsing run in handleAsync stages, so failures appear
     * when the caller reads the future. A failure while starting the send is thrown directly from
     * this method.
     */
    public <T extends RetrieveResultDto<R>, R> Future<T> sendRequestAsync(ClientRequest<?, T> request) {
        log.debug("Start: sendRequestAsync( {} )", request.getMessageType());
        HttpClient httpClient = httpClientFactory.createHttpClient();
        HttpRequest httpsRequest = createHttpRequest(request);
        CompletableFuture<String> body  = sendAsyncRequest(request, httpClient, httpsRequest);

        // handleAsync runs whether the body stage succeeded or failed and lets
        // processAsyncResponse decide. That method throws on failure, so the returned future then
        // completes exceptionally.
        CompletableFuture<T> responseFuture = body.handleAsync((b, e) -> processAsyncResponse(request, b, e));
        return responseFuture;
    }

    private URI getServerUri(String serverHost, boolean localServerMode) {
        String uriString;
        if (localServerMode) {
            uriString = "http://" + serverHost + ":8080" + "/clientRequest";
        } else {
            uriString = "https://" + serverHost + ":443" + "/clientRequest";
        }
        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            String message = String.format("Invalid host URI '%s'", uriString);
            throw new ClientException(message, e);
        }
    }

    private <T extends RetrieveResultDto<R>, R> T processAsyncResponse(ClientRequest<?, T> request, String responseBody,
                                                                       Throwable e) {
        String messageType = request.getMessageType();
        // e is the failure from the body stage, which includes a non-200 status raised in
        // handleAsyncResponse. The callback gets an error with neither status nor timeout set.
        if (e != null) {
            log.info("Error Response: sendAsyncRequest( {} )", request.getMessageType());
            request.getErrorCallback().ifPresent(c -> c.accept(HttpError.createHttpError().build()));
            throw new ClientException(String.format("Error occurred while processing response messageType=%s.",
                    request.getMessageType()), e);
        }
        T response = processResponse(request, responseBody);
        log.debug("Success: sendRequestAsync( {} )", messageType);
        return response;
    }

    /**
     * Shared by both paths: the request owns deserialization. Any exception it throws is reported
     * to the callback, logged together with the raw body, and rethrown wrapped.
     */
    private <T extends RetrieveResultDto<R>, R> T processResponse(ClientRequest<?, T> request, String body) {
        try {
            return request.processResponse(body);
        } catch (Exception e) {
            request.getErrorCallback().ifPresent(c -> c.accept(HttpError.createHttpError().build()));
            String message = "Error occurred while processing async http response.";
            log.warn(message);
            log.error(message, e);
            log.error("Failed message body:\n{}", body);
            throw new ClientException(message, e);
        }
    }

    private CompletableFuture<String> sendAsyncRequest(ClientRequest<?, ? extends RetrieveResultDto<?>> request,
                                              HttpClient httpClient, HttpRequest httpsRequest) {
        try {
            // Only failures raised synchronously by sendAsync reach the catch below. Network
            // errors arrive later as the error argument of the handleAsync stage.
            CompletableFuture<HttpResponse<String>> sendAsyncFuture = httpClient.sendAsync(httpsRequest,
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            CompletableFuture<String> httpResponse = sendAsyncFuture.handleAsync(
                    (response, error) -> handleAsyncResponse(request, response, error));
            return httpResponse;
        } catch (Exception e) {
            request.getErrorCallback().ifPresent(c -> c.accept(HttpError.createHttpError().build()));
            log.info("Exception: sendRequestAsync( {} )", request.getMessageType());
            String message = "Error occurred while contacting host.";
            log.info(message);
            throw new ClientException(message, e);
        }
    }

    /**
     * Reduces the HTTP outcome to the body string. A non-200 response is rejected before the error
     * is examined, and an exception thrown here completes the dependent future exceptionally.
     */
    private String handleAsyncResponse(ClientRequest<?, ? extends RetrieveResultDto<?>> request,
                                       HttpResponse<String> response, Throwable error) {
        if (response != null && response.statusCode() != 200) {
            log.info("Error Code Response: sendRequestAsync( {} )", request.getMessageType());
            String message = String.format("Request failed with status %d", response.statusCode());
            log.info(message);
            throw new ClientException(message);
        }
        if (error != null) {
            log.info("Error Code Response: sendRequestAsync( {} )", request.getMessageType());
            String message = String.format("Async http request to host failed due to %s", error.getMessage());
            log.info(message, error);
            throw new ClientException(message, error);
        }
        // Reached only when there is no error, so response is non-null: the JDK client completes
        // with either a response or an exception.
        return response.body();
    }

    /**
     * Wraps the message type and request DTO in a SendMessage, whose buffer becomes the POST body
     * through the factory's publisher.
     */
    private HttpRequest createHttpRequest(ClientRequest<?, ? extends RetrieveResultDto<?>> request) {
        SendMessage message = SendMessage.createSendMessage().
                type(request.getMessageType()).
                dto(request.getRequestDto()).build();
        HttpRequest.BodyPublisher bodyPublisher = httpClientFactory.createBodyPublisher(message.getMessageBuffer());
        // HTTP/2 is requested; the JDK client falls back to HTTP/1.1 when the server does not
        // agree to it.
        HttpRequest.Builder httpRequestBuilder = HttpRequest.newBuilder(uri).
                version(HttpClient.Version.HTTP_2).
                timeout(Duration.ofMillis(DEFAULT_HTTP_TIMEOUT)).
                POST(bodyPublisher);

        setHeaders(httpRequestBuilder);
        HttpRequest httpsRequest = httpRequestBuilder.build();
        return httpsRequest;
    }

    /**
     * Cookies are added only while the session holds a SessionDto, so requests made before one
     * exists go without them. Accept-Encoding and Content-Type are set on every request.
     */
    private void setHeaders(HttpRequest.Builder httpRequestBuilder) {
        SessionDto session = httpSession.getSession();
        if (session != null) {
            // STRICT encoding joins both cookies into one Cookie header value of the form
            // name=value; name=value.
            String cookieHeader = ClientCookieEncoder.STRICT.encode(
                    new DefaultCookie("AZSESSIONID", session.getSessionId()),
                    new DefaultCookie("AZUSERID", session.getUserId()));
            httpRequestBuilder.header(HttpHeaderNames.COOKIE.toString(), cookieHeader);
        }
        httpRequestBuilder.
                header(HttpHeaderNames.ACCEPT_ENCODING.toString(), HttpHeaderValues.GZIP.toString()).
                header(HttpHeaderNames.CONTENT_TYPE.toString(), HttpHeaderValues.APPLICATION_OCTET_STREAM.toString());
    }
}
