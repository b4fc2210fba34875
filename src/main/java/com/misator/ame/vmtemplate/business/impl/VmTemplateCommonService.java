/*
 * Abstract base that gives each VM template service instance its own VmTemplateDBAccessor from
 * DaoFactory, held in a public field that subclasses use.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.vmtemplate.repository.VmTemplateDBAccessor;

import org.wcc.framework.persistence.dao.DaoFactory;

public abstract class VmTemplateCommonService {

    public VmTemplateDBAccessor VM_TEMPLATE_DAO = (VmTemplateDBAccessor)DaoFactory.getDaoObject(VmTemplateDBAccessor.class);

}
