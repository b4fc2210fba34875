/*
 * Static factories that obtain the software and software-attribute DAO implementations from
 * DaoFactory by class and cast them to their concrete types. The private constructor blocks
 * instantiation.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.software.repository.SoftwareAttributeDaoImpl;
import com.misator.ame.software.repository.SoftwareDaoImpl;

import org.wcc.framework.persistence.dao.DaoFactory;

public final class DataAccess {

    private DataAccess() {
    }

    public static SoftwareDaoImpl createSoftware() {
        return (SoftwareDaoImpl) DaoFactory.getDaoObject(SoftwareDaoImpl.class);
    }

    public static SoftwareAttributeDaoImpl createSoftwareAttribute() {
        return (SoftwareAttributeDaoImpl) DaoFactory.getDaoObject(SoftwareAttributeDaoImpl.class);
    }

}
