/*
 * Manages ISO image records by validating request objects, moving uploaded files from a temporary
 * upload directory into a permanent per-catalog directory, and keeping the iso_repository and
 * org_iso_relation tables in step through ISODBAccessor and a paginated SQL query. Create runs
 * checkCreateISOReq, then checkISOFileValid, then moveISO, then draws a sequence id, then runs the
 * duplicate-name and count checks, then inserts, deleting the moved directory if a later step
 * fails. Delete removes the file and its directory before the row, and marks the row "unnormal"
 * when the row delete fails. Stored paths are absolute under the upload directory, and the query
 * methods strip that prefix before returning. Outcomes are reported to callers as numeric result
 * codes on the response objects.
 */
package com.misator.ame.iso.service;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exceptions.ISOException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.installing.common.FileOperation;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.iso.model.ISOInfo;
import com.misator.ame.iso.model.request.CheckISORequest;
import com.misator.ame.iso.model.request.CreateISORequest;
import com.misator.ame.iso.model.request.DeleteISORequest;
import com.misator.ame.iso.model.request.QueryISORequest;
import com.misator.ame.iso.model.request.UpdateISORequest;
import com.misator.ame.iso.model.response.CheckISOResponse;
import com.misator.ame.iso.model.response.CreateISOResponse;
import com.misator.ame.iso.model.response.DeleteISOResponse;
import com.misator.ame.iso.model.response.QueryISOResponse;
import com.misator.ame.iso.model.response.UpdateISOResponse;
import com.misator.ame.iso.repository.db.ISODBAccessor;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.business.common.tst.ServiceMethodWithTransaction;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.pagination.PageParameter;
import org.wcc.framework.persistence.pagination.PageResult;
import org.wcc.framework.persistence.pagination.PaginationOperator;
import org.wcc.framework.persistence.seq.SeqOperator;
import org.wcc.framework.resource.define.PageList;

/**
 * Holds no per-request state. Besides the constants and logger, the only member is one
 * ISODBAccessor created with the service object.
 */
public class ISODefaultImpl implements IISOService
{
    private final AppLogger LOGGER = AppLogger.getInstance(ISODefaultImpl.class);
    
    /**
     * This is a property key, not a path. AppProperties.get resolves it to the temporary directory
     * where createISO expects the uploaded file before moving it.
     */
    private final String TMP_DIR = "file.upload.tmp.dir";
    
    /**
     * This is the property key for the permanent upload directory. createISO moves files under it,
     * and handleISOFilePath strips its value from the paths it returns.
     */
    private final String TURE_DIR = "file.upload.dir";
    
    /**
     * Org id of the system org. checkISOCount compares the ISO's org with it to choose between two
     * error codes.
     */
    private final String SYSTEM_TYPE = "-1";
    
    /**
     * The suffix check in checkISOFileValid is case-sensitive, so "disk.ISO" is refused.
     */
    private static final String VALID_FILE_POSTFIX = ".iso";
    
    private final ISODBAccessor dbAccessor = new ISODBAccessor();
    
    /**
     * Validates only the fields that are present: a null name, type or description means that
     * field is not being changed, and its check is skipped. Returns 0 when everything is valid, or
     * else the code of the first failing check.
     */
    private int checkUpdateISOReq(ISOInfo isoInfo)
    {
        if (isoInfo.getName() != null)
        {
            LOGGER.debug("checkUpdateISOReq: name length={}", isoInfo.getName().length());
            if (!StringHelper.isNameValid(isoInfo.getName()))
            {
                LOGGER.error("checkUpdateISOReq: name to update invalid. name={}", isoInfo.getName());
                return 5100002;
            }
            
            // The name lookup goes through dbAccessor.query with a request holding just the name.
            // When the first row returned carries a different id, the name is treated as already
            // used by another ISO and 5411001 is returned.
            ISOInfo queryInfo = new ISOInfo();
            queryInfo.setName(isoInfo.getName());
            
            QueryISORequest queryByNameReq = new QueryISORequest();
            queryByNameReq.setIso(queryInfo);
            
            PageList<ISOInfo> isoList = dbAccessor.query(queryByNameReq);
            if (isoList != null && !isoList.isEmpty() && isoList.get(0).getId() != isoInfo.getId())
            {
                LOGGER.error("checkUpdateISOReq: name to update replicated. name={}", isoInfo.getName());
                return 5411001;
            }
        }
        
        // When a type is given it must be exactly "OS" or "Software"; the comparison is
        // case-sensitive.
        if (isoInfo.getFileType() != null && !"OS".equals(isoInfo.getFileType())
            && !"Software".equals(isoInfo.getFileType()))
        {
            LOGGER.error("checkUpdateISOReq: fileType to update invalid. fileType={}", isoInfo.getFileType());
            return 5100002;
        }
        
        // The stored path is fixed at creation, so any non-empty path in an update is refused with
        // 5100002 rather than ignored.
        String filePath = isoInfo.getFilePath();
        if (!StringUtils.isEmpty(filePath))
        {
            LOGGER.error("checkUpdateISOReq: filePath cannot be updated. path={}", isoInfo.getFilePath());
            return 5100002;
        }
        
        if (isoInfo.getDescription() != null && StringHelper.isOutOfBound(isoInfo.getDescription(), 0, 1024))
        {
            LOGGER.error("checkUpdateISOReq: desc to update invalid. desc={}", isoInfo.getDescription());
            return 5100002;
        }
        
        LOGGER.debug("checkUpdateISOReq: isoInfo is valid");
        return 0;
    }
    
