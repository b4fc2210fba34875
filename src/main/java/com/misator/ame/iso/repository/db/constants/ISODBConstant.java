/*
 * Holds the status codes, status strings and SQL text for ISO images, which are stored across two
 * tables: iso_repository holds one row per image, and org_iso_relation links an image to an
 * organization with a publish type. The joined queries match rows on iso.id = org.isoid, so an
 * image with no relation row is not returned by them. Every statement uses positional ?
 * placeholders, and the values bound to them must follow the order of the listed columns.
 */
package com.misator.ame.iso.repository.db.constants;

/**
 * ISO资源库 DB相关常量
 */
public class ISODBConstant {
    /*
     * error code or common status
     */
    public static final int SUCCESS = 0;
    public static final int UPDATE_SUCCESS = 1;
    public static final int FAIL = -1;

    /**
     * ISO镜像的normal表示，正常状态
     */
    public static final String NORMAL_STATUS = "normal";
    /**
     * ISO镜像的unnormal表示，非正常状态
     */
    public static final String UNNORMAL_STATUS = "unnormal";

    /*
     * ISO镜像的信息
     */
    public static final String INSERT_ISO_SQL = "INSERT INTO iso_repository"
            + "(id, name, filetype, fileostype, version, filesize, filepath, creator, creatorname, createtime, updatetime, status, description) VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /*
     * ISO镜像和组织关系的信息
     */
    public static final String INSERT_ORG_ISO_SQL = "INSERT INTO org_iso_relation"
            + "(orgid, isoid, publishtype)" + "VALUES (?, ?, ?);";

    /**
     * The text ends after the join condition with a trailing space and no placeholder or
     * semicolon, so further AND conditions can be appended directly.
     */
    public static final String QUERY_ISO_SQL =
            "SELECT id, name, filetype, fileostype, version, filesize, filepath, creator, "
                    + "creatorname, createtime, updatetime, status, description, orgid, publishtype "
                    + "FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid ";

    public static final String QUERY_ISO_BY_ORGID_SQL =
            "SELECT id, name, filetype, fileostype, version, filesize, filepath, creator, "
                    + "creatorname, createtime, updatetime, status, description, orgid, publishtype "
                    + "FROM iso_repository iso, org_iso_relation org WHERE iso.id=org.isoid and org.orgid = ?;";

    /**
     * Only iso_repository is read here, so unlike the two joined queries this returns no orgid or
     * publishtype and also finds images that have no relation row.
     */
    public static final String QUERY_ISO_BY_NAME_SQL =
            "SELECT " + "* "
                    + "FROM iso_repository "
                    + "WHERE name = ?;";

    /**
     * Removing an image needs both this and DELETE_ORG_ISO_SQL, one per table, each bound to the
     * same image id.
     */
    public static final String DELETE_ISO_SQL = "DELETE FROM iso_repository WHERE id = ? ;";

    public static final String DELETE_ORG_ISO_SQL = "DELETE FROM org_iso_relation WHERE isoid = ?;";

    /**
     * Bind order is new creator, update time, image id.
     */
    public static final String UPDATE_CREATOR_ISO_SQL = "UPDATE iso_repository SET creator=?, updatetime=? WHERE id = ? ;";

    /**
     * Bind order is new status, update time, image id; NORMAL_STATUS and UNNORMAL_STATUS are the
     * status strings defined here.
     */
    public static final String UPDATE_STATUS_ISO_SQL = "UPDATE iso_repository SET status=?, updatetime=? WHERE id = ? ;";

    /**
     * Update ISO Owner.
     */
    public static final String SQL_SET_OWNER =
            "UPDATE iso_repository SET creator = ? where creator = ?";

    /**
     * Update ISO Owner for specific user.
     */
    public static final String SQL_SET_OWNER_BY_USERID =
            "UPDATE iso_repository SET creator = ? where creator = ? and id in (select isoid from org_iso_relation where orgid=? )";



}
