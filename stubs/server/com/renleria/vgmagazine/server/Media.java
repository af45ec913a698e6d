/*
 * Serves files from an in-memory map keyed by relative path and fills it lazily. get first returns
 * bytes that were put directly. Otherwise it builds the file from a registered name and caches the
 * result so later calls reuse it. A registered PDF is built with PDFBox, then RC4 scrambles its
 * first SCRAMBLED bytes with FILE_KEY. A registered image becomes a coloured PNG sized by path
 * prefix: promo/ 360×160, avatar/ 96×96, otherwise 150×200. serve chooses a content type from the
 * extension and sets an ETag from the bytes' hash. It answers "bytes=a-b" or suffix ranges with
 * 206, or 416 when start passes end. When rate is positive and the method is not HEAD, it sends
 * rate/10 bytes every 100 ms.
 */
package com.renleria.vgmagazine.server;

import com.renleria.vgmagazine.utils.RC4;
import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend image and file hosts: the covers, promotion, avatar and video
 * images it names (PNGs drawn on demand), the magazines' files (small PDFs made on demand and served
 * scrambled as FileAesEncrypt.decryptFile undoes), web pages and the update package; with Range.
 */
final class Media {
    /** FileAesEncrypt's key: RC4 over the first block of every magazine file. */
    static final String FILE_KEY = "YOUR_FILE_KEY";
    static final int SCRAMBLED = 5120;

    private final Map<String, String> images = new ConcurrentHashMap<>();
    private final Map<String, String[]> pdfs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    void image(String path, String label) {
        images.put(path, label);
    }

    /** Names a magazine file: its title on each page, the edition and the page count. */
    void pdf(String path, String title, String edition, int pages) {
        pdfs.put(path, new String[]{title, edition, String.valueOf(pages)});
    }

    void put(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    long size(String path) {
        byte[] b = get(path);
        return b == null ? 0 : b.length;
    }

    /** The bytes served at the path (relative, no leading slash), or null when there is none. */
    byte[] get(String path) {
        byte[] b = files.get(path);
        if (b != null) {
            return b;
        }
        try {
            if (pdfs.containsKey(path)) {
                b = scramble(makePdf(pdfs.get(path)));
            } else if (images.containsKey(path)) {
                boolean promo = path.startsWith("promo/"), avatar = path.startsWith("avatar/");
                b = png(images.get(path), promo ? 360 : avatar ? 96 : 150, promo ? 160 : avatar ? 96 : 200);
            } else {
                return null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(path, b);
        return b;
    }

    static byte[] scramble(byte[] plain) {
        int n = Math.min(SCRAMBLED, plain.length);
        byte[] out = plain.clone();
        System.arraycopy(RC4.encry_RC4_byte(Arrays.copyOf(plain, n), FILE_KEY), 0, out, 0, n);
        return out;
    }

    private static byte[] makePdf(String[] spec) throws IOException {
        boolean phone = "phone".equals(spec[1]);
        int pages = Integer.parseInt(spec[2]);
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 1; i <= pages; i++) {
                PDRectangle size = phone ? new PDRectangle(300, 533) : PDRectangle.A5;
                PDPage page = new PDPage(size);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.setNonStrokingColor(color(spec[0]));
                    cs.addRect(0, size.getHeight() - 90, size.getWidth(), 90);
                    cs.fill();
                    cs.setNonStrokingColor(Color.BLACK);
                    line(cs, 18, 30, size.getHeight() - 140, spec[0]);
                    line(cs, 14, 30, size.getHeight() - 170, spec[1] + " edition");
                    line(cs, 14, 30, size.getHeight() - 200, "Page " + i + " of " + pages);
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static void line(PDPageContentStream cs, int fontSize, float x, float y, String text) throws IOException {
        cs.beginText();
        cs.setFont(PDType1Font.HELVETICA_BOLD, fontSize);
        cs.newLineAtOffset(x, y);
        cs.showText(text);
        cs.endText();
    }

    private static Color color(String label) {
        return Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
    }

    /** A solid PNG in the label's colour with the label written on it. */
    static byte[] png(String label, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color(label));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
        g.drawString(label, 6, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Answers a GET or HEAD for a file, whole or a byte range of it. */
    void serve(HttpExchange ex, String path) throws IOException {
        byte[] b = get(path);
        if (b == null) {
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".html") || path.endsWith(".jhtml") ? "text/html; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(b)) + "\"");
        int start = 0, end = b.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, b.length - Integer.parseInt(m.group(2)));
            } else {
                start = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(m.group(2)));
                }
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                BackendServer.send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
        }
        byte[] body = Arrays.copyOfRange(b, start, end + 1);
        if (rate <= 0 || "HEAD".equals(ex.getRequestMethod())) {
            BackendServer.send(ex, status, type, body);
            return;
        }
        // A slow line: the body goes out a tenth of the rate at a time, ten times a second.
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            for (int i = 0, n = Math.max(1, rate / 10); i < body.length; i += n) {
                out.write(body, i, Math.min(n, body.length - i));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Bytes per second the files are sent at (0: at once). */
    volatile int rate;

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
