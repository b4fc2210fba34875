/*
 * Enumerates the operation names the AME service supports, covering stack lifecycle and queries,
 * template management, and resource and deployment-package handling.
 */
package com.misator.ame.application.business.constants;

/**
 * AME支持的方法
 */
public enum AMEMethod {
    CREATESTACK,
    DESCRIBESTACKS,
    STARTSTACK,
    STOPSTACK,

    DELETESTACK,
    DESCRIBESTACKRESOURCES,
    CREATETEMPLATE,
    DELETETEMPLATE,
    GETSTACKTEMPLATEBODY,
    DESCRIBETEMPLATES,
    UPDATETEMPLATE,

    REGISTERRESOURCE,       //注册资源
    DELETERESOURCE,         //删除Resource
    EXPORTPACKAGE,          //导出多资源部署包
    DESCRIBEPACKAGETASK,    //查询单个导出部署包的任务信息
    COPYTEMPLATE,           //拷贝部署模板
    MATCHPACKAGE,
    IMPORTPACKAGE,          //导入部署包
}
