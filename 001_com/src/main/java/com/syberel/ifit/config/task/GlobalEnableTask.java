/*
 * Holds one global enable or disable job for a domain and solution, plus the node data for each
 * run that is filled in later. The constructor copies the domain type, solution and action from
 * the request, and picks an operation logger from the task type and the enable flag. copyTask
 * makes a fresh task with the same configuration and logger, but leaves every node list and
 * success id set null. Each copy can then get its own node data through the setters.
 */
package com.syberel.ifit.config.task;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.pool.GlobalEnableService;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.config.support.GlobalEnableDoOperLogger;
import com.syberel.ifit.config.support.GlobalEnableOperLogger;
import com.syberel.ifit.config.support.GlobalEnableUndoGlobalEnableOperLogger;
import com.syberel.ifit.config.support.KpiOperationLogger;
import com.syberel.sqmipranservice.model.IfitConfigReq;

import java.util.List;
import java.util.Set;

public class GlobalEnableTask extends Task {
    public static final int DEFAULT_STEP_SEQ_NUM = 0;
    private static final OssLog LOGGER = OssLogFactory.getLogger(GlobalEnableTask.class);

    private boolean enable;
    private String domainType;
    private String solution;
    private IfitConfigReq.ActionEnum action;
    private String taskCfgType;

    private List<Node> nodes;
    private List<NodeCfgStateEntity> nodeCfgStateEntities;
    private GlobalEnableOperLogger globalEnableOperLogger;
    /**
     * Node data for one run: these fields start null, are set only through their setters, and
     * copyTask does not carry them over.
     */
    private List<String> existNodeIds;
    private Set<String> esqmSuccessNodeIds;
    private Set<String> ifitSuccessNodeIds;

    /**
     * Reachable only inside this class. copyTask uses it to build a bare instance before filling
     * its fields.
     */
    private GlobalEnableTask() {

    }

    public GlobalEnableTask(GlobalEnableService pool, IfitConfigReq request, String taskCfgType, boolean enable, OperLogParams operLogParams) {
        super.setCommandService(pool);
        this.enable = enable;
        this.domainType = request.getDomainType();
        this.solution = request.getSolution();
        this.taskCfgType = taskCfgType;
        this.action = request.getAction();
        // The KPI check ignores case and comes first, so a KPI task gets KpiOperationLogger
        // whether enable is true or false. Otherwise enable true selects the do logger and false
        // the undo logger. Example: taskCfgType "Kpi" with enable false gives KpiOperationLogger.
        if ("KPI".equalsIgnoreCase(taskCfgType)) {
            globalEnableOperLogger = new KpiOperationLogger(operLogParams);
        } else if (enable) {
            globalEnableOperLogger = new GlobalEnableDoOperLogger(operLogParams);
        } else {
            globalEnableOperLogger = new GlobalEnableUndoGlobalEnableOperLogger(operLogParams);
        }

    }

    /**
     * GlobalEnableTask 复制任务
     *
     * @param task 复制的任务
     * @return 复制后的任务
     */
    public GlobalEnableTask copyTask(GlobalEnableTask task) {
        // Every value is read from the argument task, not from this, so the receiver's own state
        // plays no part in the result.
        GlobalEnableTask cloneTask = new GlobalEnableTask();
        cloneTask.setCommandService(task.getCommandService());
        cloneTask.enable = task.isEnable();
        cloneTask.domainType = task.getDomainType();
        cloneTask.solution = task.getSolution();
        cloneTask.taskCfgType = task.getTaskCfgType();
        cloneTask.action = task.getAction();
        // The clone holds the same logger object as the source, so both tasks write through one
        // instance.
        cloneTask.globalEnableOperLogger = task.getGlobalEnableOperLogger();
        return cloneTask;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getDomainType() {
        return domainType;
    }

    public String getSolution() {
        return solution;
    }

    public IfitConfigReq.ActionEnum getAction() {
        return action;
    }

    public String getTaskCfgType() {
        return taskCfgType;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public List<NodeCfgStateEntity> getNodeCfgStateEntities() {
        return nodeCfgStateEntities;
    }

    public GlobalEnableOperLogger getGlobalEnableOperLogger() {
        return globalEnableOperLogger;
    }

    public List<String> getExistNodeIds() {
        return existNodeIds;
    }

    public Set<String> getEsqmSuccessNodeIds() {
        return esqmSuccessNodeIds;
    }

    public Set<String> getIfitSuccessNodeIds() {
        return ifitSuccessNodeIds;
    }

    public void setTaskCfgType(String taskCfgType) {
        this.taskCfgType = taskCfgType;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public void setNodeCfgStateEntities(List<NodeCfgStateEntity> nodeCfgStateEntities) {
        this.nodeCfgStateEntities = nodeCfgStateEntities;
    }

    public void setGlobalEnableOperLogger(GlobalEnableOperLogger globalEnableOperLogger) {
        this.globalEnableOperLogger = globalEnableOperLogger;
    }

    public void setExistNodeIds(List<String> existNodeIds) {
        this.existNodeIds = existNodeIds;
    }

    public void setEsqmSuccessNodeIds(Set<String> esqmSuccessNodeIds) {
        this.esqmSuccessNodeIds = esqmSuccessNodeIds;
    }

    public void setIfitSuccessNodeIds(Set<String> ifitSuccessNodeIds) {
        this.ifitSuccessNodeIds = ifitSuccessNodeIds;
    }
}
