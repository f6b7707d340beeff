/*
 * Decides whether a device's command echo reports success for one of seven configuration actions:
 * iFIT enable, disable and node ID, plus eSQM and iFIT NodeB flow monitor configuration and their
 * undo. Each success template is injected from ifitConfigEcho.properties, and each public check
 * rejects an empty template or echo before handing both to one shared private matcher. The matcher
 * splits a template on the literal delimiter || and reports success as soon as any piece occurs as
 * a substring of the echo. The setters let callers replace any template after injection.
 */
package com.syberel.ifit.config.support;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@PropertySource(value = {"classpath:ifit-config/ifitConfigEcho.properties"})
public class ConfigEchoUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigEchoUtils.class);

    // Regex for String.split. Each pipe is escaped because a bare | means alternation in a regex,
    // so this pattern matches the two-character literal ||.
    private static final String SPLIT_CONFIG_ECHO = "\\|\\|";

    private static final String LOG_SPLIT_FLAG = "||";

    // Success templates, one per action. Each value may hold several alternatives joined by ||,
    // and any one of them counts as success.
    @Value("${ifit.enable.config.success.echo}")
    private String ifitEnableConfigSuccessEcho;


    @Value("${ifit.disable.config.success.echo}")
    private String ifitDisableConfigSuccessEcho;

    @Value("${ifit.nodeid.config.success.echo}")
    private String ifitNodeIdConfigSuccessEcho;

    @Value("${esqm.nodeb.flow.monitor.config.success.echo}")
    private String esqmNodebFlowMonitorConfigSucessEcho;

    @Value("${esqm.undo.nodeb.flow.monitor.config.success.echo}")
    private String esqmUndoNodebFlowMonitorConfigSucessEcho;

    @Value("${ifit.nodeb.flow.monitor.config.success.echo}")
    private String ifitNodebFlowMonitorConfigSucessEcho;

    @Value("${ifit.undo.nodeb.flow.monitor.config.success.echo}")
    private String ifitUndoNodebFlowMonitorConfigSucessEcho;

    // StringUtils.isEmpty treats null and "" alike, so a missing template or echo returns false
    // with a warning and the matcher never sees a null. Otherwise the result is whether the echo
    // contains any ||-separated piece of the enable template.
    public boolean isIfitEnableSuccess(String configEcho) {
        if (StringUtils.isEmpty(ifitEnableConfigSuccessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[IsIfitEnableSuccess] ifitEnableConfigSuccessEcho = {} is empty or configEcho = {} is empty",
                    ifitEnableConfigSuccessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, ifitEnableConfigSuccessEcho);
    }

    // Uses the same guard-then-match pattern as the enable check, with the disable template.
    public boolean isIfitDisableSuccess(String configEcho) {
        if (StringUtils.isEmpty(ifitDisableConfigSuccessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[isIfitDisableSuccess] ifitDisableConfigSuccessEcho = {} is empty or configEcho = {} is empty",
                    ifitDisableConfigSuccessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, ifitDisableConfigSuccessEcho);
    }


    // The node ID variant returns false whenever the node ID template or the echo is null or
    // empty.
    public boolean isIfitNodeIdSuccess(String configEcho) {
        if (StringUtils.isEmpty(ifitNodeIdConfigSuccessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[isIfitNodeIdSuccess] ifitNodeIdConfigSuccessEcho = {} is empty or configEcho = {} is empty",
                    ifitNodeIdConfigSuccessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, ifitNodeIdConfigSuccessEcho);
    }

    // eSQM NodeB flow monitor check. The undo variant below differs only in the template it reads.
    public boolean isEsqmNodebFlowMonitorSuccess(String configEcho) {
        if (StringUtils.isEmpty(esqmNodebFlowMonitorConfigSucessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[isEsqmNodebFlowMonitorSuccess] esqmNodebFlowMonitorConfigSucessEcho = {} is empty or configEcho = {} is empty",
                    esqmNodebFlowMonitorConfigSucessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, esqmNodebFlowMonitorConfigSucessEcho);
    }

    public boolean isEsqmUndoNodebFlowMonitorSuccess(String configEcho) {
        if (StringUtils.isEmpty(esqmUndoNodebFlowMonitorConfigSucessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[isEsqmUndoNodebFlowMonitorSuccess] esqmUndoNodebFlowMonitorConfigSucessEcho = {} is empty or configEcho = {} is empty",
                    esqmUndoNodebFlowMonitorConfigSucessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, esqmUndoNodebFlowMonitorConfigSucessEcho);
    }

    // iFIT counterparts of the two eSQM flow monitor checks above, each with its own template.
    public boolean isIfitNodebFlowMonitorSuccess(String configEcho) {
        if (StringUtils.isEmpty(ifitNodebFlowMonitorConfigSucessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[isIfitNodebFlowMonitorSuccess] ifitNodebFlowMonitorConfigSucessEcho = {} is empty or configEcho = {} is empty",
                    ifitNodebFlowMonitorConfigSucessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, ifitNodebFlowMonitorConfigSucessEcho);
    }

    public boolean isIfitUndoNodebFlowMonitorSuccess(String configEcho) {
        if (StringUtils.isEmpty(ifitUndoNodebFlowMonitorConfigSucessEcho) || StringUtils.isEmpty(configEcho)) {
            LOGGER.warn("[isIfitUndoNodebFlowMonitorSuccess] ifitUndoNodebFlowMonitorConfigSucessEcho = {} is empty or configEcho = {} is empty",
                    ifitUndoNodebFlowMonitorConfigSucessEcho, configEcho);
            return false;
        }

        return isConfigEchoContainTemplate(configEcho, ifitUndoNodebFlowMonitorConfigSucessEcho);
    }

    // Both arguments must be non-null, which the public callers ensure. The method scans the split
    // pieces in template order and returns true at the first piece found in the echo, logging only
    // that piece. Example: template "OK||Success" splits into ["OK", "Success"]; the echo "Info:
    // Success" fails on "OK", matches "Success" and returns true. If no piece matches, it logs all
    // the pieces and returns false.
    private boolean isConfigEchoContainTemplate(String configEcho, String echoTemplate) {
        String[] echoTemplates = echoTemplate.split(SPLIT_CONFIG_ECHO);
        for (String template : echoTemplates) {
            if (configEcho.contains(template)) {
                LOGGER.info("[IsConfigEchoContainTemplate] match configEcho = {} template = {}",
                        configEcho, template);
                return true;
            }
        }

        LOGGER.warn("[IsConfigEchoContainTemplate] Not match configEcho = {} template = {}",
                configEcho, echoTemplates);

        return false;
    }

    // These setters overwrite the injected templates. Setting a template to null or empty makes
    // its check return false for every echo.
    public void setIfitEnableConfigSuccessEcho(String ifitEnableConfigSuccessEcho) {
        this.ifitEnableConfigSuccessEcho = ifitEnableConfigSuccessEcho;
    }

    public void setIfitDisableConfigSuccessEcho(String ifitDisableConfigSuccessEcho) {
        this.ifitDisableConfigSuccessEcho = ifitDisableConfigSuccessEcho;
    }

    public void setIfitNodeIdConfigSuccessEcho(String ifitNodeIdConfigSuccessEcho) {
        this.ifitNodeIdConfigSuccessEcho = ifitNodeIdConfigSuccessEcho;
    }

    public void setEsqmNodebFlowMonitorConfigSucessEcho(String esqmNodebFlowMonitorConfigSucessEcho) {
        this.esqmNodebFlowMonitorConfigSucessEcho = esqmNodebFlowMonitorConfigSucessEcho;
    }

    public void setEsqmUndoNodebFlowMonitorConfigSucessEcho(String esqmUndoNodebFlowMonitorConfigSucessEcho) {
        this.esqmUndoNodebFlowMonitorConfigSucessEcho = esqmUndoNodebFlowMonitorConfigSucessEcho;
    }

    public void setIfitNodebFlowMonitorConfigSucessEcho(String ifitNodebFlowMonitorConfigSucessEcho) {
        this.ifitNodebFlowMonitorConfigSucessEcho = ifitNodebFlowMonitorConfigSucessEcho;
    }

    public void setIfitUndoNodebFlowMonitorConfigSucessEcho(String ifitUndoNodebFlowMonitorConfigSucessEcho) {
        this.ifitUndoNodebFlowMonitorConfigSucessEcho = ifitUndoNodebFlowMonitorConfigSucessEcho;
    }
}