    /**
     * Returns 0 or the first failing code, checked in the order below. 5100001 marks a missing
     * value (null ISO, empty path, empty creator), and 5100002 marks a present but malformed one.
     */
    private int checkCreateISOReq(ISOInfo isoInfo)
    {
        if (isoInfo == null)
        {
            LOGGER.error("checkCreateISOReq: isoInfo null");
            return 5100001;
        }
        if (!StringHelper.isNameValid(isoInfo.getName()))
        {
            LOGGER.error("checkCreateISOReq: name invalid. name={}", isoInfo.getName());
            return 5100002;
        }
        // The type is required on create and must be exactly "OS" or "Software", so a null type
        // fails here with 5100002.
        if (!"OS".equals(isoInfo.getFileType()) && !"Software".equals(isoInfo.getFileType()))
        {
            LOGGER.error("checkCreateISOReq: file type invalid. type={}", isoInfo.getFileType());
            return 5100002;
        }
        
        String filePath = isoInfo.getFilePath();
        if (StringUtils.isEmpty(filePath))
        {
            LOGGER.error("checkCreateISOReq: file path is null or empty");
            return 5100001;
        }
        
        // The path must be exactly catalog/file, relative to the temporary directory. "c1/a.iso"
        // passes, while "a.iso" (one segment), "c1/sub/a.iso" (three segments) and "../a.iso" all
        // fail. File.separator is used as a regex pattern in this split.
        String[] pathSplited = filePath.split(File.separator + "");
        if (pathSplited == null || pathSplited.length != 2 || !isPathSegmentValid(pathSplited[0])
            || !isPathSegmentValid(pathSplited[1]))
        {
            LOGGER.error("checkCreateISOReq: file path invalid. path={}", isoInfo.getFilePath());
            return 5100002;
        }
        
        if (StringUtils.isEmpty(isoInfo.getCreator()))
        {
            LOGGER.error("checkCreateISOReq: creator id invalid. user={}", isoInfo.getCreator());
            return 5100001;
        }
        
        if (isoInfo.getDescription() != null && StringHelper.isOutOfBound(isoInfo.getDescription(), 0, 1024))
        {
            LOGGER.error("checkCreateISOReq: description invalid. desc={}", isoInfo.getDescription());
            return 5100002;
        }
        
        LOGGER.debug("checkCreateISOReq: isoInfo is valid");
        return 0;
    }
    
    /**
     * Rejects empty, "." and ".." segments and any segment containing "/" or "\\". Each segment is
     * therefore one plain name, and both slash kinds are refused whatever the platform separator
     * is.
     */
    private boolean isPathSegmentValid(String segment)
    {
        return !StringUtils.isEmpty(segment) && !".".equals(segment) && !"..".equals(segment)
            && segment.indexOf('/') < 0 && segment.indexOf('\\') < 0;
    }
    
