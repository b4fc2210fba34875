/*
 * Static helpers for the persistence framework: they build query, update and paging objects bound
 * to the "SYSDATASOURCE_DEFAULT" data source, and turn caller order requests into an ORDER BY
 * fragment that contains only columns from a given set. They also clamp page requests into the
 * framework's paging parameter, copy a framework page result back into the caller's page info, and
 * escape LIKE wildcards in fuzzy search input. No state is kept between calls apart from the two
 * constant arrays.
 */
package com.misator.ame.common.business.impl;

import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;

import java.util.List;
import java.util.Set;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.pagination.PageParameter;
import org.wcc.framework.persistence.pagination.PageResult;

/**
 * Database related common utilities
 */
public final class DBHelper {

    /**
     * LIKE wildcards that fiterFuzzySpecialChar escapes, in this order.
     */
    private static final String[] FUZZY_SPECIAL_CHAR = {"_", "%"};

    /**
     * The Java literal "\\" is one backslash, which is put in front of each wildcard.
     */
    private static final String SPECIAL_CHAR_PREFIX = "\\";

    private DBHelper() {
        // no action
    }

    /**
     * create QueryOperator
     * 
     * @return QueryOperator
     */
    public static QueryOperator createQueryOperator() {
        QueryOperator query = new QueryOperator();
        query.setDataSourceName("SYSDATASOURCE_DEFAULT");
        return query;
    }

    /**
     * create UpdateOperator
     * 
     * @return UpdateOperator
     */
    public static UpdateOperator createUpdateOperator() {
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        return update;
    }

    /**
     * create PageParameter
     * 
     * @return PageParameter
     */
    public static PageParameter createPageParameter() {
        PageParameter param = new PageParameter();
        param.setCacheRecordAmountFlag(false);
        param.setDataSourceName("SYSDATASOURCE_DEFAULT");
        return param;
    }

    /**
     * build the order by clause
     * 
     * @param orderInfos orderInfos
     * @param tableFileds tableFileds
     * @param logger logger
     * @return order by clause, or empty string
     */
    public static String buildOrderQuery(List<ResourceOrderInfo> orderInfos,
            Set<String> tableFileds, AppLogger logger) {
        // Both the column set and the logger are needed to check and report each key, so a missing
        // one gives an empty clause rather than unchecked SQL.
        if (null == tableFileds || null == logger) {
            return "";
        }
        if (null == orderInfos || orderInfos.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" order by ");
        // Order keys go into the SQL text as they are, so only keys found in tableFileds are used;
        // any other key is logged and dropped.
        for (ResourceOrderInfo orderInfo : orderInfos) {
            // 数据经过验证, 防止"1 desc); drop table T_USER; --" 注入
            if (!tableFileds.contains(orderInfo.getOrderKey())) {
                logger.warn("the fieled({}) is not in table template for order.",
                        orderInfo.getOrderKey());
                continue;
            }
            builder.append(orderInfo.getOrderKey());
            builder.append(' ');
            builder.append(orderInfo.getOrderType().toString());
            builder.append(',');
        }
        // Example: with keys name and bogus, and only name in tableFileds, the builder holds "
        // order by name T," where T is the order type's text; the trailing comma is then cut off.
        // If every key was dropped, the builder still ends with the space of " order by ", which
        // the else branch handles.
        int iLength = builder.length();
        // 判断最后字符是否为','
        char c = builder.charAt(iLength - 1);
        if (',' == c) {
            // 删除最后一个','
            builder.deleteCharAt(iLength - 1);
        } else { // 无效的orderInfos导致没有其他字符被append in builder
            // lastIndexOf finds the prefix at index 0, so this clears the builder and the method
            // returns "" rather than a bare " order by ".
            builder.delete(builder.lastIndexOf(" order by "), iLength);
        }
        return builder.toString();
    }

    /**
     * set page request info
     * 
     * @param param param
     * @param pageRequestInfo pageRequestInfo
     */
    public static void setPageRequestInfo(PageParameter param,
            PageRequestInfo pageRequestInfo) {
        if (null == param) {
            return;
        }
        // Defaults are page 1 with 30 records when no request is given.
        int pageNum = 0;
        int pageRecordsNum = 0;
        if (null == pageRequestInfo) {
            pageNum = 1;
            pageRecordsNum = 30;
        } else {
            pageNum = pageRequestInfo.getPageNum();
            pageRecordsNum = pageRequestInfo.getPageRecordsNum();
            // Any page number of 1 or less, including 0 and negatives, becomes 1.
            if (1 >= pageNum) {
                pageNum = 1;
            }
            // The size is clamped: 0 or less becomes 30 and anything over 500 becomes 500. For
            // example, page -3 with 800 records gives page 1 with size 500.
            if (0 >= pageRecordsNum) {
                pageRecordsNum = 30;
            } else if (pageRecordsNum > 500) {
                pageRecordsNum = 500;
            }
        }
        param.setPageNumber(pageNum);
        param.setPageSize(pageRecordsNum);
    }

    /**
     * set page result info
     * 
     * @param pageResInfo pageResInfo
     * @param pgRes pgRes
     */
    public static void setPageResultInfo(PageResultInfo pageResInfo,
            PageResult pgRes) {
        // If either side is null, nothing is copied.
        if (null == pageResInfo || null == pgRes) {
            return;
        }

        pageResInfo.setCurPageNumber(pgRes.getCurPageNumber());
        pageResInfo.setCurPageSize(pgRes.getCurPageSize());
        pageResInfo.setCurPos(pgRes.getCurPos());
        pageResInfo.setNextPageNumber(pgRes.getNextPageNumber());
        pageResInfo.setPageAmount(pgRes.getPageAmount());
        pageResInfo.setPrePageNumber(pgRes.getPrePageNumber());
        pageResInfo.setRecordAmount(pgRes.getRecordAmount());
    }

    /**
     * Page模糊查询字符过滤
     * 
     * @param source 过滤字符串
     * @return 过滤结果
     */
    public static String fiterFuzzySpecialChar(String source) {
        // A null source gives null rather than "".
        if (null == source || null == FUZZY_SPECIAL_CHAR) {
            return null;
        }
        int length = FUZZY_SPECIAL_CHAR.length;
        String tmp = source;
        // Each wildcard is prefixed by a backslash in turn. For example, "a_b%" becomes "a\_b\%".
        // A backslash already in the source is left as it is.
        for (int i = 0; i < length; i++) {
            tmp = tmp.replace(FUZZY_SPECIAL_CHAR[i], SPECIAL_CHAR_PREFIX
                    + FUZZY_SPECIAL_CHAR[i]);
        }
        return tmp;
    }

}
