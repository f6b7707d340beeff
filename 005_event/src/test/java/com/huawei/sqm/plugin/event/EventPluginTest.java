/*
 * Writes an event strategy, a threshold rule and plugin properties, then feeds two one-minute
 * batches of delay values for links L1 and L2 through PluginRunner.run. The strategy and rule
 * files sit in partition 1 of their datasets under ds. The properties tie the delay field to
 * delayRule, map alert level 2 to POOR_QUALITY, and give message templates with &(field)
 * placeholders. The test then checks the exact messages on the event topic, in order.
 */
package com.huawei.sqm.plugin.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Delay events from the threshold rule, the state kept in the dataset store between batches
 * and the events sent to Kafka, through the engine runner.
 */
class EventPluginTest {
    private static final String TOPIC = "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_EVENT_STREAM._DEFAULT";

    @TempDir
    Path dir;

    /**
     * Creates any missing parent folders first, so a file can be written at any depth under the
     * temporary folder.
     */
    private void write(String path, String text) throws Exception {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    @Test
    void eventsFollowTheStatusChanges() throws Exception {
        // With overThresholdTime 1, a single period over the threshold is enough for an event, as
        // L1's first batch shows.
        write("ds/event_strategy/number/1/strategy.json", "{\"overThresholdTime\": 1, \"recoverStrategy\": \"single\"}");
        // Level 2 applies from 100 up, so 150 and 300 reach it while 50 and 20 do not.
        write("ds/csv_threshold_alarm/number/1/rules.json", "{\"ruleId\":\"delayRule\",\"groups\":[{\"thresholds\":"
                + "[{\"level\":\"2\",\"formula\":\"value\",\"condition\":\"[100, )\"}]}]}");
        write("plugin.properties", String.join("\n",
                "application.name=eventtest",
                "batchInterval=1s",
                "eventStrategyFloder=/srv/bigdata/datasets/_DEFAULT/event_strategy/number",
                "eventStrategyFileName=.*.json",
                "thresholdFloder=/srv/bigdata/datasets/_DEFAULT/csv_threshold_alarm/number",
                "thresholdFileName=.*.json",
                "eventParams={\"link\": {\"keyPros\": \"linkId\", \"layeredEvents\": {\"delay\": {"
                        + "\"thresholdDefinition\": \"delayRule\", \"alertLevel2EventStatus\": {\"2\": \"POOR_QUALITY\"},"
                        + "\"eventStatus2EventJson\": {\"POOR_QUALITY\": \"poor &(linkId) &(value) &(status)\","
                        + " \"RECOVER\": \"recover &(id) &(status)\"}}}}}"));
        // time_id is rounded down to a whole minute, and the second batch is stamped exactly one
        // minute later.
        long timeId = System.currentTimeMillis() / 60_000L * 60_000L;
        write("input.json", "{\"inputs\": {\"link\": {\"schema\": {\"linkId\": \"STRING\", \"delay\": \"DOUBLE\","
                + " \"time_id\": \"LONG\"}, \"batches\": ["
                + "[{\"linkId\": \"L1\", \"delay\": 150, \"time_id\": " + timeId + "},"
                + " {\"linkId\": \"L2\", \"delay\": 50, \"time_id\": " + timeId + "}],"
                + "[{\"linkId\": \"L1\", \"delay\": 20, \"time_id\": " + (timeId + 60_000L) + "},"
                + " {\"linkId\": \"L2\", \"delay\": 300, \"time_id\": " + (timeId + 60_000L) + "}]]}}}");

        PluginRunner.Result result = PluginRunner.run(EventPlugin.class.getName(), dir.resolve("input.json"),
                dir.resolve("plugin.properties"), dir.resolve("ds"), dir.resolve("run"));

        // Batch one: L1 at 150 raises a poor event and L2 at 50 raises none. Batch two: L1 at 20
        // recovers and L2 at 300 turns poor. The value prints as 150.0 because delay is declared
        // DOUBLE.
        assertEquals(List.of("null poor L1 150.0 FIRSTPERIOD,REACHDURATION",
                "null recover L1 FIRSTPERIOD,REACHDURATION",
                "null poor L2 300.0 FIRSTPERIOD,REACHDURATION"), result.getTopics().get(TOPIC));
    }
}