    /**
     * Runs under a transaction through the annotation. Validation and the file checks happen
     * before anything is moved. Once the file is in its final directory, a DBOperatorException or
     * ISOException in the later steps deletes that whole catalog directory and returns the error
     * code.
     */
    @ServiceMethodWithTransaction
    public CreateISOResponse createISO(CreateISORequest request)
    {
        LOGGER.debug("createISO enter, request={}", request);
        
        CreateISOResponse response = new CreateISOResponse();
        if (request == null)
        {
            LOGGER.error("request parameter is null.");
            response.setResult(5100001);
            return response;
        }
        
        // request.getIso() may be null here; checkCreateISOReq reports that case as 5100001, so
        // the dereferences below only run on a non-null ISO.
        int checkCode = checkCreateISOReq(request.getIso());
        if (checkCode != 0)
        {
            LOGGER.error("request parameter missing or invalid");
            response.setResult(checkCode);
            return response;
        }
        
        LOGGER.debug("createISO enter, request.getIso()={}", request.getIso().toString());
        
        String tmpDir = AppProperties.get(TMP_DIR);
        String destDir = AppProperties.get(TURE_DIR);
        
        String fileName = request.getIso().getFilePath();
        // The first segment before "/" names the catalog directory. For "c1/a.iso" the source is
        // <tmp>/c1/a.iso, the destination directory is <upload>/c1, and the row's stored path
        // becomes <upload>/c1/a.iso.
        String[] tmp = fileName.split("/");
        String isoCatalogId = tmp[0];
        StringBuilder tmpDirBuilder = new StringBuilder(tmpDir);
        tmpDirBuilder.append(File.separator);
        tmpDirBuilder.append(fileName);
        
        StringBuilder destDirBuilder = new StringBuilder(destDir);
        destDirBuilder.append(File.separator);
        destDirBuilder.append(isoCatalogId);
        //检查文件大小和后缀
        try
        {
            checkISOFileValid(tmpDirBuilder.toString());
            //修改权限
            FileOperation.changeRight();
            // moveISO refuses a destination directory that already exists (401007), so each
            // catalog id can hold only one stored ISO.
            moveISO(tmpDirBuilder.toString(), destDirBuilder.toString());
        }
        catch (ISOException e)
        {
            LOGGER.error("moveISO failed.", e);
            response.setResult(e.getErrorCode());
            return response;
        }
        
        // The id is drawn before the duplicate-name and count checks, so a refused create still
        // uses up a sequence value.
        long isoId = SeqOperator.nextSequenceNumAsLong("SYSDATASOURCE_DEFAULT",
            "seq_iso_repository_id");
        request.getIso().setId(isoId);
        // The stored path is absolute: the upload directory, a separator, then the request's
        // relative path. handleISOFilePath later removes that prefix again.
        request.getIso().setFilePath(destDir.concat(File.separator).concat(fileName));
        response.setIsoId(isoId);
        
        try
        {
            // checkISOExist returning false is taken to mean the name is already in use; checkISO
            // reads the result the same way.
            if (!dbAccessor.checkISOExist(request.getIso().getName()))
            {
                LOGGER.error("createISO: name replicated. name={}", request.getIso().getName());
                throw new ISOException(5411001);
            }
            //检查上传ISO个数
            checkISOCount(request.getIso());
            // The ISO row is inserted before its org relation row, and both calls receive the same
            // ISOInfo carrying the id set above.
            dbAccessor.insert(request.getIso());
            dbAccessor.insertOrgIsoRelation(request.getIso());
            
            return response;
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("createISO DBOperatorException error.", e);
            response.setResult(5100007);
            // A failure to delete the directory is only logged; the response already carries the
            // database error code.
            try
            {
                File destFilePath = new File(destDirBuilder.toString());
                FileUtils.deleteDirectory(destFilePath);
            }
            catch (Exception delFileException)
            {
                LOGGER.error("createISO: exception e", delFileException);
            }
            return response;
        }
        catch (ISOException e)
        {
            LOGGER.error("createISO ISOException error.", e);
            response.setResult(e.getErrorCode());
            try
            {
                File destFilePath = new File(destDirBuilder.toString());
                FileUtils.deleteDirectory(destFilePath);
            }
            catch (Exception delFileException)
            {
                LOGGER.error("createISO: exception e", delFileException);
            }
            return response;
        }
        
    }
    
    /**
     * Checks run in this order: the path must exist as a regular file (5411013), the size limit
     * (5411015), then the ".iso" suffix (5411014). The limit 8589934592 bytes is 8 × 1024³, so a
     * file of exactly that size passes and one byte more fails.
     */
    private void checkISOFileValid(String filePath)
        throws ISOException
    {
        LOGGER.debug("checkISOFileValid: filePath={}", filePath);
        File file = new File(filePath);
        
        if (!file.exists() || !file.isFile())
        {
            LOGGER.error("checkImportFileValid: file not exist or is directory. filePath={}", filePath);
            throw new ISOException(5411013, "iso file not exist");
        }
        
        long currentFileSize = FileUtils.sizeOf(file);
        if (currentFileSize > 8589934592L)
        {
            LOGGER.error("checkImportFileValid: imported template file too large. currentFileSize={} bytes",
                currentFileSize);
            throw new ISOException(5411015, "iso file too large");
        }
        
        if (!filePath.endsWith(VALID_FILE_POSTFIX))
        {
            LOGGER.error("checkImportFileValid: file path postfix invalid. current filepath={}", filePath);
            throw new ISOException(5411014, "iso file postfix invalid");
        }
    }
    
