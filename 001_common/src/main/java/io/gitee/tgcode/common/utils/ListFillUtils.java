/*
 * Fills a display name into each item of a list from one batch lookup by id. It first collects the
 * distinct ids through the IdGetter. It then makes a single call to the query function and writes
 * each mapped name back through the NameSetter. The three small interfaces let callers pass
 * lambdas for reading the id, setting the name and running the lookup.
 */
package io.gitee.tgcode.common.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 通过id查询返回名称并填充至集合
 *
 */
public class ListFillUtils {
    public interface IdGetter<T> {
        String getId(T item);
    }

    public interface NameSetter<T, V> {
        void setName(T item, V name);
    }
    public interface IdNameQueryFunction<V> {
        Map<String, V> query(Set<String> ids);
    }

    /**
     * 填充名称方法
     *
     * @param list           数据
     * @param idGetter       获取id的方法
     * @param nameSetter     名称设置方法
     * @param queryFunction 查询id对应名称的方法
     * @param <T>            数据类型
     * @param <V>            名称类型
     */
    public static <T, V> void fillName(
            List<T> list,
            IdGetter<T> idGetter,
            NameSetter<T, V> nameSetter,
            IdNameQueryFunction<V> queryFunction) {

        if (CollectionUtils.isNotEmpty(list)) {
            // A set removes duplicate ids, so ids a, a, b lead to one query for {a, b}.
            Set<String> ids = new HashSet<>();
            for (T item : list) {
                ids.add(idGetter.getId(item));
            }
            Map<String, V> idNameMap = queryFunction.query(ids);
            // A null map leaves every item unchanged, and so does an empty or null list, since no
            // query is made then.
            if (idNameMap != null) {
                // 遍历 list，将每项的名称设置为从映射中获取的名称
                for (T item : list) {
                    String id = idGetter.getId(item);
                    // Items whose id is not in the map keep their current name, but a key mapped
                    // to null does set a null name: with map {a: "X"}, only the items with id a
                    // are changed.
                    if (idNameMap.containsKey(id)) {
                        V name = idNameMap.get(id);
                        nameSetter.setName(item, name);
                    }
                }
            }
        }
    }
}
