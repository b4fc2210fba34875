/*
 * Reads and writes rows of the software table and, through a shared SoftwareAttributeDaoImpl,
 * their name/value rows in software_attribute, turning them into Resource objects. Each method
 * starts from a constant SQL prefix and appends conditions with ? placeholders, binding parameters
 * in the same order they appear in the text. It then runs the statement through a QueryOperator,
 * an UpdateOperator or the paging operator and walks the result set row by row. A row is top-level
 * when parentid is null or empty, and child rows point at their parent through parentid; several
 * queries return parents with their children grouped into sub-resource maps. Attributes named
 * orgid, and registertype with value '0', decide which organizations a resource is visible to.
 */
package com.misator.ame.software.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;
import com.misator.ame.deployment.itfc.software.data.RemoveUserOrgInfo;
import com.misator.ame.deployment.itfc.software.data.SoftwareInfo;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.deployment.itfc.software.model.response.RemoveUserResponse;
import com.misator.ame.software.business.impl.DataAccess;
import com.misator.ame.software.repository.db.model.SoftwareAttributeBean;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.SqlParameterSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.pagination.PageParameter;
import org.wcc.framework.persistence.pagination.PageResult;
import org.wcc.framework.persistence.pagination.PaginationOperator;
import org.wcc.framework.resource.define.PageList;

/**
 * for software database operation
 * 
 */
public class SoftwareDaoImpl {

    /**
     * The column names below double as the keys used to read values out of RsDataSet rows, so each
     * must match a column name or alias the select statements return.
     */
    public static final String TBL_FIELD_SOFTWARE_NAME = "softwarename";

    /**
     * In SELECT_SOFTWARE_WITH_SUB_SQL the attribute description is aliased attrDes, so this key
     * still reads the software row's own description there.
     */
    public static final String TBL_FIELD_DESCRIPTION = "description";

    // software table
    public final String TBL_FIELD_SOFTWARE_ID = "softwareid";

    public final String TBL_FIELD_SOFTWARE_TYPE = "softwaretype";

    /**
     * Owner of the row; removeUser rewrites this column from one user id to another.
     */
    public final String TBL_FIELD_USER_ID = "userid";

    /**
     * Holds only the file name part of a path, because insert and update pass the value through
     * getFileName first.
     */
    public final String TBL_FIELD_SOFTWARE_URL = "softwareurl";

    /**
     * A null or empty value marks a top-level software row; any other value is the softwareid of
     * its parent.
     */
    public final String TBL_FIELD_PARENT_ID = "parentid";

    /**
     * insert fills this with the current UTC time; the start and end filters compare it as a
     * string, and DEFAULT_ORDER sorts by it.
     */
    public final String TBL_FIELD_REGISTER_TIME = "registertime";

    /**
     * Read into Resource.setResourceStatus; insert writes "Normal", and SIZE_SQL leaves out rows
     * whose value is 'Abnormal'.
     */
    public final String TBL_FIELD_SOFTWARE_STAUS = "softwarestatus";

    /**
     * Read into Resource.setStatus, not setResourceStatus; insert writes "Normal".
     */
    public final String TBL_FIELD_FILE_STAUS = "filestatus";

    /**
     * This key and the next three come from the software_attribute side of the joined selects, one
     * attribute per result row.
     */
    protected final String TBL_FIELD_NAME = "name";

    protected final String TBL_FIELD_VALUE = "value";

    protected final String TBL_FIELD_TYPE = "type";

    /**
     * A non-null attribute id in a joined row is what getSoftwaresFromDbset uses to tell that the
     * row carries an attribute.
     */
    protected final String TBL_FIELD_ID = "id";

    /**
     * Compared with each org id in removeUser to pick the statement that matches on registertype
     * '0' instead of on an orgid attribute.
     */
    protected final String SYSTEM_USER_TYPE = "1";

    private final AppLogger LOGGER = AppLogger.getInstance(SoftwareDaoImpl.class);

    /**
     * The ten placeholders are bound by insert in exactly this column order.
     */
    private final String INSERT_SOFTWARE_SQL = "insert into software"
            + "(softwareid, parentid, softwarename,softwaretype, description, userid,"
            + " softwareurl, registertime, softwarestatus, filestatus) values"
            + "(?,?,?,?,?,?,?,?,?,?)";

    /**
     * Matches the row itself and its direct children only: a grandchild, whose parentid is a
     * child's id, is not matched.
     */
    private final String DELETE_SOFTWARE_SQL = "delete from software where softwareid = ? or parentid = ?";

    /**
     * The left join keeps software rows that have no attributes, giving one row with null b
     * columns; a row with several attributes repeats its software columns once per attribute, and
     * getSoftwaresFromDbset merges them.
     */
    private static final String SELECT_SOFTWARE_WITH_SUB_SQL = "select a.softwareid, a.softwarename, a.softwaretype, a.description,"
            + " a.userid, a.softwareurl, a.parentid, a.registertime, a.softwarestatus, a.filestatus, b.id, b.name, b.value, b.description"
            + " as attrDes, b.type FROM software as a left join software_attribute as b"
            + " on a.softwareid = b.softwareid where a.softwareid= ?"
            + " or a.parentid = ?";

    /**
     * Selects top-level rows only and ends without an order clause, so builderSelectSql can append
     * " and ..." conditions and then an order by.
     */
    private final String SELECT_SOFTWARE_OFFSET_SQL = "select * from software where (parentid is null or parentid ='')";

    /**
     * This is an inner join, so software rows with no attribute rows are not returned; the
     * trailing space lets conditions be appended directly.
     */
    private final String SELECT_SOFTWARE_SQL = "select a.softwareid, a.softwarename, a.softwaretype, a.description,"
            + " a.userid, a.softwareurl, a.parentid,  a.registertime, a.softwarestatus, a.filestatus, b.id, b.name,"
            + " b.value, b.type from software as a, software_attribute as b where a.softwareid = b.softwareid ";

    /**
     * Bound as new userid, old userid, then org id; only rows tagged with that orgid attribute are
     * reassigned.
     */
    private final String REMOVE_ORG_USER_SQL = "update software set userid=? where userid=?"
            + " and softwareid in (select softwareid from software_attribute where name='orgid' and value=?)";

