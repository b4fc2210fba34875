// Stand-in for the storage of the platform's other servers, whose stand-ins run in the launcher's
// process: each stand-in keeps its state as one JSON document in csm.standin_state, written when
// the state changes and read when the stand-in is first used, so that the state outlives a restart
// of the engine as the real servers' state does. It is written on a connection of its own, outside
// the engine's transactions.
package org.wcc.appServer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.wcc.framework.persistence.access.base.DataSourceManager;

/**
 * The saved state of the stand-ins, by name.
 */
public final class StandInState
{
    private static final String DATA_SOURCE = "SYSDATASOURCE_DEFAULT";

    /** Fields are the state, whatever their getters say. */
    private static final ObjectMapper JSON = JsonMapper.builder()
            .visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.ALLOW_FINAL_FIELDS_AS_MUTATORS, true)
            .build();

    private StandInState()
    {
    }

    /**
     * @return the state saved under the name, or null when none is
     */
    public static <T> T load(String name, Class<T> type)
    {
        try (Connection conn = DataSourceManager.open(DATA_SOURCE);
                PreparedStatement statement = conn.prepareStatement(
                        "SELECT state FROM csm.standin_state WHERE name = ?"))
        {
            statement.setString(1, name);
            try (ResultSet rs = statement.executeQuery())
            {
                return rs.next() ? JSON.readValue(rs.getString(1), type) : null;
            }
        }
        catch (SQLException | IOException e)
        {
            throw new IllegalStateException("the state of " + name + " cannot be read", e);
        }
    }

    /**
     * Saves the state under the name, in place of what was saved before.
     */
    public static void save(String name, Object state)
    {
        try (Connection conn = DataSourceManager.open(DATA_SOURCE);
                PreparedStatement statement = conn.prepareStatement("INSERT INTO csm.standin_state (name, state) "
                        + "VALUES (?, ?) ON CONFLICT (name) DO UPDATE SET state = EXCLUDED.state"))
        {
            statement.setString(1, name);
            statement.setString(2, JSON.writeValueAsString(state));
            statement.executeUpdate();
        }
        catch (SQLException | IOException e)
        {
            throw new IllegalStateException("the state of " + name + " cannot be saved", e);
        }
    }
}
