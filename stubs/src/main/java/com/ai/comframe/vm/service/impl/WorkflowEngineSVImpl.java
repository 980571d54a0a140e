/* Stand-in for ComFrame's com.ai.comframe.vm.service.impl.WorkflowEngineSVImpl (not served by any registry): names each workflow it creates from its queue, template and object. */
package com.ai.comframe.vm.service.impl;

import com.ai.comframe.vm.template.WorkflowTemplate;

import java.sql.Timestamp;
import java.util.Map;

public class WorkflowEngineSVImpl {

    public String createWorkflow(String queueId, WorkflowTemplate template, String staffId, String objectTypeId,
            String objectId, Map vars) throws Exception {
        return createAndExecuteWorkflow(queueId, null, template, 0, staffId, objectTypeId, objectId, vars, null);
    }

    public String createWorkflowInTime(String queueId, WorkflowTemplate template, String scheduleServerName,
            String staffId, String objectTypeId, String objectId, Map vars, Timestamp startTime) throws Exception {
        return createAndNoExecuteWorkflow(queueId, null, template, 0, scheduleServerName, staffId, objectTypeId,
                objectId, vars, startTime, null);
    }

    private String createAndExecuteWorkflow(String aQueueId, String parentTaskId, WorkflowTemplate template,
            int workflowKind, String staffId, String objectTypeId, String objectId, Map aVars, String notes)
            throws Exception {
        return aQueueId + ":" + template.getCode() + ":" + objectId;
    }

    private String createAndNoExecuteWorkflow(String aQueueId, String parentTaskId, WorkflowTemplate template,
            int workflowKind, String scheduleServerName, String staffId, String objectTypeId, String objectId,
            Map aVars, Timestamp startTime, String notes) throws Exception {
        return aQueueId + ":" + template.getCode() + ":" + objectId + "@" + scheduleServerName;
    }
}
