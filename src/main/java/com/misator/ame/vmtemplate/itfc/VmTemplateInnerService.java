/*
 * Declares the internal cloud-resource call that returns topology data (resource id, NICs,
 * software) for a VM template id.
 */
package com.misator.ame.vmtemplate.itfc;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.common.exceptions.StackException;

import java.util.Map;

public interface VmTemplateInnerService extends ICloudResource
{

    /**
     * 获取创建拓扑展示所需的实例信息
     */
    public Map<String,Object> getInsTopoInfoFromVMTemplate(String vmTemplateId) throws StackException;
}
