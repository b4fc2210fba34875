// Stand-in for the infrastructure resource manager (another server): the state that its services
// share, kept in memory and saved (StandInState) after each change, so that it outlives a restart.
// It holds the applications, the VMs and their NICs, the organization networks (one port group
// each), the VPCs with their PVMs (the command runners) and the catalogs their nodes applied, the
// load balancers, and the addresses handed out, all on this machine (127.0.0.0/8).
// Settings: irm.address.prefix (the first three parts of the addresses handed out, default
// "127.0.1."), irm.vm.templates (the VM templates the manager holds, comma-separated ids),
// irm.networks (the organization networks it holds, see networks()) and irm.loadbalancers (the load
// balancers it holds, see loadBalancers()).
package com.misator.extern.irm.rpool.memory;

import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.huawei.goku.driver.virtualres.business.vm.model.CPU;
import com.huawei.goku.driver.virtualres.business.vm.model.Disk;
import com.huawei.goku.driver.virtualres.business.vm.model.Memory;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.wcc.appServer.StandInState;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * The state of the infrastructure resource manager. Callers hold LOCK while they read or change it,
 * and save it when they changed it.
 */
public final class IrmStore
{
    /** An input parameter is missing or wrong. */
    public static final String INVALID_PARAMETER = "1000010";

    /** The object asked for does not exist. */
    public static final String OBJECT_NOT_EXIST = "1001008";

    /** The VM asked for does not exist. */
    public static final String VM_NOT_EXIST = "1002005";

    /** The VPC asked for does not exist. */
    public static final String VPC_NOT_EXIST = "1181002";

    /** No PVM answers at the address given. */
    public static final String PVM_NOT_EXIST = "1200001";

    /** The load balancer or listener asked for does not exist. */
    public static final String LB_NOT_EXIST = "1190016";

    /** The VM is not bound to the listener. */
    public static final String VM_NOT_BOUND = "1190038";

    /** Held while the state is read or changed. */
    public static final Object LOCK = new Object();

    /** Applications by id. */
    public static final Map<String, App> APPS = new LinkedHashMap<String, App>();

    /** VMs (PVMs apart) by id, in the order they were created. */
    public static final Map<String, Vm> VMS = new LinkedHashMap<String, Vm>();

    /** VPCs by id. */
    public static final Map<Long, Vpc> VPCS = new LinkedHashMap<Long, Vpc>();

    /** The catalogs that the nodes applied, by node ID, oldest first. */
    public static final Map<String, List<String>> CATALOGS = new HashMap<String, List<String>>();

    /** The name the state is saved under. */
    private static final String STATE = "irm";

    private static final AppLogger LOGGER = AppLogger.getInstance(IrmStore.class);

    private static final String DEFAULT_ADDRESS_PREFIX = "127.0.1.";

    private static final Pattern PREFIX_PATTERN = Pattern.compile("127\\.(\\d{1,3})\\.(\\d{1,3})\\.");

    private static final Pattern ADDRESS_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private static final Set<Integer> ADDRESSES_IN_USE = new HashSet<Integer>();

    private static Map<Long, Network> networks;

    private static Map<String, LoadBalancer> loadBalancers;

    private static long sequence;

    /** The state saved before the process started, or null. */
    private static Saved saved = StandInState.load(STATE, Saved.class);

    static
    {
        if (saved != null)
        {
            APPS.putAll(saved.apps);
            VMS.putAll(saved.vms);
            VPCS.putAll(saved.vpcs);
            CATALOGS.putAll(saved.catalogs);
            sequence = saved.sequence;
            for (Vm vm : VMS.values())
            {
                takeAddresses(vm);
            }
            for (Vpc vpc : VPCS.values())
            {
                takeAddresses(vpc.pvm);
            }
            for (LoadBalancer lb : saved.loadBalancers.values())
            {
                takeAddress(lb.address);
            }
        }
    }

    private IrmStore()
    {
    }

    /**
     * What is saved: the state apart from what the settings give; of the networks, the VPC each is
     * in.
     */
    private static final class Saved
    {
        private Map<String, App> apps;
        private Map<String, Vm> vms;
        private Map<Long, Vpc> vpcs;
        private Map<String, List<String>> catalogs;
        private Map<Long, Long> networkVpcs = new HashMap<Long, Long>();
        private Map<String, LoadBalancer> loadBalancers = new HashMap<String, LoadBalancer>();
        private long sequence;
    }

