package com.huawei.sqm.uiframework.fileprocess.xmlfile.template;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The template definitions of a service: JSON files (*.json) in a folder of the file system,
 * or listed by name in the class path folder, each
 * {"templateName": "...", "items": [{"itemName", "itemMsgKey", "itemClass", "processorClass",
 * "titles": [{"name", "msgKey", "required", "validationClass"}]}]}. Definitions are read on
 * first use.
 */
public class TemplateConfigFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateConfigFactory.class);

    private String configPath;

    private List<String> templateFiles = new ArrayList<>();

    private volatile Map<String, List<TemplateItem>> templates;

    public String getConfigPath() {
        return configPath;
    }

    /**
     * The folder of the definitions.
     *
     * @param configPath folder (file system, else class path)
     */
    public void setConfigPath(String configPath) {
        this.configPath = configPath;
        this.templates = null;
    }

    public List<String> getTemplateFiles() {
        return templateFiles;
    }

    /**
     * The definition files to read from a class path folder (a folder of the file system is
     * listed instead).
     *
     * @param templateFiles file names
     */
    public void setTemplateFiles(List<String> templateFiles) {
        this.templateFiles = templateFiles == null ? new ArrayList<>() : templateFiles;
        this.templates = null;
    }

    /**
     * The sheets of a template.
     *
     * @param templateName template name
     * @return sheets, none for an unknown template
     */
    public List<TemplateItem> getTemplateItems(String templateName) {
        List<TemplateItem> items = load().get(templateName);
        return items == null ? Collections.emptyList() : items;
    }

    /**
     * All templates by name.
     *
     * @return templates
     */
    public Map<String, List<TemplateItem>> getTemplates() {
        return Collections.unmodifiableMap(load());
    }

    /**
     * Reads one definition file.
     *
     * @param file definition
     * @return the definition
     * @throws IOException when it cannot be read
     */
    public static Definition readDefinition(File file) throws IOException {
        return JsonUtil.fromFile(file, new TypeReference<Definition>() {
        });
    }

    private Map<String, List<TemplateItem>> load() {
        Map<String, List<TemplateItem>> loaded = templates;
        if (loaded != null) {
            return loaded;
        }
        synchronized (this) {
            if (templates == null) {
                templates = read();
            }
            return templates;
        }
    }

    private Map<String, List<TemplateItem>> read() {
        Map<String, List<TemplateItem>> result = new LinkedHashMap<>();
        if (configPath == null) {
            return result;
        }
        File dir = new File(configPath);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
            for (File f : files == null ? new File[0] : files) {
                try {
                    Definition def = readDefinition(f);
                    result.put(def.getTemplateName(), def.getItems());
                } catch (IOException e) {
                    LOGGER.error("Cannot read template definition {}: {}", f, e.getMessage());
                }
            }
            return result;
        }
        String base = configPath.startsWith("/") ? configPath.substring(1) : configPath;
        for (String name : templateFiles) {
            try (InputStream in = TemplateConfigFactory.class.getClassLoader().getResourceAsStream(base + "/" + name)) {
                if (in == null) {
                    LOGGER.error("No template definition {}/{}", base, name);
                    continue;
                }
                Definition def = JsonUtil.getMapper().readValue(in, Definition.class);
                result.put(def.getTemplateName(), def.getItems());
            } catch (IOException e) {
                LOGGER.error("Cannot read template definition {}: {}", name, e.getMessage());
            }
        }
        return result;
    }

    /**
     * A template definition.
     */
    public static class Definition {
        private String templateName;

        private List<TemplateItem> items = new ArrayList<>();

        public String getTemplateName() {
            return templateName;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        public List<TemplateItem> getItems() {
            return items;
        }

        public void setItems(List<TemplateItem> items) {
            this.items = items == null ? new ArrayList<>() : items;
        }
    }
}
