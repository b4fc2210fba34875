/*
 * Binds and unbinds a virtual machine's IP addresses to load-balancer listeners, and reports
 * binding state from stored bind records. Binding first polls the VM's NIC data until every NIC
 * that has listeners reports a valid IP. It then pairs each IP with its listeners by NIC key,
 * hands the list to the VLB processor and polls the bind records until none is still in progress.
 * Unbinding rebuilds the IP-to-listener map from those same records and follows the same
 * submit-then-poll path. One bind-record accessor is shared by the polling, listing and
 * in-progress check methods.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.NicBindVlbInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.ame.vmadapter.business.impl.VmInstanceMgt;
import com.misator.ame.vmadapter.business.util.IPCheckHelper;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.NicBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVmOp;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class IPBindListenerManager {
	private AppLogger LOGGER = AppLogger.getInstance(IPBindListenerManager.class);

	/**
	 * Receives the IP/listener lists for a bind or unbind operation; this class learns the outcome
	 * only afterwards, by polling the bind records in waitIpBindStatus.
	 */
	private VlbServiceProcessor vlbProcessor = new VlbServiceProcessor();

	/**
	 * Used only to choose between the hybrid listVm path and the IRM query path when reading a
	 * VM's NIC IPs.
	 */
	private VmInstanceDBAccessor vmInstanceDao = new VmInstanceDBAccessor();

	/**
	 * Reads the stored IP-to-listener bind records, each carrying a VM IP, listener details, a
	 * status string and an error code; used by waitIpBindStatus, getVlbListenerInfoByVm and
	 * isVMBindingVLB.
	 */
	private final IPBindInfoDBAccessor IP_BIND_LISTENER_DB_ACCESS = DaoFactory.getDaoObject(IPBindInfoDBAccessor.class);

	/**
	 * bind ip to VLB
	 * 
	 * @param vmId
	 * @param vmNodeId
	 * @param userId
	 * @param nicBindVLBList
	 * @throws StackException
	 */
	public void bindIpToVLB(String vmId, String vmNodeId, String userId, List<NicBindVlbInfo> nicBindVLBList)
			throws StackException {
		LOGGER.debug("Enter bindIpToVLB, vmId is :{}, userId is :{}, nicBindVLBList is :{}", vmId, userId,
				nicBindVLBList);
		// An empty vmId is rejected with code 5100003 before any lookup or early exit.
		if (StringUtils.isEmpty(vmId)) {
			LOGGER.error("bindIpToVLB: vmId :{} is invalid.", vmId);
			throw new StackException(5100003);
		}

		// The early exit is taken only when no entry has any listener to bind.
		if (null == nicBindVLBList || nicBindVLBList.isEmpty() || !hasListener(nicBindVLBList)) {
			return;
		}

		// Blocks while polling the VM's NIC data, up to 91 passes about 20 seconds apart, and
		// throws if the IPs never become valid; keys are NIC keys of entries that have listeners.
		Map<String,String> ipWithNicKey = getIpByNicFromVminfo(vmId, userId, nicBindVLBList );

		if (ipWithNicKey.isEmpty()) {
			LOGGER.debug("Leave bindIpToVLB, no ip need to bind VLB.");
			return;
		}

		List<IpBindVlbInfo> ipBindVlbInfoList = new ArrayList<IpBindVlbInfo>();
		// Entries without listeners are skipped with the same test used while gathering IPs, so
		// every entry built here finds its NIC key in ipWithNicKey.
		for (NicBindVlbInfo nicBindVLB : nicBindVLBList) {
			if (nicBindVLB == null || nicBindVLB.getVlbListenerlist() == null || nicBindVLB.getVlbListenerlist().isEmpty()) {
				continue;
			}

			String ip = ipWithNicKey.get(nicBindVLB.getNicKey());

			IpBindVlbInfo ipBindVlbInfo = new IpBindVlbInfo();
			ipBindVlbInfo.setIp(ip);
			ipBindVlbInfo.setVlbListenerList(nicBindVLB.getVlbListenerlist());
			ipBindVlbInfo.setVmId(vmId);
			ipBindVlbInfoList.add(ipBindVlbInfo);
		}

		if (ipBindVlbInfoList.isEmpty()) {
			LOGGER.debug("Leave bindIpToVLB, no ip need to bind VLB.");
			return;
		}

		// The wait that follows polls every 30 seconds for up to 20 minutes, which is 1200000 /
		// 30000 + 1 = 41 checks. It throws the failing record's error code, or 5102762 on timeout.
		vlbProcessor.addVlbThreadPool(vmId, ipBindVlbInfoList, VlbOptType.BIND);
		/** 等待 */

		waitIpBindStatus(vmId, vmNodeId, 30000, 20 * 60 * 1000, VlbOptType.BIND);
		LOGGER.debug("Leave bindIpToVLB. bind success.");
	}

	/**
	 * Polls every bind record of the VM, not only those just submitted, until none is in the
	 * in-progress status of the given operation. A record in that operation's failed status aborts
	 * at once, with its node, IP, balancer, protocol and port as message arguments. Statuses of
	 * the other operation, and any other status, count as finished.
	 */
	private void waitIpBindStatus(String vmId, String vmNodeId, int interval, int time, VlbOptType optType)
			throws StackException {
		LOGGER.debug("Enter waitIpBindStatus: vmId:{}, vmNodeId:{}, interval:{}, time:{}", vmId, vmNodeId, interval,
				time);
		int index = 0;
		// Adds one check beyond the whole number of intervals: interval 30000 and time 1200000
		// give 40 + 1 = 41 polls.
		int times = time / interval + 1;
		while (times == 0 || index < times) {
			index++;

			try {
				// The sleep comes before the first query, so even an operation that is already
				// finished takes one full interval to return.
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				LOGGER.warn("waitIpBindStatus: sleep fail.");
				// Restores the interrupt flag and leaves the loop, which falls through to the
				// timeout exception below.
				Thread.currentThread().interrupt();
				break;
			}

			// With no records at all, isAllSuccess stays true and the wait ends after this pass.
			List<IPBindInfoBean> ipBindInfoList = IP_BIND_LISTENER_DB_ACCESS.search(vmId, null, null);

			boolean isAllSuccess = true;
			String status = null;
			for (IPBindInfoBean bean : ipBindInfoList) {
				status = bean.getStatus();

				if (VlbOptType.BIND == optType) {
					if (ResourceStatus.CREATE_IN_PROGRESS.toString().equals(status)) {
						isAllSuccess = false;
					}

					if (ResourceStatus.CREATE_FAILED.toString().equals(status)) {
						LOGGER.error("waitIpBindStatus: bind failed, IPBindInfoBean is :{}", bean);
						throw new StackException(bean.getErrorCode(), new String[] { vmNodeId, bean.getVmIp(),
								bean.getLbName(), bean.getProtocol(), String.valueOf(bean.getPort())},
								"waitIpBindStatus:bind failed.");
					}
				}

				if (VlbOptType.UNBIND == optType) {
					if (ResourceStatus.DELETE_IN_PROGRESS.toString().equals(status)) {
						isAllSuccess = false;
					}

					if (ResourceStatus.DELETE_FAILED.toString().equals(status)) {
						LOGGER.error("waitIpBindStatus: unBind failed, IPBindInfoBean is :{}", bean);
						throw new StackException(bean.getErrorCode(), new String[] { vmNodeId, bean.getVmIp(),
								bean.getLbName(), bean.getProtocol(), String.valueOf(bean.getPort())},
								"waitIpBindStatus:unbind failed.");
					}
				}
			}

			if (isAllSuccess) {
				LOGGER.warn("Leave waitIpBindStatus: bind success.");
				return;
			}
		}

		// Reached when every poll still saw an in-progress record, or after an interrupt.
		LOGGER.error("waitIpBindStatus: time out, vmId:{}, times:{}", vmId, times);
		throw new StackException(5102762, "waitIpBindStatus time out.");
	}

	/**
	 * Returns true at the first non-null entry with a non-empty listener list, and false when no
	 * entry qualifies.
	 */
	private boolean hasListener(List<NicBindVlbInfo> nicBindVLBList) {
		for (NicBindVlbInfo nicBindVLB : nicBindVLBList) {
			if (nicBindVLB != null && nicBindVLB.getVlbListenerlist() != null
					&& !nicBindVLB.getVlbListenerlist().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits 20 seconds between NIC queries. On interrupt it only restores the flag and returns
	 * early, so later sleeps in the retry loop do not wait and the loop's own sleep ends it.
	 */
	private void sleepBeforeRetry() {
		try {
			Thread.sleep(2000 * 10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * get ip of nic<br>
	 *  will wait for the IPs to be allocated asynchronously, throw Exception if ip is not allocated in time
	 * @param vmId
	 * @param userID
	 * @param nicBindVLBList
	 * @return
	 * @throws StackException
	 */
	private Map<String,String> getIpByNicFromVminfo(String vmId,String userID, List<NicBindVlbInfo> nicBindVLBList)
	 throws StackException{
		LOGGER.debug("Enter getIpByNicFromVminfo.vmId is :{}, userID is :{}, nicBindVLBList:{}", vmId, userID, nicBindVLBList);
		
		if (StringUtils.isEmpty(vmId) || nicBindVLBList == null) {
			LOGGER.error("getIpByNicFromVminfo: input params vmId or nicBindVLBList is null or empty.");
			throw new StackException(5100003);
		}
		
		// The VM id picks the data source: hybrid listVm when createEC2 is true, otherwise the IRM
		// VM list query for this single VM.
		boolean createEC2 = vmInstanceDao.isVMInstanceIDForEC2(vmId);
		List<String> listVms = new ArrayList<String>(1);
		listVms.add(vmId);
		//retry until all ip allocated, interval is 20s
		int iMaxTimes = 1  + 90;
		// Created once outside the loop; each pass rewrites every NIC key that has listeners, so
		// the map holds the latest query's values.
		Map<String,String> ipWithNicName = new HashMap<String,String>();
		for( int i =0;i < iMaxTimes; i++){
    	  Map<String, VmInfo> vmInfoMap = null;
    	  if(! createEC2) {
    		  vmInfoMap = VmInstanceMgt.queryVmLstInfoInIrm(listVms, userID, null);
    	  } else {
    		  // The hybrid path reads only the first VM and its first NIC, then wraps that IP in a
    		  // one-NIC VmInfo. The size check below therefore passes only when nicBindVLBList has
    		  // exactly one entry.
    		  ListVmInfoResponse listVMInfoResp = HybridVmOp.listVm(vmId);
    		  VmBaseInfo vmBaseInfo = listVMInfoResp.getVms().get(0);
              Nic nicInfo = new Nic();
    		  nicInfo.setIp(vmBaseInfo.getVmSpecInfo().getNics().get(0).getIp());
    		  List<Nic> nics = new ArrayList<Nic>();
    		  nics.add(nicInfo);
    		  VmConfig vmConfig = new VmConfig();
    		  vmConfig.setNics(nics);
    		  VmInfo vmInfo = new VmInfo();
    		  vmInfo.setVmConfig(vmConfig);
    		  vmInfoMap = new HashMap<String, VmInfo>();
    		  vmInfoMap.put(vmId, vmInfo);
    	  }
		  VmInfo vmInfo = vmInfoMap.get(vmId);
		  // A missing VM ends the method at once with 5102717 instead of being retried.
		  if (null == vmInfo) {
			  LOGGER.error("getIpByNicFromVminfo: vmInfo is null. vmId is :{}", vmId);
			  throw new StackException(5102717, "vmInfo is null.");
		  }
		
		  VmConfig vmConfig = vmInfo.getVmConfig();
		  // A missing config or NIC list is treated as not ready yet: sleep, then try the next
		  // pass.
		  if (vmConfig == null) {
			  LOGGER.error("getIpByNicFromVminfo: vmInfo.getVmConfig() is null. vmInfo is :{}", vmInfo);
			  sleepBeforeRetry();
			  continue;
		  }
		
		  List<Nic> nics = vmConfig.getNics();
		  if (nics == null) {
			  LOGGER.error("getIpByNicFromVminfo: vmConfig.getNics() is null. vmInfo is :{}", vmInfo);
			  sleepBeforeRetry();
			  continue;
		  }
		
		  // NICs are paired with list entries by position, so the counts must match; a mismatch
		  // throws 5100003 without retrying.
		  if (nicBindVLBList.size() != nics.size()) {
			  LOGGER.error("getIpByNicFromVminfo: nicBindVLBList.size() != nics.size(). nics is :{}, nicBindVLBList is :{}",
					  nics, nicBindVLBList);
			  throw new StackException(5100003, "vmInfo.getVmConfig().getNics() is null.");
		  }
		
		  NicBindVlbInfo nicBindVLB = null;
		  Nic nicInfo = null;
		  String ipString =null;
		  for (int j = 0,size = nicBindVLBList.size(); j < size; j++) {
			  nicBindVLB = nicBindVLBList.get(j);
			  if (nicBindVLB == null || nicBindVLB.getVlbListenerlist() == null || nicBindVLB.getVlbListenerlist().isEmpty()) {
				  LOGGER.warn("getIpByNicFromVminfo: nicBindVLB is null or nicBindVLB.getBindVLBlist() is null or empty. nicBindVLB is :{}", nicBindVLB);
				  continue;
			  }
			  // The NIC at the same position j supplies the IP for entry j's NIC key.
			  nicInfo = nics.get(j);
			  ipString = nicInfo.getIp();
			  if(IPCheckHelper.checkIpValid(ipString)){
				  ipWithNicName.put(nicBindVLB.getNicKey(), ipString);
			  } else {
				  LOGGER.error("get ip failed, nicName={}, IP={}, times={}",nicBindVLB.getNicKey(), ipString, i);
				  // The key is kept even when the IP is not valid, with null stored in place of
				  // the IP.
				  ipWithNicName.put(nicBindVLB.getNicKey(), null);
			  }
		  }
		  //all ip are got,then return.
		  // if some ip is not allocated,then loop next
		  try{
		  boolean isGetAllIp = true;
		  // The method returns only when every stored value passes IPCheckHelper.checkIpValid;
		  // otherwise it sleeps 20 seconds and queries again.
		  for(Map.Entry<String, String> entry:ipWithNicName.entrySet()){
			  if(entry == null){
				  isGetAllIp = false;
				  continue;
			  }
			  String ipTemp = entry.getValue();
			  if(!IPCheckHelper.checkIpValid(ipTemp)){
				  isGetAllIp = false;
			  }
		  }
		  if(isGetAllIp){
			  return ipWithNicName;
		  }
		  LOGGER.info("enter sleep to wait next query, sleep time ={}, times={}",2000 * 10 , i);
		  Thread.sleep(2000 * 10);
		 
		  }catch (InterruptedException e) {
			  // An interrupt stops the retries and leads to the timeout exception below.
			  Thread.currentThread().interrupt();
			  break;
		  }
		}
          LOGGER.error("get ip time out, ipWithNicName={}",ipWithNicName);
		  throw new StackException(5102720, "get ipWithNicName time out");
		 
	}
	/**
	 * unBind ip from VLB
	 * 
	 * @param vmId
	 * @param vmNodeId
	 * @param userID
	 * @throws StackException
	 */
	public void unBindIpFromVLB(String vmId, String vmNodeId, String userID) throws StackException {
		LOGGER.debug("Enter unBindIpFromVLB, vmId is :{}, vmNodeId is :{}, userId is :{}", vmId, vmNodeId, userID);
		// Takes every bind record of the VM, whatever its status, grouped by IP; each IP and its
		// listeners becomes one unbind entry.
		Map<String, List<VLBListener>> IpBind2Vlb = getVlbListenerInfoByVm(vmId, null, null);
		if (null == IpBind2Vlb) {
			LOGGER.error("IpBind2Vlb error, IpBind2Vlb is null. vmId is :{}", vmId);
			throw new StackException(5100003);
		}

		List<IpBindVlbInfo> ipBindVlbInfoList = new ArrayList<IpBindVlbInfo>();
		for (Map.Entry<String, List<VLBListener>> entry : IpBind2Vlb.entrySet()) {
			if (null != entry) {
				IpBindVlbInfo ipBindVlbInfo = new IpBindVlbInfo();
				ipBindVlbInfo.setVmId(vmId);
				ipBindVlbInfo.setIp(entry.getKey());
				ipBindVlbInfo.setVlbListenerList(entry.getValue());
				ipBindVlbInfoList.add(ipBindVlbInfo);
			}
		}

		if (ipBindVlbInfoList.isEmpty()) {
			LOGGER.debug("Leave unBindIpFromVLB, no ip need to unBind from VLB.");
			return;
		}

		// Same submit-then-poll sequence as binding, but the wait checks the DELETE statuses.
		vlbProcessor.addVlbThreadPool(vmId, ipBindVlbInfoList, VlbOptType.UNBIND);
		waitIpBindStatus(vmId, vmNodeId, 30000, 20 * 60 * 1000, VlbOptType.UNBIND);
		LOGGER.debug("Leave unBindIpFromVLB. bind success.");
	}

	/**
	 * get VM binding IP to VLB detail <br>
	 * return Map<IP, listener list>
	 */
	public Map<String, List<VLBListener>> getVlbListenerInfoByVm(String vmId, String vmIp, List<String> filterStatus)
			throws StackException {
		LOGGER.debug("Enter getVlbListenerInfoByVm, vmId is :{}, vmIp is :{}, searchModel is :{}", vmId, vmIp);

		// vmIp and filterStatus are passed straight to the search; unBindIpFromVLB passes null for
		// both.
		List<IPBindInfoBean> ipBindInfoList = IP_BIND_LISTENER_DB_ACCESS.search(vmId, vmIp, filterStatus);

		Map<String, List<VLBListener>> vmIpBind2Listener = new HashMap<String, List<VLBListener>>();

		// Groups records by VM IP and keeps search order within each list; for example, two
		// records for one IP give one key with a two-listener list. Null records are skipped.
		for (IPBindInfoBean ipBindVLB : ipBindInfoList) {
			if (ipBindVLB == null) {
				continue;
			}

			String ip = ipBindVLB.getVmIp();
			VLBListener listener = ipBindVLB.transferListenerInfo();
			if (vmIpBind2Listener.containsKey(ip)) {
				vmIpBind2Listener.get(ip).add(listener);
			} else {
				List<VLBListener> listenerList = new ArrayList<VLBListener>();
				listenerList.add(listener);
				vmIpBind2Listener.put(ip, listenerList);
			}
		}

		LOGGER.debug("Leave getVlbListenerInfoByVm, vmIpBind2Listener is :{}", vmIpBind2Listener);
		return vmIpBind2Listener;
	}

	/**
	 * check if vm binding vlb.<br/>
	 * <li>if any of binding vlb record status in CREATE_IN_PROGRESS or
	 * DELETE_IN_PROGRESS, it will return true.<br/>
	 * <li>OR not binding vlb yet or vlb action done with state other than
	 * CREATE_IN_PROGRESS and DELETE_IN_PROGRESS, it will
	 * return false.<br/>
	 * 
	 * @param vmInstanceId
	 * @return
	 * @throws StackException
	 */
	public boolean isVMBindingVLB(String vmInstanceId) throws StackException {
		LOGGER.debug("isVMBindingVLB: vmInstanceId = {}", vmInstanceId);
		// An empty id is rejected with 5100001 rather than treated as not binding.
		if (StringUtils.isEmpty(vmInstanceId)) {
			LOGGER.error("isVMBindingVLB: vmInstanceId empty");
			throw new StackException(5100001, "vmInstanceId empty");
		}

		List<IPBindInfoBean> bindedVLBBeans = IP_BIND_LISTENER_DB_ACCESS.search(vmInstanceId, null, null);

		if (bindedVLBBeans == null || bindedVLBBeans.isEmpty()) {
			LOGGER.info("isVMBindingVLB: bindedVLBBeans null or empty");
			return false;
		}

		// One record in create or delete progress is enough to report true; records that are only
		// failed or finished give false.
		for (IPBindInfoBean e : bindedVLBBeans) {
			if (ResourceStatus.CREATE_IN_PROGRESS.toString().equals(e.getStatus())
					|| ResourceStatus.DELETE_IN_PROGRESS.toString().equals(e.getStatus())) {
				LOGGER.info("isVMBindingVLB: vm binding vlb. vmInstanceId={}", vmInstanceId);
				return true;
			}
		}

		LOGGER.info("isVMBindingVLB: vm not binding vlb. vmInstanceId={}", vmInstanceId);
		return false;
	}
}
