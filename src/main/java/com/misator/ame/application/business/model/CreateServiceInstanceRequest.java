/*
 * Holds the data for creating one service instance, copied from a TaskBean, and turns it into a
 * CreateStackRequest. The constructor takes the task's user, stack, template and parameter fields,
 * while description starts null and can be set before conversion. transToCreateStackRequest adds
 * the caller's template text and compress flag, parses the packed parameter string into
 * StackParameter objects, and copies across the creation time and instance ID.
 */
package com.misator.ame.application.business.model;

import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.deployment.itfc.stack.model.data.StackParameter;
import com.misator.ame.deployment.itfc.stack.model.request.CreateStackRequest;

import java.util.ArrayList;
import java.util.List;

public class CreateServiceInstanceRequest {
    private static final long serialVersionUID = -8176815076444370561L;

    /**
     * 创建实例请求参数
     */
    public CreateServiceInstanceRequest(TaskBean taskBean) {
        // Every value comes from the task bean, and the task's stack ID becomes this instance ID;
        // a null taskBean throws a NullPointerException on this line.
        this.userID = taskBean.getLoginUserID();
        this.userRole = taskBean.getRoleID();
        this.userType = taskBean.getUserType();
        this.stackName = taskBean.getStackName();
        this.templateID = taskBean.getTemplateId();
        this.requestParams = taskBean.getRequestParams();
        this.description = null;
        this.instanceCreateTime = taskBean.getInstanceCreateTime();
        this.instanceID = taskBean.getStackID();
        this.templateBody = taskBean.getTemplateBody();
    }

    /**
     * 实例描述
     */
    private String description;

    /**
     * 实例ID
     */
    private String instanceID;

    /**
     * 模板内容
     */
    private String templateBody;
    

    /**
     * 
     * @return String 对象
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * 
     * @param description String 对象
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return String 对象
     */
    public String getInstanceID() {
        return this.instanceID;
    }

    /**
     * 
     * @param instanceID String 对象
     */
    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    /**
     * 
     * @return String 对象
     */
    public String getTemplateBody() {
        return this.templateBody;
    }

    /**
     * 
     * @param templateBody String 对象
     */
    public void setTemplateBody(String templateBody) {
        this.templateBody = templateBody;
    }

    /**
     * 
     * @param compress whether using compress method, false means do not using
     *            compress
     * @return CreateStackRequest
     */
    public CreateStackRequest transToCreateStackRequest(String templateStrEnd, boolean compress) {

        // The stack request carries the template text passed in as templateStrEnd, together with
        // the user ID, user type and stack name.
        CreateStackRequest createStackRequest =
            new CreateStackRequest(userID, userType, stackName, templateStrEnd);
        createStackRequest.setDescription(this.description);
        createStackRequest.setCompress(compress);
        // When requestParams is null or empty this is null, so setParameters receives null rather
        // than an empty list.
        List<StackParameter> templateParameter = getameparams(requestParams);
        createStackRequest.setParameters(templateParameter);
        createStackRequest.setCreateTaskTime(instanceCreateTime);
        createStackRequest.setStackID(String.valueOf(instanceID));
        return createStackRequest;
    }

    // 参数格式为 "名称:值:类型"，以逗号分隔
    private static List<StackParameter> getameparams(String requestParams) {
        if (requestParams == null || requestParams.isEmpty()) {
            return null;
        }
        List<StackParameter> parameters =
            new ArrayList<StackParameter>();
        // Entries are split on commas first, so no name, value or type can contain a comma.
        String[] paramsList = requestParams.split(",");
        String[] paramsArray = null;
        int size = paramsList.length;
        String temp = null;
        StackParameter templateParameter = null;
        for (int i = 0; i < size; i++) {
            temp = paramsList[i];
            paramsArray = temp.split("\\:");
            // Entries that do not split into exactly three parts are dropped:
            // "cpu:2:int,bad,mem:4" yields one parameter, cpu with value 2 and type int. Because
            // split discards trailing empty strings, "a:b:" also yields only two parts and is
            // dropped.
            if (paramsArray.length == 3) {
                // Every parameter built here gets a single space as its third constructor
                // argument, and its type is then set from the third part.
                templateParameter = new StackParameter(paramsArray[0], paramsArray[1], " ");
                templateParameter.setParameterType(paramsArray[2]);
                parameters.add(templateParameter);
            }
        }
        return parameters;
    }

    /**
     * User type from the task, passed to the CreateStackRequest constructor.
     */
    private String userType;

    // 登录用户ID
    private String userID;

    private String userRole;

    /**
     * 堆栈名称
     */
    private String stackName;

    private String templateID;

    /**
     * Packed parameter string in the comma-separated name:value:type form that getameparams
     * parses.
     */
    private String requestParams;

    /**
     * Creation time copied from the task and forwarded unchanged as the stack request's create
     * task time.
     */
    private String instanceCreateTime;

    /**
     * 
     * @return String 对象
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CreateServiceInstanceRequest [userID=");
        builder.append(this.userID);
        builder.append(", userType=");
        builder.append(this.userType);
        builder.append(", userRole=");
        builder.append(this.userRole);
        builder.append(", stackName=");
        builder.append(this.stackName);
        builder.append(", templateID=");
        builder.append(this.templateID);
        builder.append(", requestParams=");
        builder.append(this.requestParams);
        builder.append(", description=");
        builder.append(this.description);
        builder.append(", instanceCreateTime=");
        builder.append(this.instanceCreateTime);
        builder.append(", instanceID=");
        builder.append(this.instanceID);
        builder.append(", templateBody=");
        builder.append(this.templateBody);
        builder.append("]");
        return builder.toString();
    }

}
