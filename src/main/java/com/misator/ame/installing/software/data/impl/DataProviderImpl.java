package com.misator.ame.installing.software.data.impl;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.SoftwareInfo;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.data.IDataProvider;
import com.misator.ame.installing.software.data.bean.InstallInfo;
import com.misator.ame.installing.software.data.bean.RegisterInfo;
import com.misator.ame.installing.software.data.dao.IInstallInfoDao;
import com.misator.ame.installing.software.data.dao.IRegisterInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.persistence.dao.DaoFactoryException;

/**
 * Description: implementation of the data provider backed by the install and register DAOs.
 * 
 */
public class DataProviderImpl implements IDataProvider
{

    /**
     * Static instance of AppLogger to dump log.
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(DataProviderImpl.class);

    /**
     * get a iInstallInfoDao instance.
     * 
     * @return - a iInstallInfoDao instance.
     * @throws InstallException
     *             - if an error occurred.
     */
    public IInstallInfoDao getInstallInfoDao() throws InstallException
    {
        try
        {
            // Both DAO getters map a factory failure to 400003 and keep the factory exception as
            // the cause.
            return (IInstallInfoDao) DaoFactory.getDaoObject(InstallInfoDaoImpl.class);
        }
        catch (DaoFactoryException daoex)
        {
            LOGGER.warn("DaoFactory Exception", daoex);
            throw new InstallException(400003, daoex);
        }
    }

    /**
     * get a iRegisterInfoDao instance.
     * @return a iRegisterInfoDao instance.
     * @throws InstallException
     *  - if an error occurred.
     */
    public IRegisterInfoDao getRegisterInfoDao() throws InstallException
    {
        try 
        {
            return (IRegisterInfoDao) DaoFactory.getDaoObject(RegisterInfoDao.class);
        } 
        catch (DaoFactoryException daoex) 
        {
            LOGGER.warn(daoex);
            throw new InstallException(400003, daoex);
        }
    }

    /**
     * check a softwareID
     * 
     * @param softwareID  - [input]a softwareID
     * @throws InstallException
     *  - if an error occurred.
     */
    private void verifySoftwareID(String softwareID) throws InstallException
    {
        // Null and empty IDs are both rejected with 401004 before any DAO is fetched.
        if (StringUtil.isNullOrEmpty(softwareID))
        {
            LOGGER.warn("softwareID is null");
            throw new InstallException(401004);
        }
    }

    /**
     * check NodeID
     * 
     * @param nodeID - [input]a nodeID
     * @throws InstallException
     *  - if an error occurred.
     */
    private void verifyNodeID(String nodeID) throws InstallException
    {
        // Null and empty node IDs are both rejected with 401008.
        if (StringUtil.isNullOrEmpty(nodeID))
        {
            LOGGER.warn("nodeID is null");
            throw new InstallException(401008);
        }
    }

    /**
     * check SoftwareStatus.
     * 
     * @param softwareStatus  - [input]a softwareStatus
     * @throws InstallException
     *  - if an error occurred.
     */
    private void verifySoftwareStatus(String softwareStatus) throws InstallException
    {
        if (StringUtil.isNullOrEmpty(softwareStatus))
        {
            LOGGER.warn("softwareStatus is null");
            throw new InstallException(401019);
        }
    }

