package com.huawei.sqm.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The answer of a request relayed to the element managers: their replies, and the result of
 * each object that could not be handled.
 *
 * @param <O> type of the objects operated on
 * @param <R> type of the replies
 */
public class ProxyResult<O, R> {
    private ResOperResult<O> proxyErrorResult = new ResOperResult<>();

    private List<R> rspResults = new ArrayList<>();

    public ResOperResult<O> getProxyErrorResult() {
        return proxyErrorResult;
    }

    public void setProxyErrorResult(ResOperResult<O> proxyErrorResult) {
        this.proxyErrorResult = proxyErrorResult;
    }

    public synchronized List<R> getRspResults() {
        return rspResults;
    }

    public synchronized void setRspResults(List<R> rspResults) {
        this.rspResults = rspResults == null ? new ArrayList<>() : rspResults;
    }

    /**
     * Adds replies.
     *
     * @param rsps replies
     */
    public synchronized void addRspResults(Collection<? extends R> rsps) {
        if (rsps != null) {
            rspResults.addAll(rsps);
        }
    }
}
