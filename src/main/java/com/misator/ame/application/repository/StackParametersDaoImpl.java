/*
 * Reads and writes the name/value/description parameters stored per stack in the stack_parameter
 * table. Each method builds its SQL and bound values on a new operator from DBHelper, runs it with
 * access(), and then reads either the result set or the affected counts from that same operator,
 * so calls share no state. The two select methods return different shapes: one gives a flat list
 * for a single stack, the other groups rows from many stacks into a map keyed by stackid.
 */
package com.misator.ame.application.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.impl.DBUpdate;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackParameter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.QueryOperator;
import org.wcc.framework.persistence.access.operator.RsDataSet;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.SqlParameterSet;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

/**
 * Stack parameters DAO implementation.
 */
public class StackParametersDaoImpl {
	
	private final AppLogger LOGGER = AppLogger.getInstance(StackParametersDaoImpl.class);

    /**
     * Bound to one stack ID; every column is fetched, but only the name, value and description
     * columns are read back.
     */
    private final String SELECT_SQL = "select * from stack_parameter where stackid = ?";
    
    // 使用in批量查询Stack参数
    private final String BATCH_SEL_SQL = "select * from stack_parameter where stackid in (?)";

    private final String COL_STACK_ID = "stackid";
    private final String COL_PARAMETER_NAME = "parametername";
    private final String COL_PARAMETER_VALUE = "parametervalue";
    private final String COL_DESCRIPTION = "description";

    private final String INSERT_SQL = "insert into stack_parameter "
            + "(stackid, parametername, parametervalue, description) values (?,?,?,?);";

    /**
     * Bind order is new value, then stackID, then parameter name, and update() fills each
     * parameter set in exactly that order.
     */
    private final String UPDATE_SQL = "update stack_parameter set parametervalue=? where stackid=? and parametername=?;";

    private final String DELETE_SQL = "delete from stack_parameter where stackid=?;";

