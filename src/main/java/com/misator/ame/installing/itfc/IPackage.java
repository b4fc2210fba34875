package com.misator.ame.installing.itfc;

import com.misator.ame.installing.itfc.request.DescribeSoftwareStatusRequest;
import com.misator.ame.installing.itfc.response.BatchDescribeSoftwareResponse;
import com.misator.ame.installing.itfc.response.DescribeSoftwareResponse;
import com.misator.ame.installing.itfc.response.DescribeSoftwareStatusResponse;
import com.misator.ame.installing.itfc.response.RegisterSoftwarePackageResponse;
import com.misator.ame.installing.itfc.response.RemoveSoftwarePackageResponse;

import java.util.List;

/**
 * Software package service: registers, removes and describes packages and their install status.
 */
public interface IPackage {

    /**
     * Registers the package at a path below the upload directory.
     *
     * @param relativePath path of the package relative to the upload directory
     * @param swID the software ID to use, or null or empty for a new one
     * @return the response carrying the software ID
     */
    RegisterSoftwarePackageResponse registerSoftwarePackage(String relativePath, String swID);

    /**
     * Removes a registered package.
     *
     * @param softwareID the software ID
     * @return the response
     */
    RemoveSoftwarePackageResponse removeSoftwarePackage(String softwareID);

    /**
     * Describes one package, or all of them when the ID is null or empty.
     *
     * @param softwareID the software ID, or null or empty
     * @return the response carrying the package list
     */
    DescribeSoftwareResponse describeSoftware(String softwareID);

    /**
     * Describes the packages of the given IDs.
     *
     * @param softwareIDList the software IDs
     * @return the response carrying the packages by software ID
     */
    BatchDescribeSoftwareResponse batchDescribeSoftware(List<String> softwareIDList);

    /**
     * Describes the install status of a package on a node.
     *
     * @param request the node and the software
     * @return the response carrying the status
     */
    DescribeSoftwareStatusResponse describeSoftwareStatus(DescribeSoftwareStatusRequest request);
}
