/*
 * Declares lookups for employees, construction objects, organizations, projects, building stages,
 * tasks, task destinations and deliveries; get() returns a new BautechnicDao_Impl on each call.
 * Every method takes one String. The employee list for an object comes back as a ResultSet, the
 * other collection lookups return plain Lists, and the rest return a single model.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class BautechnicDao {

    public static BautechnicDao get() {
        return new BautechnicDao_Impl();
    }

    public abstract ResultSet<EmployeeEntity> getEmployeeEntitys(String objectID);

    public abstract EmployeeEntity getEmployeeEntity(String EmployeeID);

    public abstract DbObjectModel getObjectModel(String ObjectID);

    public abstract OrganizationModel getOrganizationModel(String OrganizationID);

    public abstract ProjectModel getProjectModel(String ProjectID);

    public abstract List<ConcreteBuildingStageModel> getConcreteBuildingStageModels(String ObjectID);

    public abstract List<TaskModel> getTaskModels(String sessionID);

    public abstract TaskModel getTaskModel(String taskID);

    public abstract List<TaskDestinationModel> getTaskDestinationModels(String taskID);

    public abstract TaskDestinationModel getTaskDestinationModel(String taskID);

    public abstract List<DeliveryModel> getDeliveryModels(String taskId);
}
