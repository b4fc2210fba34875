// Stand-in for the scaling service (another server): its state, the scaling groups and the policies
// in them, shared by the scaling stand-in (ScalingImpl) and the scaling-policy stand-in. It is kept
// in memory and saved (StandInState) after each change, so that it outlives a restart.
package com.misator.ame.scaling.itfc;

import com.misator.ame.policymanager.itfc.ingroup.model.MetricInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.model.PolicyInfo;
import com.misator.ame.vlb.model.VLBListener;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.wcc.appServer.StandInState;

/**
 * Groups by id, each with its instances and policies. Every read or change of the state is done
 * while holding LOCK, and a change is saved.
 */
public final class ScalingGroupStore {
    /** Held around every read or change of the state. */
    public static final Object LOCK = new Object();

    /** Result of a request that lacks a required value. */
    public static final int MISSING_PARAMETER = 5100001;

    /** Result of a request with a value that cannot be used. */
    public static final int INVALID_PARAMETER = 5100002;

    /** Result of a request about a group or policy that does not exist. */
    public static final int NOT_EXIST = 5100003;

    /** The engine's time format, in UTC. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);

    /** Groups by id, in the order they were created. */
    private static final Map<String, Group> GROUPS = new LinkedHashMap<String, Group>();

    /** The name the state is saved under. */
    private static final String STATE = "scaling";

    static {
        Saved saved = StandInState.load(STATE, Saved.class);
        if (saved != null) {
            GROUPS.putAll(saved.groups);
        }
    }

    private ScalingGroupStore() {
    }

    static Map<String, Group> groups() {
        return GROUPS;
    }

    /**
     * The live policies of a group, by policy id, or null when there is no such group.
     */
    public static Map<String, Policy> policiesOfGroup(String groupId) {
        Group group = groupId == null ? null : GROUPS.get(groupId);
        return group == null ? null : group.policies;
    }

    /**
     * The live policies of the group that holds the policy, or null when no group holds it.
     */
    public static Map<String, Policy> policiesHolding(String policyId) {
        for (Group group : GROUPS.values()) {
            if (group.policies.containsKey(policyId)) {
                return group.policies;
            }
        }
        return null;
    }

    /**
     * Saves the state after a change, under LOCK.
     */
    public static void save() {
        Saved saved = new Saved();
        saved.groups = GROUPS;
        StandInState.save(STATE, saved);
    }

    /**
     * A new unique id with the prefix.
     */
    public static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString();
    }

    /**
     * The current UTC time to the second, as the engine writes it: 2024-01-31 08:00:00.
     */
    static String now() {
        return TIME.format(Instant.now());
    }

    /**
     * A copy of a policy that shares nothing with it, so that callers' later changes to their own
     * objects do not reach the stored policy, nor the reverse.
     */
    public static Policy copyOf(Policy policy) {
        Policy copy = new Policy();
        PolicyInfo info = policy.getPolicyInfo();
        if (info != null) {
            PolicyInfo infoCopy = new PolicyInfo();
            infoCopy.setPolicyId(info.getPolicyId());
            infoCopy.setGroupId(info.getGroupId());
            infoCopy.setPolicyName(info.getPolicyName());
            infoCopy.setDescription(info.getDescription());
            infoCopy.setStatus(info.getStatus());
            infoCopy.setActionType(info.getActionType());
            infoCopy.setAdjustmentType(info.getAdjustmentType());
            infoCopy.setAdjustStep(info.getAdjustStep());
            infoCopy.setCollectInterval(info.getCollectInterval());
            infoCopy.setCollectPeriod(info.getCollectPeriod());
            infoCopy.setCoolDown(info.getCoolDown());
            copy.setPolicyInfo(infoCopy);
        }
        if (policy.getMetricInfos() != null) {
            List<MetricInfo> metrics = new ArrayList<MetricInfo>();
            for (MetricInfo metric : policy.getMetricInfos()) {
                MetricInfo metricCopy = new MetricInfo();
                metricCopy.setMetricType(metric.getMetricType());
                metricCopy.setStatisticType(metric.getStatisticType());
                metricCopy.setComparisonOperator(metric.getComparisonOperator());
                metricCopy.setMetricThreshold(metric.getMetricThreshold());
                metrics.add(metricCopy);
            }
            copy.setMetricInfos(metrics);
        }
        return copy;
    }

    /**
     * What is saved: the groups.
     */
    private static final class Saved {
        private Map<String, Group> groups;
    }

    /**
     * One scaling group.
     */
    static final class Group {
        String groupId;

        String appId;

        /** The user who owns the group: its creator, or the one it was handed to. */
        String ownerId;

        String groupName;

        String groupDesc;

        /** Key of the group's resource in the application template. */
        String groupResKey;

        int minSize;

        int maxSize;

        int desiredCapacity;

        int coolDown;

        /** The engine's resource status value. */
        String status;

        /**
         * The engine status that every instance is to reach for the change under way to be done
         * (DELETE_COMPLETE: the instances are to be gone), or null when no change is under way.
         */
        String awaitedVmStatus;

        /** The status the group takes when the change under way is done. */
        String nextStatus;

        /** The error code of the instance whose failure failed the group, else "0". */
        String errorCode = "0";

        /** The error parameters of that instance. */
        String errorParams;

        /** The VM template resource (JSON) that the instances are made from, its main NIC and vDC. */
        String vmTemplateBody;

        String mainNicName;

        String vdcId;

        String createBeginTime;

        String createEndTime;

        /** Keys of the NICs of each instance: their index in the VM template's Nics. */
        List<String> nicKeys = new ArrayList<String>();

        /** Listeners bound to each NIC that has any, by NIC key. */
        Map<String, List<VLBListener>> nicBindInfo = new LinkedHashMap<String, List<VLBListener>>();

        /** The group's instances: the ids of the engine's VMs (resource ids), oldest first. */
        List<String> vms = new ArrayList<String>();

        /** The group's policies by policy id, in the order they were added. */
        Map<String, Policy> policies = new LinkedHashMap<String, Policy>();
    }
}
