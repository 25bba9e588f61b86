package io.gitee.tgcode.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;
import co.elastic.clients.json.JsonData;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.annotation.Id;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.annotations.DateFormat;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.client.ClientConfiguration;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchClients;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQueryBuilder;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;

class ElasticsearchStubTest {

    @Document(indexName = "log")
    record Log(@Id String id, @Field(type = FieldType.Keyword) String title,
               @Field(type = FieldType.Date, format = DateFormat.date_hour_minute_second_millis) Date logTime) {
    }

    @Test
    void templateIndexesFiltersSortsAndPages() throws Exception {
        final ElasticsearchStub stub = ElasticsearchStub.start(0);
        try {
            final ElasticsearchTemplate template = new ElasticsearchTemplate(
                    ElasticsearchClients.createImperative(ClientConfiguration.create("localhost:" + stub.getPort())));
            final IndexCoordinates index = IndexCoordinates.of("log_test");
            final IndexOperations ops = template.indexOps(index);
            assertEquals(false, ops.exists());
            assertEquals(true, ops.create(ops.createSettings(Log.class), ops.createMapping(Log.class)));
            assertEquals(true, template.indexOps(index).exists());
            template.save(new Log(null, "create order ok", new Date(1_000_000)), index);
            template.save(new Log("b", "order paid", new Date(2_000_000)), index);
            template.save(new Log("c", "order late", new Date(9_000_000)), index);

            final Query title = QueryBuilders.wildcard(w -> w.field("title").value("*order*"));
            final Query time = QueryBuilders.range(r -> r.field("logTime")
                    .gte(JsonData.of(new Date(1_000_000))).lt(JsonData.of(new Date(9_000_000))));
            final SearchHits<Log> page2 = template.search(new NativeQueryBuilder()
                    .withQuery(QueryBuilders.bool(b -> b.must(title, time)))
                    .withSort(s -> s.field(f -> f.field("logTime").order(SortOrder.Desc)))
                    .withPageable(PageRequest.of(1, 1)).build(), Log.class, index);
            // c 在时间范围外；按时间倒序第 2 页（每页 1 条）是 a
            assertEquals(2, page2.getTotalHits());
            assertEquals(List.of("create order ok"), page2.get().map(h -> h.getContent().title()).toList());

            final Query term = QueryBuilders.term(t -> t.field("title").value("order paid"));
            final List<SearchHit<Log>> hits = template.search(new NativeQueryBuilder().withQuery(term)
                    .withPageable(PageRequest.of(0, 10)).build(), Log.class, index).getSearchHits();
            assertEquals(1, hits.size());
            assertEquals(new Log("b", "order paid", new Date(2_000_000)), hits.get(0).getContent());
        } finally {
            stub.stop();
        }
    }
}
