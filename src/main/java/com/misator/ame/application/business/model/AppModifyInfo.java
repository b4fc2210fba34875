/*
 * Carries the data for changing an app: its name, description, the user names tied to it and an
 * optional list of VM instance details. check() tells whether the required fields are present, and
 * toString() builds a log line that leaves the VM list out when it is null.
 */
package com.misator.ame.application.business.model;

import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;

import java.util.List;

public class AppModifyInfo {
	private List<String> userList;
    private String appName;
    private String appDescription;
    private List<VMInstanceInfo> customAppVMList;
    
    public AppModifyInfo() {
    }
    
    public AppModifyInfo(String appName, List<String> userList,
			String appDescription, List<VMInstanceInfo> customAppVMListTemp) {
		this.appName = appName;
		this.userList = userList;
		this.appDescription = appDescription;
		this.customAppVMList = customAppVMListTemp;
	}
    
    public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}
    
    public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	
    public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	/**
	 * Only appName and userList are required; a null description or VM list still passes.
	 */
	public boolean check() {
    	if(appName == null || userList == null) {
    		return false;
    	}
    	else {
    		return true;
    	}
    }
	
	@Override
	public String toString(){
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("AppModifyInfo[ appName = ").append(appName)
                .append(", appDescription = ")
                .append(appDescription);
        // The VM list appears only when it is set, while the user list label is always written.
        if (customAppVMList != null) {
        	sBuilder.append(", customAppVMList = ").append(customAppVMList);
		}
        sBuilder.append(", userList = ");
        // A null or empty user list ends the text right after the label; otherwise each name gets
        // one leading space, so users a and b give "userList =  a b".
        if (userList == null) {
			sBuilder.append("");
		} else {
			int size = userList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					sBuilder.append(" ");
					sBuilder.append(userList.get(i));
				}

			}
		}
        return sBuilder.toString();
  }
	public List<VMInstanceInfo> getCustomAppVMList() {
		return customAppVMList;
	}
	public void setCustomAppVMList(List<VMInstanceInfo> customAppVMList) {
		this.customAppVMList = customAppVMList;
	}
}
