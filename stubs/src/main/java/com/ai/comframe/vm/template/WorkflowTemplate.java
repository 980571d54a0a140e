/* Stand-in for ComFrame's com.ai.comframe.vm.template.WorkflowTemplate (not served by any registry): a template code and its task type. */
package com.ai.comframe.vm.template;

public class WorkflowTemplate {

    private final String code;

    private final String taskType;

    public WorkflowTemplate(String code, String taskType) {
        this.code = code;
        this.taskType = taskType;
    }

    public String getCode() {
        return code;
    }

    public String getTaskType() {
        return taskType;
    }
}
