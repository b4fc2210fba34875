/*
 * Stores and reads ISO records in two tables: iso_repository holds each file's metadata, and
 * org_iso_relation links an ISO id to an organization and a publish type. Writes use
 * UpdateOperator objects from DBHelper; reads use QueryOperator or the paging PaginationOperator.
 * Filter values are bound to ? placeholders in the order they are added, while org ids are written
 * into the SQL text as numbers. Creating an ISO takes two calls, insert for the metadata row and
 * insertOrgIsoRelation for its link. The read queries join both tables on iso.id=org.isoid, so an
 * ISO with no relation row is left out of their results.
 */
package com.misator.ame.iso.repository.db;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exceptions.ISOException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.software.data.RemoveUserOrgInfo;
import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.iso.model.ISOInfo;
import com.misator.ame.iso.model.request.QueryISORequest;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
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

@Repository
public class ISODBAccessor {
	private static final AppLogger LOGGER = AppLogger.getInstance(ISODBAccessor.class);
	/**
	 * removeUser compares each org id against this value and, on a match, binds
	 * ISO_SYSTEM_USER_TYPE in its place.
	 */
	protected final String SYSTEM_USER_TYPE = "1";
	protected final String ISO_SYSTEM_USER_TYPE = "-1";

	private static final String UPDATE_ORG_ISO_RELATION_BY_KEY_SQL = "UPDATE org_iso_relation SET orgid=?, publishtype=? WHERE isoid=? ";
	private static final String UPDATE_ISO_REPOSITORY_SQK = "UPDATE iso_repository SET name=?, filetype=?, fileostype=?, version=?, updatetime=?, description=? where id =? ";
	/**
	 * queryISOById uses this when an id is given; the next constant is its variant with no id
	 * filter.
	 */
	private static final String SELECT_ISO_REPOSITORY_BY_KEY = "select id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description, orgid, publishtype FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid and iso.id=? ";
	private static final String SELECT_ISO_REPOSITORY_SQK = "select id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description, orgid, publishtype FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid ";

	public ISODBAccessor() {
		super();
	}

	/**
	 * Throws ISOException for a null argument. The created and updated times are both set to the
	 * current UTC time and the status is fixed to "normal", so the matching fields of iso are
	 * ignored. Returns the number of rows inserted.
	 */
	public int insert(ISOInfo iso) throws ISOException {
		if (null == iso) {
			LOGGER.error("iso is null");
			throw new ISOException(5100001);
		}
		UpdateOperator update = DBHelper.createUpdateOperator();
		String sql = "INSERT INTO iso_repository(id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// Uppercasing changes only the SQL text; the bound values keep their case.
		update.setSql(StringUtils.upperCase(sql));
		update.addParameter(iso.getId());
		update.addParameter(iso.getName());
		update.addParameter(iso.getFileType());
		update.addParameter(iso.getFileOsType());
		update.addParameter(iso.getVersion());
		update.addParameter(iso.getFileSize());
		update.addParameter(iso.getFilePath());
		update.addParameter(iso.getCreator());
		update.addParameter(iso.getCreatorName());
		update.addParameter(DateTimeHelper.getCurrentUTCTime());
		update.addParameter(DateTimeHelper.getCurrentUTCTime());
		update.addParameter("normal");
		update.addParameter(iso.getDescription());
		update.access();
		return update.getEffectCounts();
	}

	/**
	 * Writes the organization link for an ISO whose id is already set on iso. Callers pair it with
	 * insert so the new ISO appears in the joined queries.
	 */
	public int insertOrgIsoRelation(ISOInfo iso) throws ISOException {
		if (null == iso) {
			LOGGER.error("iso is null");
			throw new ISOException(5100001);
		}
		UpdateOperator update = DBHelper.createUpdateOperator();
		String sql = "INSERT INTO org_iso_relation(orgid, isoid, publishtype)VALUES (?, ?, ?);";
		update.setSql(sql);
		update.addParameter(iso.getOrgID());
		update.addParameter(iso.getId());
		update.addParameter(iso.getPublishType());
		update.access();
		return update.getEffectCounts();
	}

