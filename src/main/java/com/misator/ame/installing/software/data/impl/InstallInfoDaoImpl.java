package com.misator.ame.installing.software.data.impl;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.exception.InstallException;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.software.data.bean.InstallInfo;
import com.misator.ame.installing.software.data.dao.IInstallInfoDao;
import com.huawei.goku.framework.dao.security.model.Algorithm;
import com.huawei.goku.framework.dao.security.model.MachineAccountPo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * ClassName: InstallInfoDaoImpl Function: DB interface.
 *
 */
public class InstallInfoDaoImpl implements IInstallInfoDao {

    private static final AppLogger LOGGER = AppLogger.getInstance(InstallInfoDaoImpl.class);

    private static final String UPDATE_SOFTWARESTATUS_SQL =
            "update tbl_install_info set softwarestatus = ?, installedtime = ? where nodeid = ? and softwareid = ?";

    private static final String DELETE_SOFTWARESTATUS_SQL = "delete from tbl_install_info where nodeid = ? and softwareid = ?";

    // sql to query vm user account
    private static final String QUERY_VMUSER_SQL = "select * from csm.machine_account where username=?";
    // sql to save vm user account
    private static final String SAVE_VMUSER_SQL = "insert into csm.machine_account(id, username, password) values(?,?,?)";

    private final TableOperator<InstallInfo> table =
            new TableOperator<InstallInfo>("SYSDATASOURCE_DEFAULT", "tbl_install_info", InstallInfo.class);

    /**
     * @param account MachineAccountPo, username and password of machine
     * @throws StackException StackException
     */
    public void saveVMUserAccount(MachineAccountPo account) throws StackException {
        LOGGER.info("saveVMUserAccount: account={}", account);
        // check out parameter
        if (account == null) {
            LOGGER.error("saveVMUserAccount: account null");
            throw new StackException(5100002, "input parameter error");
        }
        // encrypt the password before saving into database
        account.encrypt(Algorithm.AES128);

        // build DB operator and execute it
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(SAVE_VMUSER_SQL);
        update.addParameter(account.getId());
        update.addParameter(account.getUserName());
        update.addParameter(account.getPassword());

        try {
            update.access();
        } catch (DBAccessException e) {
            LOGGER.error("saveVMUserAccount: account={}", account);
            LOGGER.error("saveVMUserAccount: DBAccessException e", e);
            throw new StackException(5100007, "db access error");
        }

        LOGGER.info("saveVMUserAccount: saved account succeed");

    }

    /**
     * @param userName String, username of machine
     * @return MachineAccountPo, user name and password of the machine
     * @throws StackException StackException
     */
    public MachineAccountPo queryVMUserAccount(String userName) throws StackException {
        // check parameter
        if (StringUtils.isEmpty(userName)) {
            LOGGER.error("queryVMUserAccount: userName is null or empty");
            throw new StackException(5100002, "input parameter error");
        }

        // query the result from DB
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(QUERY_VMUSER_SQL);
        query.addParameter(userName);
        try {
            query.access();
        } catch (DBAccessException e) {
            LOGGER.error("queryVMUserAccount: userName={}", userName);
            LOGGER.error("queryVMUserAccount: DBAccessException e", e);
            throw new StackException(5100007, "db access error");
        }
        List<MachineAccountPo> results = query.getResultList(MachineAccountPo.class);
        if (results == null || results.isEmpty()) {
            LOGGER.warn("queryVMUserAccount: results null or empty");
            // An unknown user gives null, not an exception. Exceptions are raised only for empty
            // input (5100002) or database failure (5100007).
            return null;
        }
        LOGGER.info("queryVMUserAccount: returned result={}", results.get(0));
        // decrypt the password before return it to caller
        MachineAccountPo retur = results.get(0);
        retur.decrypt(Algorithm.AES128);
        return retur;
    }

