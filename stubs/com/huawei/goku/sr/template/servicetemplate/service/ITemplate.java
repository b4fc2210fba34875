// Stand-in for the platform's service template repository (another server): its template
// service.
package com.huawei.goku.sr.template.servicetemplate.service;

import com.huawei.goku.sr.template.servicetemplate.model.request.UpdateStatusToDraftByResouceIDsRequest;
import com.huawei.goku.sr.template.servicetemplate.model.response.UpdateStatusToDraftByResouceIDsResponse;

/**
 * The template service of the service template repository.
 */
public interface ITemplate
{
    UpdateStatusToDraftByResouceIDsResponse updateTemplatesToDraftBySoftwareIDs(
        UpdateStatusToDraftByResouceIDsRequest request);
}
