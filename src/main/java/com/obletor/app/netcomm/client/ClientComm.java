/*
 * Thin pass-through that sends client requests through the injected ServerHostHttpClient, either
 * blocking for the typed result or returning a Future.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

import java.util.concurrent.Future;

public class ClientComm {

  private final ServerHostHttpClient serverHostHttpClient;

  @Inject
  public ClientComm(ServerHostHttpClient serverHostHttpClient) {
    this.serverHostHttpClient = serverHostHttpClient;
  }

  public <T extends RetrieveResultDto<R>, R> T sendRequest(ClientRequest<?, T> request) {
    return serverHostHttpClient.sendRequest(request);
  }

  /**
   * Returns at once; the result DTO is obtained from the Future.
   */
  public <T extends RetrieveResultDto<R>, R> Future<T> sendRequestAsync(
      ClientRequest<?, T> request) {
    return serverHostHttpClient.sendRequestAsync(request);
  }
}
