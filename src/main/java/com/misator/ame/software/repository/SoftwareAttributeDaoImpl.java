/*
 * Reads and writes rows of the software_attribute table, where each row is keyed by softwareid.
 * Every public method first validates its input and returns a sentinel without touching the
 * database: -1 for the deletes, an empty array for insert and update, and null for select.
 * Otherwise it gets an operator from DBHelper, sets the SQL, binds parameters in placeholder
 * order, calls access(), and then reads effect counts or results. insert and update queue one
 * batch parameter set per non-null attribute, and both store only the last path segment of a
 * SubFilePath value. select builds one placeholder per id and maps the returned rows through
 * getResourceAttributes.
 */
package com.misator.ame.software.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.software.repository.db.model.SoftwareAttributeBean;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.SqlParameterSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

public class SoftwareAttributeDaoImpl {
    private final AppLogger LOGGER = AppLogger.getInstance(SoftwareAttributeDaoImpl.class);

    /**
     * 表字段名称
     */
    private final String TBL_FIELD_NAME = "name";
    /**
     * These column labels are read by name in getResourceAttributes, so they must match the
     * software_attribute column names.
     */
    private final String TBL_FIELD_VALUE = "value";
    private final String TBL_FIELD_TYPE = "type";
    private final String TBL_FIELD_SOFTWARE_ID = "softwareid";

    /**
     * The placeholders run softwareid, name, value, description, type, and insert adds its
     * SqlParameters in exactly this order.
     */
    private final String INSERT_SQL =
            "insert into software_attribute (softwareid, name, value, description, type) values (?,?,?,?,?);";

    /**
     * select appends a where clause with an IN list to this base query.
     */
    private final String SELECT_BY_IDS = "select * from software_attribute";

    /**
     * Both placeholders take the same id, so this removes the attributes of that software and also
     * of every software whose parentid equals it.
     */
    private final String DELETE_SQL =
            "delete from software_attribute where softwareid in (select softwareid from software where softwareid = ? " +
                    "or parentid = ?)";

    /**
     * The value placeholder comes first, which is why update binds the value before the name and
     * the id.
     */
    private final String UPDATE_SQL =
            "update software_attribute set value = ? where name = ? and softwareid = ?;";

    /**
     * Only a row matching softwareid, name and value together is removed.
     */
    private final String DELETE_ATTRIBUTE_SQL =
            "delete from software_attribute where softwareid=? and name=? and value = ?;";
    /**
     * 删除操作时失败时返回count为此值
     */
    private final int ERROR_EFFECT_COUNT = -1;

