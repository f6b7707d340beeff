/*
 * Stand-in for the analytics model's measurable object (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable):
 * an entity of the model (Node, Interface, Vrf, VllService) with its id and its configurations by capability.
 * Each subclass names which configuration class stands for which capability; addConfigIfAbsent refuses the others.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.huawei.nce.analyzer.util.AnlyServiceException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class Measurable implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String rssUuid;

    private String resId;

    private String nativeId;

    private String description;

    /** Inventory properties the class has no field for (e.g. MobileCarrier_patchVersion). */
    @JsonAnySetter
    private Map<String, Object> properties = new LinkedHashMap<>();

    private Map<CapId, Config> configs = new EnumMap<>(CapId.class);

    /**
     * The configuration classes of this kind of entity, by capability.
     *
     * @return capability to the maker of its configuration
     */
    protected abstract Map<CapId, Supplier<? extends Config>> configMakers();

    /**
     * The configuration of a capability.
     *
     * @param capId the capability
     * @return the configuration, or null when the entity has none
     */
    public Config getConfig(CapId capId) {
        return configs.get(capId);
    }

    /**
     * The configuration of a capability, made (disabled) when the entity has none yet.
     *
     * @param capId the capability
     * @return the configuration
     * @throws AnlyServiceException when this kind of entity has no such capability
     */
    public Config addConfigIfAbsent(CapId capId) throws AnlyServiceException {
        Config config = configs.get(capId);
        if (config != null) {
            return config;
        }
        Supplier<? extends Config> maker = capId == null ? null : configMakers().get(capId);
        if (maker == null) {
            throw new AnlyServiceException(getClass().getSimpleName() + " has no capability " + capId);
        }
        config = maker.get();
        config.setCapId(capId);
        config.setMeasurable(this);
        configs.put(capId, config);
        return config;
    }

    /**
     * Removes a configuration.
     *
     * @param config the configuration
     */
    public void delConfig(Config config) {
        if (config != null) {
            configs.values().removeIf(existing -> existing == config || existing.equals(config));
        }
    }

    public List<Config> getConfigList() {
        return Collections.unmodifiableList(new ArrayList<>(configs.values()));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", name=" + name + ", configs=" + configs.values() + "]";
    }
}
