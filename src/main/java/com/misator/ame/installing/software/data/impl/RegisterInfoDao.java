package com.misator.ame.installing.software.data.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.software.data.bean.RegisterInfo;
import com.misator.ame.installing.software.data.dao.IRegisterInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.TableOperator;

/**
 * ClassName: RegisterInfoDao Function: DB interface.
 *
 */
public class RegisterInfoDao implements IRegisterInfoDao {

    private static final AppLogger LOGGER = AppLogger.getInstance(RegisterInfoDao.class);

    private final TableOperator<RegisterInfo> table =
            new TableOperator<RegisterInfo>("SYSDATASOURCE_DEFAULT", "tbl_register_info", RegisterInfo.class);

    /**
     * select register info list by softwareID.
     *
     * @param softwareID software id
     * @return RegisterInfo
     */
    @Override
    public List<RegisterInfo> select(String softwareID) throws InstallException {
        LOGGER.debug("select,softwareID = {}", softwareID);
        if (null == softwareID) {
            LOGGER.warn("softwareID is null");
            throw new InstallException(401004);
        }
        // Only null is rejected here. An empty id becomes the pattern "%%", which matches every
        // non-null softwareID. Any other id is matched exactly, so "a1" does not find "xa12".
        if (softwareID.isEmpty()) {
            return table.selectByWhereCondition("where softwareID like ?", new String[] {"%%"});
        }
        return table.selectByWhereCondition("where softwareID = ?", new String[] {softwareID});
    }

    @Override
    public List<RegisterInfo> batchSelect(List<String> softwareIDs) throws InstallException {
        LOGGER.debug("Enter batchSelect, softwareIDs = {}", softwareIDs);
        if (null == softwareIDs) {
            LOGGER.warn("softwareIDs is null");
            throw new InstallException(401004);
        }
        if (softwareIDs.isEmpty()) {
            LOGGER.warn("softwareIDs is empty");
            // An empty list returns early because "in ()" is not valid SQL. The list returned is
            // the immutable shared empty list.
            return Collections.emptyList();
        }
        // One placeholder is added per id, and the trailing comma is cut off. For example, three
        // ids give "where softwareid in (?,?,?)". This is an exact match, as in select.
        StringBuilder whereBuilder = new StringBuilder("where softwareid in (");
        List<String> whereCondition = new ArrayList<String>();
        for (String id : softwareIDs) {
            whereBuilder.append("?").append(",");
            whereCondition.add(id);
        }
        int index = whereBuilder.lastIndexOf(",");
        whereBuilder.delete(index, whereBuilder.length());
        whereBuilder.append(")");
        String[] sqlPara = new String[whereCondition.size()];
        for (int i = 0; i < whereCondition.size(); i++) {
            sqlPara[i] = (String) whereCondition.toArray()[i];
        }
        LOGGER.info("selectByWhereCondition : {}, parameters : {}",
                new String[] {whereBuilder.toString(), whereCondition.toString()});
        return table.selectByWhereCondition(whereBuilder.toString(), sqlPara);
    }

    /**
     * insert register info to DB.
     *
     * @param softwareID software id
     * @param path       software path
     */
    @Override
    public void insert(String softwareID, String path) throws InstallException {
        LOGGER.debug("insert,software id = {}, path = {})", new String[] {softwareID, path});
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is null");
            throw new InstallException(401004);
        }

        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("path is null");
            throw new InstallException(401001);
        }

        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.setSoftwareID(softwareID);
        registerInfo.setSoftwarePath(path);

        // insert registerinfo to DB
        if (0 == table.insert(registerInfo)) {
            LOGGER.warn("fail to insert data");
            throw new InstallException(403001);
        }
    }

    /**
     * update register info in DB.
     *
     * @param softwareID software id
     * @param path       software path
     */
    @Override
    public void update(String softwareID, String path) throws InstallException {
        LOGGER.debug("update,software id = {}, path = {})", new String[] {softwareID, path});
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is null");
            throw new InstallException(401004);
        }

        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("path is null");
            throw new InstallException(401001);
        }
        // softwareID is the primary key. A missing row fails with 403004 before any write, and a
        // write affecting zero rows fails with 403002.
        RegisterInfo registerInfo = table.selectByPrimaryKey(softwareID);
        if (null == registerInfo) {
            LOGGER.warn("selectByPrimaryKey is null");
            throw new InstallException(403004);
        }
        registerInfo.setSoftwarePath(path);
        if (0 == table.update(registerInfo)) {
            LOGGER.warn("update fail");
            throw new InstallException(403002);
        }
    }

    /**
     * delete register info from DB.
     *
     * @param softwareID software id
     */
    @Override
    public void delete(String softwareID) throws InstallException {
        LOGGER.debug("delete,software id = {}", softwareID);
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is null");
            throw new InstallException(401004);
        }
        // The result of deleteByPrimaryKey is not checked, so deleting an id with no row raises
        // nothing here.
        table.deleteByPrimaryKey(softwareID);
    }

}
