/*
 * Stores and reads Y1731 test cases through MyBatis mappers that each method fetches from the
 * shared MyBatisDao: Y1731TestMapper for the tests themselves and VpnMapper for the general VPN
 * test list. Most methods pass their arguments straight to one mapper call. Some of them return
 * early on a null or empty id list, so no statement runs. addVpnTest converts tests into VpnTestVo
 * rows tagged "Y1731" through convertY1731Test, and deleteVpn removes rows by id with that same
 * tag.
 */
package com.syberel.y1731.dao;

import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.srv.network.testmgr.vo.VpnTestVo;
import com.syberel.y1731.model.EnumPerfInstanceStatus;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EvpnY1731Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class TestCaseDao {

    /**
     * Supplies the mapper instances; no mapper is kept in a field, so every method asks for one on
     * each call.
     */
    @Autowired
    private MyBatisDao myBatisDao;

    public void updateY1731TestCase(List<EvpnY1731Test> leasedLineY1731Test) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        y1731TestMapper.updateY1731TestCase(leasedLineY1731Test);

    }

    public void updateY1731TestCaseTestId(EvpnY1731Test leasedLineY1731Test) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        y1731TestMapper.updateY1731TestCaseTestId(leasedLineY1731Test);

    }

    public void updateY1731TestOam(EvpnY1731Test leasedLineY1731Test) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        y1731TestMapper.updateY1731TestOam(leasedLineY1731Test);

    }

    public void addY1731Test(List<EvpnY1731Test> evpnY1731Test) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        y1731TestMapper.addY1731Test(evpnY1731Test);
    }

    /**
     * Does nothing for a null or empty list. The ids are copied into a primitive array for the
     * mapper call, so a null element fails when it is unboxed.
     */
    public void deleteVpn(List<Long> idList) {
        if (CollectionUtils.isEmpty(idList)) {
            return;
        }
        VpnMapper vpnMapper = this.myBatisDao.getMapper(VpnMapper.class);
        long[] idArray = new long[idList.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = idList.get(i);
        }
        // Passes the same "Y1731" string that convertY1731Test stores as the monitor protocol.
        vpnMapper.deleteVpn(idArray, "Y1731");
    }

    /**
     * Does nothing for a null or empty list; otherwise inserts one VpnTestVo per test in a single
     * mapper call.
     */
    public void addVpnTest(List<EvpnY1731Test> evpnY1731Test) {
        if (CollectionUtils.isEmpty(evpnY1731Test)) {
            return;
        }
        VpnMapper vpnMapper = this.myBatisDao.getMapper(VpnMapper.class);
        List<VpnTestVo> vpnList = convertY1731Test(evpnY1731Test);
        vpnMapper.insertVpnList(vpnList);
    }

    /**
     * Produces exactly one VpnTestVo per input element, in input order. A null element still adds
     * an empty VpnTestVo, and a null test status leaves the monitor status unset. The monitor
     * status is the status enum's ordinal as text, so the constant at position 2 is stored as "2",
     * and reordering EnumTestStatus changes stored values. The protocol id is the test id as text.
     */
    public List<VpnTestVo> convertY1731Test(List<EvpnY1731Test> evpnY1731Test) {
        List<VpnTestVo> list = new ArrayList<>();
        for (EvpnY1731Test y1731 : evpnY1731Test) {
            VpnTestVo vpnTestVo = new VpnTestVo();
            if (y1731 != null) {
                vpnTestVo.setVpnName(y1731.getVpnName());
                vpnTestVo.setVpnType(y1731.getVpnType());
                vpnTestVo.setSrcDeviceName(y1731.getSrcDevName());
                vpnTestVo.setTargetDeviceName(y1731.getSinkDevName());
                vpnTestVo.setConfigureTime(String.valueOf(y1731.getConfigTime()));
                if (y1731.getTestStatus() != null) {
                    vpnTestVo.setMonitorStatus(String.valueOf(y1731.getTestStatus().ordinal()));
                }
                vpnTestVo.setMonitorProtocal("Y1731");
                vpnTestVo.setProtocalId(String.valueOf(y1731.getId()));
            }
            list.add(vpnTestVo);
        }
        return list;
    }

    public void updateY1731TestStatus(List<Long> ids, EnumTestStatus status) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        // The mapper is already fetched, but no statement is sent for a null or empty id list.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        y1731TestMapper.updateY1731TestStatus(ids, status);
    }

    public void updatePerfInsStatus(List<Long> ids, EnumPerfInstanceStatus status, String errMsg) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        // Same early return as updateY1731TestStatus; the status and errMsg go to the mapper
        // together with the ids.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        y1731TestMapper.updatePerfInsStatus(ids, status, errMsg);
    }

    public void delY1731Tests(List<Long> successIds) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        y1731TestMapper.delY1731Tests(successIds);
    }

    public List<EvpnY1731Test> getY1731Tests(List<Long> idList) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        return y1731TestMapper.getY1731Tests(idList);
    }

    public List<Long> getY1731TestIds() {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        return y1731TestMapper.getY1731TestIds();
    }

    /**
     * Runs the count query first and stores the result as the page's record sum, then returns the
     * rows for the same Page object, so one call gives the caller both the total and the current
     * page.
     */
    public List<Map<String, String>> getY1731TestsByPage(Page page) {
        Y1731TestMapper y1731TestMapper = this.myBatisDao.getMapper(Y1731TestMapper.class);
        page.setRecordSum(y1731TestMapper.getY1731TestCountByPage(page));
        return y1731TestMapper.getY1731TestByPage(page);
    }
}