    /**
     * Two limits apply, both with ">=": with a limit of 10 and 10 existing rows the new ISO is
     * refused, so at most "limit" rows exist. First comes the total count with no org filter, from
     * upload_iso_limit (10000 if reading it fails). Then comes the count for the ISO's own org
     * without the system org -1, from upload_iso_limit_by_type (100 if reading it fails).
     */
    public void checkISOCount(ISOInfo iso) throws ISOException
    {
        LOGGER.debug("checkISOCount start");
        QueryISORequest req = new QueryISORequest();
        // 请求参数中没有查询系统ISO的条件
        PageRequestInfo pageInfo = new PageRequestInfo();
        // Only getRecordAmount is read from this result, so the page size only keeps the number of
        // fetched rows small. query is called directly, which skips the page-number check in
        // queryISO.
        pageInfo.setPageNum(0);
        pageInfo.setPageRecordsNum(10);
        req.setPageInfo(pageInfo);
        // This first query carries no org ids, so builderSelectSql adds no org filter and the
        // count covers every joined ISO-org row.
        PageList<ISOInfo> pageList = query(req);
        int count = 0;
        try
        {
            count = AppProperties.getAsInt("upload_iso_limit");
        }
        catch (Exception e)
        {
            LOGGER.warn("checkISOCount error, Exception is", e);
            count = 10000;
        }
        LOGGER.debug("checkISOCount, count={}", count);
        if (pageList.getRecordAmount() >= count)
        {
            LOGGER.error("checkISOCount error, pageList.getRecordAmount()={}", pageList.getRecordAmount());
            throw new ISOException(5411011);
        }
        
        List<Long> orgIds = new ArrayList<Long>();
        try
        {
            // The org id arrives as a string. A null or non-numeric value such as "abc" makes
            // Long.parseLong throw, which ends the check with 5100003 before the second count
            // runs.
            orgIds.add(Long.parseLong(iso.getOrgID()));
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("checkISOCount error, NumberFormatException is", e);
            throw new ISOException(5100003);
        }
        // The same request, still holding its page info, is reused and now narrowed to this one
        // org.
        req.setOrgIds(orgIds);
        // filterSystem keeps builderSelectSql from adding org -1 to the IN list, so only this org's
        // own ISOs are counted.
        req.setFilterSystem(true);
        pageList = query(req);
        
        int limitCount = 0;
        try
        {
            limitCount = AppProperties.getAsInt("upload_iso_limit_by_type");
        }
        catch (Exception e)
        {
            LOGGER.warn("checkISOCount error, Exception is", e);
            limitCount = 100;
        }
        
        LOGGER.debug("checkISOCount, limitCount={}", limitCount);
        
        if (pageList.getRecordAmount() >= limitCount)
        {
            LOGGER.error("checkISOCount error, pageList.getRecordAmount()={}, iso.getOrgID()={}",
                new Object[] {pageList.getRecordAmount(), iso.getOrgID()});
            // When the system org -1 reaches its limit, it gets the same code as the total limit,
            // 5411011; any other org gets 5411012.
            if (SYSTEM_TYPE.equals(iso.getOrgID()))
            {
                throw new ISOException(5411011);
            }
            else
            {
                throw new ISOException(5411012);
            }
        }
        LOGGER.debug("checkISOCount end");
    }
    
    /**
     * Validates paging, runs the paginated query, strips the upload-directory prefix from each
     * path, and copies the paging figures into the response. A null page info passes validation,
     * and a DBOperatorException becomes 5100007.
     */
    public QueryISOResponse queryISO(QueryISORequest request)
    {
        LOGGER.debug("queryISO enter, request={}", request);
        
        QueryISOResponse response = new QueryISOResponse();
        
        int checkResult = checkDescribeResourcesPara(request);
        if (0 != checkResult)
        {
            response.setResult(checkResult);
            return response;
        }
        
        PageList<ISOInfo> isoInfos = null;
        try
        {
            isoInfos = query(request);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("queryISO db error.", e);
            response.setResult(5100007);
            return response;
        }
        
        handleISOFilePath(isoInfos);
        // prepare response
        PageResultInfo pageInfo = new PageResultInfo();
        pageInfo.setCurPageNumber(isoInfos.getCurPageNumber());
        pageInfo.setCurPageSize(isoInfos.getCurPageSize());
        pageInfo.setCurPos(isoInfos.getCurPos());
        pageInfo.setNextPageNumber(isoInfos.getNextPageNumber());
        pageInfo.setPageAmount(isoInfos.getPageAmount());
        pageInfo.setPrePageNumber(isoInfos.getPrePageNumber());
        pageInfo.setRecordAmount(isoInfos.getRecordAmount());
        
        response.setPageInfo(pageInfo);
        response.setIsoInfos(isoInfos);
        response.setResult(0);
        LOGGER.debug("queryISO leave, response={}", response);
        return response;
    }
    
    /**
     * Page numbers start at 1 here, so 0 gives 5100005, while a record count of 0 is accepted and
     * only a negative count gives 5100006.
     */
    private int checkDescribeResourcesPara(QueryISORequest req)
    {
        if (req == null)
        {
            LOGGER.error("request parameter is null.");
            return 5100001;
        }
        
        if (req.getPageInfo() != null)
        {
            if (req.getPageInfo().getPageNum() < 1)
            {
                LOGGER.error("Invalid page num, value is {}", req.getPageInfo().getPageNum());
                return 5100005;
            }
            
            if (req.getPageInfo().getPageRecordsNum() < 0)
            {
                LOGGER.error("Invalid page record num, value is {}", req.getPageInfo().getPageRecordsNum());
                return 5100006;
            }
        }
        
        return 0;
    }
    