    /**
     * Saves the state after a change, the caller holding LOCK.
     */
    public static void save()
    {
        Saved state = new Saved();
        state.apps = APPS;
        state.vms = VMS;
        state.vpcs = VPCS;
        state.catalogs = CATALOGS;
        for (Network network : networks().values())
        {
            if (network.vpcId != 0)
            {
                state.networkVpcs.put(network.id, network.vpcId);
            }
        }
        state.loadBalancers = loadBalancers == null && saved != null ? saved.loadBalancers : loadBalancers();
        state.sequence = sequence;
        StandInState.save(STATE, state);
    }

    /**
     * An application (a vApp) as registered.
     */
    public static final class App
    {
        public String id;
        public String name;
        public String description;
        public String creator;
        public String vdcId;
        public String privilegeId;
        public String status;
        public String updateTime;
    }

    /**
     * A VM and what it is made of.
     */
    public static final class Vm
    {
        public String id;
        public String rid;
        public String name;
        public String description;
        public String appId;
        public String userId;
        public String tenantId;
        public String templateId;
        public String hostName;
        public String createTime;
        public VmStatus status;
        public Integer cpu;
        public Integer memoryMB;
        public final List<Disk> disks = new ArrayList<Disk>();
        public final List<VmNic> nics = new ArrayList<VmNic>();
    }

    /**
     * A NIC of a VM, on an organization network.
     */
    public static final class VmNic
    {
        public String id;
        public String name;
        public String ip;
        public String mac;
        public long networkId;
    }

    /**
     * An organization network, its port group and its VPC (0 while no application uses it).
     */
    public static final class Network
    {
        public long id;
        public long vpcId;
        public PortGroup portGroup;
    }

    /**
     * A VPC, its PVM (the command runner, with one NIC on each network of the VPC, the first being
     * its management NIC), the files on the PVM, its command tasks and the nodes it authenticated.
     */
    public static final class Vpc
    {
        public long id;
        public String vdcId;
        public Vm pvm;
        public final Map<String, String> files = new HashMap<String, String>();
        public final Map<String, String> taskResults = new HashMap<String, String>();
        public final Set<String> authenticatedNodes = new HashSet<String>();
    }

    /**
     * A load balancer, the network it serves and its listeners.
     */
    public static final class LoadBalancer
    {
        public String id;
        public String name;
        public long networkId;
        public String address;
        public final Map<String, Listener> listeners = new LinkedHashMap<String, Listener>();
    }

    /**
     * A listener of a load balancer and the VMs bound to it.
     */
    public static final class Listener
    {
        public String id;
        public String protocol;
        public int port;
        public int backPort;
        public final List<BindingVM> bindings = new ArrayList<BindingVM>();
    }

    /**
     * The error the manager answers with.
     */
    public static ResourceOperationException error(String code, String message)
    {
        LOGGER.warn("IRM stand-in refuses: {} {}", code, message);
        return new ResourceOperationException(code, message);
    }

    /**
     * A new number, unique for the life of the process.
     */
    public static long nextNumber()
    {
        sequence++;
        return sequence;
    }

    /**
     * The current time in UTC, as the manager writes it.
     */
    public static String now()
    {
        return timeFormat().format(new Date());
    }

    /**
     * The format of the manager's times, in UTC.
     */
    public static SimpleDateFormat timeFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The VM with this id.
     */
    public static Vm vm(String vmId)
    {
        Vm vm = vmId == null ? null : VMS.get(vmId);
        if (vm == null)
        {
            throw error(VM_NOT_EXIST, "vm " + vmId + " does not exist");
        }
        return vm;
    }

    /**
     * The VMs with these ids, all of them or an error.
     */
    public static List<Vm> vms(List<String> vmIds)
    {
        if (vmIds == null || vmIds.isEmpty())
        {
            throw error(INVALID_PARAMETER, "no vm ids given");
        }
        List<Vm> result = new ArrayList<Vm>(vmIds.size());
        for (String vmId : vmIds)
        {
            result.add(vm(vmId));
        }
        return result;
    }

    /**
     * The application with this id.
     */
    public static App app(String appId)
    {
        App app = appId == null ? null : APPS.get(appId);
        if (app == null)
        {
            throw error(OBJECT_NOT_EXIST, "application " + appId + " does not exist");
        }
        return app;
    }

