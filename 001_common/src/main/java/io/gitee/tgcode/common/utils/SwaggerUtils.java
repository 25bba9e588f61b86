/*
 * Converts an OpenAPI 3 JSON document into Swagger 2.0 JSON. openapiConverter parses the input
 * into a Map and copies info and tags. It takes the host from the first server and hands the paths
 * to changePaths. changePaths loads each path item into SwaggerPath beans and runs every present
 * operation through changeParams, which rewrites parameters, the request body and the 200
 * response. Component schemas become definitions. Maps and beans are moved between each other by
 * serializing to JSON and parsing back through ToolUtils.
 */
package io.gitee.tgcode.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 将Swagger 3.0 转换为2.0格式
 */
public class SwaggerUtils {

    /**
     * 将OpenApi 3.0的JSON转换为OpenApi 2.0
     * @param openapiJson openapiJson
     * @return String
     */
    public static String openapiConverter(String openapiJson) {
        Map map = ToolUtils.parseObject(openapiJson, Map.class);
        // Input that does not parse, or has no "openapi" key, yields an empty string rather than
        // null.
        if (map == null || !map.containsKey("openapi")) {
            return "";
        }
        LinkedHashMap<String, Object> newMap = new LinkedHashMap<>();
        newMap.put("swagger", "2.0");
        newMap.put("info", map.get("info"));
        // Only the url of the first entry in servers is used. The servers list must be present and
        // non-empty, or the cast or get(0) throws.
        newMap.put("host", ((Map) ((List) map.get("servers")).get(0)).get("url"));
        newMap.put("basePath", "/");
        newMap.put("tags", map.get("tags"));
        Map<String, Object> paths = (Map) map.get("paths");
        changePaths(newMap, paths);
        Object schemas = ((Map) map.get("components")).get("schemas");
        // The prefix is rewritten by plain text replacement over the whole serialized schemas, so
        // a nested "#/components/schemas/User" also becomes "#/definitions/User".
        String definitionsJson = ToolUtils.toJSONString(schemas).replace("#/components/schemas/", "#/definitions/");
        Map definitionsMap = ToolUtils.parseObject(definitionsJson, Map.class);
        newMap.put("definitions", definitionsMap);
        return ToolUtils.toJSONString(newMap);
    }

    private static void changePaths(LinkedHashMap<String, Object> newMap, Map<String, Object> paths) {
        // Each path item value is re-serialized and parsed into a SwaggerPath, so the result holds
        // only the get, post, put, delete and patch operations.
        Map<String, SwaggerPath> pathMap = paths.entrySet().stream()
                .map(
                        it -> {
                            String key = it.getKey();
                            SwaggerPath p = ToolUtils.parseObject(ToolUtils.toJSONString(it.getValue()), SwaggerPath.class);
                            if (p != null) {
                                changeParams(p.getGet(), p.getPost(), p.getPut(), p.getDelete(), p.getPatch());
                            }
                            return new MutablePair<>(key, p);
                        }).collect(Collectors.toMap(Pair::getKey, Pair::getValue));
        // The beans are turned back into a plain Map so that newMap is serialized from maps, like
        // its other entries.
        newMap.put("paths", ToolUtils.parseObject(ToolUtils.toJSONString(pathMap), Map.class));

    }

    /**
     * Operations a path does not define arrive as null and are skipped.
     */
    private static void changeParams(RequestPathBean... requestPathBeans) {
        for (RequestPathBean requestPathBean : requestPathBeans) {
            if (requestPathBean != null) {
                changeRequestParams(requestPathBean);
                changeRequestBody(requestPathBean);
                changeResponse(requestPathBean);
            }
        }
    }

    /**
     * Swagger 2 non-body parameters carry type and format directly. For example, schema
     * {"type":"integer","format":"int64"} becomes type "integer" and format "int64".
     */
    private static void changeRequestParams(RequestPathBean requestPathBean) {
        if (requestPathBean.getParameters() != null) {
            for (Parameter parameter : requestPathBean.getParameters()) {
                if (parameter.getSchema() != null) {
                    if (parameter.getSchema().get("type") != null) {
                        parameter.setType(parameter.getSchema().get("type").toString());
                    }
                    if (parameter.getSchema().get("format") != null) {
                        parameter.setFormat(parameter.getSchema().get("format").toString());
                    }
                }
                // The schema is cleared whether or not it was present, so no OpenAPI 3 schema
                // object stays on a non-body parameter.
                parameter.setSchema(null);
            }
        }
    }

