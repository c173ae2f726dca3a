/*
 * Stand-in for the game servers of the ixvovio games (Ping Pong, 011_ixvovio): the licence
 * service "rs" and the score service "mp", which can't be had. It speaks the games' own binary
 * format over HTTP POST on 127.0.0.1: the licence service always refuses; the score service keeps
 * submitted scores in memory and answers the top-scores query from them.
 * It also stands in for the board game's licence server (004_unnamed, LicenseClient), which
 * can't be had either: every POST to <url>/login under /licence/ (Rent, Buy and the refresh) is
 * refused in the form the client reads: HTTP 200, a response code other than 200 in the header
 * X-H3G-PROD-RESPONSE-CODE and the reason in <message>.
 * Run: java -cp stubs/target/classes standin.GameServerStandIn [port] [scores-only]
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GameServerStandIn {

    /** A request's command byte and its payload, read as the game writes them. */
    static final int COMMAND_AT = 16;

    private final HttpServer server;

    /** Submitted scores per table, each entry {score, name}, best first. */
    private final List<Object[]>[] tables = newTables();

    @SuppressWarnings("unchecked")
    private static List<Object[]>[] newTables() {
        List<Object[]>[] t = new List[256];
        for (int i = 0; i < t.length; i++) {
            t[i] = new ArrayList<Object[]>();
        }
        return t;
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one); without the licence service, when asked. */
    public GameServerStandIn(int port, boolean licenceService) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        if (licenceService) {
            server.createContext("/rs/fe", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    read(exchange);
                    // body: 0xFF, the command, a 16-bit status; status 0 is "not authorised"
                    reply(exchange, 0, new byte[] {(byte) 0xFF, 1, 0, 0});
                }
            });
            server.createContext("/licence/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    read(exchange);
                    byte[] body = "<response><message>Licence refused</message></response>".getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/xml");
                    exchange.getResponseHeaders().set("X-H3G-PROD-RESPONSE-CODE", "403");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(body);
                    os.close();
                }
            });
        }
        server.createContext("/mp/fe", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] request = read(exchange);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(request,
                        (request[1] & 0xFF) << 1, request.length));
                switch (request[COMMAND_AT]) {
                    case 'X':
                        reply(exchange, 'W', top(in.readUnsignedByte()));
                        break;
                    case 'Y':
                        submit(in.readUnsignedByte(), in.readInt(), in.readUTF());
                        reply(exchange, 'P', new byte[0]);
                        break;
                    default:
                        exchange.sendResponseHeaders(400, -1);
                        exchange.close();
                }
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void submit(int table, int score, String name) {
        List<Object[]> list = tables[table];
        int at = 0;
        while (at < list.size() && (Integer) list.get(at)[0] >= score) {
            at++;
        }
        list.add(at, new Object[] {score, name});
    }

    /**
     * One table: its id, the count, then each score and name; always 10, as the game submits only
     * a score that takes a place in the table it read. Places no score holds get what the game
     * puts in a fresh table: its initial score (lowest int for a table whose id has bit 7 clear,
     * else highest) and an empty name, which the game does not show.
     */
    synchronized byte[] top(int table) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<Object[]> list = tables[table];
        int n = 10;
        out.writeByte(1);
        out.writeByte(table);
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            boolean held = i < list.size();
            out.writeInt(held ? (Integer) list.get(i)[0] : (table & 0x80) == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE);
            out.writeUTF(held ? (String) list.get(i)[1] : "");
        }
        return bytes.toByteArray();
    }

    static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A 6-byte header (version, header length in 2-byte words, body length, marker, 0) and body. */
    static void reply(HttpExchange exchange, int marker, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(3);
        out.writeShort(body.length);
        out.writeByte(marker);
        out.writeByte(0);
        out.write(body);
        byte[] message = bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, message.length);
        OutputStream os = exchange.getResponseBody();
        os.write(message);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServerStandIn s = new GameServerStandIn(port, !(args.length > 1 && "scores-only".equals(args[1])));
        System.out.println("game server stand-in on " + s.baseUrl());
    }
}