	/**
	 * Builds a joined SELECT from whichever filters are present and returns every match unpaged.
	 * With orgIds empty or null and iso null, it returns all joined rows.
	 */
	public List<ISOInfo> query(List<Long> orgIds, ISOInfo iso) {
		LOGGER.debug("query enter, orgIds is {}, iso is {}", orgIds, iso);

		QueryOperator query = DBHelper.createQueryOperator();
		StringBuffer sql = new StringBuffer("SELECT id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description, orgid, publishtype FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid ");
		if (orgIds != null && !orgIds.isEmpty()) {
			sql.append(" and org.orgid in (");
			for (long orgId : orgIds) {
				sql.append(orgId).append(",");
			}
			// -1 closes the trailing comma of the id list
			sql.append(-1).append(")");
		}
		if (null != iso) {
			// An id of 0 means no id filter.
			if (0 != iso.getId()) {
				sql.append(" and iso.id = ?");
				query.addParameter(iso.getId());
			}
			if (!StringUtils.isEmpty(iso.getName())) {
				// Name and creator name match as case-insensitive substrings: the name "Win" binds
				// "%win%" and matches "WIN10-x64". The other filters need exact equality.
				sql.append(" and lower(iso.name) like ?");
				query.addParameter("%" + StringUtils.lowerCase(iso.getName()) + "%");
			}
			if (!StringUtils.isEmpty(iso.getFileType())) {
				sql.append(" and iso.filetype = ?");
				query.addParameter(iso.getFileType());
			}
			if (!StringUtils.isEmpty(iso.getFileOsType())) {
				sql.append(" and iso.fileostype = ?");
				query.addParameter(iso.getFileOsType());
			}
			if (!StringUtils.isEmpty(iso.getVersion())) {
				sql.append(" and iso.version = ?");
				query.addParameter(iso.getVersion());
			}
			if (!StringUtils.isEmpty(iso.getCreator())) {
				sql.append(" and iso.creator = ?");
				query.addParameter(iso.getCreator());
			}
			if (!StringUtils.isEmpty(iso.getCreatorName())) {
				sql.append(" and lower(iso.creatorname) like ?");
				query.addParameter("%" + StringUtils.lowerCase(iso.getCreatorName()) + "%");
			}
			if (!StringUtils.isEmpty(iso.getPublishType())) {
				sql.append(" and org.publishtype = ?");
				query.addParameter(iso.getPublishType());
			}

		}
		// Set only after the loop above, because the SQL text and the parameter list grow together
		// and must stay in the same order.
		query.setSql(sql.toString());
		query.access();
		// An empty result returns an immutable empty list instead of calling getResultList.
		if (!query.resultSetAvailable()) {
			LOGGER.warn("query leave, query result is empty.");
			return Collections.emptyList();
		}
		List<ISOInfo> isoInfos = query.getResultList(ISOInfo.class);
		LOGGER.debug("query leave, isoInfos is {}", isoInfos);
		return isoInfos;
	}

