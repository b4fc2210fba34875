/*
 * Estimates an install time for a software resource from its PackageSize and OSType attributes.
 * getSoftwareInstallTimes pulls both attributes, parses the size as an int and hands it to
 * getPackageInstallTime. That method charges the size band by band using DELAY_INSTALL_RATES and
 * adds a fixed 120000.0. A missing attribute list, an absent or unparsable size, or a negative
 * size yields the fallback 600000.0. One eagerly created instance is shared through getInstance.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.installing.itfc.model.OsType;

import java.util.List;

import org.wcc.framework.log.AppLogger;

public final class CalcSoftwareInstallTimeService {

    private AppLogger LOGGER = AppLogger.getInstance(CalcSoftwareInstallTimeService.class);

    private static CalcSoftwareInstallTimeService calcSoftwareService = new CalcSoftwareInstallTimeService();
    private CalcSoftwareInstallTimeService(){}
    public static CalcSoftwareInstallTimeService getInstance(){
    	return calcSoftwareService;
    }

    /**
     * Rows are {lower threshold, rate factor}, ordered from the largest threshold down to 0. The
     * order matters because each matched band lowers dPackageSize to its threshold for the next
     * row.
     */
    private final double[][] DELAY_INSTALL_RATES = new double[][] { { 1024 * 1000, 0.10 }, { 600 * 1024, 0.20 },
            { 300 * 1024, 0.70 }, { 150 * 1024, 1.00 }, { 0, 1.20 } };

    public double getSoftwareInstallTimes(final Resource resource) {
        List<ResourceAttribute> attrs = resource.getAttributes();
        if (null == attrs) {
            LOGGER.error("resource.getAttributes() is null");
            return 600000.0;
        }
        String packageSizeStr = null;
        String osType = null;
        for (ResourceAttribute resourceAttr : attrs) {
            if ("PackageSize".equals(resourceAttr.getName())) {
                packageSizeStr = resourceAttr.getValue();
            }
            if ("OSType".equals(resourceAttr.getName())) {
                osType = resourceAttr.getValue();
            }
            if (null != packageSizeStr && null != osType) {
                break;
            }
        }
        if (packageSizeStr != null && !packageSizeStr.trim().isEmpty()) {
            try {
                int packageSize = Integer.parseInt(packageSizeStr.trim());
                return getPackageInstallTime(packageSize, osType);
            } catch (NumberFormatException e) {
                LOGGER.error("packageSize is not an integer", e);
            }
        }
        LOGGER.error("can not find PACKAGE_SIZE from resource.getAttributes(), so return default time");
        return 600000.0;
    }

    /**
     * Example: Linux, buffer 409600, sizePerMin 30720. Band 307200 adds 102400/30720*0.70 ≈ 2.33,
     * band 153600 adds 5.0, and band 0 adds 6.0, giving ≈ 13.33 + 120000.0 = 120013.33.
     */
    private double getPackageInstallTime(int buffer, String osType) {
        if (buffer < 0) {
            return 600000.0;
        }

        double sizePerMin = 0;
        double dPackageSize = buffer;
        // Any osType other than the Linux name, including null, takes the 15*1024 rate, which
        // doubles each band's contribution.
        if (OsType.Linux.toString().equals(osType)) {
            sizePerMin = 30 * 1024;
        } else {
            sizePerMin = 15 * 1024;
        }
        double time = 0;
        // each size band above a threshold is weighted by that band's rate factor
        for (int i = 0; i < DELAY_INSTALL_RATES.length; i++) {
            if (buffer > DELAY_INSTALL_RATES[i][0]) {
                time += (dPackageSize - DELAY_INSTALL_RATES[i][0]) / sizePerMin * DELAY_INSTALL_RATES[i][1];
                dPackageSize = DELAY_INSTALL_RATES[i][0];
            }
        }
        time += dPackageSize / sizePerMin;
        return time + 120000.0;
    }

}