    /**
     * Builds the SQL and its bind values into one PageParameter, runs it through
     * PaginationOperator, and maps each row to an ISOInfo. The page figures are carried over to
     * the returned PageList. Database errors propagate to the caller.
     */
    private PageList<ISOInfo> query(QueryISORequest req)
    {
        LOGGER.info("[AME] enter into DB operation,queryPolicyLog().");
        PageParameter param = DBHelper.createPageParameter();
        DBHelper.setPageRequestInfo(param, req.getPageInfo());
        
        // builderSelectSql both returns the SQL and adds its bind values to param, so it must
        // receive this same object before PaginationOperator.access runs.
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
        
        // do loop
        ISOInfo isoInfo = null;
        // Each pass reads the current row, then calls rs.next() to advance to the following one,
        // for rowCount rows in all.
        for (int i = 0; i < rs.rowCount; i++)
        {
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
            isoInfo.setOrgID(rs.getFieldValueAsString("orgid"));
            isoInfo.setPublishType(rs.getFieldValueAsString("publishtype"));
            
            isoList.add(isoInfo);
            
            rs.next();
        }
        
        // Releases both result sets once every row has been copied into ISOInfo objects.
        rs.clearAll();
        pr.clearAll();
        
        QueryISOResponse response = new QueryISOResponse();
        
        // prepare response
        PageResultInfo pageInfo = new PageResultInfo();
        pageInfo.setCurPageNumber(isoList.getCurPageNumber());
        pageInfo.setCurPageSize(isoList.getCurPageSize());
        pageInfo.setCurPos(isoList.getCurPos());
        pageInfo.setNextPageNumber(isoList.getNextPageNumber());
        pageInfo.setPageAmount(isoList.getPageAmount());
        pageInfo.setPrePageNumber(isoList.getPrePageNumber());
        pageInfo.setRecordAmount(isoList.getRecordAmount());
        
        response.setPageInfo(pageInfo);
        response.setIsoInfos(isoList);
        
        return isoList;
    }
    