	/**
	 * Paged form of the query. The page request from req configures param, then builderSelectSql
	 * writes the SQL and adds its bound parameters to that same param. The rows of the current
	 * page are copied into a PageList along with the page counters from PageResult. The orgid and
	 * publishtype columns are selected, but no ISOInfo field is set from them here.
	 */
	public PageList<ISOInfo> query(QueryISORequest req) {
		LOGGER.info("[AME] enter into DB operation,queryPolicyLog().");
		PageParameter param = DBHelper.createPageParameter();
		DBHelper.setPageRequestInfo(param, req.getPageInfo());
		param.setUserSql(builderSelectSql(req, param));

		PageResult pr = PaginationOperator.access(param);
		RsDataSet rs = new RsDataSet(pr.getSqlResultSet());
		PageList<ISOInfo> isoList = new PageList<ISOInfo>(rs.rowCount);
		isoList.setCurPageNumber(pr.getCurPageNumber());
		isoList.setCurPageSize(pr.getCurPageSize());
		isoList.setRecordAmount(pr.getRecordAmount());
		isoList.setPageAmount(pr.getPageAmount());
		isoList.setPrePageNumber(pr.getPrePageNumber());
		isoList.setNextPageNumber(pr.getNextPageNumber());
		isoList.setCurPos(pr.getCurPos());
		ISOInfo isoInfo = null;
		// Each pass reads the row under the cursor and then moves the cursor with rs.next(), so
		// exactly rowCount rows are copied.
		for (int i = 0; i < rs.rowCount; i++) {
			isoInfo = new ISOInfo();
			isoInfo.setId(rs.getFieldValueAsLong("id"));
			isoInfo.setName(rs.getFieldValueAsString("name"));
			isoInfo.setFileType(rs.getFieldValueAsString("filetype"));
			isoInfo.setFileOsType(rs.getFieldValueAsString("fileostype"));
			isoInfo.setVersion(rs.getFieldValueAsString("version"));
			isoInfo.setFileSize(rs.getFieldValueAsLong("filesize"));
			isoInfo.setFilePath(rs.getFieldValueAsString("filepath"));
			isoInfo.setCreator(rs.getFieldValueAsString("creator"));
			isoInfo.setCreatorName(rs.getFieldValueAsString("creatorname"));
			isoInfo.setCreateTime(rs.getFieldValueAsString("createtime"));
			isoInfo.setUpdateTime(rs.getFieldValueAsString("updatetime"));
			isoInfo.setStatus(rs.getFieldValueAsString("status"));
			isoInfo.setDescription(rs.getFieldValueAsString("description"));
			isoList.add(isoInfo);
			rs.next();
		}
		// Both result holders are cleared once their data has been copied into isoList.
		rs.clearAll();
		pr.clearAll();
		return isoList;

	}

	/**
	 * Shares its WHERE structure with the list-based query, but here the name is matched exactly
	 * rather than as a lowercase substring, and there is no creator-name filter. Each
	 * placeholder's value is added to param in the order it appears in the SQL.
	 */
	private String builderSelectSql(QueryISORequest req, PageParameter param) {
		StringBuffer sql = new StringBuffer("SELECT id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description, orgid, publishtype FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid ");
		List<Long> orgIds = req.getOrgIds();
		ISOInfo iso = req.getIso();
		if (orgIds != null && !orgIds.isEmpty()) {
			sql.append(" and org.orgid in (");
			for (long orgId : orgIds) {
				sql.append(orgId).append(",");
			}
			// -1 closes the trailing comma of the id list
			sql.append(-1).append(")");
		}
		if (null != iso) {
			if (0 != iso.getId()) {
				sql.append(" and iso.id = ?");
				// The id is bound as BIGINT. The other filters pass a fixed type code to
				// SqlParameter.
				param.addParameter(new SqlParameter(java.sql.Types.BIGINT, iso.getId()));
			}
			if (!StringUtils.isEmpty(iso.getName())) {
				sql.append(" and iso.name = ?");
				param.addParameter(new SqlParameter(12, iso.getName()));
			}
			if (!StringUtils.isEmpty(iso.getFileType())) {
				sql.append(" and iso.filetype = ?");
				param.addParameter(new SqlParameter(12, iso.getFileType()));
			}
			if (!StringUtils.isEmpty(iso.getFileOsType())) {
				sql.append(" and iso.fileostype = ?");
				param.addParameter(new SqlParameter(12, iso.getFileOsType()));
			}
			if (!StringUtils.isEmpty(iso.getVersion())) {
				sql.append(" and iso.version = ?");
				param.addParameter(new SqlParameter(12, iso.getVersion()));
			}
			if (!StringUtils.isEmpty(iso.getCreator())) {
				sql.append(" and iso.creator = ?");
				param.addParameter(new SqlParameter(12, iso.getCreator()));
			}
			if (!StringUtils.isEmpty(iso.getPublishType())) {
				sql.append(" and org.publishtype = ?");
				param.addParameter(new SqlParameter(12, iso.getPublishType()));
			}
		}
		return sql.toString();
	}

