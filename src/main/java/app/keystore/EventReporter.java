package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.statistics.EventThrottle;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strings.NameCodec;

public class EventReporter {
    private final static Logger LOG = LoggerFactory.getLogger(EventReporter.class);
    private static final String THROTTLE_CONFIG_KEY = "eventThrottleConfig";
    private static final String EVENT_NAMES_PREFIX = "event-names";

    private final HttpClient transport;
    private final SharedPreferences preferences;
    private final String serverUrl;
    private final String clientId;

    private EventThrottle throttle;

    public EventReporter(Context context, String clientId) {
        this.clientId = clientId;
        this.serverUrl = resolveUrl(ServerConfig.getUrl(context));
        this.preferences = PreferenceProvider.getPreferences(context);
        this.transport = new DefaultHttpClient();
        startSync();
    }

    public EventReporter(Context context, String clientId, HttpClient transport, String serverUrl) {
        this.clientId = clientId;
        this.serverUrl = resolveUrl(serverUrl);
        this.preferences = PreferenceProvider.getPreferences(context);
        this.transport = transport;
        startSync();
    }

    private String getEventNamesPath() {
        return EVENT_NAMES_PREFIX
                + "/" + Build.MANUFACTURER
                + "/" + Build.MODEL
                + "/" + Build.VERSION.RELEASE
                + "/" + clientId
                + "/";
    }

    private void startSync() {
        throttle = new EventThrottle(preferences.getStringSet(THROTTLE_CONFIG_KEY, getDefaultEventNames()));
        class SyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    HttpResponse response = transport.send(serverUrl, null, HttpClient.Method.GET);
                    if (!response.isSuccessful()) {
                        return null;
                    }

                    throttle = new Gson().fromJson(response.getBody(), EventThrottle.class);

                    // the editor is obtained through a method looked up by an encoded name
                    Method method = SharedPreferences.class.getMethod(NameCodec.decode("", '\u00e0', '\u0005'));
                    SharedPreferences.Editor editor;
                    try {
                        editor = (SharedPreferences.Editor) method.invoke(preferences);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    editor.putStringSet(THROTTLE_CONFIG_KEY, throttle.getEvents()).apply();
                } catch (ReadbackException e) {
                    // the configuration could not be fetched or stored
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
                return null;
            }

            // rethrows any throwable without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        if (serverUrl != null) {
            execute(new SyncTask());
        }
    }

    public void execute(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private Set<String> getDefaultEventNames() {
        Set<String> defaultEventNames = new HashSet<>();
        for (StatusListener.Event evt : StatusListener.Event.values()) {
            defaultEventNames.add(evt.getName());
        }
        return defaultEventNames;
    }

    private String resolveUrl(String baseUrl) {
        try {
            getEventNamesPath();
            URL url = new URL(baseUrl);
            return new URI(
                    url.getProtocol(),
                    null,
                    url.getHost(),
                    url.getPort(),
                    url.getPath() + getEventNamesPath(),
                    null,
                    null
            ).toURL().toExternalForm();
        } catch (MalformedURLException|URISyntaxException e) {
            return null;
        }
    }

    public boolean isEventAllowed(StatusListener event) {
        return throttle.getEvents().contains(event.getEvent().getName());
    }
}