    /**
     * Reads a network id as the manager writes it (decimal).
     */
    public static long networkId(String text)
    {
        try
        {
            return Long.parseLong(text == null ? "" : text.trim());
        }
        catch (NumberFormatException e)
        {
            throw error(INVALID_PARAMETER, "network id " + text + " is not a number");
        }
    }

    /**
     * The network with this id.
     */
    public static Network network(long networkId)
    {
        Network network = networks().get(networkId);
        if (network == null)
        {
            throw error(OBJECT_NOT_EXIST, "network " + networkId + " does not exist");
        }
        return network;
    }

    /**
     * The organization networks the manager holds, read once from the setting irm.networks:
     * comma-separated entries "networkId:name", for example "101:net1,102:net2".
     */
    public static Map<Long, Network> networks()
    {
        if (networks == null)
        {
            networks = new LinkedHashMap<Long, Network>();
            for (String entry : AppProperties.get("irm.networks", "").split(","))
            {
                String[] parts = entry.split(":", 2);
                if (parts.length != 2 || !parts[0].trim().matches("\\d{1,18}"))
                {
                    if (!entry.trim().isEmpty())
                    {
                        LOGGER.warn("IRM stand-in: irm.networks entry {} skipped, it is not networkId:name", entry);
                    }
                    continue;
                }
                Network network = new Network();
                network.id = Long.parseLong(parts[0].trim());
                network.portGroup = new PortGroup();
                network.portGroup.setId(Long.toString(network.id));
                network.portGroup.setPortGroupName(parts[1].trim());
                if (saved != null && saved.networkVpcs.containsKey(network.id))
                {
                    network.vpcId = saved.networkVpcs.get(network.id);
                }
                networks.put(network.id, network);
            }
        }
        return networks;
    }

    /**
     * An application of a VDC uses the network: a network in no VPC yet joins the VPC of the VDC,
     * whose PVM gets a NIC on it. The network must exist.
     */
    public static Network useNetwork(long networkId, String vdcId)
    {
        Network network = network(networkId);
        if (network.vpcId == 0)
        {
            Vpc vpc = vpcOfVdc(vdcId);
            network.vpcId = vpc.id;
            vpc.pvm.nics.add(newNic("pvm-nic-" + vpc.pvm.nics.size(), network.id));
            LOGGER.info("IRM stand-in: network {} joins VPC {}", network.id, vpc.id);
        }
        return network;
    }

    /**
     * The VPC of a VDC, created with its PVM when the VDC has none yet.
     */
    private static Vpc vpcOfVdc(String vdcId)
    {
        String key = vdcId == null ? "" : vdcId;
        for (Vpc vpc : VPCS.values())
        {
            if (key.equals(vpc.vdcId))
            {
                return vpc;
            }
        }
        Vpc vpc = new Vpc();
        vpc.id = VPCS.size() + 1L;
        vpc.vdcId = key;
        Vm pvm = new Vm();
        long number = nextNumber();
        pvm.id = "pvm-" + vpc.id;
        pvm.rid = Long.toString(number);
        pvm.name = "pvm-" + vpc.id;
        pvm.status = VmStatus.running;
        pvm.createTime = now();
        vpc.pvm = pvm;
        VPCS.put(vpc.id, vpc);
        LOGGER.info("IRM stand-in: VPC {} created for VDC {}", vpc.id, key);
        return vpc;
    }

    /**
     * The VPC whose PVM answers at this address.
     */
    public static Vpc vpcOfPvm(String pvmIp)
    {
        for (Vpc vpc : VPCS.values())
        {
            if (!vpc.pvm.nics.isEmpty() && vpc.pvm.nics.get(0).ip.equals(pvmIp))
            {
                return vpc;
            }
        }
        throw error(PVM_NOT_EXIST, "no PVM at " + pvmIp);
    }

    /**
     * The running VM that has this address on a network of the VPC, or null.
     */
    public static Vm runningVmAt(String ip, Vpc vpc)
    {
        for (Vm vm : VMS.values())
        {
            if (vm.status != VmStatus.running)
            {
                continue;
            }
            for (VmNic nic : vm.nics)
            {
                Network network = networks().get(nic.networkId);
                if (nic.ip.equals(ip) && network != null && network.vpcId == vpc.id)
                {
                    return vm;
                }
            }
        }
        return null;
    }

