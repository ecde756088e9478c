/*
 * Backend stand-in: the self-signed certificate. At first start the JDK's keytool makes a PKCS12 key store
 * (server.p12) in the stand-in's folder; a trust store (truststore.p12) holding only its certificate is written
 * beside it, for clients: -Djavax.net.ssl.trustStore=<dir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * -Djavax.net.ssl.trustStoreType=PKCS12.
 */
package backend.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {

    public static final String PASSWORD = "changeit";
    public static final String ALIAS = "backend-stub";

    private Tls() { }

    /** The folder holding the key store and trust store: system property backend.stub.dir, else tmp/backend-stub. */
    public static File dir() {
        String d = System.getProperty("backend.stub.dir");
        if (d == null || d.isBlank()) d = new File(System.getProperty("java.io.tmpdir"), "backend-stub").getPath();
        return new File(d);
    }

    public static File keyStoreFile() {
        return new File(dir(), "server.p12");
    }

    /** The trust store a client names in javax.net.ssl.trustStore (PKCS12, password "changeit"). */
    public static File trustStoreFile() {
        return new File(dir(), "truststore.p12");
    }

    /** Makes the key store (keytool) and the trust store when they are not there yet. */
    public static synchronized void ensureStores() throws IOException, InterruptedException {
        File dir = dir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File ks = keyStoreFile();
        if (!ks.isFile()) {
            // made under a private name, then moved into place, so JVMs starting side by side never see half a file
            File tmp = new File(dir, "server-" + ProcessHandle.current().pid() + "-" + System.nanoTime() + ".p12");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(List.of(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1, O=backend-stub",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:beta.example,dns:www.gamma.example,dns:app.alpha.example",
                    "-keystore", tmp.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0 || !tmp.isFile()) throw new IOException("keytool failed: " + out);
            if (!ks.isFile()) Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.ATOMIC_MOVE);
            else Files.deleteIfExists(tmp.toPath());
        }
        File ts = trustStoreFile();
        if (!ts.isFile() || ts.lastModified() < ks.lastModified()) {
            File tsTmp = new File(dir, "truststore-" + ProcessHandle.current().pid() + "-" + System.nanoTime() + ".p12");
            try {
                KeyStore server = load(ks);
                Certificate cert = server.getCertificate(ALIAS);
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry(ALIAS, cert);
                try (OutputStream o = new FileOutputStream(tsTmp)) {
                    trust.store(o, PASSWORD.toCharArray());
                }
                Files.move(tsTmp.toPath(), ts.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception e) {
                throw new IOException("cannot write trust store", e);
            }
        }
    }

    private static KeyStore load(File f) throws Exception {
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            k.load(in, PASSWORD.toCharArray());
        }
        return k;
    }

    /** The server side SSLContext over the key store. */
    public static SSLContext serverContext() throws Exception {
        ensureStores();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyStoreFile()), PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Points this JVM's default trust at the stand-in's certificate (call before the first HTTPS use). */
    public static void trustInThisJvm() throws IOException, InterruptedException {
        ensureStores();
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the properties are read only once, when the JVM's default SSLContext is first made (and not at all by the
        // Conscrypt provider Robolectric installs), so install a context over the trust store as the default too
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(load(trustStoreFile()));
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            throw new IOException("cannot trust the stand-in's certificate", e);
        }
    }
}
