// Stand-in for the platform's task center (another server): the registration of what an applied
// task is about.
package com.huawei.goku.taskcenter.model.request;

import com.huawei.goku.taskcenter.common.InnerModule;
import java.io.Serializable;
import java.util.Map;

/**
 * The registration of what an applied task is about: its module, event type, the entity it works
 * on and the data handed back in callbacks. The task center asks the module for the progress of
 * the task while needCallbackQuery is set (the default).
 */
public class TCRegisterTaskRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private InnerModule module;
    private long taskId;
    private String eventTypeString;
    private String entityType;
    private String entityId;
    private String entityName;
    private Map<String, Object> appData;
    private boolean needCallbackQuery;

    public TCRegisterTaskRequest()
    {
        this.needCallbackQuery = true;
    }

    public TCRegisterTaskRequest(InnerModule module, long taskId, String eventTypeString, String entityType,
        String entityName)
    {
        this(module, taskId, eventTypeString, entityType, null, entityName);
    }

    public TCRegisterTaskRequest(InnerModule module, long taskId, String eventTypeString, String entityType,
        String entityId, String entityName)
    {
        this.module = module;
        this.taskId = taskId;
        this.eventTypeString = eventTypeString;
        this.entityType = entityType;
        this.entityId = entityId;
        this.entityName = entityName;
        this.needCallbackQuery = true;
    }

    public InnerModule getModule()
    {
        return module;
    }

    public void setModule(InnerModule module)
    {
        this.module = module;
    }

    public long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }

    public String getEventTypeString()
    {
        return eventTypeString;
    }

    public void setEventTypeString(String eventTypeString)
    {
        this.eventTypeString = eventTypeString;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getEntityName()
    {
        return entityName;
    }

    public void setEntityName(String entityName)
    {
        this.entityName = entityName;
    }

    public Map<String, Object> getAppData()
    {
        return appData;
    }

    public void setAppData(Map<String, Object> appData)
    {
        this.appData = appData;
    }

    public boolean isNeedCallbackQuery()
    {
        return needCallbackQuery;
    }

    public void setNeedCallbackQuery(boolean needCallbackQuery)
    {
        this.needCallbackQuery = needCallbackQuery;
    }
}
