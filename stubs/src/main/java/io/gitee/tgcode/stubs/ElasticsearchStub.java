/*
 * Answers the few Elasticsearch REST calls listed above from one synchronized handler, keeping
 * each index as an in-memory map of documents in insertion order.
 */
package io.gitee.tgcode.stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 测试替身：Elasticsearch 服务的内存版小实现，仅供本项目的测试与本地运行使用（此处无法获得 Elasticsearch）。
 * <p>
 * 只应答 Elasticsearch Java 客户端（经 Spring Data Elasticsearch 的 ElasticsearchTemplate）为 EsLogServiceImpl 发出的请求：
 * HEAD /{index}（索引是否存在）、PUT /{index}（建索引）、PUT|POST /{index}/_doc[/{id}]（写文档）、
 * POST|GET /{index}/_search（query.bool.must 中的 term / wildcard / range，sort，from/size）。
 * 文档按索引存于内存，真实过滤、排序、分页；查询不存在的索引回 404，其他请求一律回 400。
 * 手动运行：java -cp stubs.jar:jackson-*.jar io.gitee.tgcode.stubs.ElasticsearchStub 9200
 */
public class ElasticsearchStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern INDEX = Pattern.compile("[^_/][^/]*");

    /** 索引名 -> (文档 id -> 文档) */
    private final Map<String, Map<String, Doc>> indices = new HashMap<>();

    private HttpServer server;

    private static final class Doc {
        ObjectNode source;
        long version;
        long seqNo;
    }

    public static void main(String[] args) throws IOException {
        final ElasticsearchStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
        System.out.println("Elasticsearch 替身已启动，端口 " + stub.getPort());
    }

    /** 在给定端口启动（0 = 任一空闲端口） */
    public static ElasticsearchStub start(int port) throws IOException {
        final ElasticsearchStub stub = new ElasticsearchStub();
        stub.server = HttpServer.create(new InetSocketAddress(port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            final String method = ex.getRequestMethod();
            final String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            final byte[] in = ex.getRequestBody().readAllBytes();
            final boolean index = INDEX.matcher(p[0]).matches();
            try {
                final JsonNode body = in.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(in);
                if (index && p.length == 1 && method.equals("HEAD")) {
                    send(ex, indices.containsKey(p[0]) ? 200 : 404, null);
                } else if (index && p.length == 1 && method.equals("PUT")) {
                    if (indices.putIfAbsent(p[0], new LinkedHashMap<>()) != null) {
                        send(ex, 400, error("resource_already_exists_exception", "index [" + p[0] + "] already exists"));
                    } else {
                        send(ex, 200, MAPPER.createObjectNode().put("acknowledged", true)
                                .put("shards_acknowledged", true).put("index", p[0]));
                    }
                } else if (index && p.length <= 3 && p.length >= 2 && p[1].equals("_doc")
                        && (method.equals("POST") || method.equals("PUT") && p.length == 3)) {
                    indexDoc(ex, p[0], p.length == 3 ? p[2] : null, body);
                } else if (index && p.length == 2 && p[1].equals("_search")
                        && (method.equals("POST") || method.equals("GET"))) {
                    if (!indices.containsKey(p[0])) {
                        send(ex, 404, error("index_not_found_exception", "no such index [" + p[0] + "]"));
                    } else {
                        send(ex, 200, search(p[0], body));
                    }
                } else {
                    send(ex, 400, error("illegal_argument_exception", "unsupported request [" + method + " " + ex.getRequestURI() + "]"));
                }
            } catch (JsonProcessingException | RuntimeException e) {
                send(ex, 400, error("parsing_exception", String.valueOf(e.getMessage())));
            }
        }
    }

    private void indexDoc(HttpExchange ex, String index, String id, JsonNode body) throws IOException {
        if (!body.isObject()) {
            throw new IllegalArgumentException("document must be a JSON object");
        }
        final Map<String, Doc> docs = indices.computeIfAbsent(index, k -> new LinkedHashMap<>());
        final String docId = id != null ? id : UUID.randomUUID().toString().replace("-", "");
        final Doc old = docs.get(docId);
        final Doc doc = new Doc();
        doc.source = (ObjectNode)body;
        doc.version = old == null ? 1 : old.version + 1;
        // Sequence numbers run per index as one more than the highest so far, and the primary term
        // is always 1, whereas Elasticsearch counts them per shard.
        doc.seqNo = docs.values().stream().mapToLong(d -> d.seqNo + 1).max().orElse(0);
        // A written document is searchable at once, whereas Elasticsearch shows it to searches
        // only after a refresh.
        docs.put(docId, doc);
        final ObjectNode res = MAPPER.createObjectNode().put("_index", index).put("_id", docId)
                .put("_version", doc.version).put("result", old == null ? "created" : "updated");
        res.putObject("_shards").put("total", 1).put("successful", 1).put("failed", 0);
        res.put("_seq_no", doc.seqNo).put("_primary_term", 1);
        send(ex, old == null ? 201 : 200, res);
    }

    private ObjectNode search(String index, JsonNode body) {
        final JsonNode query = body.path("query");
        final List<Map.Entry<String, Doc>> hits = new ArrayList<>();
        for (Map.Entry<String, Doc> e : indices.get(index).entrySet()) {
            if (query.isMissingNode() || matches(query, e.getValue().source)) {
                hits.add(e);
            }
        }
        // sort: [{"field":{"order":"asc|desc"}}] 或 ["field"]
        final List<String> sortFields = new ArrayList<>();
        Comparator<Map.Entry<String, Doc>> cmp = null;
        for (JsonNode s : body.path("sort")) {
            final String field = s.isTextual() ? s.asText() : s.fieldNames().next();
            final boolean desc = "desc".equals(s.path(field).path("order").asText());
            final Comparator<Map.Entry<String, Doc>> c = (a, b) -> compareForSort(
                    key(a.getValue().source.get(field)), key(b.getValue().source.get(field)), desc);
            cmp = cmp == null ? c : cmp.thenComparing(c);
            sortFields.add(field);
        }
        if (cmp != null) {
            hits.sort(cmp);
        }
        final int from = body.path("from").asInt(0);
        final int size = body.path("size").asInt(10);
        final ObjectNode res = MAPPER.createObjectNode().put("took", 1).put("timed_out", false);
        res.putObject("_shards").put("total", 1).put("successful", 1).put("skipped", 0).put("failed", 0);
        final ObjectNode h = res.putObject("hits");
        // The total is always exact with relation eq, whereas Elasticsearch by default stops
        // counting at 10,000 and then reports gte.
        h.putObject("total").put("value", hits.size()).put("relation", "eq");
        if (cmp == null) {
            // Without a sort every hit scores 1.0 in insertion order, whereas Elasticsearch
            // computes relevance scores and orders by them.
            h.put("max_score", 1.0);
        } else {
            h.putNull("max_score");
        }
        final ArrayNode arr = h.putArray("hits");
        for (Map.Entry<String, Doc> e : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            final ObjectNode hit = arr.addObject().put("_index", index).put("_id", e.getKey());
            if (cmp == null) {
                hit.put("_score", 1.0);
            } else {
                hit.putNull("_score");
            }
            if (body.path("version").asBoolean()) {
                hit.put("_version", e.getValue().version);
            }
            hit.set("_source", e.getValue().source);
            if (cmp != null) {
                final ArrayNode sort = hit.putArray("sort");
                sortFields.forEach(f -> sort.add(MAPPER.valueToTree(key(e.getValue().source.get(f)))));
            }
        }
        return res;
    }

    private boolean matches(JsonNode query, ObjectNode doc) {
        final Iterator<Map.Entry<String, JsonNode>> it = query.fields();
        if (!it.hasNext()) {
            throw new IllegalArgumentException("empty query");
        }
        final Map.Entry<String, JsonNode> q = it.next();
        final JsonNode arg = q.getValue();
        switch (q.getKey()) {
            case "match_all":
                return true;
            case "bool": {
                final Iterator<String> keys = arg.fieldNames();
                while (keys.hasNext()) {
                    // Only must is accepted; filter, should and must_not, which Elasticsearch
                    // supports, make the stub answer 400.
                    if (!"must".equals(keys.next())) {
                        throw new IllegalArgumentException("unsupported bool clause, only [must]");
                    }
                }
                final JsonNode must = arg.path("must");
                for (JsonNode m : must.isArray() ? must : MAPPER.createArrayNode().add(must)) {
                    if (!matches(m, doc)) {
                        return false;
                    }
                }
                return true;
            }
            case "term":
            case "wildcard":
            case "range": {
                final String field = arg.fieldNames().next();
                final JsonNode cond = arg.get(field);
                final JsonNode v = doc.get(field);
                if (v == null || v.isNull()) {
                    return false;
                }
                if (q.getKey().equals("term")) {
                    // Compares the stored value's text with the term's text and ignores mappings,
                    // whereas Elasticsearch matches against the terms indexed for the field.
                    return v.asText().equals((cond.isObject() ? cond.path("value") : cond).asText());
                }
                if (q.getKey().equals("wildcard")) {
                    final String pattern = (cond.isObject() ? cond.path("value") : cond).asText();
                    final StringBuilder re = new StringBuilder();
                    for (String part : pattern.split("(?<=[*?])|(?=[*?])")) {
                        re.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
                    }
                    return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(v.asText()).matches();
                }
                // Range and sort guess each value's type from the value itself, and read date
                // strings without an offset as UTC, whereas Elasticsearch goes by the field's
                // mapping.
                final Comparable<?> k = key(v);
                return (!cond.has("gte") || compare(k, key(cond.get("gte"))) >= 0)
                        && (!cond.has("gt") || compare(k, key(cond.get("gt"))) > 0)
                        && (!cond.has("lte") || compare(k, key(cond.get("lte"))) <= 0)
                        && (!cond.has("lt") || compare(k, key(cond.get("lt"))) < 0);
            }
            default:
                throw new IllegalArgumentException("unknown query [" + q.getKey() + "]");
        }
    }

    /** 比较键：数字、可解析为时间的字符串（转为毫秒）、其余字符串 */
    private static Comparable<?> key(JsonNode v) {
        if (v == null || v.isNull()) {
            return null;
        }
        if (v.isNumber()) {
            return v.isIntegralNumber() ? (Comparable<?>)v.asLong() : v.asDouble();
        }
        final String s = v.asText();
        if (s.matches("-?\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        return s;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Comparable a, Comparable b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
        }
        if (a instanceof Number != b instanceof Number) {
            return a instanceof Number ? -1 : 1;
        }
        return a.compareTo(b);
    }

    /** 缺失值总排在最后，与 Elasticsearch 默认一致 */
    private static int compareForSort(Comparable<?> a, Comparable<?> b, boolean desc) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        return desc ? compare(b, a) : compare(a, b);
    }

    private static ObjectNode error(String type, String reason) {
        final ObjectNode res = MAPPER.createObjectNode();
        final ObjectNode err = res.putObject("error");
        err.putArray("root_cause").addObject().put("type", type).put("reason", reason);
        err.put("type", type).put("reason", reason);
        res.put("status", type.equals("index_not_found_exception") ? 404 : 400);
        return res;
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        ex.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        final byte[] out = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