    /**
     * Whether text is an IPv4 address.
     */
    public static boolean isAddress(String text)
    {
        return text != null && ADDRESS_PATTERN.matcher(text).matches();
    }

    /**
     * A new NIC on a network, with an address and a MAC of its own.
     */
    public static VmNic newNic(String name, long networkId)
    {
        VmNic nic = new VmNic();
        long number = nextNumber();
        nic.id = "nic-" + number;
        nic.name = name;
        nic.networkId = networkId;
        nic.ip = allocateAddress();
        nic.mac = String.format("fa:16:3e:%02x:%02x:%02x", (number >> 16) & 0xff, (number >> 8) & 0xff,
                number & 0xff);
        return nic;
    }

    /**
     * Gives the addresses of the NICs back.
     */
    public static void releaseAddresses(Vm vm)
    {
        for (VmNic nic : vm.nics)
        {
            releaseAddress(nic.ip);
        }
    }

    /**
     * The lowest free address of the range, on this machine.
     */
    public static String allocateAddress()
    {
        String prefix = addressPrefix();
        for (int host = 1; host < 255; host++)
        {
            if (ADDRESSES_IN_USE.add(host))
            {
                return prefix + host;
            }
        }
        throw error(INVALID_PARAMETER, "no address left in " + prefix + "0/24");
    }

    private static void takeAddresses(Vm vm)
    {
        for (VmNic nic : vm.nics)
        {
            takeAddress(nic.ip);
        }
    }

    private static void takeAddress(String ip)
    {
        Integer host = host(ip);
        if (host != null)
        {
            ADDRESSES_IN_USE.add(host);
        }
    }

    private static void releaseAddress(String ip)
    {
        ADDRESSES_IN_USE.remove(host(ip));
    }

    /**
     * The last part of an address of the range, or null for any other address.
     */
    private static Integer host(String ip)
    {
        String prefix = addressPrefix();
        return ip != null && ip.startsWith(prefix) ? Integer.valueOf(ip.substring(prefix.length())) : null;
    }

    private static String addressPrefix()
    {
        String prefix = AppProperties.get("irm.address.prefix", DEFAULT_ADDRESS_PREFIX);
        Matcher matcher = PREFIX_PATTERN.matcher(prefix);
        if (!matcher.matches() || Integer.parseInt(matcher.group(1)) > 255
                || Integer.parseInt(matcher.group(2)) > 255)
        {
            throw new IllegalStateException("irm.address.prefix must look like 127.x.y. (on this machine), not "
                    + prefix);
        }
        return prefix;
    }

    /**
     * The VM templates the manager holds: the ids in the setting irm.vm.templates, comma-separated.
     */
    public static Set<String> templates()
    {
        Set<String> templates = new TreeSet<String>();
        for (String id : AppProperties.get("irm.vm.templates", "").split(","))
        {
            if (!id.trim().isEmpty())
            {
                templates.add(id.trim());
            }
        }
        return templates;
    }

    /**
     * The load balancers the manager holds, read once from the setting irm.loadbalancers:
     * comma-separated entries "lbId:name:networkId:listeners", the listeners separated by ";",
     * each "listenerId/protocol/port/backPort". Example:
     * "lb-1:web:1001:ls-1/HTTP/80/8080;ls-2/TCP/443/8443". Each gets an address of its own.
     */
    public static Map<String, LoadBalancer> loadBalancers()
    {
        if (loadBalancers == null)
        {
            loadBalancers = new LinkedHashMap<String, LoadBalancer>();
            for (String entry : AppProperties.get("irm.loadbalancers", "").split(","))
            {
                if (entry.trim().isEmpty())
                {
                    continue;
                }
                LoadBalancer lb = parseLoadBalancer(entry.trim());
                if (lb == null)
                {
                    LOGGER.warn("IRM stand-in: irm.loadbalancers entry {} skipped, it is not "
                            + "lbId:name:networkId:listenerId/protocol/port/backPort[;...]", entry);
                    continue;
                }
                // One saved keeps its address and the VMs bound to its listeners.
                LoadBalancer before = saved == null ? null : saved.loadBalancers.get(lb.id);
                lb.address = before == null ? allocateAddress() : before.address;
                for (Listener listener : lb.listeners.values())
                {
                    if (before != null && before.listeners.containsKey(listener.id))
                    {
                        listener.bindings.addAll(before.listeners.get(listener.id).bindings);
                    }
                }
                loadBalancers.put(lb.id, lb);
            }
        }
        return loadBalancers;
    }