    private RegisterInfo getRegisterInfo(String softwareID) throws InstallException 
    {
        IRegisterInfoDao registerInfo = getRegisterInfoDao();
        List<RegisterInfo> regInfoList;
        try
        {
            // DBOperatorException is caught before the generic handler so it gets its own log
            // message. Both paths end in the same code, 403004.
            regInfoList = registerInfo.select(softwareID);
        } 
        catch (DBOperatorException dboe)
        {
            LOGGER.warn("Failed to accesss db.", dboe);
            throw new InstallException(403004, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // A missing registration maps to 401005. This check sits outside the try block, so it is
        // not turned into the 403004 access error.
        if (null == regInfoList || regInfoList.isEmpty()) 
        {
            LOGGER.warn("select from registerInfo is null");
            throw new InstallException(401005);	
        }
        // When several rows match, only the first is used.
        return regInfoList.get(0);
    }

    /**
     * check path.
     * 
     * @param path [input] a path.
     * @throws InstallException
     *  - if an error occurred.
     */
    private void verifyPath(String path) throws InstallException
    {   
        if (StringUtil.isNullOrEmpty(path))
        {
            LOGGER.warn("path is null"); 
            throw new InstallException(401001);
        }        
        // The limit is inclusive. A path of 1024 characters passes and one of 1025 is rejected
        // with 401002. The null or empty check comes first, so length() is never called on null.
        if (path.length() > 1024)
        {
            LOGGER.warn("path is too long");
            throw new InstallException(401002);
        }
    }

    
    /**
     * describe the information of software package.
     * 
     * @param softwareID ID of the software in registration/installation.
     * @return The information of one software package.
     * @throws InstallException This exception includes:
     *         access data failed.
     */
    @Override
    public SoftwareInfo describeSoftware(String softwareID) throws InstallException 
    {
        LOGGER.debug("describe package(sofrware id = {})", softwareID);
        
        verifySoftwareID(softwareID);
        RegisterInfo regInfo = getRegisterInfo(softwareID);
        // Both values come from the stored row, not from the softwareID argument.
        return new SoftwareInfo(regInfo.getSoftwareID(), regInfo.getSoftwarePath());
    }


    /**
     * Query information of Software package for all softwares or a list of
     * software packages.
     * 
     * @param softwareIDs All softwares or a list of software packages which
     *            should be describled.
     * @return A list of information for all softwares or information for a list
     *         of software packages. If there is no information, return an
     *         empty list.
     * @throws InstallException This exception includes:
     *             - if failed to describe software pacages.
     */
    @Override
    public List<SoftwareInfo> describeSoftwareList(List<String> softwareIDs) throws InstallException
    {
        IRegisterInfoDao registerInfo = getRegisterInfoDao();

        List<RegisterInfo> ris;
        try 
        {
            // A null list is sent to select as an empty ID. A non-null list, even an empty one,
            // goes to batchSelect.
            if (softwareIDs == null)
            {
                ris = registerInfo.select("");
            } else
            {
                // batchSelect receives the caller's list directly.
                ris = registerInfo.batchSelect(softwareIDs);
            }
        } catch (DBOperatorException dboe)
        {
            LOGGER.warn(dboe);
            throw new InstallException(403004, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // The result is never null. No rows give an empty list rather than an error, unlike
        // describeSoftware.
        List<SoftwareInfo> sis;
        if (null == ris || ris.isEmpty())
        {
            sis = new ArrayList<SoftwareInfo>(0);
        } else
        {
            sis = new ArrayList<SoftwareInfo>(ris.size());
            for (RegisterInfo temp : ris)
            {
                sis.add(RegisterInfo.toSoftwareInfo(temp));
            }
        }

        return sis;
    }

    /**
     * Register a new software package in data base.
     * 
     * @param softwareID ID of the software in registration/installation.
     * @param path Path of the software package.
     * @throws InstallException This exception includes:
     *             - The length of the parameter in the interface exceeds boundary value.
     *                               
     */
    @Override
    public void registerSoftwarePackage(String softwareID, String path) throws InstallException
    {
        // Arguments are passed as an array to fill the two placeholders in order.
        LOGGER.debug("register package,software id = {}, path = {})", new String[]{softwareID, path});

        verifySoftwareID(softwareID);
        verifyPath(path);
        IRegisterInfoDao registerInfo = getRegisterInfoDao();
        try 
        {
            // Only DBOperatorException is mapped to 403001. Any other exception from insert
            // reaches the caller unwrapped.
            registerInfo.insert(softwareID, path);
        } catch (DBOperatorException dboe)
        {
            LOGGER.warn("fail to insert data", dboe);
            throw new InstallException(403001, dboe);
        }
    }

    /**
     * remove a software registration item.
     * 
     * @param softwareID ID of the software in registration/installation.
     * @throws InstallException This exception includes:
     *             - It's failed to access the registration database.
     */
    @Override
    public void removeSoftwarePackage(String softwareID) throws InstallException
    {
        LOGGER.debug("remove package(sofrware id = {})", softwareID);

        verifySoftwareID(softwareID);
        IRegisterInfoDao registerInfo = getRegisterInfoDao();
        try 
        {
            // The ID is not looked up first, so removing an unknown ID does not raise 401005 in
            // this method.
            registerInfo.delete(softwareID);
        } catch (DBOperatorException dboe)
        {
            LOGGER.warn(dboe);
            throw new InstallException(403003, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403003, e);
        }
    }

    /**
     * update a software registration item.
     * 
     * @param softwareID
     *            ID of the software in registration/installation.
     * @param path
     *            to update the new Path for registerInfo.
     * @throws InstallException This exception includes:
     *             - It's failed to access the registration database.
     */
    @Override
    public void updateSoftwarePackage(String softwareID, String path) throws InstallException
    {
        LOGGER.debug("register package,softwareID = {}, path = {})", new String[]{softwareID, path});
        verifySoftwareID(softwareID);
        verifyPath(path);

        IRegisterInfoDao dao = getRegisterInfoDao();
        try 
        {
            // Both the database error and any other exception map to 403002.
            dao.update(softwareID, path);
        } catch (DBOperatorException dboe)
        {
            LOGGER.warn("data update fail");
            throw new InstallException(403002, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403002, e);
        }
    }

    /**
     * describe a list of client names by softwareIDs.
     * 
     * @param softwareID
     *            ID of the software in registration/installation.
     * @return Node name that matches the search criteria.
     * @throws InstallException This exception includes:
     *             - Failed to access the database.
     */
    @Override
    public List<String> describeClientListBySoftwareID(String softwareID) throws InstallException
    {
        LOGGER.debug("DescribeClientListBySoftwareID,softwareID = {}", softwareID);

        verifySoftwareID(softwareID);
        IInstallInfoDao installInfo = getInstallInfoDao();
        List<String> nodeList = new ArrayList<String>();

        try 
        {
            List<InstallInfo> result = installInfo.selectNodeIDBySoftwareID(softwareID);
            if (null != result) 
            {
                for (InstallInfo info : result) 
                {
                    // Rows without a node name are skipped. They count as no match when the
                    // emptiness check below runs.
                    if (info.getNodeName() != null) 
                    {
                        nodeList.add(info.getNodeName());
                    }
                }
            }
        }
        catch (DBOperatorException dboe) 
        {
            LOGGER.warn("failed to selectNodeIDBySoftwareID", dboe);
            throw new InstallException(403004, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // An empty result is an error (401005) here, while describeSoftwareListOnClient returns an
        // empty list as it is.
        if (nodeList.isEmpty())
        {
            LOGGER.warn("selectNodeIDBySoftwareID nodeList is null.");
            throw new InstallException(401005);
        }

        return nodeList;
    }

    /**
     * describe a list of softwareIDs by nodeID.
     * 
     * @param nodeID
     *            the ID of target node
     * @return software IDs for the specified node.
     * @throws InstallException This exception includes:
     *             - Failed to access the database.
     */
    @Override
    public List<String> describeSoftwareListOnClient(String nodeID) throws InstallException
    {
        LOGGER.debug("DescribeClientListBySoftwareID,nodeID = {})", nodeID);

        verifyNodeID(nodeID);
        IInstallInfoDao installInfo = getInstallInfoDao();

        List<String> softwareIDList;  
        try 
        {
            // The returned list is handed back to the caller without copying.
            softwareIDList = installInfo.selectSoftwareIDByNodeID(nodeID);
        }
        catch (DBOperatorException dboe) 
        {
            LOGGER.warn("failed to selectSoftwareIDByNodeID", dboe);
            throw new InstallException(403004, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // Only a null result is an error (403004). An empty list goes back to the caller
        // unchanged.
        if (null == softwareIDList)
        {
            LOGGER.warn("selectSoftwareIDByNodeID softwareIDList is null.");
            throw new InstallException(403004);
        }

        return softwareIDList;
    }

    /**
     * describe a status of a software by softwareID.
     * 
     * @param nodeID  nodeID
     * @param softwareID  the ID of target software
     * @return software status on the specified node.
     * @throws InstallException
     *  - if an error occurred.
     */
    @Override
    public SoftwareStatus describeSoftwareStatus(String nodeID, String softwareID) throws InstallException
    {
        LOGGER.debug("DescribeClientListBySoftwareID (node id = {},software id = {})", new String[]{nodeID, softwareID});

        verifyNodeID(nodeID);
        verifySoftwareID(softwareID);
        IInstallInfoDao installInfo = getInstallInfoDao();
        SoftwareStatus softwarestatus;
        try 
        {
            softwarestatus = installInfo.selectSoftwareStatus(nodeID,softwareID);
     
        } 
        catch (DBOperatorException dboe) 
        {
            LOGGER.warn("failed to describeSoftwareStatus", dboe);
            throw new InstallException(403004, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // A null status, whether from a missing row or from any other cause, is reported as
        // 400002.
        if (null == softwarestatus) 
        {
            LOGGER.warn("nodeID is null or softwareID is null or nodeID and softwareID is not exist");
            throw new InstallException(400002);
        }

        return softwarestatus;
    }

    /**
     * update a software status for node.
     * 
     * @param node
     *            node name and id to update
     * @param softwareID
     *            to update software status
     * @param softwareStatus
     *            to update a new softwareStatus for installInfo
     * @throws InstallException
     *             - if an error occurred
     */
    @Override
    public void updateSoftwareStatus(NodeInfo node, String softwareID, SoftwareStatus softwareStatus) throws InstallException
    {
        // node and softwareStatus are used here before any check, so a null node or status fails
        // with NullPointerException rather than an InstallException.
        LOGGER.debug("UpdateSoftwareStatus,nodeID = {},softwareID = {},softwareStatus = {})",
                new String[]{node.getNodeID(), softwareID, softwareStatus.toString()});

        // check input parameters.
        String nodeID  = node.getNodeID(); 
        verifySoftwareID(softwareID);
        verifyNodeID(nodeID);
        // This checks the text form of the status, so it only rejects a status whose toString is
        // null or empty.
        verifySoftwareStatus(softwareStatus.toString());

        IInstallInfoDao installInfo = getInstallInfoDao();
        // Node ID and name are copied from the NodeInfo given by the caller. The status is stored
        // as its string form.
        InstallInfo installinfo = new InstallInfo();
        installinfo.setNodeID(node.getNodeID());
        installinfo.setNodeName(node.getNodeName());
        installinfo.setSoftwareID(softwareID);
        installinfo.setSoftwareStatus(softwareStatus.toString());
        try 
        {

            // A call that returns normally leaves the loop at once, even when it returns false, so
            // only a thrown exception earns another attempt. If all six attempts throw, result
            // stays false and the caller gets 403002 with no cause attached. Each failure, the
            // last included, is followed by a 5 second sleep, so the worst case waits about 30
            // seconds before giving up.
            boolean result = false;
            // retry up to 6 times, waiting 5 seconds after each failure
            for (int i = 0; i < 6; i++)
            {
                try
                {
                    result = installInfo.updateSoftwareStatus(installinfo);
                    break;
                }
                catch (Exception ex)
                {
                    LOGGER.error("error occurred. try...", ex);
                    try
                    {
                        // An interrupted sleep is logged, the interrupt flag is restored and no
                        // further attempt is made.
                        TimeUnit.SECONDS.sleep(5);
                    }
                    catch (InterruptedException ex1)
                    {
                        LOGGER.error(" TimeUnit.SECONDS.sleep(5) failed.", ex1);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            if (!result)
            {
                throw new InstallException(403002);
            }
        }
        catch (InstallException isex)
        {
            // Rethrown as is, so the 403002 raised above is not wrapped a second time by the
            // generic Exception handler below.
            throw isex;
        }
        catch (DBOperatorException dboe)
        {
            LOGGER.warn("updateSoftwareStatus Exception", dboe);
            throw new InstallException(403002, dboe);
        }
        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403002, e);
        }
    }

    /**
     * To get softtware status for all nodes.
     * 
     * @return (List<InstallInfo>) The list of all software status.
     * @throws InstallException This exception includes:
     *             - Failed to access the database.
     */
    @Override
    public List<InstallInfo>  describeAllSoftwareStatus() throws InstallException
    {
        LOGGER.debug("Enter describeAllSoftwareStatus");

        IInstallInfoDao installInfo = getInstallInfoDao();
        List<InstallInfo> list = null;

        try
        {
            list = installInfo.selectAllSoftwareStatus();
        } 
        catch (DBOperatorException dboe) 
        {
            LOGGER.warn("failed to describeSoftwareStatus", dboe);
            throw new InstallException(403004, dboe);
        }

        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // A null result from the DAO is turned into an empty list, so callers never get null.
        if (null == list) 
        {
            list = new ArrayList<InstallInfo>(0);
        }

        LOGGER.debug("Exit  describeAllSoftwareStatus");
        return list;
    }


    /**
     * get the software status list of current client.
     * 
     * @return The list of software status in current installation process.
     * @throws InstallException
     *             - Failed to access the database.
     */
    @Override
    public List<InstallInfo> describeSoftwareStatusListOnClient() throws InstallException
    {
        LOGGER.debug("Enter describeSoftwareStatusListOnClient");
        IInstallInfoDao installInfo = getInstallInfoDao();
        List<InstallInfo> list = null;

        try 
        {
            list = installInfo.describeSoftwareStatusListOnClient();
        } 
        catch (DBOperatorException dboe) 
        {
            LOGGER.warn("failed to describeSoftwareStatus", dboe);
            throw new InstallException(403004, dboe);
        }

        catch (Exception e)
        {
            LOGGER.warn("Internal Exception", e);
            throw new InstallException(403004, e);
        }

        // A null result from the DAO is turned into an empty list, so callers never get null.
        if (null == list) 
        {
            list = new ArrayList<InstallInfo>(0);
        }

        LOGGER.debug("Exit describeSoftwareStatusListOnClient");
        return list;
    }


    /**
     * clean up invalid data.
     * 
     * @throws InstallException
     *             - if an error occurred.
     */
    @Override
    public void cleanInvalidData() throws InstallException
    {
        LOGGER.debug("Enter cleanInvalidData");

        IInstallInfoDao installInfo = getInstallInfoDao();
        // Nothing here catches exceptions from this call, unlike the other methods, so whatever
        // cleanRunningStatus throws reaches the caller without being mapped to an InstallException
        // code.
        installInfo.cleanRunningStatus();

        LOGGER.debug("Exit cleanInvalidData");
    }
}
