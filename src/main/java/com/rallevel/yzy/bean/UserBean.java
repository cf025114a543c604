/*
 * Holds a user's account, organization, job and role attributes plus a token and merchant name as
 * one serializable object. No constructor is declared, and only setMerchantName and setToken
 * assign fields. Every other field therefore stays at its Java default (null, 0 or false) unless
 * it is filled from outside this class's shown methods. Most methods are plain getters, and
 * toString joins most fields into one diagnostic string.
 */
package com.rallevel.yzy.bean;

import com.rallevel.yzy.common.NoProGuard;

import java.io.Serializable;

public class UserBean implements Serializable, NoProGuard {
    private String userUuid;
    private String token;
    /**
     * userId and userid are two separate long fields with separate getters; nothing here keeps
     * them in sync, so reading one never reflects the other.
     */
    private long userId;
    private long userid;
    /**
     * Distinct from the username field further down; each has its own getter and both appear in
     * toString.
     */
    private String userName;
    /**
     * Its getter is isManager(), while getManager() returns the unrelated String field manager.
     */
    private boolean isManager;
    private boolean personStatus;
    private String deptName;
    private String personalInfo;
    private long ptUserId;
    private String segment5;
    private String segment4;
    private String mobiletel;
    private String jobFamilyName;
    private String iconUrl;
    private String jobName;
    private String degree;
    private String deptId;
    private String telephone;
    private String identityCard;
    private String jobId;
    private String currentRoleId;
    /**
     * dbid, ptUserId, projectId and roleid are longs, so an unset value reads as 0 rather than
     * null.
     */
    private long dbid;
    private String roleName;
    private String userType;
    private String projectName;
    private long projectId;
    private int status;
    private String lastName;
    private String gender;
    private long roleid;
    private String userCode;
    private String jobLevelCode;
    private String email;
    private String truename;
    private String manager;
    private String jobGradeId;
    private String fullName;
    private String dateOfBirth;
    /**
     * A long, unlike the String dateOfBirth, and 0 when never assigned.
     */
    private long inComeDate;
    private String jobGradeName;
    private String superior;
    private String jobFamilyId;
    private String username;
    /**
     * Read through two getters, getIsProjectManager() and isProjectManager(), which return the
     * same value.
     */
    private boolean isProjectManager;
    private String merchantName;
    private String apiUrl;

    public String getUserUuid() {
        return userUuid;
    }

    /**
     * Null until setToken runs, since no other method in this class assigns token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns userId, not userid; getUserid() below reads the other field.
     */
    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the mobile field declared just below; mobiletel and telephone are separate fields
     * with their own getters.
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * Placed between methods, which has no effect on initialization; like most fields it is never
     * assigned in this class.
     */
    private String mobile;

    public boolean isManager() {
        return isManager;
    }


    public boolean isPersonStatus() {
        return personStatus;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public long getPtUserId() {
        return ptUserId;
    }

    public String getSegment5() {
        return segment5;
    }

    public String getSegment4() {
        return segment4;
    }

    public String getMobiletel() {
        return mobiletel;
    }

    public String getJobFamilyName() {
        return jobFamilyName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getJobName() {
        return jobName;
    }

    public String getDegree() {
        return degree;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getJobId() {
        return jobId;
    }

    public String getCurrentRoleId() {
        return currentRoleId;
    }

    public long getDbid() {
        return dbid;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getUserType() {
        return userType;
    }

    public String getProjectName() {
        return projectName;
    }

    public long getProjectId() {
        return projectId;
    }

    public int getStatus() {
        return status;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public long getRoleid() {
        return roleid;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getJobLevelCode() {
        return jobLevelCode;
    }

    public String getEmail() {
        return email;
    }

    public String getTruename() {
        return truename;
    }

    public String getManager() {
        return manager;
    }

    public String getJobGradeId() {
        return jobGradeId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public long getInComeDate() {
        return inComeDate;
    }

    public String getJobGradeName() {
        return jobGradeName;
    }

    public String getSuperior() {
        return superior;
    }

    public String getJobFamilyId() {
        return jobFamilyId;
    }

    public String getUsername() {
        return username;
    }

    public long getUserid() {
        return userid;
    }


    public boolean getIsProjectManager() {
        return isProjectManager;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * One of only two methods that change the object after creation; a null argument is stored as
     * is.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Despite the name, this also overwrites merchantName, so passing null as the first argument
     * clears a merchant name set earlier by setMerchantName.
     */
    public void setToken(String merchantName, String token) {
        this.merchantName = merchantName;
        this.token = token;
    }

    /**
     * Same result as getIsProjectManager(); both read the single isProjectManager field.
     */
    public boolean isProjectManager() {
        return isProjectManager;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Leaves out userUuid, merchantName and apiUrl, so two beans that differ only in those print
     * the same string.
     */
    @Override
    public String toString() {
        // userId and userid are longs but are wrapped in quotes here, so userId=42 prints as
        // userId='42', while other longs such as ptUserId print bare.
        return "UserBean{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", userid='" + userid + '\'' +
                ", userName='" + userName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", isManager=" + isManager +
                ", personStatus=" + personStatus +
                ", deptName='" + deptName + '\'' +
                ", personalInfo='" + personalInfo + '\'' +
                ", ptUserId=" + ptUserId +
                ", segment5='" + segment5 + '\'' +
                ", segment4='" + segment4 + '\'' +
                ", mobiletel='" + mobiletel + '\'' +
                ", jobFamilyName='" + jobFamilyName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", jobName='" + jobName + '\'' +
                ", degree='" + degree + '\'' +
                ", deptId='" + deptId + '\'' +
                ", telephone='" + telephone + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", jobId='" + jobId + '\'' +
                ", currentRoleId='" + currentRoleId + '\'' +
                ", dbid=" + dbid +
                ", roleName='" + roleName + '\'' +
                ", userType='" + userType + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectId=" + projectId +
                ", status=" + status +
                ", lastName='" + lastName + '\'' +
                ", gender='" + gender + '\'' +
                ", roleid=" + roleid +
                ", userCode='" + userCode + '\'' +
                ", jobLevelCode='" + jobLevelCode + '\'' +
                ", email='" + email + '\'' +
                ", truename='" + truename + '\'' +
                ", manager='" + manager + '\'' +
                ", jobGradeId='" + jobGradeId + '\'' +
                ", fullName='" + fullName + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", inComeDate=" + inComeDate +
                ", jobGradeName='" + jobGradeName + '\'' +
                ", superior='" + superior + '\'' +
                ", jobFamilyId='" + jobFamilyId + '\'' +
                ", username='" + username + '\'' +
                ", isProjectManager=" + isProjectManager +
                '}';
    }
}
