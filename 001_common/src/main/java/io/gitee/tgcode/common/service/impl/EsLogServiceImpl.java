/*
 * Stores LogData records in one Elasticsearch index and queries them back, page by page. The
 * constructor creates the index if it is missing. Saving writes a document to that index. A query
 * reads paging and ordering from PageHelper's thread-local page, which the caller must start
 * first. It turns each non-blank filter on the LogData into an Elasticsearch clause, combines them
 * with AND, and returns only the documents of the requested page.
 */
package io.gitee.tgcode.common.service.impl;

import co.elastic.clients.elasticsearch._types.FieldSort;
import co.elastic.clients.elasticsearch._types.SortOptions;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;
import co.elastic.clients.elasticsearch._types.query_dsl.RangeQuery;
import co.elastic.clients.json.JsonData;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.exception.InvalidParamException;
import io.gitee.tgcode.common.log.entity.LogData;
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

/**
 * 日志服务Es的实现类
 *
 */
public class EsLogServiceImpl implements LogService {

    private final ElasticsearchTemplate elasticsearchTemplate;

    private final String indexName;

    /**
     * elasticsearchTemplate must be assigned before createIndex runs, because createIndex uses it;
     * the index is created from the parameter, so the later assignment of indexName does not
     * matter to it.
     */
    public EsLogServiceImpl(ElasticsearchTemplate elasticsearchTemplate, String indexName) {
        this.elasticsearchTemplate = elasticsearchTemplate;
        this.createIndex(LogData.class, indexName);
        this.indexName = indexName;
    }

    @Override
    public void saveLogEventData(LogData logData) {
        elasticsearchTemplate.save(logData, IndexCoordinates.of(indexName));
    }

    @Override
    public List<LogData> getLogEventData(LogData logData) {
        // PageHelper keeps this page per thread; without a prior PageHelper.startPage on the same
        // thread there is no page size or number to search with.
        Page<Object> localPage = PageHelper.getLocalPage();
        if (localPage == null) {
            throw new CommonException("PageHelper 分页查询未start");
        }
        // 查询条件
        List<Query> queries = new ArrayList<>();
        // term clauses require an exact value match on the field, unlike the wildcard clauses used
        // for title and userName, which match the value anywhere in the text.
        if (StringUtils.isNotBlank(logData.getLogType())) {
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
        if (StringUtils.isNotBlank(logData.getTitle())) {
            queries.add(QueryBuilders.wildcard(t -> t.field("title").value("*" + logData.getTitle() + "*")));
        }
        if (StringUtils.isNotBlank(logData.getBusinessType())) {
            queries.add(QueryBuilders.term(t -> t.field("businessType").value(logData.getBusinessType())));
        }
        // Either bound may be given alone; beginTime is inclusive (gte) and endTime exclusive
        // (lt), so consecutive windows such as [10:00, 11:00) and [11:00, 12:00) do not overlap.
        if (logData.getBeginTime() != null || logData.getEndTime() != null) {
            RangeQuery.Builder builder = new RangeQuery.Builder();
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
        if (StringUtils.isNotBlank(logData.getUserName())) {
            queries.add(QueryBuilders.wildcard(t -> t.field("userName").value("*" + logData.getUserName() + "*")));
        }
        List<SortOptions> sortOptions = new ArrayList<>();
        // The order string is converted by ToolUtils.toCamelCase before parsing, so the names it
        // yields must match LogData field names in the index.
        String orderBy = localPage.getOrderBy();
        if (StringUtils.isNotBlank(orderBy)) {
            orderBy = ToolUtils.toCamelCase(orderBy);
            sortOptions = getSortOptions(orderBy);
        }
        // PageRequest 需要从0开始的页码和每页条数
        NativeQueryBuilder nativeQueryBuilder = new NativeQueryBuilder()
                .withPageable(PageRequest.of(Math.max(localPage.getPageNum() - 1, 0), localPage.getPageSize()));
        if (CollectionUtils.isNotEmpty(queries)) {
            // must makes every clause required; when no filter is set, no query is attached and
            // the search matches all documents in the index.
            Query bool = QueryBuilders.bool(t -> t.must(queries));
            nativeQueryBuilder.withQuery(bool);
        }
        if (CollectionUtils.isNotEmpty(sortOptions)) {
            nativeQueryBuilder.withSort(sortOptions);
        }
        SearchHits<LogData> search = elasticsearchTemplate.search(nativeQueryBuilder.build(), LogData.class, IndexCoordinates.of(indexName));
        // Only the document contents of this page are returned; scores and other hit metadata are
        // dropped.
        return search.get().map(SearchHit::getContent).toList();
    }

    /**
     * 创建不存在的索引
     *
     * @param clazz 对象
     * @param index 索引名称
     */
    public void createIndex(Class<?> clazz, String index) {
        IndexCoordinates indexCoordinates = IndexCoordinates.of(index);
        // Creation happens only when the index is absent, so an existing index keeps its current
        // settings and mapping even if LogData has changed.
        if (!elasticsearchTemplate.indexOps(indexCoordinates).exists()) {
            IndexOperations indexOps = elasticsearchTemplate.indexOps(indexCoordinates);
            //创建索引
            if (!indexOps.create(indexOps.createSettings(clazz), indexOps.createMapping(clazz))) {
                throw new InvalidParamException("索引创建失败！");
            }
        }
    }

    /**
     * 排序字段数据转换
     *
     * @param orderBy 排序
     * @return 排序数据
     */
    private List<SortOptions> getSortOptions(String orderBy) {
        List<SortOptions> list = new ArrayList<>();
        // Each comma-separated entry must be exactly "field direction" with a single space, e.g.
        // "logTime desc,statusCode asc" gives two sorts. Blank entries, such as one after a
        // trailing comma, are skipped. "logTime  desc" splits into three parts and is rejected.
        String[] orderByParams = orderBy.split(",");
        for (String orderByParam : orderByParams) {
            if (StringUtils.isNotBlank(orderByParam)) {
                String[] field = orderByParam.split(" ");
                if (field.length != 2) {
                    throw new CommonException("排序字段参数传输错误");
                }
                String order = field[1];
                if (StringUtils.equalsIgnoreCase(order, "asc")) {
                    // The direction is normalized to "Asc" or "Desc" because SortOrder.valueOf
                    // matches enum constant names exactly, so "asc" or "DESC" are accepted in any
                    // letter case.
                    order = "Asc";
                } else if (StringUtils.equalsIgnoreCase(order, "desc")) {
                    order = "Desc";
                } else {
                    throw new CommonException("排序字段参数传输错误");
                }
                // A final copy is needed because order is reassigned above and the lambda below
                // can capture only effectively final variables.
                String sortOrder = order;
                list.add(SortOptions.of(s -> s.field(FieldSort.of(f -> f.field(field[0]).order(SortOrder.valueOf(sortOrder))))));
            }
        }
        return list;
    }
}
