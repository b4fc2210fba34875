/*
 * Reads and writes the stack_output table, which holds key, value and description entries per
 * stack id. Queries turn rows into OutputInfo objects, either as a list for one stack or grouped
 * by stack id for several. Inserts and updates send one batched statement with one parameter set
 * per OutputInfo. Deletes remove all outputs of a stack and, when forced, record a failed delete
 * through DBUpdate before rethrowing. Each method creates its own operator from DBHelper, so calls
 * share no state.
 */
package com.misator.ame.application.repository;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.business.impl.DBUpdate;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.OutputInfo;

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

public class StackOutputDaoImpl{
	private final AppLogger LOGGER = AppLogger.getInstance(StackOutputDaoImpl.class);
	
	private final String SELECT_SQL = "select * from stack_output where stackid = ?";

	/**
	 * This ? is replaced in the text by the batch select with one placeholder per non-null stack
	 * id; it is not bound directly.
	 */
	private final String BATCH_SELECT_SQL = "select * from stack_output where stackid in (?)";
	
	private final String INSERT_SQL = "insert into stack_output ("
			+ "stackid, outputkey, outputvalue, description) values (?,?,?,?);";
	
	private final String UPDATE_SQL = "update stack_output set outputvalue=? where stackid=? and outputkey=?;";
	
	private final String DELETE_SQL = "delete from stack_output where stackid=?;";
	
	/**
	 * Column names used to read values from RsDataSet rows.
	 */
	private final String COL_STACK_ID = "stackid";
	
	private final String COL_OUTPUT_KEY = "outputkey";
	
	private final String COL_OUTPUT_VALUE = "outputvalue";
	
	private final String COL_DESCRIPTION = "description";
	
	/**
	 * Description : 用于获得存储于数据库中的堆栈输出参数
	 * @param stackID 堆栈ID
	 * @return List<OutputInfo> 堆栈输出参数列表
	 * 
	 */
	public List<OutputInfo> select(String stackID) {
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.error("stackID is null");
			// Null signals an invalid id, while a valid id with no rows gives an empty list.
			return null;
		}

		QueryOperator operator = DBHelper.createQueryOperator();
		operator.addParameter(stackID);
		String sqlString = SELECT_SQL;
		operator.setSql(sqlString);
		LOGGER.info("SQL will be executed: {}", sqlString);

		operator.access();
		List<OutputInfo> outputs = new ArrayList<OutputInfo>();

		if (operator.resultSetAvailable()) {
			RsDataSet rs = new RsDataSet(operator.getSqlResultSet());

			// OutputInfo takes description, key and value in that order, and the stack id is not
			// passed in. next() advances the cursor only after the current row is read.
			for (int i = 0; i < rs.rowCount; i++) {
				OutputInfo info = new OutputInfo(rs.getFieldValueAsString(COL_DESCRIPTION),
						rs.getFieldValueAsString(COL_OUTPUT_KEY),
						rs.getFieldValueAsString(COL_OUTPUT_VALUE));
				outputs.add(info);
				rs.next();
			}
			
			rs.clearAll();
		}
		
