package com.misator.ame.iso.service;

import com.misator.ame.iso.model.request.CheckISORequest;
import com.misator.ame.iso.model.request.CreateISORequest;
import com.misator.ame.iso.model.request.DeleteISORequest;
import com.misator.ame.iso.model.request.QueryISORequest;
import com.misator.ame.iso.model.request.UpdateISORequest;
import com.misator.ame.iso.model.response.CheckISOResponse;
import com.misator.ame.iso.model.response.CreateISOResponse;
import com.misator.ame.iso.model.response.DeleteISOResponse;
import com.misator.ame.iso.model.response.QueryISOResponse;
import com.misator.ame.iso.model.response.UpdateISOResponse;

/**
 * ISO image service: creates, queries, updates, deletes and checks the ISOs of the repository.
 */
public interface IISOService {

    /**
     * Creates an ISO from a file uploaded to the temporary directory.
     *
     * @param request the ISO, its file path given as "catalog/file.iso"
     * @return the response carrying the new ISO ID
     */
    CreateISOResponse createISO(CreateISORequest request);

    /**
     * Queries ISOs a page at a time.
     *
     * @param request the filter fields, organisations and page
     * @return the response carrying the ISOs and the page
     */
    QueryISOResponse queryISO(QueryISORequest request);

    /**
     * Updates the fields of an ISO that are not null.
     *
     * @param request the ISO
     * @return the response
     */
    UpdateISOResponse updateISO(UpdateISORequest request);

    /**
     * Deletes an ISO and its file.
     *
     * @param request the ISO ID
     * @return the response
     */
    DeleteISOResponse deleteISO(DeleteISORequest request);

    /**
     * Queries the published ISOs of the given organisations.
     *
     * @param request the organisations
     * @return the response carrying the ISOs
     */
    QueryISOResponse queryISOByOrgId(QueryISORequest request);

    /**
     * Queries one ISO by its ID and checks that its file exists.
     *
     * @param request the ISO carrying the ID
     * @return the response carrying the ISO
     */
    QueryISOResponse queryAndCheckIsoByIsoId(QueryISORequest request);

    /**
     * Checks that no ISO has the given name.
     *
     * @param request the name
     * @return the response, its result 0 when the name is free
     */
    CheckISOResponse checkISO(CheckISORequest request);

    /**
     * Checks that an ISO can take the given name.
     *
     * @param isoId the ISO ID
     * @param name the name
     * @return the response, its result 0 when the name is the ISO's own or free
     */
    CheckISOResponse checkISOByIsoId(long isoId, String name);
}