    /**
     * Returns null for a null or empty ID but an empty list when the query gives no result set, so
     * callers must handle both.
     */
    public List<StackParameter> select(String stackID) {
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("Input parameter is null or empty. stackID={}", stackID);
            return null;
        }
        QueryOperator operator = DBHelper.createQueryOperator();
        operator.addParameter(stackID);
        operator.setSql(SELECT_SQL);
        LOGGER.info("SQL will be executed: {}", SELECT_SQL);
        operator.access();
        List<StackParameter> params = new ArrayList<StackParameter>();
        if (operator.resultSetAvailable()) {
            RsDataSet rs = new RsDataSet(operator.getSqlResultSet());
            // Each row is read at the current cursor position and the cursor is advanced
            // afterwards, so rowCount passes visit every row once; clearAll releases the data set
            // when done.
            for (int i = 0; i < rs.rowCount; i++) {
                StackParameter param = new StackParameter(rs.getFieldValueAsString(COL_PARAMETER_NAME),
                        rs.getFieldValueAsString(COL_PARAMETER_VALUE), rs.getFieldValueAsString(COL_DESCRIPTION));
                params.add(param);
                rs.next();
            }
            rs.clearAll();
        }
        return params;
    }

    /**
     * Batches one insert per non-null parameter and runs them all in one access() call. Null
     * entries are skipped with a log, but one entry with a null or empty key aborts the whole call
     * with an empty array. Because access() is only reached after the loop, nothing is sent in
     * that case.
     */
    public int[] insert(String stackID, List<StackParameter> stackParameters) {
        if (StringHelper.isNullOrEmpty(stackID) || (null == stackParameters) || stackParameters.isEmpty()) {
            LOGGER.error("Insert parameter failed, empty stackID or parameters is null or empty");
            return new int[0];
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(INSERT_SQL);
        SqlParameterSet sps = null;
        for (StackParameter parameter : stackParameters) {
            if (null == parameter) {
                LOGGER.error("parameter is null, so no need to save it");
                continue;
            }
            // A new set is needed per entry because each batch row keeps its own bound values; the
            // four values follow the column order stackid, parametername, parametervalue,
            // description.
            sps = new SqlParameterSet();
            sps.addParameter(new SqlParameter(Types.VARCHAR, stackID));
            if (StringHelper.isNullOrEmpty(parameter.getParameterKey())) {
                LOGGER.error("Insert parameter failed, parameterkey is null or empty");
                return new int[0];
            }
            sps.addParameter(new SqlParameter(Types.VARCHAR, parameter.getParameterKey()));
            sps.addParameter(new SqlParameter(Types.VARCHAR, parameter.getParameterValue()));
            sps.addParameter(new SqlParameter(Types.VARCHAR, parameter.getDescription()));
            update.addBatchParameter(sps);
        }
        update.access();
        return update.getBatchEffectCounts();
    }

    /**
     * Uses the same batching and abort rules as insert(), but each row changes only
     * parametervalue, on the row matched by stackID and parameter name.
     */
    public int[] update(String stackID, List<StackParameter> stackParameters) {
        if (StringHelper.isNullOrEmpty(stackID) || (null == stackParameters) || stackParameters.isEmpty()) {
            LOGGER.error("Update parameter failed, empty stackID or parameters null or empty");
            return new int[0];
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(UPDATE_SQL);
        SqlParameterSet sps = null;
        for (StackParameter parameter : stackParameters) {
            if (null == parameter) {
                LOGGER.error("parameter is null, so no need to update it");
                continue;
            }
            sps = new SqlParameterSet();
            sps.addParameter(new SqlParameter(Types.VARCHAR, parameter.getParameterValue()));
            sps.addParameter(new SqlParameter(Types.VARCHAR, stackID));
            if (StringHelper.isNullOrEmpty(parameter.getParameterKey())) {
                LOGGER.error("Update parameter failed, parameter key is null or empty");
                return new int[0];
            }
            sps.addParameter(new SqlParameter(Types.VARCHAR, parameter.getParameterKey()));
            update.addBatchParameter(sps);
        }
        update.access();
        return update.getBatchEffectCounts();
    }

    /**
     * Returns -1 for an empty ID, otherwise the affected-row count. The force flag only changes
     * failure handling: with force, a DBOperatorException first passes the delete SQL and its
     * stackID to DBUpdate.addDbUpdateDao and is then rethrown, so the caller still sees the
     * failure.
     */
    public int delete(String stackID, boolean force) {
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("Delete failed, stackID is null or empty");
            return -1;
        }
        UpdateOperator update = DBHelper.createUpdateOperator();
        update.setSql(DELETE_SQL);
        update.addParameter(stackID);
        
        // Holds the same stackID as the bound parameter, in the list form passed to
        // DBUpdate.addDbUpdateDao on failure.
        List<Object> paraList = new ArrayList<Object>();
        paraList.add(stackID);
        
        if (force) {
            try {
                update.access();
            } catch (DBOperatorException e) {
                DBUpdate.addDbUpdateDao(DELETE_SQL, paraList, null);
                throw e;
            }
        } else {
            update.access();
        }

        return update.getEffectCounts();
    }
    
    /**
     * 根据stackid来批量获取Stack的参数列表
     */
    public Map<String, List<StackParameter>> select(List<String> stackIDs) {
        // Returns null for a null or empty list, for a list whose IDs are all null, and for a
        // query with no result set. Otherwise each stackid maps to its rows in result order.
        if (StringHelper.isNullOrEmpty(stackIDs)) {
            LOGGER.error("Input parameter is null or empty. stackIDs = {}", stackIDs);
            return null;
        }
        QueryOperator query = DBHelper.createQueryOperator();
        StringBuilder inSqlString = new StringBuilder();
        for (String stackID: stackIDs) {
        	if (null == stackID) {
        		continue;
        	}
        	// Adds one placeholder per non-null ID and binds the IDs in the same order. For IDs
        	// [a, null, b] this builds "?,?," and binds a and b.
        	inSqlString.append("?,");
        	query.addParameter(stackID);
        }
    	// Strips the trailing comma, so the example becomes "?,?" and the SQL reads "... stackid
    	// in (?,?)". With no comma, every ID was null and there is nothing to query.
    	int pos = inSqlString.lastIndexOf(",");
    	if (-1 == pos) {
    		LOGGER.error("inSql without ,");
    		return null;
    	}
    	inSqlString.deleteCharAt(pos);
    	// String.replace swaps every ?, which works here because the template holds exactly one.
    	String sql = BATCH_SEL_SQL.replace("?", inSqlString.toString());

    	query.setSql(sql);
        LOGGER.info("SQL will be executed: {}", sql);
        query.access();
        Map<String, List<StackParameter>> paramMap = null;
        if (query.resultSetAvailable()) {
        	paramMap = new HashMap<String, List<StackParameter>>();
            RsDataSet rsDataSet = new RsDataSet(query.getSqlResultSet());
            String tempStackId = null;
            for (int i = 0; i < rsDataSet.rowCount; i++) {
            	tempStackId = rsDataSet.getFieldValueAsString("stackid");
                StackParameter param = new StackParameter(rsDataSet.getFieldValueAsString(COL_PARAMETER_NAME),
                        rsDataSet.getFieldValueAsString(COL_PARAMETER_VALUE), rsDataSet.getFieldValueAsString(COL_DESCRIPTION));
                // Rows with the same stackid are appended to one list, so a stack with three
                // parameter rows gives one key with three entries; stacks with no rows get no key.
                if (paramMap.containsKey(tempStackId)) {
                	paramMap.get(tempStackId).add(param);
                }
                else {
                	List<StackParameter> paramList = new ArrayList<StackParameter>();
                	paramList.add(param);
                	paramMap.put(tempStackId, paramList);
                }
                rsDataSet.next();
            }
            rsDataSet.clearAll();
        }
        return paramMap;
    }

}