    private static LoadBalancer parseLoadBalancer(String entry)
    {
        String[] parts = entry.split(":", 4);
        if (parts.length != 4 || parts[0].trim().isEmpty())
        {
            return null;
        }
        LoadBalancer lb = new LoadBalancer();
        lb.id = parts[0].trim();
        lb.name = parts[1].trim();
        try
        {
            lb.networkId = Long.parseLong(parts[2].trim());
            for (String text : parts[3].split(";"))
            {
                String[] fields = text.trim().split("/");
                if (fields.length != 4 || fields[0].trim().isEmpty())
                {
                    return null;
                }
                Listener listener = new Listener();
                listener.id = fields[0].trim();
                listener.protocol = fields[1].trim();
                listener.port = Integer.parseInt(fields[2].trim());
                listener.backPort = Integer.parseInt(fields[3].trim());
                lb.listeners.put(listener.id, listener);
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return lb;
    }

    /**
     * A copy of a port group, so that callers cannot change the stored one.
     */
    public static PortGroup copy(PortGroup portGroup)
    {
        PortGroup copy = new PortGroup();
        copy.setId(portGroup.getId());
        copy.setPortGroupName(portGroup.getPortGroupName());
        copy.setDescription(portGroup.getDescription());
        copy.setType(portGroup.getType());
        copy.setNeedAllotGateway(portGroup.isNeedAllotGateway());
        copy.setIsDhcpIsolation(portGroup.getIsDhcpIsolation());
        copy.setIsIpMacBind(portGroup.getIsIpMacBind());
        return copy;
    }

    /**
     * A copy of a binding, so that callers cannot change the stored one.
     */
    public static BindingVM copy(BindingVM binding)
    {
        BindingVM copy = new BindingVM();
        copy.setLbID(binding.getLbID());
        copy.setListenerID(binding.getListenerID());
        copy.setVmInstanceId(binding.getVmInstanceId());
        copy.setVmIP(binding.getVmIP());
        copy.setServicePort(binding.getServicePort());
        copy.setWeight(binding.getWeight());
        return copy;
    }

    /**
     * The VM as the manager describes it: a new object on each call.
     */
    public static VmInfo toVmInfo(Vm vm)
    {
        VmInfo info = new VmInfo();
        info.setId(vm.id);
        info.setRid(vm.rid);
        info.setVmVisibleId(vm.rid);
        info.setName(vm.name);
        info.setDescription(vm.description);
        info.setStatus(vm.status);
        info.setStatusStr(vm.status.toString());
        info.setCreatTime(vm.createTime);
        App app = vm.appId == null ? null : APPS.get(vm.appId);
        if (app != null)
        {
            info.setVappName(app.name);
        }
        VmConfig config = new VmConfig();
        if (vm.cpu != null)
        {
            CPU cpu = new CPU();
            cpu.setQuantity(vm.cpu);
            config.setCpu(cpu);
            info.setCpuUsed(vm.cpu);
        }
        if (vm.memoryMB != null)
        {
            Memory memory = new Memory();
            memory.setQuantityMB(vm.memoryMB);
            config.setMemory(memory);
            info.setMemUsed(vm.memoryMB);
        }
        List<Disk> disks = new ArrayList<Disk>(vm.disks.size());
        for (Disk disk : vm.disks)
        {
            Disk copy = new Disk();
            copy.setDiskName(disk.getDiskName());
            copy.setQuantityGB(disk.getQuantityGB());
            copy.setAllocType(disk.getAllocType());
            copy.setIndepDisk(disk.isIndepDisk());
            disks.add(copy);
        }
        config.setDisks(disks);
        List<Nic> nics = new ArrayList<Nic>(vm.nics.size());
        for (VmNic vmNic : vm.nics)
        {
            Nic nic = new Nic();
            nic.setId(vmNic.id);
            nic.setName(vmNic.name);
            nic.setIp(vmNic.ip);
            nic.setMac(vmNic.mac);
            nic.setNetworkid(Long.toString(vmNic.networkId));
            nic.setNetworkIdUsedByNic(vmNic.networkId);
            nic.setPortGroupId(Long.toString(vmNic.networkId));
            nics.add(nic);
        }
        config.setNics(nics);
        info.setVmConfig(config);
        return info;
    }
}
