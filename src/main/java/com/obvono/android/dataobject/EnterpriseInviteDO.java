/*
 * Carries the enterprise id, class name and academic year of one invite as Strings, each null
 * until set through its setter after the no-argument constructor.
 */
package com.obvono.android.dataobject;

/**
 * An invitation to enrol in an enterprise (school) class.
 */
public class EnterpriseInviteDO {
    private String enterpriseId;
    private String className;
    /**
     * academicYear is free text and is not parsed here.
     */
    private String academicYear;

    public EnterpriseInviteDO() {
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }
}
