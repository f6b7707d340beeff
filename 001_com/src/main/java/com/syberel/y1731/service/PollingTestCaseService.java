/*
 * Polls the Y1731 performance service on a fixed schedule so that it checks the status of test
 * cases.
 */
package com.syberel.y1731.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.y1731.deploy.inf.Y1731PerfInstanceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
@Lazy(false)
public class PollingTestCaseService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PollingTestCaseService.class);
  @Autowired
  private Y1731PerfInstanceService y1731PerfService;

  /**
   * Fires at every second that is a multiple of ten, so six times a minute.
   */
  @Scheduled(cron = "0/10 * * * * ?")
  public void execute() {
    try {
      y1731PerfService.checkerTestCasesStatus();
    } catch (ServiceException e) {
      // The failure is logged without the exception and swallowed, so the next tick simply tries
      // again.
      LOGGER.warn("checkerTestCasesStatus failed!");
    }
  }
}