    /**
     * select nodeid list by softwareid.
     *
     * @param softwareID software id
     * @return nodeID list
     */
    @Override
    public List<InstallInfo> selectNodeIDBySoftwareID(String softwareID) {
        LOGGER.debug("selectNodeIDBySoftwareID,softwareID = {}", softwareID);
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is null");
            return null;
        }
        // select installinfo by softwareid
        List<InstallInfo> nodeList = new ArrayList<InstallInfo>();
        // The status pattern has no wildcard, so it matches the exact INSTALLSUCCESS name. The id
        // is matched exactly. Whole rows are returned, not just node ids. Null or empty
        // input returns null, while no match returns an empty list.
        List<InstallInfo> installList =
                table.selectByWhereCondition("where softwareID = ? and softwarestatus like ?", new String[] {softwareID,
                SoftwareStatus.INSTALLSUCCESS.name()});
        if (installList.isEmpty()) {
            return nodeList;
        }
        // select nodeid
        for (InstallInfo temp : installList) {
            if (null != temp.getNodeID()) {
                nodeList.add(temp);
            }
        }
        return nodeList;
    }

    /**
     * select softwareid list by nodeid.
     *
     * @param nodeID node id
     * @return softwareID list
     */
    @Override
    public List<String> selectSoftwareIDByNodeID(String nodeID) {
        LOGGER.debug("selectSoftwareIDByNodeID ,nodeID = {}", nodeID);

        if (StringUtil.isNullOrEmpty(nodeID)) {
            LOGGER.warn("nodeID is null");
            return null;
        }
        // select installinfo by nodeid
        List<String> softwareIDList = new ArrayList<String>();
        List<InstallInfo> installList =
                table.selectByWhereCondition("where nodeID = ? and softwarestatus like ? ", new String[] {nodeID,
                SoftwareStatus.INSTALLSUCCESS.name()});
        if (installList.isEmpty()) {
            return softwareIDList;
        }
        for (InstallInfo temp : installList) {
            if (null != temp.getSoftwareID()) {
                // Ids are trimmed before being returned, so padded stored values come back without
                // surrounding spaces.
                softwareIDList.add(temp.getSoftwareID().trim());
            }
        }
        return softwareIDList;
    }

    /**
     * select current software status.
     *
     * @param nodeID     node id
     * @param softwareID software id
     * @return software status
     */
    @Override
    public SoftwareStatus selectSoftwareStatus(String nodeID, String softwareID) {
        LOGGER.debug("selectSoftwareStatus,nodeID = {}, softwareID = {}", new String[] {nodeID, softwareID});
        // the result
        SoftwareStatus softwareStatus;
        if (StringUtil.isNullOrEmpty(nodeID)) {
            LOGGER.warn("nodeID is null");
            return null;
        }
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is null");
            return null;
        }
        softwareStatus = SoftwareStatus.NOTINSTALL;
        // Both ids are matched exactly. Only the first returned row is used.
        List<InstallInfo> installList =
                table.selectByWhereCondition("where nodeid = ? and softwareid = ? ", new String[] {nodeID, softwareID});
        if (installList.isEmpty()) {
            LOGGER.warn("selectSoftwareStatus: nodeid and softwareid is not exist");
            return softwareStatus;
        }
        try {
            // The stored status is trimmed before the enum lookup. A null status or a value that
            // is not an enum name surfaces as IllegalArgumentException, not as null.
            softwareStatus = SoftwareStatus.valueOf(installList.get(0).getSoftwareStatus().trim());
        } catch (Exception e) {
            LOGGER.warn("selectSoftwareStatus fail", e);
            throw new IllegalArgumentException("parameter of selectSoftwareStatus error", e);
        }
        return softwareStatus;
    }

    /**
     * update software install status.
     *
     * @param installinfo info to be updated
     * @return true or false representing whether succeeded.
     */
    @Override
    public boolean updateSoftwareStatus(InstallInfo installinfo) throws InstallException {
        LOGGER.debug("updateSoftwareStatus ,installinfo", installinfo);

        String nodeID = installinfo.getNodeID();
        String softwareID = installinfo.getSoftwareID();
        String softwareStatus = installinfo.getSoftwareStatus();
        if (StringUtil.isNullOrEmpty(nodeID)) {
            LOGGER.warn("nodeID is null");
            throw new InstallException(401008);
        }
        if (StringUtil.isNullOrEmpty(softwareID)) {
            LOGGER.warn("softwareID is null");
            throw new InstallException(401004);
        }
        if (StringUtil.isNullOrEmpty(softwareStatus)) {
            LOGGER.warn("softwareStatus is null");
            throw new InstallException(401019);
        }
        // NOTINSTALL is never stored. A missing row already stands for that state, so callers
        // cannot write it explicitly.
        if (softwareStatus.equals(SoftwareStatus.NOTINSTALL.toString())) {
            LOGGER.warn("softwareStatus is NOTINSTALL");
            throw new InstallException(400002);
        }

        // this is the first time to get the status
        if (selectSoftwareStatus(nodeID, softwareID) == SoftwareStatus.NOTINSTALL) {
            if (!SoftwareStatus.UNINSTALLSUCCESS.name().equals(softwareStatus)) {
                // installedtime holds the current UTC time as a decimal string of the long
                // returned by DateTimeHelper.
                installinfo.setInstalledTime(String.valueOf(DateTimeHelper.getLongByCurrentUtcTime()));
                if (0 == table.insert(installinfo)) {
                    LOGGER.warn("data insert fail");
                    return false;
                }
            }
        } else {
            // With an existing row, any status except UNINSTALLSUCCESS overwrites the status and
            // resets installedtime to now. UNINSTALLSUCCESS deletes the row, which returns the
            // pair to NOTINSTALL.
            if (!SoftwareStatus.UNINSTALLSUCCESS.name().equals(softwareStatus)) {
                UpdateOperator update = new UpdateOperator();
                update.setDataSourceName("SYSDATASOURCE_DEFAULT");
                update.setSql(UPDATE_SOFTWARESTATUS_SQL);
                update.addParameter(new SqlParameter(Types.VARCHAR, softwareStatus));
                update.addParameter(new SqlParameter(Types.VARCHAR, String.valueOf(DateTimeHelper.getLongByCurrentUtcTime())));
                update.addParameter(new SqlParameter(Types.CHAR, nodeID));
                update.addParameter(new SqlParameter(Types.VARCHAR, softwareID));
                update.access();
                // Zero affected rows is reported as false rather than thrown. Failures inside
                // access() are not caught here.
                if (0 == update.getEffectCounts()) {
                    LOGGER.warn("data update fail");
                    return false;
                }
            } else {
                UpdateOperator update = new UpdateOperator();
                update.setDataSourceName("SYSDATASOURCE_DEFAULT");
                update.setSql(DELETE_SOFTWARESTATUS_SQL);
                update.addParameter(new SqlParameter(Types.CHAR, nodeID));
                update.addParameter(new SqlParameter(Types.VARCHAR, softwareID));
                update.access();
                if (0 == update.getEffectCounts()) {
                    LOGGER.warn("data delete fail");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * select all software status.
     *
     * @return all software status
     */
    @Override
    public List<InstallInfo> selectAllSoftwareStatus() {

        // The condition is always true, so every row in tbl_install_info is returned regardless of
        // status.
        List<InstallInfo> installList = table.selectByWhereCondition("where true", new String[] {});
        return installList;
    }

    /**
     * software info  on client.
     *
     * @return list
     */
    @Override
    public List<InstallInfo> describeSoftwareStatusListOnClient() {

        List<InstallInfo> installList = table.selectByWhereCondition(
                "where softwarestatus like ?  or softwarestatus like ? or softwarestatus like ?",
                new String[]{SoftwareStatus.INSTALLING.name(), SoftwareStatus.UNINSTALLING.name(), SoftwareStatus.UPLOADING.name()}
        );
        return installList;
    }

    @Override
    public void cleanRunningStatus() {
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        // Rows still in a transient state (uploading, installing, uninstalling) are removed. These
        // are the same three states that describeSoftwareStatusListOnClient reports.
        String SQL_DELETE_INGTATUS = String.format("delete from %s where softwarestatus in (?, ?, ?)", "tbl_install_info");
        update.setSql(SQL_DELETE_INGTATUS);
        update.addParameter(new SqlParameter(Types.VARCHAR, SoftwareStatus.UPLOADING.name()));
        update.addParameter(new SqlParameter(Types.VARCHAR, SoftwareStatus.INSTALLING.name()));
        update.addParameter(new SqlParameter(Types.VARCHAR, SoftwareStatus.UNINSTALLING.name()));
        // Up to 6 attempts are made, and the loop stops at the first success. Each failure,
        // including the last, is followed by a 5 s pause, so the worst case waits 30 s and then
        // returns with only log entries. An interrupted pause is logged, the interrupt flag is
        // kept, and retrying stops.
        int max = 6;
        for (int i = 0; i < max; i++) {
            try {
                update.access();
                break;
            } catch (Exception ex) {
                LOGGER.error(String.format("cleanRunningStatus failed.SQL=%s", SQL_DELETE_INGTATUS), ex);
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (Exception ex1) {
                    LOGGER.error("cleanRunningStatus failed.", ex1);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
