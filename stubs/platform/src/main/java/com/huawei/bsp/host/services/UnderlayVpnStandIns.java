/*
 * Stand-ins for the underlay VPN service's export and access-point calls (/rest/underlayvpnapiservice/v1), answered
 * from the network store's composed VPNs ("vpns"), their VPN nodes ("vpnNodes", by composedVpnId or vpnId) and
 * access points ("accessPoints", TPs by composedVpnId):
 * - service/action/export: writes the composed VPNs (of the filter's business type, typeName; all without one),
 *   each with its accessPointList and vpnNodeList, their VPN nodes and access points as ComposedVPN.json,
 *   VPNNode.json and AP.json in a zip under a new folder of the shared file service's server side (HFS), keeps the
 *   task in "vpnExportTasks" and answers {"taskId", "fileUrls": [folder]};
 * - action/retrieve-task-result ({"input": {"taskId"}}): {"output": {"taskInfo": {"progress": "Completed"}}} for a
 *   kept task (the export is written at once), 404 otherwise;
 * - vpn/composedvpnbriefs/{id} (in InventoryStandIns) answers the VPN with the same two lists;
 * - vpn/action/retrieve-composedvpn-acs?limit&offset ({"composedVPNId"}): {"cmpVPNAcPoints": [page of the VPN's
 *   access points], "total"}.
 * The static-route paths of a static L3VPN (restconf huawei-nce-staticroutediffusion:query-static-route-path-by-ip,
 * the controller that provisions these VPNs) are answered here too, from "l3vpnSubnets" and "staticRoutes".
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.StandInDispatcher.Refusal;
import com.huawei.nce.hfs.api.HFSUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class UnderlayVpnStandIns {
    private static final String UNDERLAY = "/rest/underlayvpnapiservice/v1";

    private static final String TASKS = "vpnExportTasks";

    private UnderlayVpnStandIns() {
    }

    static void register(StandInDispatcher d, NetworkStore store) {
        d.route("POST", UNDERLAY + "/service/action/export", c -> export(store, c.body()));
        d.route("POST", UNDERLAY + "/action/retrieve-task-result", c -> {
            String taskId = c.body().path("input").path("taskId").asText();
            if (store.byId(TASKS, taskId) == null) {
                throw new Refusal(404, "no export task " + taskId);
            }
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.putObject("output").putObject("taskInfo").put("progress", "Completed");
            return answer;
        });
        d.route("POST", "/restconf/operations/huawei-nce-staticroutediffusion:query-static-route-path-by-ip",
            c -> staticRoutePaths(store, c.body().path("input")));
        d.route("POST", UNDERLAY + "/vpn/action/retrieve-composedvpn-acs", c -> {
            List<ObjectNode> aps = accessPoints(store, c.body().path("composedVPNId").asText());
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.set("cmpVPNAcPoints", NetworkStore.array(NetworkStore.page(aps, c.intParam("offset", 0),
                c.intParam("limit", 0))));
            answer.put("total", aps.size());
            return answer;
        });
    }

    /**
     * The controller's static-route paths of a static L3VPN between two IP networks ({"input": {"l3vpn-id",
     * "start-ip", "destnation-ip": {ip, mask}}}): the nodes where each network is attached ("l3vpnSubnets" rows
     * {l3vpnId, node, ip, mask}) and the VPN's static routes toward the destination network ("staticRoutes" rows
     * {l3vpnId, node, prefix "ip/mask", nexthopNode, preference}) as segment paths.
     */
    private static ObjectNode staticRoutePaths(NetworkStore store, JsonNode input) {
        String vpn = input.path("l3vpn-id").asText();
        JsonNode src = input.path("start-ip");
        JsonNode dst = input.path("destnation-ip");
        ObjectNode output = NetworkStore.MAPPER.createObjectNode();
        ObjectNode answer = output.putObject("output");
        answer.put("sucess", true);
        for (String[] side : new String[][] {{"source-nodes", "start-ip"}, {"destnation-nodes", "destnation-ip"}}) {
            JsonNode net = input.path(side[1]);
            ArrayNode nodes = answer.putArray(side[0]);
            store.find("l3vpnSubnets", r -> vpn.equals(r.path("l3vpnId").asText())
                && network(r.path("ip").asText(), r.path("mask").asInt()) == network(net.path("ip").asText(),
                    net.path("mask").asInt()) && r.path("mask").asInt() == net.path("mask").asInt())
                .forEach(r -> nodes.addObject().put("nodeId", r.path("node").asText()));
        }
        ArrayNode paths = answer.putArray("segment-paths");
        for (ObjectNode route : store.find("staticRoutes", r -> vpn.equals(r.path("l3vpnId").asText()))) {
            String[] prefix = route.path("prefix").asText("0.0.0.0/0").split("/");
            int mask = Integer.parseInt(prefix[1]);
            if (mask <= dst.path("mask").asInt() && network(prefix[0], mask) == network(dst.path("ip").asText(), mask)) {
                paths.addObject().put("start-node", route.path("node").asText())
                    .put("nexthop-node", route.path("nexthopNode").asText())
                    .put("preference", route.path("preference").asInt());
            }
        }
        return output;
    }

    /** The IPv4 network number of an address under a prefix length. */
    private static long network(String ip, int mask) {
        long value = 0;
        for (String octet : ip.split("\\.")) {
            value = value * 256 + Integer.parseInt(octet.trim());
        }
        return mask == 0 ? 0 : value >> (32 - mask);
    }

    private static List<ObjectNode> accessPoints(NetworkStore store, String vpnId) {
        return store.find("accessPoints", ap -> vpnId.equals(ap.path("composedVpnId").asText()));
    }

    /**
     * A composed VPN with its access points and VPN nodes.
     *
     * @param store the store
     * @param vpn the "vpns" row
     * @return a copy with accessPointList and vpnNodeList
     */
    static ObjectNode detail(NetworkStore store, ObjectNode vpn) {
        String id = NetworkStore.id(vpn);
        ObjectNode detail = vpn.deepCopy();
        ArrayNode vpnAps = detail.putArray("accessPointList");
        accessPoints(store, id).forEach(ap -> vpnAps.add(ap.deepCopy()));
        ArrayNode vpnNodes = detail.putArray("vpnNodeList");
        store.find("vpnNodes", n -> id.equals(n.path("composedVpnId").asText(n.path("vpnId").asText())))
            .forEach(n -> vpnNodes.add(n.deepCopy()));
        return detail;
    }

    private static ObjectNode export(NetworkStore store, JsonNode req) {
        JsonNode type = req.path("filterPolicy").get("businessTypeName");
        ArrayNode vpns = NetworkStore.MAPPER.createArrayNode();
        ArrayNode nodes = NetworkStore.MAPPER.createArrayNode();
        ArrayNode aps = NetworkStore.MAPPER.createArrayNode();
        for (ObjectNode vpn : store.find("vpns", v -> NetworkStore.matches(v, "typeName", type))) {
            ObjectNode detail = detail(store, vpn);
            vpns.add(detail);
            nodes.addAll((ArrayNode) detail.get("vpnNodeList"));
            aps.addAll((ArrayNode) detail.get("accessPointList"));
        }
        ObjectNode task = NetworkStore.MAPPER.createObjectNode();
        store.add(TASKS, task);
        String folder = "underlayvpn/export/" + NetworkStore.id(task);
        Path zip = Paths.get(HFSUtil.getServerRoot(), folder, "leasedline.zip");
        try {
            Files.createDirectories(zip.getParent());
            try (OutputStream file = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(file)) {
                entry(out, "ComposedVPN.json", vpns);
                entry(out, "VPNNode.json", nodes);
                entry(out, "AP.json", aps);
            }
        } catch (IOException e) {
            throw new Refusal(500, "export not written: " + e.getMessage());
        }
        task.put("folder", folder);
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("taskId", NetworkStore.id(task));
        answer.putArray("fileUrls").add(folder);
        return answer;
    }

    private static void entry(ZipOutputStream out, String name, ArrayNode rows) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(NetworkStore.MAPPER.writeValueAsBytes(rows));
        out.closeEntry();
    }
}
