// Stand-in for the book upload of the app's Atom host (PRISTransactionUploadBook, the sync of local books to the
// cloud): /book/uploadInit.atom takes the file's MD5 and its blocks' MD5s and answers the blocks it still needs,
// /book/upload.atom?fileMD5=&blockMD5=&blockLength= takes one block (kept only when its bytes have that MD5 and
// length), and /book/updateInfo.atom files the book once all its blocks came: {"info":{"bookId",...}} with an id
// made from the file's MD5. A file whose blocks did not all arrive is refused.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.s;

class BookUploadApi {

    /** File MD5 -> the MD5s of its blocks not yet received. */
    private final Map<String, Set<String>> missing = new ConcurrentHashMap<String, Set<String>>();

    void register(Map<String, Handler> r) {
        r.put("/book/uploadInit.atom", this::init);
        r.put("/book/upload.atom", this::block);
        r.put("/book/updateInfo.atom", this::info);
    }

    Res init(Req q) {
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        String file = s(in, "filemd5");
        Set<String> blocks = missing.computeIfAbsent(file, k -> ConcurrentHashMap.newKeySet());
        List<String> wanted = new ArrayList<String>();
        for (JsonElement b : in.getAsJsonArray("blocks")) {
            blocks.add(b.getAsString().toLowerCase());
            wanted.add(b.getAsString().toLowerCase());
        }
        JsonArray need = new JsonArray();
        for (String b : wanted) {
            if (blocks.contains(b)) {
                need.add(b);
            }
        }
        JsonObject o = JsonApi.ok("blocks", need);
        o.addProperty("filemd5", file);
        o.addProperty("fileStatus", need.size() == 0 ? 0 : 1);
        return Res.json(o);
    }

    Res block(Req q) {
        Set<String> blocks = missing.get(q.param("fileMD5"));
        String md5 = Catalogue.md5(q.body);
        if (blocks == null || !md5.equalsIgnoreCase(q.param("blockMD5"))
                || !String.valueOf(q.body.length).equals(q.param("blockLength"))) {
            return null;
        }
        blocks.remove(md5);
        return Res.json(JsonApi.ok());
    }

    Res info(Req q) {
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        String file = s(in, "filemd5");
        Set<String> blocks = missing.get(file);
        if (blocks == null || !blocks.isEmpty()) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("bookId", "up" + file.substring(0, 8));
        info.addProperty("mime", s(in, "mime"));
        info.addProperty("author", "");
        info.addProperty("points", 0);
        return Res.json(JsonApi.ok("info", info));
    }
}
