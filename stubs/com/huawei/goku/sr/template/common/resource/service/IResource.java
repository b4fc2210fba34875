// Stand-in for the platform's service template repository (another server): its resource
// service, which tells whether a template uses a resource.
package com.huawei.goku.sr.template.common.resource.service;

import com.huawei.goku.sr.template.servicetemplate.model.response.IsResourceInUsedResponse;

/**
 * The resource service of the service template repository.
 */
public interface IResource
{
    IsResourceInUsedResponse isResourceInUsed(String resourceId);
}
