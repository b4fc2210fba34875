// Stand-in for the platform's data access security: the algorithms a stored secret is encrypted
// with.
package com.huawei.goku.framework.dao.security.model;

/**
 * The algorithms a stored secret is encrypted with.
 */
public enum Algorithm
{
    AES128
}
