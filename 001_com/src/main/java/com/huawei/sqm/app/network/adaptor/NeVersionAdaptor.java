/*
 * Fetches network interface rows from the inventory for several probe roles and trims them to the
 * rows each role can use. Each public query method builds a filter from one configured list or
 * value, merges in an optional JSON filter from the UI, fetches IPInterface or EthernetPort rows
 * through CommonInvUtils.getGPInv, and prunes or rewrites those rows in place. The result goes
 * back wrapped in an InvRsp whose row count matches the list. The configuration fields are set
 * through the setters before the query methods are called, and the query methods only read them.
 */
package com.huawei.sqm.app.network.adaptor;

import com.google.common.collect.Maps;
import com.huawei.sqm.common.InvRsp;
import com.huawei.sqm.util.CommonInvUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class NeVersionAdaptor
{
    /**
     * Comma-separated attributes requested for each IPInterface row; the filters below read
     * ipAddress, productType, showName and ifIndex from these rows, so those names must stay in
     * the list.
     */
    private static final String ATTR_IPINTERFACE =
        "osVersion,showName,vrf,devName,devID,productType,dsrcResID,ipAddress,devIP,productVersion,uuid,ifIndex";

    /**
     * Comma-separated attributes requested for each EthernetPort row; filterResultOnDstRTN reads
     * showName, devName and domainType from the rows, so removing any of them would change which
     * ports survive.
     */
    private static final String ATTR_ETHPORT =
        "osVersion,showName,devName,devID,productType,dsrcResID,dsrcID,productVersion,domainType,uuid";

    /**
     * Used as the osVersion filter value for the source NE query; the list object itself is placed
     * in the filter map.
     */
    private List<String> twampSenderNeOSVersions;

    private List<String> twampSenderPtnProductTypes;

    private List<String> twampSenderAtnProductTypes;

    private List<String> twampReflectorRtnProductTypes;

    /**
     * Default domainType filter for the EthernetPort query, used unless a setter replaces it; a UI
     * filter cannot override it because merging keeps keys already present.
     */
    private String twampReflectorRtnDomainType = "rtn";

    /**
     * Prefix list checked after the inventory query, not sent as a filter; a null list makes every
     * source NE row fail the match, so that query then returns no rows.
     */
    private List<String> twampSrcNEProductTypes;

    private List<String> twampReflectorPtn79ProductTypes;

    private List<String> twampReflectorPtn99ProductTypes;

    /**
     * Filters by OS version in the query, then drops rows that have no IP address or whose
     * productType does not start with a configured prefix.
     */
    public InvRsp getSrcNEInterface(String filter, String sort, String sorttype)
    {

        // Holds the fixed key first so the UI filter merged into it later cannot replace the
        // osVersion constraint.
        Map<String, Object> filterMap = Maps.newHashMapWithExpectedSize(1);
        filterMap.put("osVersion", getTwampSenderNeOSVersions());
        List<Map<String, Object>> list = queryIPInterfaceFromInv(filterMap, filter);

        return filterResultOnSrcNE(list);
    }

    /**
     * Keeps only IPInterface rows of the configured product types that carry an IP address.
     */
    public InvRsp getSrcPTNInterface(String filter, String sort, String sorttype)
    {

        Map<String, Object> filterMap = new HashMap<String, Object>(0);
        filterMap.put("productType", getTwampSenderPtnProductTypes());
        List<Map<String, Object>> list = queryIPInterfaceFromInv(filterMap, filter);

        return filterResultOnSrcPTN(list);
    }

    /**
     * Queries by the PTN79 product types, drops tunnel interfaces and rewrites each row's ifIndex.
     */
    public InvRsp getDstPTN79Interface(String filter, String sort, String sorttype)
    {

        Map<String, Object> filterMap = new HashMap<String, Object>(0);
        filterMap.put("productType", getTwampReflectorPtn79ProductTypes());
        List<Map<String, Object>> list = queryIPInterfaceFromInv(filterMap, filter);

        return filterResultOnDstPTN79(list);
    }

    /**
     * Queries by the PTN99 product types and keeps only rows whose names pass the port-kind and
     * MPLS checks.
     */
    public InvRsp getDstPTN99Interface(String filter, String sort, String sorttype)
    {

        Map<String, Object> filterMap = new HashMap<String, Object>(0);
        filterMap.put("productType", getTwampReflectorPtn99ProductTypes());
        List<Map<String, Object>> list = queryIPInterfaceFromInv(filterMap, filter);

        return filterResultOnDstPTN99(list);
    }

    /**
     * Filters by the sender ATN product type list, then keeps rows with an IP address, the same
     * pruning used for the source PTN query.
     */
    public InvRsp getDstATNInterface(String filter, String sort, String sorttype)
    {

        Map<String, Object> filterMap = new HashMap<String, Object>(0);
        filterMap.put("productType", getTwampSenderAtnProductTypes());
        List<Map<String, Object>> list = queryIPInterfaceFromInv(filterMap, filter);

        return filterResultOnDstATN(list);
    }

    /**
     * Queries EthernetPort rather than IPInterface rows, then keeps only ports that have a
     * matching PTN_VUNIPort entry.
     */
    public InvRsp getDstRTNInterface(String filter, String sort, String sorttype)
    {

        Map<String, Object> filterMap = new HashMap<String, Object>(15);
        filterMap.put("domainType", getTwampReflectorRtnDomainType());
        List<Map<String, Object>> list = queryEthInterfaceFromInv(filterMap, filter);
        // Prunes the list in place and returns nothing, so the response must be built from the
        // same list object after this call.
        filterResultOnDstRTN(list);
        return createInvRsp(list);
    }

    /**
     * Wraps the pruned list; calling size on it means a null list would throw NullPointerException
     * here.
     */
    private InvRsp createInvRsp(List<Map<String, Object>> result)
    {
        InvRsp retRsp = new InvRsp();
        retRsp.setData(result);
        // Sets the row count from the list after pruning, so it always equals the number of rows
        // returned.
        retRsp.setRow(result.size());
        return retRsp;
    }

    /**
     * Merges the UI filter before querying, so the inventory call sees both the role constraint
     * and any UI keys.
     */
    private List<Map<String, Object>> queryIPInterfaceFromInv(Map<String, Object> filterMap, String filterFromUI)
    {

        validateStringNotEmpty(filterMap, filterFromUI);

        return CommonInvUtils.getGPInv("IPInterface", ATTR_IPINTERFACE, filterMap);
    }

    /**
     * Merges the JSON filter sent by the UI, if any, into the query filter.
     */
    private void validateStringNotEmpty(Map<String, Object> filterMap, String filterFromUI)
    {
        // A null or empty UI filter string leaves the map unchanged, so only the role constraint
        // is applied.
        if (!StringUtils.isEmpty(filterFromUI))
        {
            // A key the caller has already put (osVersion, productType or domainType) keeps its
            // value, so the UI filter only adds keys that are not yet present.
            Map<String, Object> uiFilter = (Map) JsonUtil
                    .fromJson(filterFromUI, "{0}<{1},{2}>", new Class[] {Map.class, String.class, Object.class});
            for (Map.Entry<String, Object> entry : uiFilter.entrySet())
            {
                filterMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Same merge-then-query flow as the IPInterface query, but for EthernetPort rows and their
     * attribute list.
     */
    private List<Map<String, Object>> queryEthInterfaceFromInv(Map<String, Object> filterMap, String filterFromUI)
    {

        validateStringNotEmpty(filterMap, filterFromUI);

        return CommonInvUtils.getGPInv("EthernetPort", ATTR_ETHPORT, filterMap);
    }

    /**
     * Mutates the inventory list through its iterator, so that list must support Iterator.remove
     * or this throws UnsupportedOperationException.
     */
    private InvRsp filterResultOnSrcNE(List<Map<String, Object>> result)
    {

        for (Iterator<Map<String, Object>> iter = result.iterator(); iter.hasNext();)
        {

            Map<String, Object> ipInterfaceMap = iter.next();

            // A missing ipAddress and one whose string form is empty are both treated as no
            // address.
            String ipAddress =
                null == ipInterfaceMap.get("ipAddress") ? "" : String.valueOf(ipInterfaceMap.get("ipAddress"));

            // Removes the row and skips the product check, so a row without an address never
            // reaches the prefix matching.
            if (StringUtils.isEmpty(ipAddress))
            {
                iter.remove();
                continue;
            }

            // A missing productType becomes an empty string, which the matcher rejects, so such
            // rows are removed.
            if (!isSrcNEProductTypesMatched(null == ipInterfaceMap.get("productType") ? ""
                : String.valueOf(ipInterfaceMap.get("productType"))))
            {
                iter.remove();
            }
        }

        return createInvRsp(result);
    }

    /**
     * Applies only the IP-address check; no product-type prefix matching is done here, unlike the
     * source NE path.
     */
    private InvRsp filterResultOnSrcPTN(List<Map<String, Object>> result)
    {

        return filterDeviceInterfacesHasIp(result);
    }

    private InvRsp filterResultOnDstATN(List<Map<String, Object>> result)
    {

        return filterDeviceInterfacesHasIp(result);
    }

    /**
     * Removes every row whose ipAddress is null or has an empty string form, keeping all others
     * unchanged.
     */
    private InvRsp filterDeviceInterfacesHasIp(List<Map<String, Object>> result)
    {
        for (Iterator<Map<String, Object>> iter = result.iterator(); iter.hasNext();)
        {

            Map<String, Object> ipInterfaceMap = iter.next();

            String ipAddress =
                null == ipInterfaceMap.get("ipAddress") ? "" : String.valueOf(ipInterfaceMap.get("ipAddress"));

            if (StringUtils.isEmpty(ipAddress))
            {
                iter.remove();
            }
        }

        return createInvRsp(result);
    }

    /**
     * Never removes rows for lacking an IP address; it only drops tunnels and normalises ifIndex.
     */
    private InvRsp filterResultOnDstPTN79(List<Map<String, Object>> result)
    {

        for (Iterator<Map<String, Object>> iter = result.iterator(); iter.hasNext();)
        {

            Map<String, Object> ipInterfaceMap = iter.next();

            String showName =
                null == ipInterfaceMap.get("showName") ? "" : String.valueOf(ipInterfaceMap.get("showName"));

            // Case-insensitive substring test, so a name such as "Tunnel1" or "mytunnel" is
            // removed; a missing showName becomes empty and is kept.
            if (showName.toLowerCase(Locale.ENGLISH).contains("tunnel"))
            {
                iter.remove();
                continue;
            }

            // Every surviving row ends with ifIndex as a String, "0" unless the next check picks
            // the real value.
            String ifIndex = "0";

            if (null == ipInterfaceMap.get("ipAddress") && null != ipInterfaceMap.get("ifIndex"))
            {
                ifIndex = String.valueOf(ipInterfaceMap.get("ifIndex"));
            }

            // Overwrites any existing ifIndex, so callers reading these rows see a String even
            // when the inventory returned a number.
            ipInterfaceMap.put("ifIndex", ifIndex);
        }
        return createInvRsp(result);
    }

    /**
     * Example: "GigabitEthernet0/1/0" is kept, "GigabitEthernet0/1/0.mpls" and "Eth-Trunk1" are
     * removed, and "100GE0/1/0" is removed because it contains none of the three substrings.
     */
    private InvRsp filterResultOnDstPTN99(List<Map<String, Object>> result)
    {

        for (Iterator<Map<String, Object>> iter = result.iterator(); iter.hasNext();)
        {

            Map<String, Object> ipInterfaceMap = iter.next();

            String showName =
                null == ipInterfaceMap.get("showName") ? "" : String.valueOf(ipInterfaceMap.get("showName"));

            // keep only GE/10GE/40GE interfaces that are not MPLS ones
            if (validateContains(showName) || showName.toLowerCase(Locale.ENGLISH).contains("mpls"))
            {
                iter.remove();
            }
        }

        return createInvRsp(result);
    }

    /**
     * Returns true when the name matches none of the GE, 10GE and 40GE port kinds.
     */
    private boolean validateContains(String showName)
    {
        // Lowercases with an English locale so the substring tests do not depend on the platform
        // default locale.
        return !showName.toLowerCase(Locale.ENGLISH).contains("gigabitethernet")
            && !showName.toLowerCase(Locale.ENGLISH).contains("10ge")
            && !showName.toLowerCase(Locale.ENGLISH).contains("40ge");
    }

    /**
     * Checks each port against PTN_VUNIPort by its showName, devName and domainType, and removes
     * ports with no match; this costs one inventory query per row.
     */
    private void filterResultOnDstRTN(List<Map<String, Object>> result)
    {

        // An empty list returns at once; a null list also returns here, leaving null for the
        // caller.
        if (CollectionUtils.isEmpty(result))
        {
            return;
        }

        for (Iterator<Map<String, Object>> iter = result.iterator(); iter.hasNext();)
        {

            Map<String, Object> rtnInterfaceMap = iter.next();

            // The port's showName is sent as ethernetPortName, so a row missing showName, devName
            // or domainType is queried with a null value for that key.
            Map<String, Object> qryParaMap = new HashMap<String, Object>(0);
            qryParaMap.put("ethernetPortName", rtnInterfaceMap.get("showName"));
            qryParaMap.put("devName", rtnInterfaceMap.get("devName"));
            qryParaMap.put("domainType", rtnInterfaceMap.get("domainType"));

            List<Map<String, Object>> resultList = CommonInvUtils.getGPInv("PTN_VUNIPort", "dsrcResID,devDsrcResID", qryParaMap);

            // Only whether any row comes back matters; the returned dsrcResID and devDsrcResID
            // values are not read.
            if (resultList.isEmpty())
            {
                iter.remove();
            }
        }
    }

    /**
     * Case-insensitive prefix match against the configured source NE list, comparing both sides
     * trimmed and upper-cased with the default locale.
     */
    private boolean isSrcNEProductTypesMatched(String productType)
    {

        // A blank product type or an unset list never matches.
        if (StringUtils.isBlank(productType) || (null == twampSrcNEProductTypes))
        {

            return false;
        }

        for (String prodType : twampSrcNEProductTypes)
        {
            // Blank list entries are skipped so they cannot match every product type. Example: "
            // abc-1 " against entry "ABC" compares "ABC-1" with "ABC" and matches.
            if ((StringUtils.isBlank(prodType)) || (!productType.trim().toUpperCase(Locale.getDefault())
                .startsWith(prodType.trim().toUpperCase(Locale.getDefault())))
                )
            {
                continue;
            }

            // Returns on the first matching entry; duplicates and entry order do not change the
            // outcome.
            return true;
        }

        return false;
    }

    public List<String> getTwampSenderNeOSVersions()
    {
        return twampSenderNeOSVersions;
    }

    public List<String> getTwampSenderPtnProductTypes()
    {
        return twampSenderPtnProductTypes;
    }

    public List<String> getTwampSenderAtnProductTypes()
    {
        return twampSenderAtnProductTypes;
    }

    public List<String> getTwampReflectorRtnProductTypes()
    {
        return twampReflectorRtnProductTypes;
    }

    public String getTwampReflectorRtnDomainType()
    {
        return twampReflectorRtnDomainType;
    }

    public List<String> getTwampSrcNEProductTypes()
    {
        return twampSrcNEProductTypes;
    }

    public List<String> getTwampReflectorPtn79ProductTypes()
    {
        return twampReflectorPtn79ProductTypes;
    }

    public List<String> getTwampReflectorPtn99ProductTypes()
    {
        return twampReflectorPtn99ProductTypes;
    }

    /**
     * Stores the list as given, so later changes the caller makes to that list show up in later
     * queries.
     */
    public void setTwampSenderNeOSVersions(final List<String> twampSenderNeOSVersions)
    {
        this.twampSenderNeOSVersions = twampSenderNeOSVersions;
    }

    public void setTwampSenderPtnProductTypes(final List<String> twampSenderPtnProductTypes)
    {
        this.twampSenderPtnProductTypes = twampSenderPtnProductTypes;
    }

    public void setTwampSenderAtnProductTypes(final List<String> twampSenderAtnProductTypes)
    {
        this.twampSenderAtnProductTypes = twampSenderAtnProductTypes;
    }

    public void setTwampReflectorRtnProductTypes(final List<String> twampReflectorRtnProductTypes)
    {
        this.twampReflectorRtnProductTypes = twampReflectorRtnProductTypes;
    }

    public void setTwampReflectorRtnDomainType(final String twampReflectorRtnDomainType)
    {
        this.twampReflectorRtnDomainType = twampReflectorRtnDomainType;
    }

    public void setTwampSrcNEProductTypes(final List<String> twampSrcNEProductTypes)
    {
        this.twampSrcNEProductTypes = twampSrcNEProductTypes;
    }

    public void setTwampReflectorPtn79ProductTypes(final List<String> twampReflectorPtn79ProductTypes)
    {
        this.twampReflectorPtn79ProductTypes = twampReflectorPtn79ProductTypes;
    }

    public void setTwampReflectorPtn99ProductTypes(final List<String> twampReflectorPtn99ProductTypes)
    {
        this.twampReflectorPtn99ProductTypes = twampReflectorPtn99ProductTypes;
    }

    /**
     * Compares all eight configuration fields through their getters, treating two nulls as equal.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof NeVersionAdaptor))
        {
            return false;
        }
        final NeVersionAdaptor other = (NeVersionAdaptor)o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual.
        if (!other.canEqual((Object)this))
        {
            return false;
        }
        final Object this$twampSenderNeOSVersions = this.getTwampSenderNeOSVersions();
        final Object other$twampSenderNeOSVersions = other.getTwampSenderNeOSVersions();
        if (this$twampSenderNeOSVersions == null ? other$twampSenderNeOSVersions != null : !this$twampSenderNeOSVersions.equals(other$twampSenderNeOSVersions))
        {
            return false;
        }
        final Object this$twampSenderPtnProductTypes = this.getTwampSenderPtnProductTypes();
        final Object other$twampSenderPtnProductTypes = other.getTwampSenderPtnProductTypes();
        if (this$twampSenderPtnProductTypes == null ? other$twampSenderPtnProductTypes != null : !this$twampSenderPtnProductTypes.equals(other$twampSenderPtnProductTypes))
        {
            return false;
        }
        final Object this$twampSenderAtnProductTypes = this.getTwampSenderAtnProductTypes();
        final Object other$twampSenderAtnProductTypes = other.getTwampSenderAtnProductTypes();
        if (this$twampSenderAtnProductTypes == null ? other$twampSenderAtnProductTypes != null : !this$twampSenderAtnProductTypes.equals(other$twampSenderAtnProductTypes))
        {
            return false;
        }
        final Object this$twampReflectorRtnProductTypes = this.getTwampReflectorRtnProductTypes();
        final Object other$twampReflectorRtnProductTypes = other.getTwampReflectorRtnProductTypes();
        if (this$twampReflectorRtnProductTypes == null ? other$twampReflectorRtnProductTypes != null : !this$twampReflectorRtnProductTypes.equals(other$twampReflectorRtnProductTypes))
        {
            return false;
        }
        final Object this$twampReflectorRtnDomainType = this.getTwampReflectorRtnDomainType();
        final Object other$twampReflectorRtnDomainType = other.getTwampReflectorRtnDomainType();
        if (this$twampReflectorRtnDomainType == null ? other$twampReflectorRtnDomainType != null : !this$twampReflectorRtnDomainType.equals(other$twampReflectorRtnDomainType))
        {
            return false;
        }
        final Object this$twampSrcNEProductTypes = this.getTwampSrcNEProductTypes();
        final Object other$twampSrcNEProductTypes = other.getTwampSrcNEProductTypes();
        if (this$twampSrcNEProductTypes == null ? other$twampSrcNEProductTypes != null : !this$twampSrcNEProductTypes.equals(other$twampSrcNEProductTypes))
        {
            return false;
        }
        final Object this$twampReflectorPtn79ProductTypes = this.getTwampReflectorPtn79ProductTypes();
        final Object other$twampReflectorPtn79ProductTypes = other.getTwampReflectorPtn79ProductTypes();
        if (this$twampReflectorPtn79ProductTypes == null ? other$twampReflectorPtn79ProductTypes != null : !this$twampReflectorPtn79ProductTypes.equals(other$twampReflectorPtn79ProductTypes))
        {
            return false;
        }
        final Object this$twampReflectorPtn99ProductTypes = this.getTwampReflectorPtn99ProductTypes();
        final Object other$twampReflectorPtn99ProductTypes = other.getTwampReflectorPtn99ProductTypes();
        if (this$twampReflectorPtn99ProductTypes == null ? other$twampReflectorPtn99ProductTypes != null : !this$twampReflectorPtn99ProductTypes.equals(other$twampReflectorPtn99ProductTypes))
        {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add state override this so their instances do not equal plain instances of
     * this class.
     */
    protected boolean canEqual(final Object other)
    {
        return other instanceof NeVersionAdaptor;
    }

    /**
     * Mixes the same eight fields as equals, so the two stay consistent; the hash changes whenever
     * a configured list changes, so an instance kept in a hashed collection must not be
     * reconfigured.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        final Object $twampSenderNeOSVersions = this.getTwampSenderNeOSVersions();
        // Each step multiplies by 59 and adds the field's hash, using 43 for a null field.
        // Example: with every field null, the first step gives 1*59+43 = 102.
        result = result * 59 + (($twampSenderNeOSVersions == null) ? 43 : $twampSenderNeOSVersions.hashCode());
        final Object $twampSenderPtnProductTypes = this.getTwampSenderPtnProductTypes();
        result = result * 59 + (($twampSenderPtnProductTypes == null) ? 43 : $twampSenderPtnProductTypes.hashCode());
        final Object $twampSenderAtnProductTypes = this.getTwampSenderAtnProductTypes();
        result = result * 59 + (($twampSenderAtnProductTypes == null) ? 43 : $twampSenderAtnProductTypes.hashCode());
        final Object $twampReflectorRtnProductTypes = this.getTwampReflectorRtnProductTypes();
        result = result * 59 + (($twampReflectorRtnProductTypes == null) ? 43 : $twampReflectorRtnProductTypes.hashCode());
        final Object $twampReflectorRtnDomainType = this.getTwampReflectorRtnDomainType();
        result = result * 59 + (($twampReflectorRtnDomainType == null) ? 43 : $twampReflectorRtnDomainType.hashCode());
        final Object $twampSrcNEProductTypes = this.getTwampSrcNEProductTypes();
        result = result * 59 + (($twampSrcNEProductTypes == null) ? 43 : $twampSrcNEProductTypes.hashCode());
        final Object $twampReflectorPtn79ProductTypes = this.getTwampReflectorPtn79ProductTypes();
        result = result * 59 + (($twampReflectorPtn79ProductTypes == null) ? 43 : $twampReflectorPtn79ProductTypes.hashCode());
        final Object $twampReflectorPtn99ProductTypes = this.getTwampReflectorPtn99ProductTypes();
        result = result * 59 + (($twampReflectorPtn99ProductTypes == null) ? 43 : $twampReflectorPtn99ProductTypes.hashCode());
        return result;
    }

    /**
     * Lists every configuration field through its getter, printing null for fields that are not
     * set.
     */
    @Override
    public String toString()
    {
        return "NeVersionAdaptor(twampSenderNeOSVersions=" + this.getTwampSenderNeOSVersions() + ", twampSenderPtnProductTypes=" + this.getTwampSenderPtnProductTypes() + ", twampSenderAtnProductTypes=" + this.getTwampSenderAtnProductTypes() + ", twampReflectorRtnProductTypes=" + this.getTwampReflectorRtnProductTypes() + ", twampReflectorRtnDomainType=" + this.getTwampReflectorRtnDomainType() + ", twampSrcNEProductTypes=" + this.getTwampSrcNEProductTypes() + ", twampReflectorPtn79ProductTypes=" + this.getTwampReflectorPtn79ProductTypes() + ", twampReflectorPtn99ProductTypes=" + this.getTwampReflectorPtn99ProductTypes() + ")";
    }
}
