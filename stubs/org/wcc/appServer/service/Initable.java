// Stand-in for the application server: a part that the server initialises at start.
package org.wcc.appServer.service;

public interface Initable
{
    void init();
}
