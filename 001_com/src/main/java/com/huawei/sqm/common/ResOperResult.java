package com.huawei.sqm.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The outcome of an operation on many resources: one operation result per resource, and
 * whether the operation has finished. A resource given no result yet counts as not failed.
 *
 * @param <T> resource type
 */
public class ResOperResult<T> {
    private final Map<T, OperationResult> results = new LinkedHashMap<>();

    private volatile boolean finish;

    /**
     * Sets the result of a resource.
     *
     * @param res resource
     * @param result its result
     */
    public synchronized void addResult(T res, OperationResult result) {
        results.put(res, result);
    }

    /**
     * Sets the same result for several resources.
     *
     * @param ress resources
     * @param result their result
     */
    public synchronized void addResult(Collection<? extends T> ress, OperationResult result) {
        if (ress != null) {
            for (T res : ress) {
                results.put(res, result);
            }
        }
    }

    /**
     * Sets the result of a resource from a success flag and a message.
     *
     * @param res resource
     * @param success success flag
     * @param msg message
     * @param args message arguments
     */
    public void addResult(T res, boolean success, String msg, Object... args) {
        addResult(res, new OperationResult(success, msg, args));
    }

    /**
     * Sets the same result, from a success flag and a message, for several resources.
     *
     * @param ress resources
     * @param success success flag
     * @param msg message
     * @param args message arguments
     */
    public void addResult(Collection<? extends T> ress, boolean success, String msg, Object... args) {
        addResult(ress, new OperationResult(success, msg, args));
    }

    /**
     * The result of a resource.
     *
     * @param res resource
     * @return result, or null when none was given
     */
    public synchronized OperationResult getResult(T res) {
        return results.get(res);
    }

    /**
     * Whether no resource failed.
     *
     * @return true when every given result is a success
     */
    public synchronized boolean isSuccess() {
        for (OperationResult r : results.values()) {
            if (r != null && !r.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a resource did not fail.
     *
     * @param res resource
     * @return true unless its result is a failure
     */
    public synchronized boolean isSuccess(T res) {
        OperationResult r = results.get(res);
        return r == null || r.isSuccess();
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * The results as a list (the JSON form).
     *
     * @return results
     */
    public synchronized List<ResResult<T>> getResults() {
        List<ResResult<T>> list = new ArrayList<>(results.size());
        for (Map.Entry<T, OperationResult> e : results.entrySet()) {
            list.add(new ResResult<>(e.getKey(), e.getValue()));
        }
        return list;
    }

    /**
     * Sets the results from their JSON form.
     *
     * @param list results
     */
    public synchronized void setResults(List<ResResult<T>> list) {
        results.clear();
        if (list != null) {
            for (ResResult<T> r : list) {
                results.put(r.getRes(), r.getResult());
            }
        }
    }

    /**
     * The resources with their results.
     *
     * @return copy of the results
     */
    @JsonIgnore
    public synchronized Map<T, OperationResult> getResObj2Results() {
        return new LinkedHashMap<>(results);
    }

    @Override
    public synchronized String toString() {
        return "ResOperResult{finish=" + finish + ", results=" + results + "}";
    }

    /**
     * A resource and its result.
     *
     * @param <T> resource type
     */
    public static class ResResult<T> {
        private T res;

        private OperationResult result;

        public ResResult() {
        }

        public ResResult(T res, OperationResult result) {
            this.res = res;
            this.result = result;
        }

        public T getRes() {
            return res;
        }

        public void setRes(T res) {
            this.res = res;
        }

        public OperationResult getResult() {
            return result;
        }

        public void setResult(OperationResult result) {
            this.result = result;
        }
    }
}