    private static void changeRequestBody(RequestPathBean requestPathBean) {
        if (requestPathBean.getRequestBody() != null) {
            // Both lists are created lazily because the body parameter and the media type are
            // appended below.
            if (requestPathBean.getParameters() == null) {
                requestPathBean.setParameters(new ArrayList<>());
            }
            if (requestPathBean.getConsumes() == null) {
                requestPathBean.setConsumes(new ArrayList<>());
            }
            Map<String, Object> content = requestPathBean.getRequestBody().getContent();
            // An AtomicReference is used because the lambda below cannot assign a local variable.
            AtomicReference<Map<String, Object>> schema = new AtomicReference();
            if (content != null) {
                content.keySet().stream().findFirst().ifPresent(mediaType -> {
                    // 提前性,只取第一种,其他入参不使用
                    requestPathBean.getConsumes().add(mediaType);
                    RequestBodyContentJsonBean requestBodyContentJsonBean = ToolUtils.parseObject(ToolUtils.toJSONString(requestPathBean.getRequestBody().getContent().get(mediaType)), RequestBodyContentJsonBean.class);
                    if (requestBodyContentJsonBean != null) {
                        schema.set(requestBodyContentJsonBean.getSchema());
                    }
                });
            }
            // Only a top-level $ref is rewritten here; the definitions themselves were already
            // rewritten in openapiConverter.
            if (schema.get() != null && schema.get().containsKey("$ref")) {
                schema.get().put("$ref", schema.get().get("$ref").toString().replace("#/components/schemas/", "#/definitions/"));
            }
            // The body becomes a parameter named "body" with in "body". Required falls back to
            // false when unset, and the schema is null if content was absent or empty. The
            // argument order follows the field order of Parameter.
            Parameter parameter = new Parameter("body", "body", null, requestPathBean.getRequestBody().getRequired() != null ? requestPathBean.getRequestBody().getRequired() : false, null, schema.get(), null, null);
            requestPathBean.getParameters().add(parameter);
        }
        // The OpenAPI 3 requestBody field is always removed, so it is never written to the Swagger
        // 2 output.
        requestPathBean.setRequestBody(null);
    }

    private static void changeResponse(RequestPathBean requestPathBean) {
        // Only the "200" response is converted; other status codes are left in their OpenAPI 3
        // form.
        if (requestPathBean.getResponses() != null && requestPathBean.getResponses().get("200") != null) {
            ResponseDetailBean responseDetailBean = ToolUtils.parseObject(ToolUtils.toJSONString(requestPathBean.getResponses().get("200")), ResponseDetailBean.class);
            if (responseDetailBean != null && responseDetailBean.getContent() != null && !responseDetailBean.getContent().isEmpty()) {
                responseDetailBean.getContent().forEach((key, value) -> {
                    if (requestPathBean.getProduces() == null) {
                        requestPathBean.setProduces(new ArrayList<>());
                    }
                    if ("*/*".equals(key)) {
                        requestPathBean.getProduces().add("application/octet-stream");
                    } else {
                        requestPathBean.getProduces().add(key);
                    }
                    // Each media type overwrites the single schema field, so with several media
                    // types the schema of the last one iterated is kept.
                    Map<String, Object> schema = (Map<String, Object>) ((Map<String, Object>) value).get("schema");
                    if (schema != null && schema.containsKey("$ref")) {
                        schema.put("$ref", schema.get("$ref").toString().replace("#/components/schemas/", "#/definitions/"));
                    }
                    // 仅针对一种返回,多种返回可调整为数组
                    responseDetailBean.setSchema(schema);
                });

                // Content is removed once its media types and schema have been moved to produces
                // and schema.
                responseDetailBean.setContent(null);
                // The raw map entry is replaced by the bean, which is serialized later together
                // with the path item.
                requestPathBean.getResponses().put("200", responseDetailBean);
            }
        }
    }

    /**
     * One path item, with one optional operation per HTTP method.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class SwaggerPath {
        private RequestPathBean get;
        private RequestPathBean post;
        private RequestPathBean put;
        private RequestPathBean delete;
        private RequestPathBean patch;
    }

    /**
     * One operation. requestBody is read from the OpenAPI 3 input, while consumes and produces are
     * filled for the Swagger 2 output.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class RequestPathBean {
        private List<String> tags;
        private String summary;
        private String description;
        private String operationId;
        private List<Parameter> parameters;
        private RequestBody requestBody;
        private Map<String, Object> responses;
        private List<String> consumes;
        private List<String> produces;
    }

    /**
     * Field order defines the all-args constructor used for the body parameter in
     * changeRequestBody.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class Parameter {
        private String name;
        private String in;
        private String description;
        private Boolean required;
        private String style;
        private Map<String, Object> schema;
        private String type;
        private String format;

    }

    /**
     * The OpenAPI 3 request body, keyed by media type under content.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class RequestBody {
        private Map<String, Object> content;
        private Boolean required;

    }
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class RequestBodyContentJsonBean {
        private Map<String, Object> schema;

    }
    /**
     * content holds the OpenAPI 3 input. schema holds the Swagger 2 result set in changeResponse.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class ResponseDetailBean {
        private String description;
        private Map<String, Object> content;
        private ResponseSchema responseSchema;

        private Map<String, Object> schema;

    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    static class ResponseSchema {
        private String type;
        private String $ref;

        private String originalRef;
    }

}
