/*
 * Holds the lowercase column keys for ISO records (id, name, filetype, filepath, status, orgid and
 * the like) and the allowed string values for the publish type and file type fields. Every value
 * is a String except ISO_FILE_PATH_LENGTH, which is the int 2.
 */
package com.misator.ame.iso.business.constants;

/**
 * 描述：变量类
 * 
 */
public class ISOConstants {
    /**
     * 文件绝对路径的层级
     */
    public static final int ISO_FILE_PATH_LENGTH = 2;
    
    /**ID字段 */
    public static final String ISO_FIELD_ID = "id";

    /**名称字段 */
    public static final String ISO_FIELD_NAME = "name";

    /**文件类型字段 */
    public static final String ISO_FIELD_FILETYPE = "filetype";

    /**操作系统类型字段 */
    public static final String ISO_FIELD_FILEOSTYPE = "fileostype";

    /**版本字段*/
    public static final String ISO_FIELD_VERSION = "version";

    /**文件大小字段*/
    public static final String ISO_FIELD_FILESIZE = "filesize";

    /**文件路径字段 */
    public static final String ISO_FIELD_FILEPATH = "filepath";

    /**创建者字段*/
    public static final String ISO_FIELD_CREATOR = "creator";

    /**创建者名称字段*/
    public static final String ISO_FIELD_CREATORNAME = "creatorname";

    /**创建时间字段*/
    public static final String ISO_FIELD_CREATETIME = "createtime";

    /**更新时间字段 */
    public static final String ISO_FIELD_UPDATETIME = "updatetime";

    /**状态字段 */
    public static final String ISO_FIELD_STATUS = "status";

    /**描述字段 */
    public static final String ISO_FIELD_DESCRIPTION = "description";

    /**组织ID字段 */
    public static final String ISO_FIELD_ORGID = "orgid";

    /**发布类型字段 */
    public static final String ISO_FIELD_PUBLISHTYPE = "publishtype";
    
    /**权限类别 0-系统默认，1-账户自建*/
    public static final String PUBLISH_TYPE_SYS = "0";
    /**
     * Publish types are the strings "0" and "1", not numbers, so values read from the publishtype
     * field must be compared with equals.
     */
    public static final String PUBLISH_TYPE_ORG = "1";
    
    /** ISO文件类型：操作系统 */
    public static final String ISO_FILE_TYPE_OS = "OS";
    
    /** ISO文件类型：软件 */
    public static final String ISO_FILE_TYPE_SOFTWARE = "Software";
}
