// Stand-in for the application framework's persistence layer: the values of one statement of
// a batch, in the order of its placeholders.
package org.wcc.framework.persistence.access.operator;

import java.util.ArrayList;
import java.util.List;

public class SqlParameterSet
{
    private final List<Object> parameters = new ArrayList<Object>();

    public void addParameter(Object parameter)
    {
        parameters.add(parameter);
    }

    List<Object> getParameters()
    {
        return parameters;
    }

    @Override
    public String toString()
    {
        return parameters.toString();
    }
}
