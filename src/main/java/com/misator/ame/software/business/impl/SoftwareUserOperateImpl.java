/*
 * Reassigns every row of the named table whose userid equals orgUserId to desUserId with one
 * parameterized UPDATE, and returns the number of rows changed. It returns -1 when an argument is
 * null or empty or the table name is not a plain identifier.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.util.StringHelper;

import java.util.regex.Pattern;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.SqlParameter;
import org.wcc.framework.persistence.access.operator.UpdateOperator;

public class SoftwareUserOperateImpl
{
    private final AppLogger LOGGER = AppLogger.getInstance(SoftwareUserOperateImpl.class);

    private final String SQL_UPDATE = "update ";

    private final String SQL_SET_USERID = " set userid = ? where userid = ?";

    // table names cannot be bound as parameters, so only plain identifiers are put into the statement
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

    public int deleteUser(final String tableName, final String orgUserId, final String desUserId)
    {
        if (StringHelper.isNullOrEmpty(tableName) || StringHelper.isNullOrEmpty(orgUserId)
                || StringHelper.isNullOrEmpty(desUserId))
        {
            LOGGER.error("tableName:{}, orgUserId({}), desUserId({}) is null or empty", tableName, orgUserId, desUserId);
            return -1;
        }
        // For example, t_user_2 passes, while app.user or a name with spaces fails and no
        // statement is run.
        if (!TABLE_NAME_PATTERN.matcher(tableName).matches())
        {
            LOGGER.error("tableName:{} is illegal", tableName);
            return -1;
        }
        final UpdateOperator update = DBHelper.createUpdateOperator();
        StringBuilder builder = new StringBuilder();
        builder.append(SQL_UPDATE).append(tableName).append(SQL_SET_USERID);
        update.setSql(builder.toString());
        // Parameters bind in placeholder order: the first ? takes the new value desUserId and the
        // second takes the match value orgUserId.
        update.addParameter(new SqlParameter(desUserId));
        update.addParameter(new SqlParameter(orgUserId));
        update.access();
        return update.getEffectCounts();
    }
}
