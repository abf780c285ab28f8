/*
 * Serves a fixed catalog from videos.json over HTTP. /netanim, once its body holds five form
 * fields, lists each theme's ID and name. /videolist decodes the Base64 value parameter and lists
 * page PAGNUM, ten per page, of theme ItemID's videos, with file URLs built from the Host header.
 * /files/ gives thumb.png for any .png and a 64 KiB text body otherwise. Any RuntimeException,
 * such as a missing field or a non-numeric page, comes back as 400 with its text.
 */
package videoserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video server that http://videos.example:6998 and
 * http://ks.videolist.example:6998 stand for. /netanim answers the theme list, /videolist?value=
 * (Base64 of the request params) the videos of theme ItemID on page PAGNUM, /files/ the video and
 * thumbnail files that the lists name. Its data is videos.json beside this file.
 */
public class VideoServer
{
    static final String DIR = "stubs/videoserver/";
    static final int PAGE_SIZE = 10;

    static class Theme
    {
        String ID;
        String name;
        String[] videos;
    }

    public static HttpServer start(int port) throws IOException
    {
        final Theme[] themes = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DIR + "videos.json")),
                StandardCharsets.UTF_8), Theme[].class);
        final byte[] thumb = Files.readAllBytes(Paths.get(DIR + "thumb.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try
            {
                handle(exchange, themes, thumb);
            }
            catch (RuntimeException e)
            {
                reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(6998);
        System.out.println("video server on port 6998");
    }

    static void handle(HttpExchange exchange, Theme[] themes, byte[] thumb) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        JsonArray data = new JsonArray();
        if (path.equals("/netanim"))
        {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (String key : new String[]{"lsn", "imsi", "chnnel", "appid", "pid"})
            {
                if (!params.containsKey(key)) throw new IllegalArgumentException("missing " + key);
            }
            for (Theme theme : themes)
            {
                JsonObject item = new JsonObject();
                item.addProperty("ID", theme.ID);
                item.addProperty("name", theme.name);
                data.add(item);
            }
        }
        else if (path.equals("/videolist"))
        {
            // Turns each + into %2B so URLDecoder keeps Base64 plus signs instead of making them
            // spaces.
            String value = form(exchange.getRequestURI().getRawQuery().replace("+", "%2B")).get("value");
            Map<String, String> params = form(new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8));
            Theme theme = find(themes, params.get("ItemID"));
            if (theme == null)
            {
                reply(exchange, 404, new byte[0], "text/plain");
                return;
            }
            int page = Integer.parseInt(params.get("PAGNUM"));
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, theme.videos.length); i++)
            {
                String id = theme.ID + "-" + i;
                JsonObject video = new JsonObject();
                video.addProperty("ID", id);
                video.addProperty("VideoName", theme.videos[i]);
                video.addProperty("Download", files + id + ".mp4");
                video.addProperty("Img_Url", files + id + ".png");
                data.add(video);
            }
        }
        else if (path.startsWith("/files/"))
        {
            String name = path.substring("/files/".length());
            String[] idAndType = name.split("[-.]");
            Theme theme = idAndType.length == 3 ? find(themes, idAndType[0]) : null;
            if (theme == null || Integer.parseInt(idAndType[1]) >= theme.videos.length)
            {
                reply(exchange, 404, new byte[0], "text/plain");
            }
            else if (idAndType[2].equals("png"))
            {
                reply(exchange, 200, thumb, "image/png");
            }
            else
            {
                // a placeholder video file: its name, repeated to 64 KiB
                StringBuilder body = new StringBuilder();
                while (body.length() < 65536) body.append(name).append('\n');
                reply(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "video/mp4");
            }
            return;
        }
        else
        {
            reply(exchange, 404, new byte[0], "text/plain");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Theme find(Theme[] themes, String id)
    {
        for (Theme theme : themes)
        {
            if (theme.ID.equals(id)) return theme;
        }
        return null;
    }

    static Map<String, String> form(String text) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.trim().split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
