/*
 * Pairs a virtual machine ID with the URI returned for a task sent to the hypervisor, and can
 * check that both values are present before the task is used.
 */
package com.misator.ame.vmadapter.business.model;

import com.misator.ame.common.util.StringHelper;

/**
 * VMTask记录虚拟机动作，元素如下：
 *    VMID  --  虚拟机ID
 *    TaskUri -- 向hypervisor下发任务后，返回对任务标识的URI
 */
public class VMTask
{
    private String vmID;
    private String taskUri;
     
    public VMTask()
    {    	
    }
    
    public VMTask(String vmID, String taskUri)
    {
    	this.vmID     = vmID;
    	this.taskUri  = taskUri;
    }
    
    public void  setVmID(String vmID)
    {
        this.vmID = vmID;
    }
    
    public String getVmID()
    {
        return vmID;
    }
    
    public void  setTaskUri(String taskUri)
    {
        this.taskUri = taskUri;
    }
    
    public String getTaskUri()
    {
        return taskUri;
    }
    
	/**
	 * 检查VMTask是否合法：   
	 * @return true :  VMTask合法
 	 *         false : VMTask非法
	 */
	public boolean check()
	{	
		boolean vmTaskCheck = true;
		
		// Either field being null or empty makes the task invalid; e.g. vmID "vm1" with taskUri ""
		// returns false, and only two non-empty values return true.
		if (StringHelper.isNullOrEmpty(taskUri) || StringHelper.isNullOrEmpty(vmID))
		{
			vmTaskCheck = false;
		}
		
		return vmTaskCheck;		
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Builds the same text a generated toString would give, printing null fields as "null".
		builder.append("VMTask [vmID=");
		builder.append(vmID);
		builder.append(", taskUri=");
		builder.append(taskUri);
		builder.append("]");
		return builder.toString();
	}
}
