/*
 * Runs every health indicator type through HealthIndicatorFactory by its key and prints the type's
 * message next to the returned result map, with a row of asterisks between entries.
 */
package com.rentedex.ctp.actuator.test.core.health;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.core.health.HealthIndicatorFactory;

import java.util.Map;

public class HealthTest {

    public static void main(String[] args) {
        for(Const.HealthIndicType e:Const.HealthIndicType.values()){
            Map<String, Object> healthIndicatorResult = HealthIndicatorFactory.getHealthIndicatorResult(e.getKey());
            System.out.println(e.getMsg()+"==>"+healthIndicatorResult);
            System.out.println("***************************************");
        }
    }
}
