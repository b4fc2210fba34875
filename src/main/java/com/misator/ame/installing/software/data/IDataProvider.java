package com.misator.ame.installing.software.data;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.itfc.model.SoftwareInfo;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.data.bean.InstallInfo;

import java.util.List;

/**
 * Data access for software registration and install status.
 * 
 */
public interface IDataProvider {

    /**
     * 
     * Get software information according to software ID
     * 
     * @param softwareID
     *            selected software ID
     * @return SoftwareInfo including information of register_service database
     *         table
     */
    SoftwareInfo describeSoftware(String softwareID) throws InstallException;

    /**
     * 
     * Get software information according to software ID
     * 
     * @param softwareIDs
     *            list of software IDs
     * @return SoftwareInfo list including information of register_service
     *         database table
     */
    List<SoftwareInfo> describeSoftwareList(List<String> softwareIDs) throws InstallException;

    /**
     * Insert software package register information as a record into the
     * database
     * 
     * @param softwareID software id
     * @param softwarePackagePath software path
     */
    void registerSoftwarePackage(String softwareID, String softwarePackagePath) throws InstallException;

    /**
     * Remove a software package register information from the database by
     * softwareId
     * 
     * @param softwareID
     *            selected software ID
     */
    void removeSoftwarePackage(String softwareID) throws InstallException;

    /**
     * Update software path according to software id
     * 
     * @param softwareId
     *            softwareId
     * @param softwarePackagePath
     *            softwarePackagePath
     */
    void updateSoftwarePackage(String softwareId, String softwarePackagePath) throws InstallException;

    /**
     * Get node id from database where the software is installed
     * 
     * @param softwareID
     *            selected software ID
     * @return list of node IDs
     */
    List<String> describeClientListBySoftwareID(String softwareID) throws InstallException;

    /**
     * Get all software id installed in the node
     * 
     * @param nodeID
     *            selected node ID
     * @return list of software IDs
     * @throws InstallException 
     */
    List<String> describeSoftwareListOnClient(String nodeID) throws InstallException;

    /**
     * Query the software's installing status in specified node
     * @param nodeId node ID
     * @param softwareID the installed software's id
     * @return installing status
     */
    SoftwareStatus describeSoftwareStatus(String nodeId, String softwareID) throws InstallException;

    /**
     * Install or uninstall software, update the status in the database.
     * @param nodeInfo node information entity
     * @param softwareID software ID
     * @param softwareStatus status of software
     */
    void updateSoftwareStatus(NodeInfo nodeInfo, String softwareID, SoftwareStatus softwareStatus)
            throws InstallException;

    /**
     * Get all software status in the database
     * @return list of install status
     */
    List<InstallInfo> describeAllSoftwareStatus() throws InstallException;

    /**
     * Get all the software package info from database.
     * @return list of the software package
     */
    List<InstallInfo> describeSoftwareStatusListOnClient() throws InstallException;

    /**
     * Clean the invalid install status, such as INSTALLING and UNINSTALLING,
     * which are caused by the hosting service down.by the task is running, and
     * these status don't have any change and transformation.
     */
    void cleanInvalidData() throws InstallException;

}
