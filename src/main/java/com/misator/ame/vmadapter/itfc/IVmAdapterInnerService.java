package com.misator.ame.vmadapter.itfc;

import com.misator.ame.common.business.model.CustomizeResourceInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;

import java.util.List;
import java.util.Map;

/**
 * Extends IVmAdapter with VM customization, lookups of VMInstanceBean lists by application ID, by
 * ID list or by instance ID, deletion by instance ID, and start-order reads and updates.
 */
public interface IVmAdapterInnerService extends IVmAdapter
{
	public void customizeVm(CustomizeResourceInfo customizeInfo) throws StackException ;
	
	/**
	 * Returns the VM instances that belong to the given application ID.
	 */
	List<VMInstanceBean> getVMListByAppId(String appId) throws StackException ;

	/**
	 * 通过applyRid或VMelementRid获取虚拟机列表
	 * 
	 * @param ids
	 * @return
	 * @throws StackException
	 */
	List<VMInstanceBean> getVMListByIDs(List<String> ids) throws StackException;

	/**
	 * getVMListByVMInstanceIDs 获取指定的虚拟机
	 * 
	 * @param vmInstanceIds
	 * @return
	 * @throws StackException
	 */
	List<VMInstanceBean> getVMListByVMInstanceIDs(final List<String> vmInstanceIds)
			throws StackException;

	/**
	 * 根据VM的Rid删除VM
	 * 
	 * @param vmInstanceIds
	 * @throws StackException
	 */
	void deleteVMFromDBByInstanceID(List<String> vmInstanceIds) throws StackException;

	/**
	 * 更新启动顺序
	 * 
	 * @param vmInstances
	 * @throws StackException
	 */
	void updateVMInstanceStartOrder(List<VMInstanceInfo> vmInstances)
			throws StackException;

	/**
	 * 获取VMInstance的ORDER
	 * 
	 * @param ids
	 * @return
	 * @throws StackException
	 */
	Map<String, Integer> getVMInstanceIdOrderMap(List<String> ids)
			throws StackException;

}