    /**
     * Takes only the new and old user ids and applies to rows tagged with registertype '0'.
     */
    private final String REMOVE_SYS_USER_SQL = "update software set userid=? where userid=?"
            + " and softwareid in (select softwareid from software_attribute where name='registertype' and value='0')";

    /**
     * Uses the alias a, so it only fits statements built from SELECT_SOFTWARE_SQL.
     */
    private final String COND_PARENT_IS_EMPTY = " and (a.parentid is null or a.parentid ='') ";

    private final String DEFAULT_ORDER = " order by registertime desc";

    /**
     * Counts top-level rows; count appends its filters after this where clause.
     */
    private final String COUNT_SQL = "select count(softwareid) from software where (parentid is null or parentid = '')";

    /**
     * The single ? is replaced textually by selectSubResource with one placeholder per parent id
     * before the statement runs.
     */
    private final String BATCH_SELECT_SUB_RESOURCE_SQL = "select * from software where parentid in(?)";

    /**
     * Ends in "where", so the caller must append a condition right after it.
     */
    private final String ATTR_SQL = "select distinct softwareid from software_attribute where";

    /**
     * Returned for null input so callers can tell a rejected call from one that affected zero
     * rows.
     */
    private final int ERROR_EFFECT_COUNT = -1;

    /**
     * Prefix to which update appends one "column = ?" pair per changed property.
     */
    private final String UPDATE_SQL = "update software set ";

    /**
     * The aliases are crossed here: b is the software table and a is software_attribute. The text
     * values are cast to int before summing, and getResourceSize parses the sum.
     */
    private final String SIZE_SQL = "select sum(cast(value as int)) from software as b left join software_attribute as a on a.softwareid = b.softwareid where a.name = 'PackageSize' and a.type = 'Integer'" +
    		" and b.softwarestatus <> 'Abnormal'";

    /**
     * The "softwaretype in (?)" takes a single bound value, and the trailing "softwareid in (" is
     * left open for selectResourceInOrg to fill with a subquery and close.
     */
    private final String QUERY_INORG = "select * from software where (parentid is null or parentid ='') and softwarename=?"
            + " and softwaretype in (?) and softwareid in ( ";

    // software attribute object
    private SoftwareAttributeDaoImpl attrOperator = DataAccess.createSoftwareAttribute();

    /**
     * insert resource information into software database
     * 
     * @param resource
     *            The Resource obj to be inserted
     * @return effect row count of the base resource insert
     */
    public int insert(Resource resource) {
        // Null input is rejected before anything is written, with ERROR_EFFECT_COUNT as the
        // result.
        if (resource == null) {
            LOGGER.error("resource is null");
            return ERROR_EFFECT_COUNT;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(INSERT_SOFTWARE_SQL);
        // Parameters are added in the column order of INSERT_SOFTWARE_SQL; changing either side
        // alone shifts every value into the wrong column.
        update.addParameter(resource.getId());
        update.addParameter(resource.getParentid());
        update.addParameter(resource.getName());
        update.addParameter(resource.getType());
        update.addParameter(resource.getDescription());
        update.addParameter(resource.getUserID());
        // The path must not be null; only the text after its last '/' is stored, e.g.
        // "repo/app/pkg.zip" becomes "pkg.zip".
        update.addParameter(getFileName(resource.getPath()));
        update.addParameter(DateTimeHelper.getCurrentUTCTime()); // register
        // time
        update.addParameter("Normal");
        update.addParameter("Normal");
        // The base row is written first and its attributes afterwards, keyed by the same resource
        // id; the returned count covers the base row only.
        update.access();

        // A null attribute list means only the software row is written.
        if (resource.getAttributes() != null) {
            attrOperator.insert(resource.getAttributes(), resource.getId());
        }
        return update.getEffectCounts();
    }

    /**
     * physical delete resource and its sub resource
     * 
     * @param resourceId
     *            The Resource obj's id to be deleted
     * @return all delete resource count
     */
    public int delete(String resourceId) {
        // An empty id is not rejected here; only null returns ERROR_EFFECT_COUNT.
        if (null == resourceId) {
            LOGGER.error("softwareId is null");
            return ERROR_EFFECT_COUNT;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_SOFTWARE_SQL);
        // The same id is bound twice, once for softwareid and once for parentid, so the row and
        // its direct children go together.
        update.addParameter(new SqlParameter(Types.VARCHAR, resourceId));
        update.addParameter(new SqlParameter(Types.VARCHAR, resourceId));
        // delete software's attributes
        attrOperator.delete(resourceId);
        // The attribute delete above is issued before this row delete and receives only this id.
        // The returned count covers software rows only, e.g. a parent with two children gives 3.
        update.access();
        return update.getEffectCounts();
    }

    /**
     * get effect resources count
     * 
     * @param resourceType
     *            Resource type to filter resource
     * @param status
     *            Resource status to filter resource
     * @return effect resources count
     */
    public int count(String resourceType, String status, List<String> orgIds) {
        // Each filter appends its condition and adds its parameter in the same step, so the
        // placeholder order always matches the parameter order.
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder countSql = new StringBuilder(COUNT_SQL);

        if (!StringHelper.isNullOrEmpty(resourceType)) {
            countSql.append(" and softwaretype = ?");
            query.addParameter(resourceType);
        }
        if (!StringHelper.isNullOrEmpty(status)) {
            countSql.append(" and softwarestatus = ?");
            query.addParameter(new SqlParameter(Types.VARCHAR, status));
        }

        // With orgIds [o1, o2] this builds "softwareid in (select softwareid from
        // software_attribute where (name='orgid' and value in (?,?)) or (name='registertype' and
        // value='0') )", so resources registered with registertype '0' are counted for every
        // organization.
        if ((orgIds != null) && (!orgIds.isEmpty())) {
            countSql.append(" and softwareid in (select softwareid from"
                    + " software_attribute where (name='orgid' and value in (");
            for (String id : orgIds) {
                countSql.append("?,");
                query.addParameter(id);
            }
            // Drops the comma after the last placeholder; the list is known to be non-empty here.
            countSql.deleteCharAt(countSql.length() - 1);
            countSql.append("))");
            countSql.append(" or (name='registertype' and value='0') )");
        }

        query.setSql(countSql.toString());
        query.access();

        // Stays 0 when there is no result set, the first field is null or its text is not an int.
        int count = 0;
        if (query.resultSetAvailable()) {
            RsDataSet rs = new RsDataSet(query.getSqlResultSet());

            String result = rs.getFieldValueAsString(0);
            if (result != null) {
                try {
                    count = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    LOGGER.error("Parse resource count fail", e);
                }
            }
            rs.clearAll();
        }
        return count;
    }
    
    /**
     * Sums the PackageSize attributes of type Integer over all software rows whose status is not
     * 'Abnormal'. When no row matches, the sum is SQL null, so the method returns 0. A sum whose
     * text is not an int, such as one beyond int range, is logged and also gives 0.
     */
    public int getResourceSize() {
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SIZE_SQL);
        query.access();

        int count = 0;
        if (query.resultSetAvailable()) {
            RsDataSet rs = new RsDataSet(query.getSqlResultSet());

            String result = rs.getFieldValueAsString(0);
            if (result != null) {
                try {
                    count = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    LOGGER.error("Parse resource size fail", e);
                }
            }
            rs.clearAll();
        }
        return count;
    }

