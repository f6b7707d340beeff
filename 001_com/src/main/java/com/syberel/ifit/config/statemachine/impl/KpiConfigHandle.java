/*
 * Runs one KPI action over a batch of step entities in parallel and collects one ResResult per
 * step. Each step becomes a task on a shared pool, and the task passes the step to KpiStateMachine
 * according to the action. The caller then waits on every task in turn. A task that throws, or a
 * wait that is interrupted, becomes a FAILURE result for that step's node instead of failing the
 * whole batch.
 */
package com.syberel.ifit.config.statemachine.impl;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.statemachine.KpiDeployStateEnum;
import com.syberel.ifit.config.statemachine.KpiStateMachine;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <KPI配置逻辑处理类>
 */
@Service
public class KpiConfigHandle {

    private static final OssLog LOGGER = OssLogFactory.getLogger(KpiConfigHandle.class);

    /**
     * A single pool, given 10 as its size argument, serves every call on this bean, so concurrent
     * batches share the same workers.
     */
    private final ExecutorService executor = SQMExecutors.newFixedThreadPool(10,
                                                        "[APP][NBI]kpi config thread pool");

    private final KpiStateMachine kpiStateMachine;

    @Autowired
    public KpiConfigHandle(KpiStateMachine kpiStateMachine) {
        this.kpiStateMachine = kpiStateMachine;
    }

    /**
     * <KPI配置状态机的统一入口>
     */
    public List<ResResult> handleKpi(List<NodeStepCfgStateEntity> stepEntities,
                                    IfitConfigReq.ActionEnum action, String domainType) {
        List<Future<ResResult>> futures = new ArrayList<>(stepEntities.size());
        // An empty list submits nothing and returns an empty list. Each task captures action and
        // domainType, so every step in a batch gets the same action.
        stepEntities.forEach(stepEntity -> futures.add(executor.submit(() -> {
            // A null action throws inside the task, not here, so each step ends up with a FAILURE
            // result when its future is read.
            switch (action) {
                case DO:
                    return kpiStateMachine.doKpi(stepEntity, domainType);
                case UNDO:
                    return kpiStateMachine.deleteKpi(stepEntity, domainType);
                case STOP:
                    return kpiStateMachine.stopKpi(stepEntity, domainType);
                // Every action other than DO, UNDO and STOP, including START, falls through to
                // startKpi.
                default:
                    return kpiStateMachine.startKpi(stepEntity, domainType);
            }
        })));
        List<ResResult> resResults = new ArrayList<>(stepEntities.size());
        // Results are read in submission order, so index i of the returned list belongs to
        // stepEntities[i]. Each get blocks until that step finishes; a step that throws gets a
        // FAILURE result of its own node.
        for (int i = 0; i < futures.size(); i++) {
            try {
                resResults.add(futures.get(i).get());
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.error("the exception happened when get kpi result and the exception is:  {}", e.getMessage());
                if (e instanceof InterruptedException) {
                    // Restoring the interrupt flag keeps the interrupt visible to the caller after
                    // the wait was cut short.
                    Thread.currentThread().interrupt();
                }
                ResResult failed = new ResResult();
                failed.setNeId(stepEntities.get(i).getNodeId());
                failed.setResult(KpiDeployStateEnum.FAILURE.getDeployState());
                failed.setDetail(e.getMessage());
                resResults.add(failed);
            }
        }
        return resResults;
    }
}
