// Stand-in for the art-effect server (art_url in remote config): not the real service, a small local
// handler under /art/ that applies plain pixel effects to the uploaded picture.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** POST /art/&lt;effect&gt;.php with form field "image" (Base64 JPEG) answers {"output":"&lt;name&gt;.png"};
 * GET /art/output/&lt;name&gt; serves the stored PNG. */
public class ArtServer implements HttpHandler {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private final File folder;

    public ArtServer() {
        try {
            folder = Files.createTempDirectory("art-output").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/art/".length());
        try {
            if (path.startsWith("output/") && "GET".equals(ex.getRequestMethod())) {
                File file = new File(folder, new File(path).getName());
                if (!file.isFile()) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
                send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else if (path.endsWith(".php") && "POST".equals(ex.getRequestMethod())) {
                String effect = path.substring(0, path.length() - 4);
                String image = null;
                for (String pair : new String(readAll(ex), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("image"))
                        image = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
                BufferedImage src = image == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
                if (src == null) { send(ex, 400, "application/json", "{\"error\":\"no image\"}".getBytes()); return; }
                BufferedImage out = apply(effect, src);
                if (out == null) { send(ex, 404, "application/json", "{\"error\":\"unknown effect\"}".getBytes()); return; }
                String name = effect + "_" + COUNT.incrementAndGet() + ".png";
                ImageIO.write(out, "png", new File(folder, name));
                send(ex, 200, "application/json", ("{\"output\":\"" + name + "\"}").getBytes());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    static BufferedImage apply(String effect, BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src.getRGB(x, y), r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                switch (effect) {
                    case "grey": r = g = b = (299 * r + 587 * g + 114 * b) / 1000; break;
                    case "sepia": {
                        int sr = (393 * r + 769 * g + 189 * b) / 1000, sg = (349 * r + 686 * g + 168 * b) / 1000,
                                sb = (272 * r + 534 * g + 131 * b) / 1000;
                        r = Math.min(255, sr); g = Math.min(255, sg); b = Math.min(255, sb); break;
                    }
                    case "posterise": r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85; break;
                    case "invert": r = 255 - r; g = 255 - g; b = 255 - b; break;
                    default: return null;
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(b)) != -1; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
