/*
 * Bundles, for an MD reuse decision, every MDModel found on the current and the opposite end
 * together with the single MDModel to fill on each side. It is built through the four-argument
 * constructor and can be changed afterwards by setters; getters hand back the stored list and
 * model references.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.MDModel;

import java.util.List;

/**
 * 复用网元上所有的MD的model 和 需要填写的MDModel的入参
 */
public class ReuseMdParams {

    /**
     * 当前点网元上所有的MdModels
     */
    private List<MDModel> currentMDModels;

    /**
     * 对端网元上所有的MdModels
     */
    private List<MDModel> oppositeMDModels;

    /**
     * 当前网元上需要填写的MDModel
     */
    private MDModel fillCurrMDModel;

    /**
     * 对端网元上需要填写的MDModel
     */
    private MDModel fillOppMDModel;

    public List<MDModel> getCurrentMDModels() {
        return currentMDModels;
    }

    public List<MDModel> getOppositeMDModels() {
        return oppositeMDModels;
    }

    public MDModel getFillCurrMDModel() {
        return fillCurrMDModel;
    }

    public MDModel getFillOppMDModel() {
        return fillOppMDModel;
    }

    public void setCurrentMDModels(List<MDModel> currentMDModels) {
        this.currentMDModels = currentMDModels;
    }

    public void setOppositeMDModels(List<MDModel> oppositeMDModels) {
        this.oppositeMDModels = oppositeMDModels;
    }

    public void setFillCurrMDModel(MDModel fillCurrMDModel) {
        this.fillCurrMDModel = fillCurrMDModel;
    }

    public void setFillOppMDModel(MDModel fillOppMDModel) {
        this.fillOppMDModel = fillOppMDModel;
    }

    /**
     * Argument order is current list, opposite list, current fill model, opposite fill model; the
     * two lists share one type and the two models another, so swapping a pair still compiles but
     * exchanges the sides.
     */
    public ReuseMdParams(List<MDModel> currentMDModels, List<MDModel> oppositeMDModels, MDModel fillCurrMDModel, MDModel fillOppMDModel) {
        this.currentMDModels = currentMDModels;
        this.oppositeMDModels = oppositeMDModels;
        this.fillCurrMDModel = fillCurrMDModel;
        this.fillOppMDModel = fillOppMDModel;
    }

}
