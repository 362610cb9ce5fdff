/*
 * Carries out a server-driven readback against the Seos applet. It POSTs an Open message holding
 * the app id and session key, then relays each batch of hex APDUs from the server into a reader
 * session and PUTs the responses back. This repeats until the server returns an empty batch. The
 * reader session is opened only if the first batch is non-empty and is closed in `finally`, and
 * the HTTP client can be swapped through `setHttpClient`.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReadbackSession {
    private HttpClient httpClient = new DefaultHttpClient();
    private final SessionFactory sessionFactory;

    private final String appId;
    private final String sessionKey;

    public ReadbackSession(SessionFactory sessionFactory, String appId, String sessionKey) {
        this.sessionFactory = sessionFactory;
        this.appId = appId;
        this.sessionKey = sessionKey;
    }

    /**
     * Records every response, including intermediate more-data ones, following each with a
     * get-response command built from the status. After the first request whose final status is
     * invalid, the remaining requests are not sent. So requests [A,B], where A answers more-data
     * then success, give [A1,A2,B1].
     */
    private List<String> processApdus(ReaderSession session, List<String> requests) {
        List<String> responses = new ArrayList<>(requests.size());

        for (String request : requests) {
            ApduCommand command = ApduCommand.parseHexString(request);
            ApduResult result;
            do {
                result = session.process(command);
                String response = result.toHexString();
                responses.add(response);
                if (result.isMoreDataStatus()) {
                    command = SeosApduFactory.getResponseCommand(result.status());
                }
            } while (result.isMoreDataStatus());
            if (!result.isValidStatus()) {
                break;
            }
        }

        return responses;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Any unsuccessful HTTP status, on either the POST or a later PUT, ends the exchange with
     * `HttpRequestException`.
     */
    public void runReadback(String url) throws ReadbackException {
        ReaderSession session = null;
        try {
            String jsonOpen = new Gson().toJson(new Open(appId, sessionKey));
            HttpResponse response = httpClient.send(url, jsonOpen, HttpClient.Method.POST);
            if (!response.isSuccessful()) {
                throw new HttpRequestException("HTTP request error: " + response.getStatus());
            }

            Apdus apdus = new Gson().fromJson(response.getBody(), Apdus.class);
            if (!apdus.getReadbackApdus().isEmpty()) {
                session = sessionFactory.openSession(SeosConstants.getSeosAppletAid(), false);
                while (!apdus.getReadbackApdus().isEmpty()) {
                    List<String> responses = processApdus(session, apdus.getReadbackApdus());
                    // The server's session id is echoed back with each batch of responses so the
                    // server can match them to the exchange.
                    String jsonApdus = new Gson().toJson(new Apdus(apdus.getSessionId(), responses));
                    response = httpClient.send(url, jsonApdus, HttpClient.Method.PUT);
                    if (!response.isSuccessful()) {
                        throw new HttpRequestException("HTTP request error: " + response.getStatus());
                    }
                    apdus = new Gson().fromJson(response.getBody(), Apdus.class);
                }
            }
        } finally {
            // `session` is still null when the server sent no APDUs, so it is closed only if it
            // was actually opened.
            if (session != null) {
                session.close();
            }
        }
    }
}
