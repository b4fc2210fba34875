/*
 * Stores one status string per stack in the stack_status table. Single-row delete and select go
 * through a lazily created TableOperator keyed by stackid. Batch insert uses hand-written SQL on
 * an UpdateOperator that names SYSDATASOURCE_DEFAULT explicitly, and the full listing uses a
 * DBHelper query operator.
 */
package com.misator.ame.application.repository;

import com.misator.ame.application.repository.db.model.StackStatusBean;
import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.impl.DBUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.base.DBAccessException;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.SqlParameterSet;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactoryException;

/**
 * StackStatus Dao implementation.
 */
public class StackStatusDaoImpl {
	
	private final AppLogger LOGGER = AppLogger.getInstance(StackStatusDaoImpl.class);
	
	private final String DELETE_SQL = "DELETE FROM stack_status where stackid = ?;";
	/**
	 * Has no column list, so the two values bind in the table's column order; insertBatch() binds
	 * stackid first and then stackstatus.
	 */
	private final String INSERT_STACK_STATUS = "insert into stack_status values(?, ?);";
	private final String SELECT_ALL_STACKS_STATUS = "select * from stack_status;";

    private TableOperator<StackStatusBean> table;

    /**
     * Created on first use and cached in table. If construction fails, table stays null and the
     * next call tries again, so callers check the return value before using table.
     */
    private TableOperator<StackStatusBean> getTableOperator() {
        if (table != null) {
            return table;
        }
        try {
            table = new TableOperator<StackStatusBean>("SYSDATASOURCE_DEFAULT", "stack_status", StackStatusBean.class);
        } catch (DaoFactoryException de) {
            LOGGER.error("new TableOperator<StackStatusBean> failed!", de);
            table = null;
        } catch (Exception e) {
            LOGGER.error("new TableOperator<StackStatusBean> failed!", e);
            table = null;
        }
        return table;
    }

	public int delete(String stackID) {
		if(null == stackID) {
			LOGGER.error("stackID is null");
			return -1;
		}
		// -1 covers both a null ID and an unavailable table operator.
		if(getTableOperator() != null) {
			try {
				return table.deleteByPrimaryKey(stackID);
			} catch (DBOperatorException e) {
                // On a DBOperatorException the delete SQL and stackID are passed to
                // DBUpdate.addDbUpdateDao, and the exception is then rethrown to the caller.
                List<Object> paraList = new ArrayList<Object>();
                paraList.add(stackID);
                
            	DBUpdate.addDbUpdateDao(DELETE_SQL, paraList, null);
				throw e;
			}
		}
		LOGGER.error("TableOperator is null");
		return -1;
	}

    public String select(String stackID) {
        if (null == stackID) {
            LOGGER.error("stackID is null");
            return null;
        }
        StackStatusBean stackStatus = null;
        if (getTableOperator() != null) {
            // Null when no row has this stackid; an unavailable operator also ends in null below.
            stackStatus = table.selectByPrimaryKey(stackID);
            if (null == stackStatus) {
                LOGGER.error("bodyBean is null for stackID:{}", stackID);
                return null;
            }
            return stackStatus.getStackStatus();
        }
        LOGGER.error("TableOperator is null");
        return null;
    }

    public int insertBatch(List<Map<String, Object>> stacksStatusLst) {
        if(null == stacksStatusLst) {
            LOGGER.error("stackStatus is null");
            return -1;
        }
        // An empty list counts as success and returns 1 rather than 0, with nothing executed; a
        // null list returns -1.
        if(stacksStatusLst.isEmpty()) {
            LOGGER.error("stackStatus is empty");
            return 1;
        }
        UpdateOperator update = new UpdateOperator();
        update.setDataSourceName("SYSDATASOURCE_DEFAULT");
        update.setSql(INSERT_STACK_STATUS);
        SqlParameterSet sqlParamSet;
        for (Map<String, Object> aStackStatus : stacksStatusLst) {
            sqlParamSet = new SqlParameterSet();
            // Each map must hold String values under "stackid" and "stackstatus"; any other value
            // type fails the cast.
            sqlParamSet.addParameter((String)aStackStatus.get("stackid"));
            sqlParamSet.addParameter((String)aStackStatus.get("stackstatus"));
            update.addBatchParameter(sqlParamSet);
        }
        try {
			update.access();
		} catch (DBAccessException e) {
			LOGGER.error("insert into stack_status error : db access exception ", e);
			// An access failure returns -1, the same value as null input.
			return -1;
		}
        return update.getEffectCounts();
    }

    /**
     * Returns every row as a column map, or null if the query fails.
     */
    public List<Map<String, Object>> selectAll (){
        QueryOperator query = DBHelper.createQueryOperator();
        query.setSql(SELECT_ALL_STACKS_STATUS);

        try {
			query.access();
		} catch (DBAccessException e) {
			LOGGER.error("selectByVdcId(): db access exception ", e);
			return null;
		}
        return query.getSqlResultSet();
    }
    
}
