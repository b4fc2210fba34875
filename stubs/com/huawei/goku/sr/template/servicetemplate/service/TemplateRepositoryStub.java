// Stand-in for the platform's service template repository (another server), behind both IResource
// and ITemplate: it keeps in memory the templates it holds, each with its status and the resources
// (software packages and other resources) it uses, and answers from them. It holds no template
// until one is published to it.
package com.huawei.goku.sr.template.servicetemplate.service;

import com.huawei.goku.sr.template.common.resource.service.IResource;
import com.huawei.goku.sr.template.servicetemplate.model.request.UpdateStatusToDraftByResouceIDsRequest;
import com.huawei.goku.sr.template.servicetemplate.model.response.IsResourceInUsedResponse;
import com.huawei.goku.sr.template.servicetemplate.model.response.UpdateStatusToDraftByResouceIDsResponse;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service template repository, shared by every lookup.
 */
public class TemplateRepositoryStub implements IResource, ITemplate
{
    private static final String PUBLISHED = "published";

    private static final String DRAFT = "draft";

    private static final int INVALID_INPUT = 1;

    private static final Map<String, Template> TEMPLATES = new ConcurrentHashMap<String, Template>();

    public TemplateRepositoryStub()
    {
    }

    /**
     * Puts a published template that uses the given resources into the repository (or replaces
     * it).
     */
    public static void publishTemplate(String templateId, Collection<String> resourceIds)
    {
        TEMPLATES.put(templateId, new Template(PUBLISHED, new HashSet<String>(resourceIds)));
    }

    /**
     * @return the status of a template held ("published" or "draft"), or null for one not held
     */
    public static String templateStatus(String templateId)
    {
        Template template = TEMPLATES.get(templateId);
        return template == null ? null : template.status;
    }

    @Override
    public IsResourceInUsedResponse isResourceInUsed(String resourceId)
    {
        IsResourceInUsedResponse response = new IsResourceInUsedResponse();
        for (Template template : TEMPLATES.values())
        {
            if (template.resourceIds.contains(resourceId))
            {
                response.setUsed(true);
                break;
            }
        }
        return response;
    }

    @Override
    public UpdateStatusToDraftByResouceIDsResponse updateTemplatesToDraftBySoftwareIDs(
        UpdateStatusToDraftByResouceIDsRequest request)
    {
        UpdateStatusToDraftByResouceIDsResponse response = new UpdateStatusToDraftByResouceIDsResponse();
        if (request == null || request.getResourceIDs() == null)
        {
            response.setResult(INVALID_INPUT);
            return response;
        }
        for (Template template : TEMPLATES.values())
        {
            for (String resourceId : request.getResourceIDs())
            {
                if (template.resourceIds.contains(resourceId))
                {
                    template.status = DRAFT;
                    break;
                }
            }
        }
        response.setResult(0);
        return response;
    }

    private static final class Template
    {
        private volatile String status;

        private final Set<String> resourceIds;

        private Template(String status, Set<String> resourceIds)
        {
            this.status = status;
            this.resourceIds = resourceIds;
        }
    }
}
