package standin;

import calretro.kisslink.utils.cryptogram;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the cloud relay (a server that is not rebuilt): http://<relay host>:9999/api, every relay
 * host the app names being 127.0.0.1 in stubs/hosts. It takes msg=<cryptogram.encrypt(query)> from the URL
 * (GET) or the body (POST, not URL-encoded), hands the query to the router stand-in named by its id=<router
 * mac>, and replies with the router's answer encrypted the same way.
 */
public class Relay implements HttpHandler {
    public void handle(HttpExchange ex) throws IOException {
        if (!"/api".equals(ex.getRequestURI().getPath())) {
            StandIns.reply(ex, 404, "");
            return;
        }
        String query = cryptogram.desEncrypt(StandIns.request(ex).get("msg"));
        String answer;
        if (query == null) {
            answer = "{\"status\":1,\"message\":\"bad msg\"}";
        } else if (!Router.MAC.equalsIgnoreCase(StandIns.params(query).get("id"))) {
            answer = "{\"status\":1,\"message\":\"router not found\"}";
        } else {
            answer = Router.answer(query);
        }
        StandIns.reply(ex, 200, cryptogram.encrypt(answer));
    }
}
