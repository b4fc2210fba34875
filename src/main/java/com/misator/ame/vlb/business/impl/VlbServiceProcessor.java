/*
 * Records VLB bind and unbind requests for a VM in the IP-bind table and queues them on
 * VlbExcutorFactory, grouped by listener. It also reads those records back as per-VM listener
 * lists. addVlbThreadPool converts the request into IPBindInfoBean rows, writes or updates them
 * with an in-progress status, then turns the combined rows into BindingVM groups keyed by listener
 * id before handing each group over. The two query methods load rows through the same
 * IPBindInfoDBAccessor and share convertVlbInfo, which groups rows by VM id. Empty input or a
 * database error makes the methods return early or return null.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.business.impl.threadpool.VlbExcutorFactory;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class VlbServiceProcessor {
    private AppLogger LOGGER = AppLogger.getInstance(VlbServiceProcessor.class);

    /**
     * DAO obtained once per processor instance; every database step in this class goes through it.
     */
    private IPBindInfoDBAccessor dbAccesor = (IPBindInfoDBAccessor)DaoFactory
            .getDaoObject(IPBindInfoDBAccessor.class);

    /**
     * Null or empty bindInfo, or a null type, is only logged and the method returns without
     * queuing anything or throwing. For BIND, rows are created with CREATE_IN_PROGRESS; for
     * UNBIND, rows are moved to DELETE_IN_PROGRESS; in both cases the affected rows are then
     * queued by listener.
     */
    public void addVlbThreadPool(String vmId,List<IpBindVlbInfo> bindInfo,VlbOptType type) throws StackException {
        LOGGER.debug("Enter addVlbThreadPool,vmId:{}, type:{}, bindInfo:{}", vmId, type,bindInfo);
        if(bindInfo == null || bindInfo.isEmpty() || type == null){
            LOGGER.error("addVlbThreadPool error, bindInfo or vlbOptType is null.");
            return;
        }

        List<IPBindInfoBean> allNeedBind = new ArrayList<>();
        List<IPBindInfoBean> dbList = null;
        switch (type){
            case BIND:
                dbList = VlbUtil.convertIpBindToDbbean(vmId,bindInfo,ResourceStatus.CREATE_IN_PROGRESS.toString());
                // records already in the db with a failed status are updated instead of inserted
                List<IPBindInfoBean> updateVlbList = filterExistInDb(dbList,vmId);
                // filterExistInDb has already removed from dbList every row stored for this VM, so
                // only new rows reach insertBatch. If it returned null after a database error,
                // nothing was removed and all converted rows are inserted.
                dbAccesor.insertBatch(dbList);
                if(updateVlbList != null && !updateVlbList.isEmpty()){
                    // Reused rows get their status reset to CREATE_IN_PROGRESS. The thread pools
                    // pass an error code as the third argument on failure, and 0 is passed here.
                    dbAccesor.batchUpdateStatus(updateVlbList, ResourceStatus.CREATE_IN_PROGRESS.toString(),0);
                    allNeedBind.addAll(updateVlbList);
                }
                // allNeedBind ends up as the reused failed rows followed by the newly inserted
                // ones; together they form the full set to bind.
                allNeedBind.addAll(dbList);
                break;

            case UNBIND:
                // UNBIND inserts nothing: the converted rows are only passed to batchUpdateStatus
                // to mark them DELETE_IN_PROGRESS.
                dbList = VlbUtil.convertIpBindToDbbean(vmId,bindInfo,ResourceStatus.DELETE_IN_PROGRESS.toString());
                dbAccesor.batchUpdateStatus(dbList, ResourceStatus.DELETE_IN_PROGRESS.toString(),0);
                allNeedBind.addAll(dbList);
                break;

            default:
                LOGGER.error("addVlbThreadPool error, no VlbOptType found. type:{}", type);
                return;
        }

        // Groups rows by listener id, so one queue entry is made per listener. For example, rows
        // for listeners L1, L1 and L2 give {L1: 2 VMs, L2: 1 VM}.
        Map<String,List<BindingVM>> bindMap = convertBindVlbFromBean(allNeedBind);
        if(bindMap == null || bindMap.isEmpty()){
            LOGGER.error("addVlbThreadPool error, bindMap is null.");
            return;
        }
        for(Entry<String,List<BindingVM>> entry : bindMap.entrySet()){
            if(entry == null){
                continue;
            }
            // Each listener's VM group is handed to VlbExcutorFactory with the operation type; the
            // bind and unbind threads read VM groups from the factory by listener id and type
            // through getAvaliableVlb.
            VlbExcutorFactory.addVlb(type, entry.getKey(), entry.getValue());
        }
        LOGGER.debug("Leave addVlbThreadPool.");
    }

    /**
     * Builds one BindingVM per non-null row and buckets them by listener id, keeping input order
     * within each bucket. Returns null, not an empty map, for null or empty input. Weight is
     * always set to -1, and the VM id fills both the VM id and the instance id fields.
     */
    private Map<String,List<BindingVM>> convertBindVlbFromBean(List<IPBindInfoBean> bindInfo){
        if(bindInfo == null || bindInfo.isEmpty()){
            LOGGER.error("convertBindVlbFromBean error, ipBindVlbInfo is null or empty.");
            return null;
        }
        LOGGER.debug("Enter convertBindVlbFromBean.");
        Map<String,List<BindingVM>> bindVmMap = new HashMap<>();
        BindingVM bindVm = null;
        List<BindingVM> bindList = null;
        for(IPBindInfoBean info : bindInfo){
            if(info == null){
                continue;
            }
            String listenerId = info.getListenerId();
            bindVm = new BindingVM();
            bindVm.setVmID(info.getVmId());
            bindVm.setVmInstanceId(info.getVmId());
            bindVm.setVmIP(info.getVmIp());
            bindVm.setLbID(info.getLbId());
            bindVm.setListenerID(listenerId);
            bindVm.setServicePort(info.getPort());
            bindVm.setWeight(-1);

            if(bindVmMap.containsKey(listenerId)){
                bindVmMap.get(listenerId).add(bindVm);
                continue;
            }
            bindList = new ArrayList<>();
            bindList.add(bindVm);
            bindVmMap.put(listenerId,bindList);
        }
        LOGGER.debug("Leave convertBindVlbFromBean, {}",bindVmMap);
        return bindVmMap;
    }

    /**
     * 若数据库存在相同IP-监听器数据，且状态为创建失败则更新
     * @param allVlbs
     * @param vmId
     * @return
     */
    private List<IPBindInfoBean> filterExistInDb(List<IPBindInfoBean> allVlbs,String vmId){
        // Walks the VM's stored rows once and does two things per row. It drops the row from the
        // returned list unless the row is CREATE_FAILED and also present in allVlbs, and it
        // removes the row from allVlbs regardless. Matching relies on IPBindInfoBean.equals.
        // Example: request rows A and B, with A stored as CREATE_FAILED and B stored in any other
        // status, returns [A] and leaves allVlbs empty, so B is neither inserted nor updated.
        if(allVlbs == null || allVlbs.isEmpty()){
            LOGGER.debug("filterExistInDb skippedm allVlbs is null or empty.");
            return new ArrayList<>();
        }

        List<IPBindInfoBean> recordInDb = null;
        try {
            // A database error returns null instead of an empty list, and the caller treats that
            // as no rows to update.
            recordInDb = dbAccesor.getIPBindInfoByVmId(vmId);
        } catch (StackException e) {
            LOGGER.error("getIPBindInfoByVmId, db error.", e);
            return null;
        }

        if(recordInDb == null){
            LOGGER.error("filterExistInDb error, return recordInDb is null");
            return null;
        }

        Iterator<IPBindInfoBean> itr = recordInDb.iterator();
        IPBindInfoBean bean = null;
        while(itr.hasNext()){
            bean = itr.next();
            if( !(ResourceStatus.CREATE_FAILED.toString().equals(bean.getStatus()))
                    || !allVlbs.contains(bean)){
                itr.remove();
            }

            // Removing every stored row from allVlbs, failed or not, is what keeps the caller's
            // insertBatch from adding rows that already exist.
            allVlbs.remove(bean);
        }
        LOGGER.debug("Leave filterExistInDb, dbList:{}, filtered Vlbs:{}", recordInDb,allVlbs);
        return recordInDb;
    }

    /**
     * Loads the VM's rows through searchBindVLBInfo, passing CREATE_FAILED and CREATE_IN_PROGRESS
     * as the status list and null as the second argument, then groups them by VM id. Returns null
     * on a database error, and also when no rows come back, since convertVlbInfo returns null for
     * an empty list.
     */
    public Map<String,List<IpBindVlbInfo>> getIPBindVlbInfo(String vmId){
        List<IPBindInfoBean> recordInDb = null;
        try {
            List<String> filterStatus = new ArrayList<>();
            filterStatus.add(ResourceStatus.CREATE_FAILED.toString());
            filterStatus.add(ResourceStatus.CREATE_IN_PROGRESS.toString());
            recordInDb = dbAccesor.searchBindVLBInfo(vmId, null,filterStatus);
        } catch (StackException e) {
            LOGGER.error("getIPBindInfoByVmId, db error.", e);
            return null;
        }

        if(recordInDb == null){
            LOGGER.error("getIPBindInfoFromDbByVmId error, return recordInDb is null");
            return null;
        }

        LOGGER.debug("Leave getIPBindInfoFromDbByVmId, recordInDb:{}", recordInDb);
        return convertVlbInfo(recordInDb);
    }

    /**
     * Same as getIPBindVlbInfo, but loads the VM's rows through getIPBindInfoByVmId with no status
     * list; null again covers both a database error and an empty result.
     */
    public Map<String,List<IpBindVlbInfo>> getIPBindInfoFromDbByVmId(String vmId){
        List<IPBindInfoBean> recordInDb = null;
        try {
            recordInDb = dbAccesor.getIPBindInfoByVmId(vmId);
        } catch (StackException e) {
            LOGGER.error("getIPBindInfoByVmId, db error.", e);
            return null;
        }

        if(recordInDb == null){
            LOGGER.error("getIPBindInfoFromDbByVmId error, return recordInDb is null");
            return null;
        }

        LOGGER.debug("Leave getIPBindInfoFromDbByVmId, recordInDb:{}", recordInDb);
        return convertVlbInfo(recordInDb);
    }

    /**
     * Groups rows by VM id, creating one IpBindVlbInfo per row that holds a single-element
     * listener list, so nothing is merged. Example: rows (vm1, L1), (vm1, L2) and (vm2, L1) give
     * {vm1: [info with L1], [info with L2]; vm2: [info with L1]}.
     */
    private Map<String,List<IpBindVlbInfo>> convertVlbInfo(List<IPBindInfoBean> recordInDb){
        Map<String,List<IpBindVlbInfo>> listenerMap = new HashMap<String,List<IpBindVlbInfo>>();
        if(recordInDb != null && !recordInDb.isEmpty()){
            IpBindVlbInfo unbindListerner = null;
            VLBListener vlbListener = null;
            for(IPBindInfoBean bean: recordInDb){
                if(bean == null){
                    continue;
                }
                vlbListener = new VLBListener();
                vlbListener.setId(bean.getListenerId());
                vlbListener.setPort(bean.getPort());
                vlbListener.setProtocol(bean.getProtocol());
                vlbListener.setStatus(bean.getStatus());
                vlbListener.setLbId(bean.getLbId());
                vlbListener.setLbName(bean.getLbName());

                unbindListerner = new IpBindVlbInfo();
                List<VLBListener> vlbListeners = new ArrayList<VLBListener>();
                vlbListeners.add(vlbListener);
                unbindListerner.setVlbListenerList(vlbListeners);
                unbindListerner.setVmId(bean.getVmId());
                unbindListerner.setIp(bean.getVmIp());

                if(!listenerMap.containsKey(bean.getVmId())){
                    List<IpBindVlbInfo> unbindListernerLists = new ArrayList<IpBindVlbInfo>();
                    unbindListernerLists.add(unbindListerner);
                    listenerMap.put(bean.getVmId(),unbindListernerLists);
                }else{
                    List<IpBindVlbInfo> unbindListernerLists = listenerMap.get(bean.getVmId());
                    LOGGER.info("convertVlbInfo, unbindListernerLists:{}",unbindListernerLists);
                    unbindListernerLists.add(unbindListerner);
                }

                LOGGER.info("convertVlbInfo, listenerMap:{}",listenerMap);
            }

            LOGGER.info("convertVlbInfo,get listenerMap:{}",listenerMap);
            return listenerMap;
        }


        // Reached only for null or empty input, and callers return this null as their own result.
        LOGGER.error("convertVlbInfo error,recordInDb is null or empty");
        return null;
    }

}