	/**
	 * Returns all ISOs linked to the given organization, or an empty list when none are linked. A
	 * null orgId throws ISOException.
	 */
	public List<ISOInfo> queryByOrgId(Long orgId) throws ISOException {
		LOGGER.debug("queryByOrgId enter, orgId is {}", orgId);
		if (null == orgId) {
			LOGGER.error("orgId is null");
			throw new ISOException(5100001);
		}
		QueryOperator query = DBHelper.createQueryOperator();
		String sql = "SELECT id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description, orgid, publishtype FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid and org.orgid = ?;";
		query.setSql(sql);
		query.addParameter(orgId);
		query.access();
		if (!query.resultSetAvailable()) {
			LOGGER.warn("queryByOrgId leave, query result is empty.");
			return Collections.emptyList();
		}
		List<ISOInfo> isoInfos = query.getResultList(ISOInfo.class);
		LOGGER.debug("queryByOrgId leave, isoInfos is {}", isoInfos);
		return isoInfos;
	}

	/** 删除ISO */
	public int delete(Long id) throws ISOException {
		if (null == id) {
			LOGGER.error("id is null");
			throw new ISOException(5100001);
		}
		// The relation rows are removed first, so no org_iso_relation row is left pointing at an
		// id whose metadata row is gone. The returned count covers only iso_repository rows.
		deleteOrgIso(id);
		UpdateOperator update = DBHelper.createUpdateOperator();
		String sql = "DELETE FROM iso_repository WHERE id = ? ;";
		update.setSql(sql);
		update.addParameter(id);
		update.access();
		return update.getEffectCounts();
	}

	/** 删除ORG-ISO */
	private int deleteOrgIso(Long id) {
		UpdateOperator update = DBHelper.createUpdateOperator();
		String sql = "DELETE FROM org_iso_relation WHERE isoid = ?;";
		update.setSql(sql);
		update.addParameter(id);
		update.access();
		return update.getEffectCounts();
	}

	/**
	 * Reassigns one ISO to userId and refreshes its update time. A null id or an empty userId
	 * throws ISOException. A result of 0 means no row had that id.
	 */
	public int updateCreator(Long id, String userId) throws ISOException {
		if (null != id && !StringUtils.isEmpty(userId)) {
			UpdateOperator update = DBHelper.createUpdateOperator();
			String sql = "UPDATE iso_repository SET creator=?, updatetime=? WHERE id = ? ;";
			update.setSql(sql);
			update.addParameter(userId);
			update.addParameter(DateTimeHelper.getCurrentUTCTime());
			update.addParameter(id);
			update.access();
			return update.getEffectCounts();
		}
		LOGGER.error("id or userId is null");
		throw new ISOException(5100001);

	}

	/**
	 * Same pattern as updateCreator, writing the status column instead. The value is stored as
	 * given, with no check against known statuses.
	 */
	public int updateStatus(Long id, String status) throws ISOException {
		if (null != id && !StringUtils.isEmpty(status)) {
			UpdateOperator update = DBHelper.createUpdateOperator();
			String sql = "UPDATE iso_repository SET status=?, updatetime=? WHERE id = ? ;";
			update.setSql(sql);
			update.addParameter(status);
			update.addParameter(DateTimeHelper.getCurrentUTCTime());
			update.addParameter(id);
			update.access();
			return update.getEffectCounts();
		}
		LOGGER.error("id or status is null");
		throw new ISOException(5100001);

	}