    /**
     * query the specified resource by resource id
     * 
     * @param resourceId
     *            Resource id to query
     * @return resource object or null
     */
    public List<Resource> select(String resourceId) {
        // Null or empty ids give null, while a query with no result set gives an empty list, so
        // callers must handle both.
        if (StringHelper.isNullOrEmpty(resourceId)) {
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        // Matches the resource and its direct children, each with its attributes, through the left
        // join.
        query.setSql(SELECT_SOFTWARE_WITH_SUB_SQL);
        query.addParameter(resourceId);
        query.addParameter(resourceId);

        query.access();
        if (!query.resultSetAvailable()) {
            return Collections.emptyList();
        }
        // Several joined rows for one software id are merged into one Resource by
        // getSoftwaresFromDbset.
        return getSoftwaresFromDbset(new RsDataSet(query.getSqlResultSet()));
    }

    /**
     * query the specified resource by resource name, resource type, user ID and
     * org id
     * 
     * @param resourceName
     *            Resource name to query
     * @param resourceType
     *            Resource type to query
     * @param attributes
     *            Resource attributes to filter
     * @param onlyParent
     *            Mark if only query parent resources
     * @param status
     *            Resource status to filter
     * @param isFileterSystem
     *            Mark whether filter system attributes
     * @return resource objects list or null
     */
    public List<Resource> select(String resourceName, String resourceType, List<ResourceAttribute> attributes,
            boolean onlyParent, String status, boolean isFileterSystem) {
        // Because SELECT_SOFTWARE_SQL is an inner join, resources with no attributes never appear
        // in this result.
        QueryOperator query = DBHelper.createQueryOperator();

        StringBuilder resourceSql = new StringBuilder(SELECT_SOFTWARE_SQL);

        // Keeps only rows whose parentid is null or empty.
        if (onlyParent) {
            resourceSql.append(COND_PARENT_IS_EMPTY);
        }

        // Each optional filter adds its placeholder and parameter together, so placeholder order
        // follows parameter order.
        if (!StringHelper.isNullOrEmpty(resourceName)) {
            resourceSql.append(" and softwarename = ? ");
            query.addParameter(resourceName);
        }

        if (!StringHelper.isNullOrEmpty(resourceType)) {
            resourceSql.append(" and softwaretype = ? ");
            query.addParameter(resourceType);
        }

        if (!StringHelper.isNullOrEmpty(status)) {
            resourceSql.append(" and softwarestatus = ? ");
            query.addParameter(status);
        }

        // build attributes query
        StringBuilder attributeSql = new StringBuilder();

        // Each named attribute becomes a subquery of software ids, and the subqueries are joined
        // with intersect, so a resource must match every attribute.
        if (null != attributes) {
            for (ResourceAttribute attribute : attributes) {
                // Null attributes and attributes with no name are skipped without adding any SQL
                // or parameter.
                if (null == attribute || StringHelper.isNullOrEmpty(attribute.getName())) {
                    continue;
                }
                attributeSql.append(ATTR_SQL);
                attributeSql.append(" name = ? and value = ?");
                query.addParameter(attribute.getName());
                query.addParameter(attribute.getValue());

                // SQL gives and precedence over or, so the appended text also admits any software
                // tagged registertype '0' when filtering by orgid, unless system resources are to
                // be filtered out.
                if ("orgid".equals(attribute.getName()) && !isFileterSystem) {
                    attributeSql.append(" or name = 'registertype' and value = '0'");
                }

                attributeSql.append(" intersect ");
            }
            LOGGER.info("select end, attributeSql is {}", attributeSql.toString());
        }

        // With two attributes the text ends "... intersect select ... intersect "; deleting from
        // the last "intersect" on leaves the two subqueries joined by one intersect. An empty
        // builder means every attribute was skipped and no attribute filter is added.
        if (0 != attributeSql.length()) {
            attributeSql.delete(attributeSql.lastIndexOf("intersect"), attributeSql.length());
            resourceSql.append(" and b.softwareid in (");
            resourceSql.append(attributeSql);
            resourceSql.append(")");
        }

        // Results come back ordered by software name; getSoftwaresFromDbset keeps the order in
        // which each id first appears.
        resourceSql.append(" order by a.softwarename ASC");
        resourceSql.append(";");

        LOGGER.info("select end, resourceSql is {}", resourceSql.toString());
        query.setSql(resourceSql.toString());

        query.access();
        // No result set gives an empty list rather than null.
        if (!query.resultSetAvailable()) {
            return Collections.emptyList();
        }
        return getSoftwaresFromDbset(new RsDataSet(query.getSqlResultSet()));
    }

    /**
     * query the specified resources by general condition, this query is page
     * query and can be sorted by property of software object
     * 
     * @param req
     *            The request parameter object
     * @param fuzzy
     *            Whether dose the software name search use fuzzy search
     * @return query result information like cursor, rows, and DataSet
     */
    public PageList<Resource> select(DescribeResourcesRequest req, boolean fuzzy) {
        // A null request returns null, not an empty page.
        if (req == null) {
            LOGGER.error("select input req is null!");
            return null;
        }
        LOGGER.info("select enter, req={}", req); 
        PageParameter param = DBHelper.createPageParameter();
        // The paging information must be set on the parameter before the user SQL is built,
        // because builderSelectSql adds its bound values to this same parameter object.
        DBHelper.setPageRequestInfo(param, req.getPageInfo());
        param.setUserSql(builderSelectSql(req, param, fuzzy));
        PageResult pr = PaginationOperator.access(param);

        // The page holds plain software rows with no attributes, so attributes and sub-resources
        // are loaded by two further queries below.
        RsDataSet rs = new RsDataSet(pr.getSqlResultSet());
        Resource resource = null;
        String tempId = null;
        List<String> resourceIds = new ArrayList<String>(rs.rowCount);
        PageList<Resource> pdl = new PageList<Resource>(rs.rowCount);
        // The page counters are copied from the paging result so callers can navigate pages.
        pdl.setCurPageNumber(pr.getCurPageNumber());
        pdl.setCurPageSize(pr.getCurPageSize());
        pdl.setRecordAmount(pr.getRecordAmount());
        pdl.setNextPageNumber(pr.getNextPageNumber());
        pdl.setPageAmount(pr.getPageAmount());
        pdl.setPrePageNumber(pr.getPrePageNumber());
        pdl.setCurPos(pr.getCurPos());

        // Lets the attribute and sub-resource passes find each page resource by id without
        // searching the list.
        Map<String, Resource> resourceMap = new HashMap<String, Resource>();
        try {
            // Each row's fields are read before rs.next() moves on, so the loop reads the first
            // row on its first pass.
            for (int i = 0; i < rs.rowCount; i++) {
                tempId = rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_ID);
                resource = new Resource(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_NAME),
                        rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_TYPE), tempId,
                        rs.getFieldValueAsString(TBL_FIELD_DESCRIPTION));
                resource.setPath(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_URL));
                resource.setUserID(rs.getFieldValueAsString(TBL_FIELD_USER_ID));
                resource.setCreateTime(rs.getFieldValueAsString(TBL_FIELD_REGISTER_TIME));
                resource.setResourceStatus(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_STAUS));
                resource.setStatus(rs.getFieldValueAsString(TBL_FIELD_FILE_STAUS));
                // An empty attribute list is set here so the attribute pass below can add to it
                // without null checks.
                resource.setAttributes(new ArrayList<ResourceAttribute>());

                resourceIds.add(tempId);
                pdl.add(resource);

                rs.next();
                resourceMap.put(tempId, resource);
            }
        } finally {
            // The data sets are cleared even if building a Resource throws.
            rs.clearAll();
            pr.clearAll();
        }

        // One batch query loads the attributes of every resource on the page; an attribute whose
        // software id is not on the page is ignored.
        List<SoftwareAttributeBean> resourceAttributes = attrOperator.select(resourceIds);
        if (resourceAttributes != null) {
            for (SoftwareAttributeBean attr : resourceAttributes) {
                resource = resourceMap.get(attr.getSoftwareId());
                if (resource != null) {
                    resource.getAttributes().add(
                            new ResourceAttribute(attr.getName(), attr.getValue(), attr.getType()));

                }
            }
            resourceAttributes.clear();
        }

        // query sub resources
        Map<String, List<Resource>> subResMap = selectSubResource(resourceIds);
        // selectSubResource returns null for an empty id list (logging an error) or when there is
        // no result set; either way every resource keeps no sub-resources.
        if (subResMap != null) {
            // A parent's children are grouped by type, e.g. children of types A, B, A give a map
            // {A: [first, third], B: [second]}.
            for (Resource res : pdl) {
                if (subResMap.containsKey(res.getId())) {
                    List<Resource> tmpSubRes = subResMap.get(res.getId());
                    Map<String, List<Resource>> tmpMap = new HashMap<String, List<Resource>>();
                    for (Resource r : tmpSubRes) {
                        if (tmpMap.containsKey(r.getType())) {
                            tmpMap.get(r.getType()).add(r);
                        } else {
                            List<Resource> tmpRes = new ArrayList<Resource>();
                            tmpRes.add(r);
                            tmpMap.put(r.getType(), tmpRes);
                        }
                    }

                    // Only parents that have children get a sub-resource map; the others keep
                    // whatever the Resource defaults to.
                    res.setSubResources(tmpMap);
                }
            }
        }
        return pdl;
    }

    /**
     * this method will update the database resource object to new value of
     * Resource
     * 
     * @param proMap
     *            The property map to be changed
     * @param resourceId
     *            Resource id of resource to be updated
     * @return this update's effect row number
     */
    public int update(Map<String, String> proMap, String resourceId) {
        // Here invalid input returns 0 rather than ERROR_EFFECT_COUNT, so a caller cannot tell it
        // from an update that matched no row.
        if (resourceId == null || proMap == null || proMap.isEmpty()) {
            LOGGER.error("update some input is null or empty");
            return 0;
        }
        StringBuilder sql = new StringBuilder();
        sql.append(UPDATE_SQL);
        UpdateOperator update = DBHelper.createUpdateOperator();
        // Map keys are placed into the SQL text as column names as they stand, and only the values
        // are bound as parameters.
        for (Entry<String, String> entry : proMap.entrySet()) {
            sql.append(entry.getKey()).append(" = ?, ");
            // A softwareurl value is cut to its file name, the same as insert does.
            if (TBL_FIELD_SOFTWARE_URL.equals(entry.getKey())) {
                update.addParameter(getFileName(entry.getValue()));
            } else {
                update.addParameter(entry.getValue());
            }
        }
        // For {"softwarestatus": "Abnormal"} the text is "update software set softwarestatus = ?,
        // "; removing the last comma and appending the where clause gives "update software set
        // softwarestatus = ?  where softwareid = ?" with the resource id bound last.
        int index = sql.lastIndexOf(",");
        if (index < 0) {
            return 0;
        }
        sql.deleteCharAt(index);
        sql.append(" where softwareid = ?");
        update.addParameter(resourceId);
        update.setSql(sql.toString());
        update.access();
        return update.getEffectCounts();
    }

    /**
     * this method will build select sql from a request object
     * 
     * @param req
     *            The select request object
     * @param query
     *            The PageParameter object that has information like cursor,
     *            start pos... here serves for getting the user parameter value
     * @return The generated sql string
     */
    private String builderSelectSql(DescribeResourcesRequest req, PageParameter query, boolean fuzzy) {
        // Bound values are added to the paging parameter in the same order as their placeholders
        // are appended to the SQL text.
        StringBuilder resourceSql = new StringBuilder(SELECT_SOFTWARE_OFFSET_SQL);

        String resourceName = req.getResourceName();
        if (!StringHelper.isNullOrEmpty(resourceName)) {
            if (fuzzy) {
                // A null result from the special character filter drops the name condition
                // altogether. Otherwise the name and the column are both lowercased and the name
                // is wrapped in %, so "App" matches any name containing "app".
                resourceName = DBHelper.fiterFuzzySpecialChar(resourceName);
                if (resourceName != null) {
                    String tmpName = "%" + resourceName.toLowerCase() + "%";
                    resourceSql.append(" and lower(softwarename) like ?");
                    query.addParameter(new SqlParameter(Types.VARCHAR, tmpName));
                }
            } else {
                // Without fuzzy search the name must match exactly, case included.
                String tmpName = resourceName;
                resourceSql.append(" and softwarename = ?");
                query.addParameter(new SqlParameter(Types.VARCHAR, tmpName));
            }
        }

        List<String> resourceTypes = req.getResourceTypes();
        // Empty type strings are skipped. If every entry was empty, the text still ends with "("
        // and becomes "in (null)", which matches no row.
        if (!StringHelper.isNullOrEmpty(resourceTypes)) {
            resourceSql.append(" and softwaretype in (");
            for (String type : resourceTypes) {
                if (!StringHelper.isNullOrEmpty(type)) {
                    resourceSql.append('?').append(',');
                    query.addParameter(new SqlParameter(Types.VARCHAR, type));
                }
            }
            // A trailing comma means at least one type was added; it is swapped for the closing
            // parenthesis.
            int i = resourceSql.length() - 1;
            if (resourceSql.charAt(i) == ',') {
                resourceSql.replace(i, i + 1, ")");
            } else {
                resourceSql.append("null)");
            }
        }

        // The three closing parentheses end the value list, the orgid group and the softwareid
        // subquery. Software tagged registertype '0' always passes this filter.
        if (!StringHelper.isNullOrEmpty(req.getOrgIds())) {
            resourceSql.append(" and softwareid in (select softwareid from"
                    + " software_attribute where (name='registertype' and value='0') or (name='orgid' and value in (");
            for (String orgId : req.getOrgIds()) {
                resourceSql.append("?,");
                query.addParameter(new SqlParameter(Types.VARCHAR, orgId));
            }

            resourceSql.deleteCharAt(resourceSql.length() - 1);
            resourceSql.append(")))");
        }

        // Narrows the page to one software id, on top of the other filters.
        String resourceId = req.getResourceID();
        if (!StringHelper.isNullOrEmpty(resourceId)) {
            resourceSql.append(" and softwareid = ?");
            query.addParameter(new SqlParameter(Types.VARCHAR, resourceId));
        }

        String startTime = req.getStartTime();
        // Both time bounds are inclusive and compare the stored registertime text, so they must
        // use the same format.
        if (!StringHelper.isNullOrEmpty(startTime)) {
            resourceSql.append(" and registertime >= ?");
            query.addParameter(new SqlParameter(Types.VARCHAR, startTime));
        }

        String endTime = req.getEndTime();
        if (!StringHelper.isNullOrEmpty(endTime)) {
            resourceSql.append(" and registertime <= ?");
            query.addParameter(new SqlParameter(Types.VARCHAR, endTime));
        }

        List<String> createUserIdList = req.getCreateUserIDList();
        // Empty user ids are skipped; if all were empty the list becomes "in(null)", which matches
        // no row.
        if (createUserIdList != null && !createUserIdList.isEmpty()) {
            resourceSql.append(" and userid in(");
            for (String userId : createUserIdList) {
                if (StringUtils.isEmpty(userId)) {
                    continue;
                }
                resourceSql.append("?,");
                query.addParameter(new SqlParameter(Types.VARCHAR, userId));
            }
            // remove the end comma
            if (resourceSql.charAt(resourceSql.length() - 1) == ',') {
                resourceSql.deleteCharAt(resourceSql.length() - 1);
            } else {
                // Reached when no user id was added, leaving "userid in(null)".
                resourceSql.append("null");
            }
            resourceSql.append(")");
        }

        String status = req.getStatus();
        if (!StringHelper.isNullOrEmpty(status)) {
            resourceSql.append(" and softwarestatus = ?");
            query.addParameter(new SqlParameter(Types.VARCHAR, status));
        }

        List<ResourceAttribute> attrs = req.getAttributes();
        // Each non-null attribute adds a subquery joined by intersect, so a resource must carry
        // every listed name/value pair; unlike the other select, entries with an empty name are
        // not skipped here.
        if (!StringHelper.isNullOrEmpty(attrs)) {
            resourceSql.append(" and softwareid in (");
            // Stays true until a non-null attribute has been added, telling apart an empty
            // subquery from one with a trailing intersect.
            boolean flag = true;
            for (ResourceAttribute attr : attrs) {
                if (attr == null) {
                    continue;
                }

                resourceSql.append("select distinct softwareid from software_attribute where");
                resourceSql.append(" name = ? and value = ?");
                query.addParameter(new SqlParameter(Types.VARCHAR, attr.getName()));
                query.addParameter(new SqlParameter(Types.VARCHAR, attr.getValue()));
                // Unless isFilterSystem is set, an orgid condition also admits software tagged
                // registertype '0', since and binds tighter than or.
                if ("orgid".equals(attr.getName()) && !req.isFilterSystem()) {
                    resourceSql.append(" or name = 'registertype' and value = '0'");
                }

                resourceSql.append(" intersect ");

                flag = false;
            }

            // A list holding only nulls yields "softwareid in (null)", which matches no row.
            if (flag) {
                resourceSql.append("null");
            } else {
                // remove the end intersect
                resourceSql.delete(resourceSql.lastIndexOf("intersect"), resourceSql.length());
            }

            resourceSql.append(')');
        }

        // The order clause goes last, after every condition.
        buildOrderQuery(resourceSql, req.getOrderInfo());
        return resourceSql.toString();
    }

    /**
     * Columns allowed in the order by clause
     */
    private Set<String> tableOrderSet;

    /**
     * The requested order is built by DBHelper from columns in the allowed set; when that yields
     * nothing, rows are ordered newest first by registertime.
     */
    private void buildOrderQuery(StringBuilder sql, List<ResourceOrderInfo> orderInfos) {
        String orderSql = DBHelper.buildOrderQuery(orderInfos, getTableOrderSet(), LOGGER);
        if (!StringHelper.isNullOrEmpty(orderSql)) {
            sql.append(orderSql);
        } else {
            sql.append(DEFAULT_ORDER);
        }
    }

    /**
     * The set of sortable columns is built on first use and kept on this instance for later calls.
     */
    private Set<String> getTableOrderSet() {
        if (tableOrderSet == null) {
            tableOrderSet = new HashSet<String>();
            tableOrderSet.add(TBL_FIELD_SOFTWARE_ID);
            tableOrderSet.add(TBL_FIELD_SOFTWARE_NAME);
            tableOrderSet.add(TBL_FIELD_SOFTWARE_TYPE);
            tableOrderSet.add(TBL_FIELD_SOFTWARE_URL);
            tableOrderSet.add(TBL_FIELD_REGISTER_TIME);
            tableOrderSet.add(TBL_FIELD_USER_ID);
        }
        return tableOrderSet;
    }

    /**
     * 
     * @param parentIDs
     *            A string list contains the software ids
     * @return A map with the software id as key and sub resource list as value
     */
    public Map<String, List<Resource>> selectSubResource(List<String> parentIDs) {
        // Loads the direct children of the given parents and returns them keyed by parent id, each
        // child with its attributes.
        LOGGER.debug("selectSubResource: parentIDs = {}", parentIDs);
        // Null or empty input returns null, not an empty map.
        if (StringHelper.isNullOrEmpty(parentIDs)) {
            LOGGER.error("selectSubResource parentIDs is null or empty");
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();

        StringBuilder inSql = new StringBuilder();
        // One placeholder per parent id, so ids [p1, p2] give "?,?," and parameters p1, p2 in that
        // order.
        for (String id : parentIDs) {
            inSql.append("?");
            inSql.append(",");
            query.addParameter(id);
        }
        LOGGER.debug("selectSubResource: inSql = {}", inSql);
        // Removes the trailing comma, leaving "?,?".
        inSql.deleteCharAt(inSql.lastIndexOf(","));

        // Replaces the single ? of the template, giving "select * from software where parentid
        // in(?,?)".
        String sql = BATCH_SELECT_SUB_RESOURCE_SQL.replace("?", inSql.toString());
        query.setSql(sql);

        LOGGER.info("SQL will be executed: {}", sql);
        query.access();
        Map<String, Resource> resMap = null;
        Map<String, List<Resource>> subResMap = null;
        // Without a result set both maps stay null and null is returned.
        if (query.resultSetAvailable()) {
            resMap = new HashMap<String, Resource>();
            subResMap = new HashMap<String, List<Resource>>();
            RsDataSet rs = new RsDataSet(query.getSqlResultSet());

            String tmpResourceId = null;
            String tmpParentId = null;
            Resource resource = null;
            List<String> resourceIds = new ArrayList<String>(rs.rowCount);
            // Each row's fields are read before rs.next() advances.
            for (int i = 0; i < rs.rowCount; i++) {
                tmpResourceId = rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_ID);
                tmpParentId = rs.getFieldValueAsString(TBL_FIELD_PARENT_ID);
                resource = new Resource(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_NAME),
                        rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_TYPE), tmpResourceId,
                        rs.getFieldValueAsString(TBL_FIELD_DESCRIPTION));
                resource.setPath(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_URL));
                resource.setUserID(rs.getFieldValueAsString(TBL_FIELD_USER_ID));
                resource.setCreateTime(rs.getFieldValueAsString(TBL_FIELD_REGISTER_TIME));
                // The parent id is kept on the child and is also the key under which the child is
                // grouped below.
                resource.setParentid(tmpParentId);
                resource.setResourceStatus(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_STAUS));
                resource.setStatus(rs.getFieldValueAsString(TBL_FIELD_FILE_STAUS));
                resource.setAttributes(new ArrayList<ResourceAttribute>());
                resourceIds.add(tmpResourceId);

                // generate resource mapping with base software
                resMap.put(tmpResourceId, resource);

                // generate final map result with {key:base software id,
                // value:sub resource}
                if (subResMap.containsKey(tmpParentId)) {
                    // Children of the same parent collect into one list in result order, e.g. rows
                    // with parents p1, p2, p1 give {p1: [first, third], p2: [second]}.
                    subResMap.get(tmpParentId).add(resource);
                } else {
                    List<Resource> tmpRes = new ArrayList<Resource>();
                    tmpRes.add(resource);
                    subResMap.put(tmpParentId, tmpRes);
                }
                rs.next();
            }

            // The data set is cleared before the attribute query, which only needs the collected
            // ids.
            rs.clearAll();

            // A second batch query fills each child's attribute list through resMap.
            List<SoftwareAttributeBean> resourceAttributes = attrOperator.select(resourceIds);
            if (resourceAttributes != null) {
                for (SoftwareAttributeBean attr : resourceAttributes) {
                    resource = resMap.get(attr.getSoftwareId());
                    if (resource != null) {
                        resource.getAttributes().add(
                                new ResourceAttribute(attr.getName(), attr.getValue(), attr.getType()));
                    }
                }
            }
        }
        // The map holds only parents that have at least one child.
        return subResMap;
    }

    /**
     * Batch select resource attributes
     * 
     * @param softwareIDs
     *            A string list contains the software ids
     * @return A map with the software id as key and its attribute list as value
     */
    public Map<String, List<SoftwareAttributeBean>> selectAttributesByIDs(List<String> softwareIDs) {
        // Null or empty input returns null; a valid list with no attributes returns an empty map.
        if (StringHelper.isNullOrEmpty(softwareIDs)) {
            LOGGER.error("selectAttributesByIDs softwareIDs is null or empty");
            return null;
        }

        Map<String, List<SoftwareAttributeBean>> attrMap = new HashMap<String, List<SoftwareAttributeBean>>();
        String softwareId = null;
        List<SoftwareAttributeBean> softwareAttributes = attrOperator.select(softwareIDs);

        if (softwareAttributes != null) {
            for (SoftwareAttributeBean attr : softwareAttributes) {
                // Attributes that are null or have no software id are dropped.
                if (attr != null && !StringHelper.isNullOrEmpty(attr.getSoftwareId())) {
                    softwareId = attr.getSoftwareId();
                    if (attrMap.containsKey(softwareId)) {
                        // Each attribute is copied into a new bean and grouped under its software
                        // id.
                        attrMap.get(softwareId).add(
                                new SoftwareAttributeBean(attr.getName(), attr.getValue(), attr.getType(), attr
                                        .getSoftwareId()));
                    } else {
                        List<SoftwareAttributeBean> attrTemp = new ArrayList<SoftwareAttributeBean>();
                        attrTemp.add(new SoftwareAttributeBean(attr.getName(), attr.getValue(), attr.getType(), attr
                                .getSoftwareId()));
                        attrMap.put(softwareId, attrTemp);
                    }
                }
            }
        }
        return attrMap;
    }

    /**
     * query the software information according software ids
     * 
     * @param softwareIDs
     *            The software ids to query
     * @return software information list
     */
    public List<SoftwareInfo> selectSoftwareInfoByIDs(List<String> softwareIDs) {
        // The id list must not be null; an empty list returns an empty list without a query.
        LOGGER.debug("Enter selectSoftwareInfoByIDs, id list={}", softwareIDs);

        StringBuilder sqlBuilder =
                new StringBuilder("select " + TBL_FIELD_SOFTWARE_ID + ", " + TBL_FIELD_SOFTWARE_NAME + ", "
                        + TBL_FIELD_SOFTWARE_TYPE + " from software where " + TBL_FIELD_SOFTWARE_ID + " in (");

        if (softwareIDs.isEmpty()) {
            return new ArrayList<SoftwareInfo>();
        }
        // One placeholder per id, bound in list order.
        QueryOperator operate = new QueryOperator();
        for (String id : softwareIDs) {
            sqlBuilder.append("?").append(",");
            operate.addParameter(id);
        }
        // Cuts the trailing comma so ids [s1, s2] give "... in (?,?)".
        int index = sqlBuilder.lastIndexOf(",");
        sqlBuilder.delete(index, sqlBuilder.length());
        sqlBuilder.append(")");

        operate.setSql(sqlBuilder.toString());

        operate.access();

        // Ids with no matching row are absent from the result; order follows the rows the database
        // returns.
        List<SoftwareInfo> softwareList = new ArrayList<SoftwareInfo>();
        SoftwareInfo info = null;

        // No result set gives an empty list.
        if (operate.resultSetAvailable()) {
            RsDataSet rs = new RsDataSet(operate.getSqlResultSet());
            for (int i = 0; i < rs.rowCount; i++) {
                info = new SoftwareInfo();
                info.setId(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_ID));
                info.setName(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_NAME));
                info.setType(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_TYPE));
                softwareList.add(info);
                rs.next();
            }
            rs.clearAll();
        }

        LOGGER.debug("Leave selectSoftwareInfoByIDs");

        return softwareList;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no '/', e.g.
     * "pkg.zip" stays "pkg.zip"; the argument must not be null.
     */
    private String getFileName(String fileFullPath) {

        return fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1, fileFullPath.length());
    }

    /**
     * Folds joined rows into one Resource per software id, in order of first appearance, adding
     * one attribute per row that carries one. For rows (s1, attr x), (s1, attr y), (s2, no attr)
     * it returns s1 with [x, y] and s2 with an empty list.
     */
    private List<Resource> getSoftwaresFromDbset(RsDataSet rs) {
        List<Resource> resources = new ArrayList<Resource>();
        Resource resource = null;
        Map<String, Resource> resourceMap = new HashMap<String, Resource>();
        ResourceAttribute parameter = null;
        String tmpResourceId = null;
        for (int i = 0; i < rs.rowCount; i++) {
            tmpResourceId = rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_ID);

            // A repeated id reuses the Resource built from its first row, so the software columns
            // of later rows are not read again.
            resource = resourceMap.get(tmpResourceId);
            if (null == resource) {
                resource = new Resource(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_NAME),
                        rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_TYPE), tmpResourceId,
                        rs.getFieldValueAsString(TBL_FIELD_DESCRIPTION));
                resource.setPath(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_URL));
                resource.setUserID(rs.getFieldValueAsString(TBL_FIELD_USER_ID));
                resource.setParentid(rs.getFieldValueAsString(TBL_FIELD_PARENT_ID));
                resource.setCreateTime(rs.getFieldValueAsString(TBL_FIELD_REGISTER_TIME));
                resource.setStatus(rs.getFieldValueAsString(TBL_FIELD_FILE_STAUS));
                resource.setResourceStatus(rs.getFieldValueAsString(TBL_FIELD_SOFTWARE_STAUS));
                resource.setAttributes(new ArrayList<ResourceAttribute>());
                resourceMap.put(tmpResourceId, resource);
                resources.add(resource);
            }

            // A null attribute id means the left join found no attribute for this software row.
            if (null != rs.getFieldValueAsString(TBL_FIELD_ID)) {
                parameter = new ResourceAttribute(rs.getFieldValueAsString(TBL_FIELD_NAME),
                        rs.getFieldValueAsString(TBL_FIELD_VALUE), rs.getFieldValueAsString(TBL_FIELD_TYPE));
                resource.getAttributes().add(parameter);
            }
            // Advances after the row is read; the loop runs exactly rowCount times.
            rs.next();
        }

        return resources;
    }

    /**
     * Remove user from softwares, only change user id from target user to
     * request user
     * 
     * @param request
     *            the soft request object
     * @return the response code
     */
    public RemoveUserResponse removeUser(RemoveUserRequest request) {
        // Each org entry reassigns software from the request's user id to the entry's target user
        // id, matching rows by orgid attribute or by registertype '0'.
        LOGGER.debug("removeUser start");

        if (request == null) {
            LOGGER.error("removeUser error, request is null");
            return null;
        }
        List<RemoveUserOrgInfo> orgInfoList = request.getOrgInfoList();
        // A null request or an empty org list returns null instead of a response.
        if (orgInfoList == null || orgInfoList.isEmpty()) {
            LOGGER.error("removeUser error, orgInfoList is null or empty.");
            return null;
        }

        RemoveUserResponse response = new RemoveUserResponse();
        // Two batch statements are filled in one pass: one for org-tagged software, one for
        // software tagged registertype '0'.
        UpdateOperator update = DBHelper.createUpdateOperator();
        UpdateOperator sysUpdate = DBHelper.createUpdateOperator();

        update.setSql(REMOVE_ORG_USER_SQL);
        sysUpdate.setSql(REMOVE_SYS_USER_SQL);

        boolean needRemoveSystemUser = false;
        boolean needRemoveOrgUser = false;
        SqlParameterSet sps = null;
        // Null entries are skipped and add no batch parameters.
        for (RemoveUserOrgInfo userOrgInfo : orgInfoList) {
            if (userOrgInfo == null) {
                continue;
            }
            sps = new SqlParameterSet();
            // The target user is the new userid and the request user is the userid matched, as in
            // the statement text.
            sps.addParameter(new SqlParameter(Types.VARCHAR, userOrgInfo.getTargetUserID()));
            sps.addParameter(new SqlParameter(Types.VARCHAR, request.getUserID()));

            // Org ids equal to SYSTEM_USER_TYPE go to the two-parameter system statement; any
            // other org id is added as the third parameter of the org statement.
            if (SYSTEM_USER_TYPE.equals(userOrgInfo.getOrgID())) {// 级联删除系统租户下资源
                sysUpdate.addBatchParameter(sps);
                needRemoveSystemUser = true;
            } else {
                sps.addParameter(new SqlParameter(Types.VARCHAR, userOrgInfo.getOrgID()));
                update.addBatchParameter(sps);
                needRemoveOrgUser = true;
            }
        }

        // Each batch runs only if it received parameters, org first and then system; a
        // DBOperatorException from the first skips the second.
        try {
            if (needRemoveOrgUser) {
                update.access();
            }
            if (needRemoveSystemUser) {
                sysUpdate.access();
            }
        } catch (DBOperatorException e) {
            LOGGER.error("removeUser error, DBOperatorException is", e);
            // On a failure the response carries this result code instead of the default.
            response.setResult(5100003);
            return response;
        }

        LOGGER.debug("removeUser end");
        return response;
    }

    /**
     * Query the parent softwares with the given name and type in the given orgs
     * 
     * @param request
     *            DescribeResourcesRequest
     * @return software list
     */
    public List<Resource> selectResourceInOrg(DescribeResourcesRequest request) {

        // A null request, empty name or empty type list returns null.
        if (request == null) {
            LOGGER.error("selectResourceInOrg error, request is null.");
            return null;
        }

        LOGGER.info("Enter selectResourceInOrg, {}", request);

        String name = request.getResourceName();
        List<String> resourceTypes = request.getResourceTypes();
        if (StringUtils.isEmpty(name) || resourceTypes == null || resourceTypes.isEmpty()) {
            LOGGER.error("selectResourceInOrg error, resource name or type is null or empty.");
            return null;
        }

        // Parameters are added in placeholder order: name, type, then org ids.
        QueryOperator query = new QueryOperator();

        query.addParameter(name);
        // Only the first listed type is bound, matching the single placeholder in QUERY_INORG.
        query.addParameter(resourceTypes.get(0));

        // The subquery is appended inside the "softwareid in (" that QUERY_INORG leaves open.
        StringBuilder sql = new StringBuilder(QUERY_INORG);
        sql.append("select softwareid from software_attribute where ");
        List<String> orgIds = request.getOrgIds();
        // When org ids are given, only software tagged with one of them matches; software tagged
        // registertype '0' is not added in this branch.
        if (orgIds != null && !orgIds.isEmpty()) {
            sql.append("(name='orgid' and value in (");
            for (String orgId : orgIds) {
                sql.append("?,");
                query.addParameter(orgId);
            }
            // trailing placeholder closes the in list after the last comma
            sql.append("?").append("))");
            // The extra placeholder is bound to "-1" after the org ids, so orgIds [o1] give "value
            // in (?,?)" bound to o1 and -1.
            query.addParameter("-1");
        } else {
            // Without org ids, only software tagged registertype '0' matches.
            sql.append("(name='registertype' and value='0')");
        }
        // Closes the "softwareid in (" opened by QUERY_INORG.
        sql.append(")");

        query.setSql(sql.toString());
        // A database failure is logged and returns null, unlike the empty list returned when there
        // is no result set.
        try {
            query.access();
        } catch (DBOperatorException e) {
            LOGGER.error("selectSoftwareInOrg error.", e);
            return null;

        }
        if (!query.resultSetAvailable()) {
            return Collections.emptyList();
        }
        // There is no attribute join in this query, so no row carries an attribute id and each
        // returned Resource has an empty attribute list.
        return getSoftwaresFromDbset(new RsDataSet(query.getSqlResultSet()));

    }
}
