/*
 * Stand-in for the analytics model's configuration base (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config):
 * one capability's configuration on a measurable object; the subclasses in ...domain.model.config carry the
 * settings of each capability.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Config implements Serializable {
    private static final long serialVersionUID = 1L;

    private CapId capId;

    private boolean enabled;

    @JsonIgnore
    private Measurable measurable;

    protected Config() {
    }

    protected Config(CapId capId) {
        this.capId = capId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[capId=" + capId + ", enabled=" + enabled + "]";
    }
}
