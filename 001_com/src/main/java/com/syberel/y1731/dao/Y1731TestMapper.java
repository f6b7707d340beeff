/*
 * Declares the MyBatis statements that TestCaseDao calls for Y1731 tests; each @Param value is the
 * name the mapped SQL uses to bind that argument, so renaming one breaks its statement.
 */
package com.syberel.y1731.dao;

import com.syberel.sqmipranservice.model.Page;
import com.syberel.y1731.model.EnumPerfInstanceStatus;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EvpnY1731Test;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface Y1731TestMapper {
    /**
     * The list is bound as "evpnY1731Tests" here but as "list" in addY1731Test, so each name must
     * match its own mapped statement.
     */
    void updateY1731TestCase(@Param("evpnY1731Tests") List<EvpnY1731Test> leasedLineY1731Test);

    void updateY1731TestCaseTestId(EvpnY1731Test leasedLineY1731Test);

    void updateY1731TestOam(EvpnY1731Test leasedLineY1731Test);

    void addY1731Test(@Param("list") List<EvpnY1731Test> evpnY1731Test);

    void updateY1731TestStatus(@Param("ids") List<Long> ids, @Param("status") EnumTestStatus status);

    void delY1731Tests(@Param("ids") List<Long> successIds);

    List<EvpnY1731Test> getY1731Tests(@Param("idList") List<Long> allTestId);

    /**
     * Takes the same Page object as getY1731TestCountByPage; TestCaseDao runs the count first.
     */
    List<Map<String,String>> getY1731TestByPage(Page page);

    long getY1731TestCountByPage(Page page);

    List<Long> getY1731TestIds();

    void updatePerfInsStatus(@Param("ids") List<Long> ids, @Param("status") EnumPerfInstanceStatus status, @Param("errMsg") String errMsg);

}
