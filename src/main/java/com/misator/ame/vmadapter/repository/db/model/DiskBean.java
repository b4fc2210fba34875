/*
 * Serializable record of one disk of a VM template: name, size, template id and a simplify flag.
 * It supplies these in a fixed order as an SqlParameterSet for inserting the disk.
 */
package com.misator.ame.vmadapter.repository.db.model;

import java.io.Serializable;

import org.wcc.framework.persistence.access.operator.SqlParameterSet;

public class DiskBean implements Serializable {

    private static final long serialVersionUID = 4966545353892845713L;

    private Long diskId;

    private String vmTemplateId;

    private String diskName;

    private Integer diskSize;

    private Boolean isSimplify;

    /**
     * The only constructor, so diskId starts as null and can only be set through setDiskId.
     * Wrapper types let size and flag be null.
     */
    public DiskBean(String vmTemplateId, String diskName, Integer diskSize, Boolean isSimplify) {
        super();
        this.vmTemplateId = vmTemplateId;
        this.diskName = diskName;
        this.diskSize = diskSize;
        this.isSimplify = isSimplify;
    }

    /**
     * The order is name, size, template id, simplify flag, which differs from CommandBean's order,
     * where the template id comes first. The diskId is not included. A null size or flag is added
     * as it is.
     */
    public SqlParameterSet transformForInsertDisk() {
        SqlParameterSet sqlParamSet = new SqlParameterSet();
        // 0_Name
        sqlParamSet.addParameter(this.diskName);
        // 1_size
        sqlParamSet.addParameter(this.diskSize);
        // 2_FK_VmTemplateID
        sqlParamSet.addParameter(this.vmTemplateId);
        // 3_IsSimplify
        sqlParamSet.addParameter(this.isSimplify);

        return sqlParamSet;
    }

    public Long getDiskId() {
        return diskId;
    }

    public void setDiskId(Long diskId) {
        this.diskId = diskId;
    }

    public String getVmTemplateId() {
        return vmTemplateId;
    }

    public void setVmTemplateId(String vmTemplateId) {
        this.vmTemplateId = vmTemplateId;
    }

    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String diskName) {
        this.diskName = diskName;
    }

    public Integer getDiskSize() {
        return diskSize;
    }

    public void setDiskSize(Integer diskSize) {
        this.diskSize = diskSize;
    }

    public Boolean getIsSimplify() {
        return isSimplify;
    }

    public void setIsSimplify(Boolean isSimplify) {
        this.isSimplify = isSimplify;
    }

}
