/*
 * Stores log records in an Elasticsearch index and searches them page by page. The constructor
 * makes sure the index exists, creating it from the LogData mapping if it is missing. Saves and
 * searches both target that index. A search reads paging and ordering from a page that must have
 * been started before the call. Non-empty fields of the probe LogData become AND-ed clauses.
 * Ordering columns become camel-cased sort fields, and only the hits of the requested page are
 * returned.
 */
package io.gitee.tgcode.common.service.impl;

import co.elastic.clients.elasticsearch._types.FieldSort;
import co.elastic.clients.elasticsearch._types.SortOptions;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;
import co.elastic.clients.elasticsearch._types.query_dsl.RangeQuery;
import co.elastic.clients.json.JsonData;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.exception.InvalidParamException;
import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.mybatisplus.page.PageUtils;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQueryBuilder;
import org.springframework.data.elasticsearch.core.IndexOperations;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;

public class EsLogServiceImpl implements LogService {

    private final ElasticsearchTemplate elasticsearchTemplate;

    private final String indexName;

    public EsLogServiceImpl(ElasticsearchTemplate elasticsearchTemplate, String indexName) {
        this.elasticsearchTemplate = elasticsearchTemplate;
        // createIndex uses elasticsearchTemplate, so that field must be assigned before this call;
        // the index name comes from the parameter because the field is not set yet.
        createIndex(LogData.class, indexName);
        this.indexName = indexName;
    }

    @Override
    public void saveLogEventData(LogData logData) {
        elasticsearchTemplate.save(logData, IndexCoordinates.of(indexName));
    }

    @Override
    public List<LogData> getLogEventData(LogData logData) {
        // Without a started page there are no paging parameters, so the search is refused with an
        // exception.
        final Page<Object> localPage = PageUtils.getLocalPage();
        if (localPage == null) {
            throw new CommonException("PageHelper 分页查询未start");
        }

        // Each non-blank probe field adds one clause; if every field is empty, no query is set and
        // the search matches all documents.
        List<Query> queries = new ArrayList<>();
        if (StringUtils.isNotBlank(logData.getLogType())) {
            // Term queries compare the stored value exactly, without text analysis.
            queries.add(QueryBuilders.term(t -> t.field("logType").value(logData.getLogType())));
        }

        if (StringUtils.isNotBlank(logData.getPath())) {
            queries.add(QueryBuilders.term(t -> t.field("path").value(logData.getPath())));
        }

        if (StringUtils.isNotBlank(logData.getHttpMethod())) {
            queries.add(QueryBuilders.term(t -> t.field("httpMethod").value(logData.getHttpMethod())));
        }

        if (logData.getStatusCode() != null) {
            queries.add(QueryBuilders.term(t -> t.field("statusCode").value(logData.getStatusCode())));
        }

        // 匹配
        if (StringUtils.isNotBlank(logData.getTitle())) {
            // The title only has to contain the text: "login" becomes "*login*" and matches "user
            // login ok".
            queries.add(QueryBuilders.wildcard(t -> t.field("title").value("*" + logData.getTitle() + "*")));
        }

        if (StringUtils.isNotBlank(logData.getBusinessType())) {
            queries.add(QueryBuilders.term(t -> t.field("businessType").value(logData.getBusinessType())));
        }

        // The begin time is inclusive and the end time exclusive; if only one is given, the range
        // is open on the other side.
        if (logData.getBeginTime() != null || logData.getEndTime() != null) {
            final RangeQuery.Builder builder = new RangeQuery.Builder();
            builder.field("logTime");
            if (logData.getBeginTime() != null) {
                builder.gte(JsonData.of(logData.getBeginTime()));
            }
            if (logData.getEndTime() != null) {
                builder.lt(JsonData.of(logData.getEndTime()));
            }
            queries.add(builder.build()._toQuery());

        }

        if (StringUtils.isNotBlank(logData.getUserId())) {
            queries.add(QueryBuilders.term(t -> t.field("userId").value(logData.getUserId())));
        }

        // 匹配
        if (StringUtils.isNotBlank(logData.getUserName())) {
            queries.add(QueryBuilders.wildcard(t -> t.field("userName").value("*" + logData.getUserName() + "*")));
        }

        // 排序规则
        List<SortOptions> sortOptions = new ArrayList<>();
        final List<OrderItem> orderItems = localPage.orders();
        if (CollectionUtils.isNotEmpty(orderItems)) {
            sortOptions = getSortOptions(orderItems);
        }

        // 分页参数，PageRequest 的页码从 0 开始
        int page = (int)localPage.getCurrent();
        int pageSize = (int)localPage.getSize();


        final NativeQueryBuilder nativeQueryBuilder = new NativeQueryBuilder()
                .withPageable(PageRequest.of(page - 1, pageSize));
        if (CollectionUtils.isNotEmpty(queries)) {
            // must combines the clauses, so a hit has to satisfy every one of them.
            final Query bool = QueryBuilders.bool(t -> t.must(queries));
            nativeQueryBuilder.withQuery(bool);
        }
        if (CollectionUtils.isNotEmpty(sortOptions)){
            nativeQueryBuilder.withSort(sortOptions);
        }

        final SearchHits<LogData> search = elasticsearchTemplate.search(nativeQueryBuilder.build(), LogData.class, IndexCoordinates.of(indexName));
        // Only the hits on this page are returned; the total hit count is not written back to the
        // page.
        return search.get().map(SearchHit::getContent).toList();
    }


    /**
     * Creates the index with settings and mapping derived from the class when it does not exist,
     * and leaves an existing index untouched; a false result from create becomes an
     * InvalidParamException.
     */
    public void createIndex(Class<?> clazz, String index) {
        final IndexCoordinates indexCoordinates = IndexCoordinates.of(index);
        if (!elasticsearchTemplate.indexOps(indexCoordinates).exists()) {
            final IndexOperations indexOps = elasticsearchTemplate.indexOps(indexCoordinates);
            if (!indexOps.create(indexOps.createSettings(clazz), indexOps.createMapping(clazz))) {
                throw new InvalidParamException("索引创建失败！");
            }
        }
    }

    /**
     * Keeps the order of the order items, turning each into a field sort whose direction follows
     * isAsc and whose field name is the column run through ToolUtils.toCamelCase.
     */
    private List<SortOptions> getSortOptions(List<OrderItem> orderItems) {
        final List<SortOptions> list = new ArrayList<>();
        for (OrderItem orderItem : orderItems) {
            final SortOrder sortOrder;
            if (orderItem.isAsc()) {
                sortOrder = SortOrder.Asc;
            } else {
                sortOrder = SortOrder.Desc;
            }
            list.add(SortOptions.of(s -> s.field(FieldSort.of(f -> f.field(ToolUtils.toCamelCase(orderItem.getColumn())).order(sortOrder)))));

        }
        return list;
    }
}
