/*
 * Reads and writes rows of the stack_body table through a single TableOperator that is bound to
 * the SYSDATASOURCE_DEFAULT data source and to StackBodyBean, and created on first use. Each
 * public method checks its argument, gets the operator through getTableOperator and then works on
 * the cached field. It returns -1, or null for the select, when the argument is null or the
 * operator could not be built. A failed build leaves the field null, so a later call tries to
 * build it again.
 */
package com.misator.ame.application.repository;

import com.misator.ame.application.repository.db.model.StackBodyBean;
import com.misator.ame.common.business.impl.DBUpdate;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.dao.DaoFactoryException;

/**
 * Access data from database.CRUD on table stack_body
 *
 */
public class StackTemplateBodyDaoImpl {
    private final AppLogger LOGGER = AppLogger.getInstance(StackTemplateBodyDaoImpl.class);
    
    private final String DELETE_SQL = "DELETE FROM stack_body where stackid = ?";
    
    /**
     * Cached operator, shared by all methods. It is null until the first successful build by
     * getTableOperator, and stays null after a failed one.
     */
    private TableOperator<StackBodyBean> table;
    
    /**
     * Returns the cached operator when there is one, otherwise builds and caches it; both catch
     * blocks set null so the caller's null check logs the failure instead of the exception
     * escaping.
     */
    private TableOperator<StackBodyBean> getTableOperator() {
        if (table != null) {
            return table;
        }
        
        try {
            table = new TableOperator<StackBodyBean>("SYSDATASOURCE_DEFAULT", "stack_body", StackBodyBean.class);
        } catch (DaoFactoryException de) {
            LOGGER.error("new TableOperator<TemplateBodyTableBean> failed!", de);
            table = null;
        } catch (Exception e) {
            LOGGER.error("new TableOperator<TemplateBodyTableBean> failed!", e);
            table = null;
        }
        return table;
    }
    
    public int insert(StackBodyBean bodyBean){
        LOGGER.info("StackTemplateBodyDao.insert:{}", bodyBean);
        if(null == bodyBean){
            LOGGER.error("bodyBean is null");
            return -1;
        }
        
        // Using the field directly after the call is valid because getTableOperator stores the
        // same instance it returns.
        if (getTableOperator() != null) {
            return table.insert(bodyBean);
        }
        
        LOGGER.error("StackTemplateBodyDao.insert error, TableOperator is null");
        return -1;
    }
    
    public int update(StackBodyBean bodyBean){
        LOGGER.info("StackTemplateBodyDao.update:{}", bodyBean);
        if(null == bodyBean){
            LOGGER.error("bodyBean is null");
            return -1;
        }
        
        if (getTableOperator() != null) {
            return table.update(bodyBean);
        }
        
        LOGGER.error("StackTemplateBodyDao.update error, TableOperator is null");
        return -1;
    }
    
    public int delete(String stackID){
        if(null == stackID){
            LOGGER.error("stackID is null");
            return -1;
        }
        
        if (getTableOperator() != null) {
            try {
                // stackID is treated as the primary key of stack_body, and the operator's result
                // is passed straight back to the caller.
                return table.deleteByPrimaryKey(stackID);
            } catch (DBOperatorException e) {
                // Queue the delete for a later retry, then rethrow
                List<Object> paraList = new ArrayList<Object>();
                paraList.add(stackID);
                // DELETE_SQL has one placeholder, so paraList carries exactly the stack ID for it.
                DBUpdate.addDbUpdateDao(DELETE_SQL, paraList, null);
                
                throw e;
            }
        } else {
            LOGGER.error("TableOperator is null");
            return -1;
        }
    }
    
    /**
     * Returns only the template body column; a null ID, a missing operator and a missing row all
     * give null, so callers cannot tell them apart.
     */
    public String selectTemplateBody(String stackID){
        if(null == stackID){
            LOGGER.error("stackID is null");
            return null;
        }
        
        StackBodyBean bodyBean = null;
        if (getTableOperator() != null) {
        
            bodyBean = table.selectByPrimaryKey(stackID);
            if(null == bodyBean){
                LOGGER.error("bodyBean is null for stackID:{}", stackID);
                return null;
            }
        } else {
            LOGGER.error("TableOperator is null");
            return null;
        }
        
        return bodyBean.getTemplateBody();
    }
}
