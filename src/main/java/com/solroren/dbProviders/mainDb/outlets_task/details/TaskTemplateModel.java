/*
 * Result type of TaskTemplateDao.getTaskTemplateModel, with public fields and one accessor. Dates
 * are doubles, and plannedAmount is a boxed Double that may be null.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class TaskTemplateModel {
    public double creationDate;
    public String creationModule;
    public String creatorName;
    public String creatorOrgStrLevel;
    public String description;
    public double endDate;
    public boolean hasContent;
    public boolean isConfirmationAbility;
    public boolean isDayTask;
    public boolean isEditable;
    public boolean isExecutionAbility;
    public boolean isExpired;
    public boolean isSynced;
    public int mExecutionObligation;
    public boolean mIsLocal;
    public String name;
    public Double plannedAmount;
    public double startDate;
    public int status;
    public String statusName;
    public String taskType;

    /**
     * The planned amount, 0 when there is none.
     */
    public double getPlannedAmount() {
        // Auto-unboxing a null would throw NullPointerException, so the null case is checked
        // first; e.g. null gives 0.0 and 12.5 gives 12.5.
        return plannedAmount == null ? 0 : plannedAmount;
    }
}
