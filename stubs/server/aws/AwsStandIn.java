/*
 * Stand-ins for the two AWS services the app's profile pictures go through, which can't be had
 * here; the app keeps the real AWS SDK. A small working S3 (objects put, got and headed, kept on
 * disk under target/aws/s3/<bucket>/<key>) and a plain stand-in for the Cognito identity calls of
 * the credentials provider (GetId, GetCredentialsForIdentity), both over HTTPS on 127.0.0.1:443.
 * The JVM is pointed at it by settings, not code (pom.xml's argLine): jdk.net.hosts.file names
 * target/aws/hosts, which sends the SDK's AWS host names here, and javax.net.ssl.trustStore names
 * target/aws/truststore.p12, which holds the certificate that start() makes with keytool (and the
 * XMPP server's, which chat/ejabberd.sh adds).
 */
package aws;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AwsStandIn {

    private static final File DIR = new File("target/aws");
    private static final String PASSWORD = "changeit";
    /** The AWS names the SDK uses for Cognito and S3 (path and virtual-host style). */
    private static final String[] HOSTS = {"cognito-identity.eu-west-1.amazonaws.com",
            "s3.amazonaws.com", "fanspickusers.s3.amazonaws.com",
            "s3-eu-west-1.amazonaws.com", "fanspickusers.s3-eu-west-1.amazonaws.com"};

    private final ServerSocket server;

    public AwsStandIn() throws Exception {
        File keyStore = certificate();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "aws-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Makes the certificate for the AWS names once, with the trust store and hosts file beside it. */
    private static File certificate() throws Exception {
        File keyStore = new File(DIR, "server.p12");
        if (keyStore.exists()) {
            return keyStore;
        }
        DIR.mkdirs();
        StringBuilder names = new StringBuilder("127.0.0.1 localhost");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : HOSTS) {
            names.append(' ').append(host);
            san.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        File cert = new File(DIR, "server.cer");
        run(keytool, "-genkeypair", "-alias", "aws", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=amazonaws.com", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD);
        run(keytool, "-exportcert", "-alias", "aws", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "aws", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", new File(DIR, "truststore.p12").getPath(), "-storepass", PASSWORD);
        Files.write(new File(DIR, "hosts").toPath(), (names + "\n").getBytes(StandardCharsets.UTF_8));
        return keyStore;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }

    /**
     * One HTTP/1.1 exchange a connection. Plain sockets rather than the JDK's HTTP server, whose
     * header names lose their case: the SDK reads S3's "ETag" as written.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(),
                        header.substring(header.indexOf(':') + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Response response;
            try {
                String target = headers.get("x-amz-target");
                // Neither path looks at the Authorization header, so S3 accepts a request whatever
                // its signature, while real S3 refuses requests to a private bucket that are not
                // validly signed.
                response = target != null ? cognito(target.substring(target.indexOf('.') + 1), body)
                        : s3(request[0], headers.get("host").replaceAll(":.*", ""), request[1].replaceAll("\\?.*", ""), body);
            } catch (Exception e) {
                response = new Response(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            response.write(out, request[0].equals("HEAD"));
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private static class Response {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.body = body;
            if (type != null) {
                headers.put("Content-Type", type);
            }
        }

        void write(OutputStream out, boolean head) throws IOException {
            StringBuilder text = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
            headers.put("Content-Length", "" + body.length);
            // Each connection serves one request and is then closed, while the real endpoints keep
            // HTTP/1.1 connections open for reuse.
            headers.put("Connection", "close");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            out.write(text.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            if (!head) {
                out.write(body);
            }
            out.flush();
        }
    }

    // ================= Cognito identity =================

    private Response cognito(String action, byte[] body) throws JSONException {
        JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject out;
        int status = 200;
        if (action.equals("GetId")) {
            out = new JSONObject().put("IdentityId", in.getString("IdentityPoolId").replaceAll(":.*", "")
                    + ":" + UUID.randomUUID());
        } else if (action.equals("GetCredentialsForIdentity")) {
            out = new JSONObject().put("IdentityId", in.getString("IdentityId"))
                    .put("Credentials", new JSONObject().put("AccessKeyId", "ASIA" + UUID.randomUUID().toString()
                            .replace("-", "").substring(0, 16).toUpperCase())
                            .put("SecretKey", UUID.randomUUID().toString()).put("SessionToken", UUID.randomUUID().toString())
                            .put("Expiration", System.currentTimeMillis() / 1000 + 3600));
        } else {
            status = 400;
            out = new JSONObject().put("__type", "InvalidParameterException").put("message", "No " + action);
        }
        return new Response(status, "application/x-amz-json-1.1", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ================= S3 =================

    private Response s3(String method, String host, String uri, byte[] body) throws Exception {
        String path = uri.substring(1);
        // Virtual-host style names the bucket in the host, path style in the path.
        String bucket = host.contains(".s3") ? host.substring(0, host.indexOf(".s3")) : path.replaceAll("/.*", "");
        String key = host.contains(".s3") ? path : path.substring(path.indexOf('/') + 1);
        File object = new File(new File(DIR, "s3/" + bucket), key);
        Response response;
        switch (method) {
            case "PUT":
                object.getParentFile().mkdirs();
                Files.write(object.toPath(), body);
                response = new Response(200, null, new byte[0]);
                response.headers.put("ETag", "\"" + md5(body) + "\"");
                return response;
            case "GET":
            case "HEAD":
                // A missing bucket is also answered as NoSuchKey, while S3 answers NoSuchBucket.
                if (!object.isFile()) {
                    String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>";
                    return new Response(404, "application/xml", error.getBytes(StandardCharsets.UTF_8));
                }
                byte[] content = Files.readAllBytes(object.toPath());
                // The type is always image/jpeg, whatever was stored, while S3 returns the
                // Content-Type sent with the PUT; Last-Modified is also fixed, not the upload
                // time.
                response = new Response(200, "image/jpeg", content);
                response.headers.put("ETag", "\"" + md5(content) + "\"");
                response.headers.put("Last-Modified", "Sat, 12 Dec 2026 00:00:00 GMT");
                return response;
            default:
                // DELETE and other methods get 405, while S3 deletes the object; a GET of the
                // bucket itself finds no file and answers NoSuchKey instead of listing the
                // objects.
                return new Response(405, null, new byte[0]);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
