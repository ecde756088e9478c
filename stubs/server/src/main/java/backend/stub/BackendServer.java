/*
 * Backend stand-in: the entry point. Starts the HTTPS REST server (self-signed certificate, see Tls) and the
 * real-time socket on 127.0.0.1 over a State seeded from seed.json. Usable in-process (new BackendServer(),
 * start(port), stop()) or from the command line:
 *   java --add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED -cp stubs/server/target/classes backend.stub.BackendServer [httpsPort [socketPort]]
 * (defaults 8443 and httpsPort+1; port 0 picks a free one). The app's domain field then takes "127.0.0.1:<httpsPort>".
 */
package backend.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class BackendServer {

    private HttpsServer https;
    private Push push;
    private ExecutorService pool;
    private State state;

    /** Starts HTTPS on port (0 = any free port) and the socket on port+1 (or any free port when port is 0). */
    public synchronized void start(int port) throws Exception {
        start(port, port == 0 ? 0 : port + 1);
    }

    public synchronized void start(int port, int socketPort) throws Exception {
        if (https != null) throw new IllegalStateException("already started");
        state = State.seeded();
        SSLContext tls = Tls.serverContext();
        push = new Push(state);
        push.start(socketPort, tls);
        https = HttpsServer.create(new InetSocketAddress(state.host, port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", new Api(state, push));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub-http");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(pool);
        https.start();
        synchronized (state) {
            state.httpsPort = https.getAddress().getPort();
            state.socketPort = push.port();
        }
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        if (push != null) push.stop();
        if (pool != null) pool.shutdownNow();
        https = null;
        push = null;
        pool = null;
    }

    public int port() {
        return state.httpsPort;
    }

    public int socketPort() {
        return state.socketPort;
    }

    /** What the app types in the domain field: "127.0.0.1:<port>". */
    public String domainUrl() {
        synchronized (state) {
            return state.domainUrl();
        }
    }

    /** The in-memory state, for callers in the same JVM that want to look at it. */
    public State state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : (port == 0 ? 0 : port + 1);
        BackendServer s = new BackendServer();
        s.start(port, socketPort);
        System.out.println("backend-stub: https://" + s.domainUrl() + "/api/ socket " + s.state.host + ":" + s.socketPort());
        System.out.println("backend-stub: trust store " + Tls.trustStoreFile().getAbsolutePath() + " (PKCS12, password " + Tls.PASSWORD + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