	/**
	 * Moves every ISO created by orgUserId to desUserId, across all organizations. Returns -1
	 * without touching the database when either id is null or empty; otherwise it returns the
	 * number of rows reassigned.
	 */
	public int deleteUser(String orgUserId, String desUserId) {
		if (StringHelper.isNullOrEmpty(orgUserId) || StringHelper.isNullOrEmpty(desUserId)) {
			LOGGER.error("orgUserId({}), desUserId({}) is null or empty", orgUserId, desUserId);
			return -1;
		}
		UpdateOperator update = DBHelper.createUpdateOperator();
		StringBuilder builder = new StringBuilder(
				"UPDATE iso_repository SET creator = ? where creator = ?");
		update.setSql(builder.toString());
		update.addParameter(new SqlParameter(desUserId));
		update.addParameter(new SqlParameter(orgUserId));
		update.access();
		return update.getEffectCounts();
	}

	/** Returns true when no ISO with the given name exists yet. */
	public boolean checkISOExist(String name) {
		LOGGER.debug("checkISOExist start, name={}", name);
		QueryOperator query = DBHelper.createQueryOperator();
		// The check uses exact, case-sensitive equality, unlike the substring matching in query.
		query.setSql("SELECT * FROM iso_repository WHERE name = ?;");
		query.addParameter(name);
		query.access();
		if (!query.resultSetAvailable()) {
			LOGGER.warn("checkISOExist end, return true.");
			return true;
		}
		LOGGER.debug("checkISOExist end, return false");
		return false;
	}

	/**
	 * Reassigns the ISOs created by request's user to a target user, one organization at a time,
	 * in a single batch. Returns -1 when the request is null, its org list is null or empty, or
	 * the database call throws DBOperatorException.
	 */
	public int removeUser(RemoveUserRequest request) {
		LOGGER.debug("ISO:removeUser start");
		if (null == request) {
			LOGGER.error("ISO:removeUser error, request is null");
			return -1;
		}
		List<RemoveUserOrgInfo> orgInfoList = request.getOrgInfoList();
		if (orgInfoList == null || orgInfoList.isEmpty()) {
			LOGGER.error("ISO:removeUser error, orgInfoList is null or empty.");
			return -1;
		}
		UpdateOperator update = DBHelper.createUpdateOperator();
		StringBuilder builder = new StringBuilder(
				"UPDATE iso_repository SET creator = ? where creator = ? and id in (select isoid from org_iso_relation where orgid=? )");
		update.setSql(builder.toString());
		SqlParameterSet sps = null;
		// Each non-null entry adds one parameter set in placeholder order: new creator, old
		// creator, org id. Null entries are skipped.
		for (RemoveUserOrgInfo userOrgInfo : orgInfoList) {
			if (null == userOrgInfo) {
				continue;
			}
			sps = new SqlParameterSet();
			sps.addParameter(new SqlParameter(userOrgInfo.getTargetUserID()));
			sps.addParameter(new SqlParameter(request.getUserID()));
			// When the org id equals "1", "-1" is bound instead, so that entry updates the ISOs
			// linked to org id -1.
			if (SYSTEM_USER_TYPE.equals(userOrgInfo.getOrgID())) {
				sps.addParameter(new SqlParameter(ISO_SYSTEM_USER_TYPE));
			} else {
				sps.addParameter(new SqlParameter(userOrgInfo.getOrgID()));
			}
			update.addBatchParameter(sps);
		}
		try {
			update.access();
		} catch (DBOperatorException e) {
			LOGGER.error("ISO:removeUser error, DBOperatorException is", e);
			return -1;
		}
		return update.getEffectCounts();
	}

