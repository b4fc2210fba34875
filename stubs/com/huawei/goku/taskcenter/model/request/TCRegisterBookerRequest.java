// Stand-in for the platform's task center (another server): a request to be called back when tasks
// of an event type end.
package com.huawei.goku.taskcenter.model.request;

import com.huawei.goku.taskcenter.common.InnerModule;
import java.io.Serializable;

/**
 * A request to be called back when tasks of an event type end.
 */
public class TCRegisterBookerRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private InnerModule module;
    private String eventTypeString;

    public TCRegisterBookerRequest()
    {
    }

    public TCRegisterBookerRequest(InnerModule module, String eventTypeString)
    {
        this.module = module;
        this.eventTypeString = eventTypeString;
    }

    public InnerModule getModule()
    {
        return module;
    }

    public void setModule(InnerModule module)
    {
        this.module = module;
    }

    public String getEventTypeString()
    {
        return eventTypeString;
    }

    public void setEventTypeString(String eventTypeString)
    {
        this.eventTypeString = eventTypeString;
    }
}