		return outputs;
	}

	/**
	 * Description : 批量获得存储于数据库中的堆栈输出参数
	 * @param stackIDs 堆栈ID數組
	 * @return Map<String, List<OutputInfo>> 堆栈ID和其输出参数列表的映射
	 * 
	 */
	public Map<String, List<OutputInfo>> select(List<String> stackIDs) {
		if (StringHelper.isNullOrEmpty(stackIDs)) {
			LOGGER.error("Input parameter is null or empty. stackIDs = {}", stackIDs);
			return null;
		}

		QueryOperator operator = DBHelper.createQueryOperator();
		StringBuilder inSql = new StringBuilder();
		
		// Null ids are skipped so placeholders and bound parameters stay matched; example: ["s1",
		// "s2"] gives "... stackid in (?,?)".
		for (String id: stackIDs) {
			if (null == id) {
				LOGGER.error("id is null, so no need to query by it, stackIDs:{}", stackIDs);
				continue;
			}

			inSql.append("?").append(",");
			operator.addParameter(id);
		}
		
        /*
		 * remove ","
		 */
        int pos = inSql.lastIndexOf(",");
        // Reached only when every id was null.
        if (-1 == pos) {
            LOGGER.error("inSql without ,");
            return null;
        }
        inSql.deleteCharAt(pos);
        
		String sql = BATCH_SELECT_SQL.replace("?", inSql.toString());
		operator.setSql(sql);
		LOGGER.info("SQL will be executed: {}", sql);

		operator.access();
		
		// Stays null when no result set is available, so callers get null both for invalid input
		// and for no rows.
		Map<String, List<OutputInfo>> outputMap = null;
		
		if (operator.resultSetAvailable()) {
		    outputMap = new HashMap<String,List<OutputInfo>>();
		    RsDataSet rs = new RsDataSet(operator.getSqlResultSet());
		    String tmpStackID = null;

            for (int i = 0; i < rs.rowCount; i++) {
                // Rows are grouped by stackid, so a stack with no outputs gets no key at all
                // rather than an empty list.
                tmpStackID = rs.getFieldValueAsString(COL_STACK_ID);
                OutputInfo info = new OutputInfo(rs.getFieldValueAsString(COL_DESCRIPTION),
                        rs.getFieldValueAsString(COL_OUTPUT_KEY),
                        rs.getFieldValueAsString(COL_OUTPUT_VALUE));
                
                if (outputMap.containsKey(tmpStackID)) {
                    outputMap.get(tmpStackID).add(info);
                }
                else {
                    List<OutputInfo> tmpOutputs = new ArrayList<OutputInfo>();
                    tmpOutputs.add(info);
                    outputMap.put(tmpStackID,tmpOutputs);
                }
                
                rs.next();
            }
            
            rs.clearAll();
		}
		
		return outputMap;
	}

	/**
	 * Description : 在Output数据表中插入输出参数rows
	 * @param stackID 堆栈ID
	 * @param stackOutputs stack输出参数列表
	 * @return int[] 添加成功的行数
	 */
	public int[] insert(String stackID, List<OutputInfo> stackOutputs) {
		if (StringHelper.isNullOrEmpty(stackID) || null == stackOutputs || stackOutputs.isEmpty()) {
			LOGGER.error("Insert output failed, stackID is null or output is empty or null");
			return new int[0];
		}

		UpdateOperator update = DBHelper.createUpdateOperator();
		String sqlString = INSERT_SQL;
		update.setSql(sqlString);
		SqlParameterSet sps = null;

		// Each parameter set follows INSERT_SQL's column order: stackid, outputkey, outputvalue,
		// description. Null entries are skipped.
		for (OutputInfo outputInfo: stackOutputs) {
			if (null == outputInfo) {
				LOGGER.error("outputInfo is null, so doesn't save it, stackOutputs:{}", stackOutputs);
				continue;
			}

			sps = new SqlParameterSet();
			sps.addParameter(new SqlParameter(Types.VARCHAR, stackID));
			
			// An empty key ends the whole call before access runs, so outputs already collected in
			// this loop are not written either.
			if (StringHelper.isNullOrEmpty(outputInfo.getOutputKey())) {
				LOGGER.error("Insert failed, output key is null or empty");
				return new int[0];
			}

			sps.addParameter(new SqlParameter(Types.VARCHAR, outputInfo.getOutputKey()));
			sps.addParameter(new SqlParameter(Types.VARCHAR, outputInfo.getOutputValue()));
			sps.addParameter(new SqlParameter(Types.VARCHAR, outputInfo.getDescription()));

			update.addBatchParameter(sps);
		}

		update.access();
		LOGGER.debug("Insert output finished, stackID : {}", stackID);

		// One count per batched parameter set, as reported by the operator.
		return update.getBatchEffectCounts();
	}

	/**
	 * Description : 请注意！在Output数据表中这个方法只会更新输出参数的key对应的value
	 * @param stackID 堆栈ID
	 * @param stackOutputs stack输出参数列表，其中description分量对这一方法无效
	 * @return int[] 批量更新成功的行数
	 */
	public int[] update(String stackID, List<OutputInfo> stackOutputs) {
		if (StringHelper.isNullOrEmpty(stackID) || null == stackOutputs || stackOutputs.isEmpty()) {
			LOGGER.error("Update failed, empty stackID or the outputs is empty");
			return new int[0];
		}

		UpdateOperator update = DBHelper.createUpdateOperator();
		String sqlString = UPDATE_SQL;
		update.setSql(sqlString);
		SqlParameterSet sps = null;

		for (OutputInfo outputInfo: stackOutputs) {
			if (null == outputInfo) {
				LOGGER.error("outputInfo is null, so doesn't update it, stackOutputs:{}", stackOutputs);
				continue;
			}

			sps = new SqlParameterSet();
			
			// The same rule as insert applies: a missing key returns an empty array before
			// anything runs.
			if (StringHelper.isNullOrEmpty(outputInfo.getOutputKey())) {
				LOGGER.error("Update output failed, invalid out key");
				return new int[0];
			}

			// Order follows UPDATE_SQL: the value for SET, then stackid and outputkey for the
			// WHERE clause. The description is never sent, and a key not in the table updates no
			// row.
			sps.addParameter(new SqlParameter(Types.VARCHAR, outputInfo.getOutputValue()));
			sps.addParameter(new SqlParameter(Types.VARCHAR, stackID));
			sps.addParameter(new SqlParameter(Types.VARCHAR, outputInfo.getOutputKey()));

			update.addBatchParameter(sps);
		}

		update.access();
		LOGGER.debug("Update output finished, stackID : {}", stackID);

		return update.getBatchEffectCounts();
	}

	/**
	 * Description : 在Output数据表中删除某一堆栈的所有输出参数
	 * @param stackID 堆栈ID
	 * @param force 为true时执行失败会将该删除语句记入待重试更新后再抛出异常
     * @return int 影响的行数
	 */
	public int delete(String stackID, boolean force) {
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.error("Delete output failed, stackID is null or empty");
			return -1;
		}

		UpdateOperator update = DBHelper.createUpdateOperator();
		String sqlString = DELETE_SQL;
		update.setSql(sqlString);
		update.addParameter(stackID);
        // A separate list copy of the parameter is kept for DBUpdate.addDbUpdateDao, which
        // receives the SQL text and its parameters rather than the operator.
        List<Object> paraList = new ArrayList<Object>();
        paraList.add(stackID);
        if (force) {
            try {
                update.access();
            } catch (DBOperatorException e) {
                // Recording happens only for DBOperatorException and only when force is set; the
                // exception is still rethrown, so the caller sees the failure either way.
                DBUpdate.addDbUpdateDao(sqlString, paraList, null);
                throw e;
            }
        }
        else {
            // Without force, a failure propagates and nothing is recorded.
            update.access();
        }

        LOGGER.debug("Delete output finished, stackID : {}", stackID);
        // Number of rows removed; 0 when the stack had no outputs.
        return update.getEffectCounts();
    }
}
