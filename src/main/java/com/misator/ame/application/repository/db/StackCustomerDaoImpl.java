/*
 * Reads and writes rows of the stack_customer table in the SYSDATASOURCE_DEFAULT data source, one
 * StackCustomerBean per row, keyed by stack ID. Every public method reaches the table through
 * getTableOperator. Whichever method runs first therefore builds the shared operator and can fail
 * with DBOperatorException. getCustomAppIDs keeps only the rows created as customer stacks and
 * returns just their IDs.
 */
package com.misator.ame.application.repository.db;

import com.misator.ame.application.repository.db.model.StackCustomerBean;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.TableOperator;
import org.wcc.framework.persistence.dao.DaoFactoryException;

public class StackCustomerDaoImpl {
	private AppLogger LOGGER = AppLogger.getInstance(StackCustomerDaoImpl.class);
	
	private TableOperator<StackCustomerBean> table;
	
	public int insert(StackCustomerBean bean){
		LOGGER.info("Enter StackCustomerDaoImpl.insert:{}", bean);
		// Logs the whole bean through its toString before handing it to the operator, and returns
		// the operator's int result unchanged.
		return getTableOperator().insert(bean);
	}
	
	public int delete(String stackID) {
		LOGGER.info("Enter StackCustomerDaoImpl.delete. stackID:{}", stackID);
		// stackID is the primary key of stack_customer, the same key that select looks up by.
		return getTableOperator().deleteByPrimaryKey(stackID);
	}
	
	public StackCustomerBean select(String stackID) {
		LOGGER.info("Enter StackCustomerDaoImpl.select. stackID:{}", stackID);
		return getTableOperator().selectByPrimaryKey(stackID);
	}
	
	public List<String> getCustomAppIDs() {
		// The type value is bound as a parameter rather than joined into the SQL text. Only rows
		// whose createtype equals the string form of StackType.CUSTOMER come back, and their IDs
		// keep the order the operator returns them in.
		List<StackCustomerBean> allCustomApp = getTableOperator().selectByWhereCondition(" where createtype = ?", new Object[]{StackType.CUSTOMER.toString()});
		List<String> retur = new ArrayList<String>();
		for (StackCustomerBean e : allCustomApp) {
			retur.add(e.getStackID());
		}
		LOGGER.debug("getCustomAppIDs: retur={}", retur);
		return retur;
	}
	
	/**
	 * The operator is built on first use and then cached. If construction throws, the error is
	 * logged, rethrown as a DBOperatorException, and the next call tries again.
	 */
	private TableOperator<StackCustomerBean> getTableOperator() {
		if (null != table) {
			return table;
		}
		
		try {
			table = new TableOperator<StackCustomerBean>("SYSDATASOURCE_DEFAULT", "stack_customer", StackCustomerBean.class);
		} catch (DaoFactoryException de) {
			LOGGER.error("new TableOperator<TemplateBodyTableBean> failed!", de);
			throw new DBOperatorException("new TableOperator<StackCustomerBean> failed", de);
		} catch(Exception e) {
			LOGGER.error("new TableOperator<TemplateBodyTableBean> failed!", e);
			throw new DBOperatorException("new TableOperator<StackCustomerBean> failed", e);
		}
		return table;
	}

}
