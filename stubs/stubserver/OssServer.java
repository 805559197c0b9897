// Stand-in for the Aliyun OSS server, on the stand-in server's port (the app's weltaren.ossEndpoint,
// e.g. http://127.0.0.1:<port>): the object calls the app makes, in the path style the SDK uses for an
// IP endpoint, /<bucket>/<key>. A bucket is a folder: object <key> is the file <root>/<bucket>/<key>,
// root being the system property weltaren.ossRoot (default <java.io.tmpdir>/weltaren-oss).
//   PUT /<bucket>/<key>        stores the body        HEAD /<bucket>/<key>  200 or 404
//   DELETE /<bucket>/<key>     deletes (204)          POST /<bucket>?delete deletes the keys of the XML body
// Signatures are not checked. Buckets named api, files, img or digital are the other stand-ins' paths.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

final class OssServer {

    private static final AtomicLong requests = new AtomicLong();

    private OssServer() {
    }

    private static File root() {
        String tmp = new File(System.getProperty("java.io.tmpdir"), "weltaren-oss").getPath();
        return new File(System.getProperty("weltaren.ossRoot", tmp));
    }

    static void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", String.format("%024X", requests.incrementAndGet()));
        String[] path = ex.getRequestURI().getPath().substring(1).split("/", 2);
        String method = ex.getRequestMethod();
        File bucket = new File(root(), path[0]);
        if (path[0].isEmpty()) {
            error(ex, 400, "InvalidBucketName", "The bucket name is missing.");
        } else if (path.length == 1 || path[1].isEmpty()) {
            String query = ex.getRequestURI().getRawQuery();
            if ("POST".equals(method) && query != null && query.matches("(.*&)?delete(=[^&]*)?(&.*)?")) {
                deleteMultiple(ex, bucket);
            } else {
                error(ex, 405, "MethodNotAllowed", "Only object calls are served.");
            }
        } else {
            File file = object(bucket, path[1]);
            if (file == null) {
                error(ex, 400, "InvalidObjectName", "The object name leaves its bucket.");
            } else if ("PUT".equals(method)) {
                put(ex, file);
            } else if ("HEAD".equals(method)) {
                head(ex, file);
            } else if ("DELETE".equals(method)) {
                delete(file);
                ex.sendResponseHeaders(204, -1);
            } else {
                error(ex, 405, "MethodNotAllowed", "Only put, head and delete of an object are served.");
            }
        }
    }

    /** The file of an object, or null where the key would lead out of its bucket's folder. */
    private static File object(File bucket, String key) {
        File file = new File(bucket, key);
        return file.toPath().normalize().startsWith(bucket.toPath().normalize()) ? file : null;
    }

    /** Deleting a missing object succeeds, as in OSS. */
    private static void delete(File file) throws IOException {
        if (file.isFile()) {
            Files.delete(file.toPath());
        }
    }

    /** Writes the body to a temporary file first, so no half-written object stays behind. */
    private static void put(HttpExchange ex, File file) throws IOException {
        file.getParentFile().mkdirs();
        File part = File.createTempFile(".put", null, file.getParentFile());
        MessageDigest md5 = md5();
        try (InputStream in = new DigestInputStream(ex.getRequestBody(), md5)) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            part.delete();
        }
        ex.getResponseHeaders().set("ETag", etag(md5));
        ex.sendResponseHeaders(200, -1);
    }

    private static void head(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        MessageDigest md5 = md5();
        try (InputStream in = new DigestInputStream(new FileInputStream(file), md5)) {
            in.transferTo(OutputStream.nullOutputStream());
        }
        ex.getResponseHeaders().set("ETag", etag(md5));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
        ex.sendResponseHeaders(200, -1);
    }

    /** Body: <Delete><Quiet>..</Quiet><Object><Key>..</Key></Object>..</Delete>; quiet answers list no deleted keys. */
    private static void deleteMultiple(HttpExchange ex, File bucket) throws IOException {
        Document body;
        try {
            body = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
        } catch (SAXException | ParserConfigurationException e) {
            error(ex, 400, "MalformedXML", "The XML body is not well-formed.");
            return;
        }
        NodeList quiet = body.getElementsByTagName("Quiet");
        boolean isQuiet = quiet.getLength() > 0 && "true".equals(quiet.item(0).getTextContent().trim());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeleteResult>");
        NodeList keys = body.getElementsByTagName("Key");
        for (int i = 0; i < keys.getLength(); i++) {
            String key = keys.item(i).getTextContent();
            File file = object(bucket, key);
            if (file == null) {
                error(ex, 400, "InvalidObjectName", "The object name leaves its bucket.");
                return;
            }
            delete(file);
            if (!isQuiet) {
                xml.append("<Deleted><Key>").append(escape(key)).append("</Key></Deleted>");
            }
        }
        send(ex, 200, xml.append("</DeleteResult>").toString());
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String id = ex.getResponseHeaders().getFirst("x-oss-request-id");
        send(ex, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + escape(message) + "</Message><RequestId>" + id + "</RequestId><HostId>"
                + escape(ex.getRequestHeaders().getFirst("Host")) + "</HostId></Error>");
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The quoted upper-case hex MD5 of what the digest read, as OSS gives a simple upload's ETag. */
    private static String etag(MessageDigest md5) {
        return "\"" + HexFormat.of().withUpperCase().formatHex(md5.digest()) + "\"";
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
