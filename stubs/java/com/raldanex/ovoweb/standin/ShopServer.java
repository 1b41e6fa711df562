/*
 * Stand-in for the template shop's servers, which can't be had here: a small local HTTP server (JDK's
 * com.sun.net.httpserver) that answers the requests the app builds with util.UrlBuilder (category lists,
 * template categories, the two featured lists, template records, template pages with their download and
 * the cart's checkout page), formatting the answers from the templates it holds. It also serves what the
 * records point at under its own address: each template's screenshot (a plain placeholder picture, one
 * solid colour a template) and its live demo (the index.html of the template's download). The routes are
 * taken from UrlBuilder at run time; point the app at the server with ShopHost's setting ("ovoweb.shop.base").
 * Run on its own: java ... com.raldanex.ovoweb.standin.ShopServer [port]
 */
package com.raldanex.ovoweb.standin;

import com.raldanex.ovoweb.util.UrlBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ShopServer {

    /** One template of the shop's catalogue. */
    public static class Template {
        final String id, type, category, price, exclusivePrice, updated, description;
        final int downloads;

        Template(String id, String type, String category, String price, String exclusivePrice, int downloads,
                 String updated, String description) {
            this.id = id;
            this.type = type;
            this.category = category;
            this.price = price;
            this.exclusivePrice = exclusivePrice;
            this.downloads = downloads;
            this.updated = updated;
            this.description = description;
        }
    }

    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, Template> templates = new LinkedHashMap<>();
    private final List<String> featuredWebsites = new ArrayList<>();
    private final List<String> featuredFlash = new ArrayList<>();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private HttpServer server;
    private String address;
    private boolean down;

    public ShopServer() {
        categories.put("1", "Business");
        categories.put("2", "Restaurant");
        categories.put("3", "Adult");
        add(new Template("51434", "Landing Page", "1", "0", "0", 120, "2019-01-10 10:00:00", "A one-page <b>landing</b> template."));
        add(new Template("51449", "Portfolio", "1", "0", "0", 98, "2019-01-12 10:00:00", "A clean portfolio."));
        add(new Template("51451", "Cafe Menu", "2", "0", "0", 75, "2019-01-14 10:00:00", "A menu for cafes."));
        add(new Template("51453", "Agency", "1", "0", "0", 64, "2019-01-16 10:00:00", "An agency site."));
        add(new Template("51467", "Bistro", "2", "0", "0", 51, "2019-01-18 10:00:00", "A bistro site."));
        add(new Template("51468", "Consulting", "1", "0", "0", 40, "2019-01-20 10:00:00", "A consulting site."));
        add(new Template("60001", "Corporate Site", "1", "59", "2500", 310, "2019-02-01 10:00:00", "A corporate site."));
        add(new Template("60002", "Pizza House", "2", "45", "1800", 220, "2019-02-03 10:00:00", "A pizzeria site."));
        add(new Template("60003", "Night Club", "3", "39", "1500", 10, "2019-02-05 10:00:00", "Not listed."));
        featuredWebsites.add("60001");
        featuredFlash.add("60002");
    }

    private void add(Template template) {
        templates.put(template.id, template);
    }

    /** While down, every request fails with 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Answers the request for this URL with the body instead, or fails it with 503 when the body is null. */
    public void answer(String url, String body) {
        answers.put(target(url), body);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "text/plain", new byte[0]);
            }
        });
        server.start();
        address = "http://localhost:" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** The request form of a URL: its decoded path and query, as the server receives it. */
    private static String target(String url) {
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return decode(path < 0 ? "/" : url.substring(path));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Turns a URL made with marker values into a pattern that captures those values. */
    private static Pattern route(String url, String... markers) {
        String regex = Pattern.quote(target(url));
        for (String marker : markers) {
            regex = regex.replace(marker, "\\E(.*?)\\Q");
        }
        return Pattern.compile(regex);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = decode(exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : ""));
        if (down) {
            send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answers.containsKey(request)) {
            String body = answers.get(request);
            send(exchange, body == null ? 503 : 200, "text/plain; charset=utf-8",
                    body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = UrlBuilder.getBaseUrl();
        String suffix = UrlBuilder.getUrlSuffix();
        Matcher m;
        if (request.equals(target(base + UrlBuilder.getRelativePath() + suffix))) {
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String> c : categories.entrySet()) {
                out.append(c.getKey()).append('|').append(c.getValue()).append('$');
            }
            text(exchange, out.toString());
        } else if (request.equals(target(base + UrlBuilder.getAltRelativePath() + suffix))) {
            StringBuilder out = new StringBuilder();
            for (Template t : templates.values()) {
                out.append(t.id).append('|').append(t.category).append('$');
            }
            text(exchange, out.toString());
        } else if (request.equals(target(base + UrlBuilder.getAltPrefixedPath() + suffix))) {
            text(exchange, String.join("|", featuredWebsites));
        } else if (request.equals(target(base + UrlBuilder.getPrefixedPath() + suffix))) {
            text(exchange, String.join("|", featuredFlash));
        } else if ((m = route(UrlBuilder.buildRequestUrl("\u0001"), "\u0001").matcher(request)).matches()) {
            Template t = templates.get(m.group(1));
            if (t == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/xml", record(t).getBytes(StandardCharsets.UTF_8));
            }
        } else if ((m = route(UrlBuilder.buildPageUrl("\u0001", "\u0002"), "\u0001", "\u0002").matcher(request)).matches()
                && templates.containsKey(m.group(2))) {
            Template t = templates.get(m.group(2));
            html(exchange, "<h1>" + t.type + "</h1><p>" + t.description + "</p><a href=\"/download/" + t.id
                    + ".zip\">Download</a>");
        } else if ((m = route(UrlBuilder.getAltServiceUrl() + "\u0001", "\u0001").matcher(request)).matches()) {
            StringBuilder out = new StringBuilder("<h1>Checkout</h1><ul>");
            float total = 0;
            for (String id : m.group(1).trim().split("\\s+")) {
                Template t = templates.get(id);
                if (t != null) {
                    total += Float.parseFloat(t.price);
                    out.append("<li>").append(t.type).append(" $").append(t.price).append("</li>");
                }
            }
            html(exchange, out.append("</ul><p>Total: $").append(total).append("</p>").toString());
        } else if ((m = Pattern.compile("/download/(.+)\\.zip").matcher(request)).matches()
                && templates.containsKey(m.group(1))) {
            send(exchange, 200, "application/zip", zip(templates.get(m.group(1))));
        } else if ((m = Pattern.compile("/shots/(.+)\\.png").matcher(request)).matches()
                && templates.containsKey(m.group(1))) {
            send(exchange, 200, "image/png", screenshot(templates.get(m.group(1))));
        } else if ((m = Pattern.compile("/demo/(.+)").matcher(request)).matches() && templates.containsKey(m.group(1))) {
            send(exchange, 200, "text/html; charset=utf-8", index(templates.get(m.group(1))).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String record(Template t) {
        return "<?xml version=\"1.0\"?><template><id>" + t.id + "</id><template_type><type_name>" + t.type
                + "</type_name></template_type><live_preview_url>" + address + "/demo/" + t.id
                + "</live_preview_url><downloads>" + t.downloads + "</downloads><price>" + t.price
                + "</price><exc_price>" + t.exclusivePrice + "</exc_price><update_date>" + t.updated
                + "</update_date><screenshots_list><screenshot><main_preview>1</main_preview><uri>" + address + "/shots/"
                + t.id + ".png</uri></screenshot></screenshots_list><properties><property><propertyName>Short Description"
                + "</propertyName><propertyValues><propertyValue><![CDATA[" + t.description
                + "]]></propertyValue></propertyValues></property></properties></template>";
    }

    private static byte[] zip(Template t) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(index(t).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The template's one file, the index.html of its download. */
    private static String index(Template t) {
        return "<html><head><title>" + t.type + "</title></head><body>" + t.description + "</body></html>";
    }

    /** A 320x200 PNG filled with the template's own colour. */
    private static byte[] screenshot(Template t) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((t.id.hashCode() % 12) / 12f, 0.5f, 0.85f));
        g.fillRect(0, 0, 320, 200);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