    /**
     * delete the attributes of the specified resources.<br/>
     * delete operation may failed<br/>
     * @param resourceId
     * @return countNumber;-1 to represent error when input resourceId is null or empty
     */
    public int delete(String resourceId) {

        // A null or empty id returns -1 with no statement run, so callers can tell this case apart
        // from a delete that matched no rows (0).
        if (StringHelper.isNullOrEmpty(resourceId)) {
            LOGGER.error("input resourceId is null or empty!");
            return ERROR_EFFECT_COUNT;
        }

        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_SQL);
        // The id is bound twice, once for softwareid = ? and once for parentid = ?.
        update.addParameter(resourceId);
        update.addParameter(resourceId);
        update.access();
        return update.getEffectCounts();
    }

    /**
     * insert the attributes of one resource in a batch.<br/>
     * @param attrs
     * @param resourceId
     * @return batch effect counts; empty array when input is null or empty
     */
    public int[] insert(List<ResourceAttribute> attrs, String resourceId) {
        // The input is rejected when attrs is null or empty or resourceId is null or empty; the
        // empty result then holds no counts.
        if (attrs == null || attrs.isEmpty() || StringHelper.isNullOrEmpty(resourceId) ) {
            LOGGER.error("insert input is null or empty!");
            return new int[0];
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(INSERT_SQL);
        SqlParameterSet sps = null;
        // Null entries are skipped, so the returned counts can be fewer than attrs.size().
        for (ResourceAttribute attr : attrs) {
            if (attr == null) {
                continue;
            }
            sps = new SqlParameterSet();
            sps.addParameter(new SqlParameter(Types.VARCHAR, resourceId));
            sps.addParameter(new SqlParameter(Types.VARCHAR, attr.getName()));
            //SubFilePath 传入的是路径，此处只保存文件名
            if ("SubFilePath".equals(attr.getName())) {
                sps.addParameter(new SqlParameter(Types.VARCHAR, getFileName(attr.getValue())));
            } else {
                sps.addParameter(new SqlParameter(Types.VARCHAR, attr.getValue()));
            }
            sps.addParameter(new SqlParameter(Types.VARCHAR, null));//description null
            sps.addParameter(new SqlParameter(Types.VARCHAR, attr.getType()));
            //batch
            update.addBatchParameter(sps);
        }
        // Every queued parameter set runs as one batch, and getBatchEffectCounts reports one count
        // per queued set, in queue order.
        update.access();
        return update.getBatchEffectCounts();
    }
    private String getFileName(String fileFullPath) {
        // Keeps the text after the last "/": for "a/b/c.txt", lastIndexOf gives 3 and substring(4)
        // gives "c.txt". A value with no "/" gives -1 + 1 = 0, so the whole string is kept.
        return fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1, fileFullPath.length());
    }
    /**
     * returns null when input is null or empty
     * @param resourceIds
     * @return
     */
    public List<SoftwareAttributeBean> select(List<String> resourceIds) {
        // This empty case returns null, not an empty list, unlike the no-result-set case in
        // getResourceAttributes.
        if (resourceIds == null || resourceIds.isEmpty()) {
            LOGGER.error("input resourceIds is null or empty!");
            return null;

        }

        StringBuilder idBuilder = new StringBuilder(resourceIds.size());
        QueryOperator query = DBHelper.createQueryOperator();

        idBuilder.append(SELECT_BY_IDS);
        idBuilder.append(" where softwareid in (");
        // Each id adds "?," and binds that id in the same order. For example, ids [a, b] yield
        // "where softwareid in (?,?)" with a and b bound.
        for (String id : resourceIds) {
            idBuilder.append('?').append(',');
            query.addParameter(id);
        }
        // Drops the trailing comma left by the loop; the list is non-empty here, so one always
        // exists.
        idBuilder.deleteCharAt(idBuilder.lastIndexOf(","));
        idBuilder.append(')');
        query.setSql(idBuilder.toString());
        query.access();

        List<SoftwareAttributeBean> result = getResourceAttributes(query);
        return result;
    }

    private List<SoftwareAttributeBean> getResourceAttributes(QueryOperator query) {
        // When the query produced no result set, an empty list is returned instead of null.
        if (!query.resultSetAvailable()) {
            LOGGER.error("input query is not available then return emptyLIst!");
            return Collections.emptyList();
        }

        RsDataSet rs = new RsDataSet(query.getSqlResultSet());
        SoftwareAttributeBean parameter = null;
        List<SoftwareAttributeBean> attributeList = new ArrayList<SoftwareAttributeBean>(rs.rowCount);

        // Each pass reads the four columns of the current row into a bean and then advances with
        // rs.next().
        for (int i = 0; i < rs.rowCount; i++) {
            parameter = new SoftwareAttributeBean(rs.getFieldValueAsString(TBL_FIELD_NAME),
                    rs.getFieldValueAsString(TBL_FIELD_VALUE),
                    rs.getFieldValueAsString(TBL_FIELD_TYPE),
                    rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_ID));
            attributeList.add(parameter);
            rs.next();
        }
        // The data set is cleared only after every row has been copied into beans.
        rs.clearAll();
        return attributeList;
    }

    /**
     * update the values of the attributes of one resource by name.
     *
     * @param attrs
     * @param resourceId
     * @return
     */
    public int[] update(List<ResourceAttribute> attrs, String resourceId) {
        LOGGER.error("attrs={}", attrs);
        // The same input checks as insert apply, with the same empty-array result.
        if (attrs == null || attrs.isEmpty() || StringHelper.isNullOrEmpty(resourceId)) {
            LOGGER.error("update input are null or empty");
            return new int[0];
        }

        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(UPDATE_SQL);
        SqlParameterSet sps = null;
        LOGGER.error("attrs={}", attrs);
        for (ResourceAttribute attr : attrs) {
            if (attr == null) {
                continue;
            }
            sps = new SqlParameterSet();
            //SubFilePath 传入的是路径，此处只保存文件名
            if ("SubFilePath".equals(attr.getName())) {
                sps.addParameter(new SqlParameter(Types.VARCHAR, getFileName(attr.getValue())));
            } else {
                sps.addParameter(new SqlParameter(Types.VARCHAR, attr.getValue()));
            }
            // The name and then the resourceId fill the WHERE placeholders, after the value bound
            // above.
            sps.addParameter(new SqlParameter(Types.VARCHAR, attr.getName()));
            sps.addParameter(new SqlParameter(Types.VARCHAR, resourceId));

            //batch
            update.addBatchParameter(sps);
        }
        // Each count is the number of rows changed for that name; 0 means no attribute with that
        // name exists for the resource, and no row is inserted.
        update.access();
        return update.getBatchEffectCounts();
    }

    public int delete(String resourceID, String name, String value) {
        // All three of resourceID, name and value are required; if any is null or empty, -1 is
        // returned and nothing is deleted.
        if (StringHelper.isNullOrEmpty(resourceID) ||
                StringHelper.isNullOrEmpty(name) ||
                StringHelper.isNullOrEmpty(value)) {
            LOGGER.error("delete input are null or empty");
            return ERROR_EFFECT_COUNT;
        }

        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_ATTRIBUTE_SQL);
        update.addParameter(resourceID);
        update.addParameter(name);
        update.addParameter(value);
        update.access();
        // This is the number of matching rows removed, which can be 0.
        return update.getEffectCounts();
    }
}
