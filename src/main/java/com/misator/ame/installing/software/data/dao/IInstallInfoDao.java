package com.misator.ame.installing.software.data.dao;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.software.data.bean.InstallInfo;

import java.util.List;

/**
 * IInstallInfo dao.
 * 
 */
public interface IInstallInfoDao
{

    /**
     * Query from database software installing status according to software ID
     * @param softwareID softwareID
     * @return node information
     */
    List<InstallInfo> selectNodeIDBySoftwareID(String softwareID);

    /**
     * Query from database installed software list according to node ID
     * @param nodeID nodeID
     * @return installed software id list
     */
    List<String> selectSoftwareIDByNodeID(String nodeID);

    /**
     * Query from database installing status according to software ID and node ID info. 
     * The query result is list, but in fact, it just has one record.
     * @param nodeID nodeID
     * @param softwareID softwareID
     * @return installing status
     */
    SoftwareStatus selectSoftwareStatus(String nodeID, String softwareID);

    /**
     * Insert the software installing and uninstalling status into database.
     * @param installInfo install status entity
     * @return true means insert success, otherwise failed
     * @throws InstallException error when insert entity
     */
    boolean updateSoftwareStatus(InstallInfo installInfo) throws InstallException;

    /**
     * Get all software status in the database
     * @return all software_status records
     */
    List<InstallInfo> selectAllSoftwareStatus();

    /**
     * Get all the software package info from database.
     * @return list of the software package
     */
    List<InstallInfo> describeSoftwareStatusListOnClient();

    /**
     * Clean the invalid install status, such as INSTALLING and UNINSTALLING,
     * which are caused by the hosting service down.by the task is running, and
     * these status don't have any change and transformation.
     */
    void cleanRunningStatus();

}