    /**
     * Org ids are written into the SQL as numbers, and every other filter is bound through "?".
     * Parameters are added in the same order as their placeholders, so both must be moved
     * together. [5,7] gives "in (5,7,-1)", or "in (5,7)" when filterSystem is set; an empty or null
     * list adds no org filter.
     */
    private String builderSelectSql(QueryISORequest req, PageParameter param)
    {
        StringBuffer sql = new StringBuffer("SELECT id, name, filetype, fileostype, version, filesize, "
            + "filepath, creator, creatorname, createtime, updatetime, status, description, orgid, publishtype FROM");
        sql.append(" iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid ");
        
        List<Long> orgIds = req.getOrgIds();
        ISOInfo iso = req.getIso();
        
        if (orgIds != null && !orgIds.isEmpty())
        {
            sql.append(" and org.orgid in (");
            for (Long element : orgIds)
            {
                long orgId = element;
                sql.append(orgId);
                sql.append(",");
            }
            
            // Drops the trailing comma left by the loop, so for [5] the text becomes "in (5"
            // before ",-1" or the closing parenthesis is appended.
            sql.deleteCharAt(sql.length() - 1);
            
            if (!req.isFilterSystem())
            {
                sql.append(",-1");
            }
            sql.append(")");
        }
        
        if (iso != null)
        {
            // An id of 0 means no id filter is applied.
            if (iso.getId() != 0)
            {
                sql.append(" and iso.id = ?");
                param.addParameter(new SqlParameter(Types.BIGINT, Long.valueOf(iso.getId())));
            }
            if (!StringUtils.isEmpty(iso.getName()))
            {
                // Name, version and creator name all match case-insensitively as substrings. For
                // example, the name "Base" binds "%base%" and finds "MyBaseImage".
                sql.append(" and lower(iso.name) like ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, "%" + iso.getName().toLowerCase() + "%"));
            }
            if (!StringUtils.isEmpty(iso.getFileType()))
            {
                sql.append(" and iso.filetype = ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, iso.getFileType()));
            }
            if (!StringUtils.isEmpty(iso.getFileOsType()))
            {
                sql.append(" and iso.fileostype = ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, iso.getFileOsType()));
            }
            if (!StringUtils.isEmpty(iso.getVersion()))
            {
                sql.append(" and lower(iso.version) like ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, "%" + iso.getVersion().toLowerCase() + "%"));
            }
            if (!StringUtils.isEmpty(iso.getCreator()))
            {
                sql.append(" and iso.creator = ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, iso.getCreator()));
            }
            if (!StringUtils.isEmpty(iso.getCreatorName()))
            {
                sql.append(" and lower(iso.creatorname) like ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, "%" + iso.getCreatorName().toLowerCase() + "%"));
            }
            if (!StringUtils.isEmpty(iso.getPublishType()))
            {
                // Publish type is filtered on the relation table, so it applies to each org link
                // rather than to the ISO as a whole.
                sql.append(" and org.publishtype = ?");
                param.addParameter(new SqlParameter(Types.VARCHAR, iso.getPublishType()));
            }
            
        }
        
        // Results come newest first by creation time.
        sql.append(" order by iso.createtime desc");
        
        return sql.toString();
    }
    
    /**
     * Unlike create and delete, this method has no transaction annotation. A null request or null
     * ISO is treated as nothing to update and returns 0. Existence is checked before validation,
     * so an unknown id gives 5410005 even when other fields are also invalid.
     */
    public UpdateISOResponse updateISO(UpdateISORequest request)
    {
        LOGGER.debug("updateISO request is {}", request);
        UpdateISOResponse response = new UpdateISOResponse();
        try
        {
            if (request == null || request.getIso() == null)
            {
                LOGGER.error("updateISO: request or isoInfo is null, no need to update");
                response.setResult(0);
                return response;
            }
            List<ISOInfo> isoList = dbAccessor.queryISOById(request.getIso().getId());
            if (isoList == null || isoList.isEmpty())
            {
                LOGGER.error("updateISO: iso not exist.isoId={}", request.getIso().getId());
                response.setResult(5410005);
                return response;
            }
            
            int checkCode = checkUpdateISOReq(request.getIso());
            if (checkCode != 0)
            {
                LOGGER.error("updateISO: request invalid");
                response.setResult(checkCode);
                return response;
            }
            dbAccessor.updateIsoInfo(request.getIso());
            
            // This row was read before updateIsoInfo ran, so apart from the publish type set below
            // it still holds the old values.
            ISOInfo iso = isoList.get(0);
            // Only a non-empty publish type triggers this second write, which goes through
            // updateIsoType rather than updateIsoInfo.
            if (!StringUtils.isEmpty(request.getIso().getPublishType()))
            {
                iso.setPublishType(request.getIso().getPublishType());
                this.dbAccessor.updateIsoType(iso);
            }
        }
        catch (ISOException e)
        {
            LOGGER.error("ISOException is e", e);
            response.setResult(e.getErrorCode());
            return response;
        }
        response.setResult(0);
        return response;
    }
    
    /**
     * Runs under a transaction and removes the file before the row. If the file cannot be removed,
     * the row is kept and the error is returned. If the row delete then fails, the file is already
     * gone, so the row's status is set to "unnormal".
     */
    @ServiceMethodWithTransaction
    public DeleteISOResponse deleteISO(DeleteISORequest request)
    {
        LOGGER.debug("deleteISO enter, request={}", request);
        DeleteISOResponse response = new DeleteISOResponse();
        if (request == null || request.getIsoID() == null)
        {
            LOGGER.error("request parameter is null. request = {}", request);
            response.setResult(5100001);
            return response;
        }
        long isoId = request.getIsoID();
        ISOInfo iso = new ISOInfo(isoId, null);
        List<ISOInfo> isos = null;
        try
        {
            isos = dbAccessor.query(null, iso);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("queryISO db error.", e);
            response.setResult(5100007);
            return response;
        }
        
        // An id with no matching row gives 5410005, the same code updateISO uses for an unknown
        // id.
        if (isos.isEmpty())
        {
            LOGGER.info("iso not exist.");
            response.setResult(5410005);
            return response;
        }
        
        int deleteResult = -1;
        try
        {
            // Only the first row's path is used, and removeISOFile deletes both that file and its
            // parent directory.
            removeISOFile(isos.get(0).getFilePath());
        }
        catch (ISOException e)
        {
            LOGGER.error("removeISOFile error.", e);
            response.setResult(e.getErrorCode());
            return response;
        }
        
        try
        {
            deleteResult = dbAccessor.delete(isoId);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("queryISO DBOperatorException error.", e);
            updateISOStatus(isoId, "unnormal");
            response.setResult(5100007);
            return response;
        }
        catch (ISOException e)
        {
            LOGGER.error("queryISO ISOException error.", e);
            updateISOStatus(isoId, "unnormal");
            response.setResult(e.getErrorCode());
            return response;
        }
        
        // Exactly one deleted row counts as success; any other count gives 5100007.
        if (deleteResult != 1)
        {
            response.setResult(5100007);
        }
        else
        {
            response.setResult(0);
        }
        LOGGER.debug("deleteISO leave, response={}", response);
        return response;
    }
    
    /**
     * Failures here are only logged, so the caller still reports the delete's original error code.
     * The value written is the literal "unnormal"; the status argument appears only in the log
     * lines.
     */
    private void updateISOStatus(long isoId, String status)
    {
        try
        {
            dbAccessor.updateStatus(isoId, "unnormal");
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("updateStatus DBOperatorException error. isoId is {}, status is {}",
                new Object[] {isoId, status});
        }
        catch (ISOException e)
        {
            LOGGER.error("updateStatus ISOException error. isoId is {}, status is {}",
                new Object[] {isoId, status});
        }
    }
    
    /**
     * 
     * 功能描述: 移动ISO镜像到存储位置
     * <p>
     * 
     * @param filePath
     *            镜像源路径
     * @param destDir
     *            镜像结果目录
     * @return 移动后的文件路径
     * @throws ISOException
     *             异常
     */
    private String moveISO(String filePath, String destDir)
        throws ISOException
    {
        LOGGER.warn("moveISO enter, filePath is {} destDir is {}", new Object[] {filePath, destDir});
        // Checks run in this order: an empty source gives 401001, a source that is a directory
        // gives 401003, and an existing destination directory gives 401007. A SecurityException
        // during either lookup gives 404008.
        if (StringUtil.isNullOrEmpty(filePath))
        {
            LOGGER.warn("filePath is illegal.");
            throw new ISOException(401001);
        }
        try
        {
            if (FileOperation.isDirectory(filePath))
            {
                LOGGER.warn("The argument filePath should not be directory,but {}.", filePath);
                throw new ISOException(401003);
            }
        }
        catch (SecurityException se)
        {
            LOGGER.warn("{} access failed.", filePath);
            throw new ISOException(404008);
        }
        
        try
        {
            if (FileOperation.isExist(destDir))
            {
                LOGGER.warn("{} is reduplicate.", destDir);
                throw new ISOException(401007);
            }
        }
        catch (SecurityException se)
        {
            LOGGER.warn("{} access failed.", destDir);
            throw new ISOException(404008);
        }

        // When the move returns null, deleting the destination directory is attempted before
        // 404004 is thrown, and a failed delete is only logged.
        String destFilePath = FileOperation.move(filePath, destDir);
        if (null == destFilePath)
        {
            if (0 != FileOperation.sysDeleteFile(destDir))
            {
                LOGGER.warn("{} delete failed.", destDir);
            }
            LOGGER.warn("{} moving failed.", filePath);
            throw new ISOException(404004);
        }
        else
        {
            LOGGER.info("Change {} property.", destFilePath);
            // A failed privilege change is only logged, and the path is still returned. createISO
            // does not use the returned path and builds the stored path itself.
            if (!FileOperation.changeISOFilePrivilige(destFilePath))
            {
                LOGGER.warn("{} change failed.", destFilePath);
            }
            LOGGER.info("The register path is {}.", destFilePath);
        }
        return destFilePath;
    }
    
    /**
     * Deletes the file, then its parent directory, which for paths made by createISO is
     * <upload>/<catalog>. The || stops at the first failed removal, and either failure gives
     * 404006. A path without File.separator gives 401003 before anything is removed.
     */
    private void removeISOFile(String filePath)
        throws ISOException
    {
        if (StringUtil.isNullOrEmpty(filePath))
        {
            LOGGER.warn("filePath is illegal.");
            throw new ISOException(401001);
        }
        if (!filePath.contains(File.separator))
        {
            LOGGER.warn("filePath ({}) is illegal.", filePath);
            throw new ISOException(401003);
        }
        
        String dirPath = new File(filePath).getParent();
        if (!FileOperation.remove(filePath) || !FileOperation.remove(dirPath))
        {
            LOGGER.error("file {} remove failed.", filePath);
            throw new ISOException(404006);
            
        }
    }
    
    /**
     * Requires a non-empty org id list and passes dbAccessor.query a filter ISO whose only field
     * is publish type "1". No paging is applied, and the returned paths are made relative.
     */
    public QueryISOResponse queryISOByOrgId(QueryISORequest request)
    {
        LOGGER.debug("queryISOByOrgId enter, request={}", request);
        
        QueryISOResponse response = new QueryISOResponse();
        if (request == null || request.getOrgIds() == null)
        {
            LOGGER.error("request parameter is null.");
            response.setResult(5100001);
            return response;
        }
        
        if (request.getOrgIds() == null || request.getOrgIds().isEmpty())
        {
            LOGGER.error("orgId is null.");
            response.setResult(5100001);
            return response;
        }
        
        ISOInfo iso = new ISOInfo();
        iso.setPublishType("1");
        
        List<ISOInfo> isoInfos = null;
        try
        {
            isoInfos = dbAccessor.query(request.getOrgIds(), iso);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("queryISOByOrgId db error.", e);
            response.setResult(5100007);
            return response;
        }
        handleISOFilePath(isoInfos);
        
        response.setIsoInfos(isoInfos);
        response.setResult(0);
        LOGGER.debug("queryISOByOrgId leave, response={}", response);
        return response;
        
    }
    
    /**
     * Besides loading the row, checks that the stored file still exists on disk. A missing file
     * clears the path but still returns the row, with 5410005. A SecurityException does the same
     * with 404008. Only a present file has its path made relative.
     */
    public QueryISOResponse queryAndCheckIsoByIsoId(QueryISORequest request)
    {
        LOGGER.debug("queryAndCheckIsoByIsoId enter, request={}", request);
        
        QueryISOResponse response = new QueryISOResponse();
        if (request == null || request.getIso() == null)
        {
            LOGGER.error("request parameter is null.");
            response.setResult(5100001);
            return response;
        }
        
        // An id of 0 is treated as no id given and returns 5100001.
        if (request.getIso().getId() == 0)
        {
            LOGGER.error("isoId is null.");
            response.setResult(5100001);
            return response;
        }
        
        List<ISOInfo> isoInfos = null;
        try
        {
            isoInfos = dbAccessor.query(null, request.getIso());
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("queryAndCheckIsoByIsoId db error.", e);
            response.setResult(5100007);
            return response;
        }
        
        if (isoInfos == null || isoInfos.isEmpty())
        {
            LOGGER.error("query result is null.");
            response.setResult(5410005);
            return response;
        }
        
        String filePath = isoInfos.get(0).getFilePath();
        try
        {
            if (!FileOperation.isExist(filePath))
            {
                LOGGER.warn("iso file {} is not exist.", filePath);
                isoInfos.get(0).setFilePath("");
                response.setIsoInfos(isoInfos);
                response.setResult(5410005);
                return response;
            }
        }
        catch (SecurityException se)
        {
            LOGGER.warn("iso file {} access failed.", filePath);
            isoInfos.get(0).setFilePath("");
            response.setIsoInfos(isoInfos);
            response.setResult(404008);
            return response;
        }
        handleISOFilePath(isoInfos);
        
        response.setIsoInfos(isoInfos);
        response.setResult(0);
        LOGGER.debug("queryAndCheckIsoByIsoId leave, response={}", response);
        return response;
        
    }
    
    /**
     * Turns stored absolute paths back into the relative catalog/file form. With the upload
     * directory /data/iso, "/data/iso/c1/a.iso" becomes "c1/a.iso". String.replace removes every
     * occurrence of the prefix, and paths not containing it are left unchanged. Empty paths are
     * skipped.
     */
    private void handleISOFilePath(List<ISOInfo> isoInfos)
    {
        if (isoInfos == null || isoInfos.isEmpty())
        {
            return;
        }
        
        String tmpDir = AppProperties.get(TURE_DIR) + File.separatorChar;
        for (ISOInfo info : isoInfos)
        {
            String path = info.getFilePath();
            if (!StringUtils.isEmpty(path))
            {
                path = path.replace(tmpDir, "");
                info.setFilePath(path);
            }
        }
    }
    
    /**
     * Only failures set a result here: a null request gives 5100003, a database error gives
     * 5100007, and a name already in use gives 5411001.
     */
    public CheckISOResponse checkISO(CheckISORequest request)
    {
        LOGGER.debug("checkISO start, request={}", request);
        CheckISOResponse response = new CheckISOResponse();
        boolean checkResult = false;
        
        if (request == null)
        {
            LOGGER.error("checkISO error, request is null.");
            response.setResult(5100003);
            return response;
        }
        try
        {
            checkResult = dbAccessor.checkISOExist(request.getName());
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("queryISOByOrgId db error.", e);
            response.setResult(5100007);
            return response;
        }
        
        if (!checkResult)
        {
            LOGGER.error("queryISOByOrgId failed, checkResult is false");
            response.setResult(5411001);
            return response;
        }
        
        LOGGER.debug("checkISO end, response={}", response);
        return response;
        
    }
    
    /**
     * Checks whether an ISO may take the given name. If the name is the ISO's current one, the
     * result is 0 at once. Otherwise every ISO in the list from queryISOById(null) is scanned, and
     * any exact match gives 5411001. An unknown id or an empty list gives 5411013.
     */
    public CheckISOResponse checkISOByIsoId(long isoId, String name)
    {
        LOGGER.debug("checkISOByIsoId() start,request={}", isoId);
        
        CheckISOResponse response = new CheckISOResponse();
        List<ISOInfo> isoInfos = null;
        
        if (StringUtils.isEmpty(name))
        {
            LOGGER.error("checkISOByIsoId() name is null");
            response.setResult(5100001);
            return response;
        }
        
        try
        {
            isoInfos = dbAccessor.queryISOById(isoId);
        }
        catch (ISOException e)
        {
            LOGGER.error("queryISOById(),e is", e);
            response.setResult(e.getErrorCode());
            return response;
        }
        
        if (isoInfos == null || isoInfos.isEmpty())
        {
            LOGGER.error("queryISOById(),isoInfos is null");
            response.setResult(5411013);
            return response;
        }
        
        ISOInfo iso = isoInfos.get(0);
        // The comparison is exact and case-sensitive, so renaming "A" to "a" goes on to the full
        // scan.
        if (name.equals(iso.getName()))
        {
            response.setResult(0);
            return response;
        }
        
        List<ISOInfo> isoInfoList = null;
        try
        {
            isoInfoList = dbAccessor.queryISOById(null);
        }
        catch (ISOException e)
        {
            LOGGER.error("queryISOById(),ISOException is ", e);
            response.setResult(e.getErrorCode());
            return response;
        }
        
        if (isoInfoList == null || isoInfoList.isEmpty())
        {
            LOGGER.error("queryISOById(),isoInfos is null");
            response.setResult(5411013);
            return response;
        }
        // Null entries in the list are skipped rather than compared.
        for (ISOInfo aISO : isoInfoList)
        {
            if (aISO != null && name.equals(aISO.getName()))
            {
                LOGGER.error("queryISOById(),iso name exist");
                response.setResult(5411001);
                return response;
            }
        }
        
        LOGGER.debug("checkISOByIsoId() end,response={}", response);
        
        response.setResult(0);
        return response;
    }
}