	/**
	 * Builds a partial UPDATE in which only non-null fields are written. With name and version
	 * set, the SQL becomes "UPDATE iso_repository SET name=?,version=?,updatetime=? where id=?"
	 * and the parameters are bound in that order. Database failures are rethrown as ISOException.
	 */
	public int updateIsoInfo(ISOInfo isoInfo) throws ISOException {
		LOGGER.debug("updateIsoInfo () isoInfo is = {}", isoInfo);
		if (isoInfo == null) {
			LOGGER.error("id or status is null");
			throw new ISOException(5100001);

		}
		UpdateOperator update = DBHelper.createUpdateOperator();
		StringBuilder builder = new StringBuilder();
		builder.append("UPDATE iso_repository SET ");
		// Each optional column ends with a comma. That comma is always closed by the updatetime
		// assignment below, which is why that assignment must stay last in the SET list.
		if (isoInfo.getName() != null) {
			builder.append("name=?,");
			update.addParameter(new SqlParameter(isoInfo.getName()));
		}
		if (isoInfo.getDescription() != null) {
			builder.append("description=?,");
			update.addParameter(new SqlParameter(isoInfo.getDescription()));
		}
        if (isoInfo.getFileType() != null) {
            builder.append("filetype=?,");
            update.addParameter(new SqlParameter(isoInfo.getFileType()));
        }
        if (isoInfo.getFileOsType() != null) {
            builder.append("fileostype=?,");
            update.addParameter(new SqlParameter(isoInfo.getFileOsType()));
        }
        if (isoInfo.getVersion() != null) {
            builder.append("version=?,");
            update.addParameter(new SqlParameter(isoInfo.getVersion()));
        }

		builder.append("updatetime=?");
		update.addParameter(new SqlParameter(DateTimeHelper.getCurrentUTCTime()));

		builder.append(" where id=?");
		// The id is appended after the SET values to match the order of the placeholders.
		update.addParameter(new SqlParameter(isoInfo.getId()));

		update.setSql(builder.toString());

		try {
			update.access();
		} catch (DBOperatorException e) {
			LOGGER.error("ISO:updateIsoInfo error, DBOperatorException is", e);
			throw new ISOException(5100003);
		}
		return update.getEffectCounts();
	}

	/**
	 * Rewrites the organization and publish type of every relation row for isoInfo's id. Database
	 * failures become ISOException.
	 */
	public int updateIsoType(ISOInfo isoInfo) throws ISOException {
		LOGGER.debug("updateIsoType () isoInfo is = {}", isoInfo);
		if (isoInfo == null) {
			LOGGER.error("id or status is null");
			throw new ISOException(5100001);

		}
		UpdateOperator update = DBHelper.createUpdateOperator();
		StringBuilder builder = new StringBuilder(UPDATE_ORG_ISO_RELATION_BY_KEY_SQL);

		update.setSql(builder.toString());

		update.addParameter(new SqlParameter(isoInfo.getOrgID()));
		update.addParameter(new SqlParameter(isoInfo.getPublishType()));
		update.addParameter(new SqlParameter(isoInfo.getId()));
		try {
			update.access();
		} catch (DBOperatorException e) {
			LOGGER.error("updateIsoType error, DBOperatorException is", e);
			throw new ISOException(5100003);

		}
		return update.getEffectCounts();
	}

	/**
	 * A null isoId selects every joined row. Otherwise the matching rows for that key are
	 * returned, which can be several if the ISO is linked to more than one organization. An empty
	 * result gives an immutable empty list.
	 */
	public List<ISOInfo> queryISOById(Long isoId) throws ISOException {
		LOGGER.debug("queryISOById enter, isoId is {}", isoId);

		QueryOperator query = DBHelper.createQueryOperator();
		if (null == isoId) {
			query.setSql(SELECT_ISO_REPOSITORY_SQK);
		} else {
			query.setSql(SELECT_ISO_REPOSITORY_BY_KEY);
			query.addParameter(isoId);
		}
		try {
			query.access();
		} catch (DBOperatorException e) {
			LOGGER.error("queryISOById error, DBOperatorException is", e);
			throw new ISOException(5100003);

		}
		// Reached only after a successful access, because a DBOperatorException has already been
		// rethrown as ISOException.
		if (!query.resultSetAvailable()) {
			LOGGER.warn("queryISOById leave, query result is empty.");
			return Collections.emptyList();
		}
		List<ISOInfo> isoInfos = query.getResultList(ISOInfo.class);
		LOGGER.debug("queryISOById leave, isoInfos is {}", isoInfos);
		return isoInfos;
	}

}
