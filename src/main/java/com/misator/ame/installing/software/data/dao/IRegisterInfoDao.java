package com.misator.ame.installing.software.data.dao;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.software.data.bean.RegisterInfo;

import java.util.List;

/**
 * IRegisterInfo dao.
 * 
 */
public interface IRegisterInfoDao {

    /**
     * Query software info from database
     * 
     * @param softwareID
     *            selected software ID
     * @return SoftwareInfo including information of register_service database
     *         table
     * @throws InstallException
     *             if query fail
     */
    List<RegisterInfo> select(String softwareID) throws InstallException;

    /**
     * Insert software info into database
     * 
     * @param softwareID
     *            selected software ID
     * @param packagePath
     *            path of software package
     * @throws InstallException
     *             if insert fail
     */
    void insert(String softwareID, String packagePath) throws InstallException;

    /**
     * 
     * Update software info to database
     * 
     * @param softwareID
     *            selected software ID
     * @param packagePath
     *            path of software package
     * @throws InstallException
     *             if update fail
     */
    void update(String softwareID, String packagePath) throws InstallException;

    /**
     * 
     * Delete software info from database
     * 
     * @param softwareID
     *            selected software ID
     * @throws InstallException
     *             if delete fail
     */
    void delete(String softwareID) throws InstallException;

    /**
     * 
     * Batch query software info from database
     * 
     * @param softwareIdList
     *            softwareId List
     * @throws InstallException
     *             if query fail
     * @return list
     */
    List<RegisterInfo> batchSelect(List<String> softwareIdList) throws InstallException;
}
