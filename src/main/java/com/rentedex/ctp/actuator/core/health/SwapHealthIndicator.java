/*
 * Takes one swap reading from sigar and stores its free, page-in, page-out, total and used figures
 * as string details on the health builder.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.Swap;

public class SwapHealthIndicator extends AbstractHealthIndicator {
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// A single getSwap call feeds every detail, so free, used and total all describe the same
		// moment.
		Swap swap = sigar.getSwap();
		builder.withDetail(Const.SwapHealthEnum.Swap_Free.getKey(), swap.getFree() + "")//空闲交换区总量（B）
				.withDetail(Const.SwapHealthEnum.Swap_PageIn.getKey(), swap.getPageIn() + "")
				.withDetail(Const.SwapHealthEnum.Swap_PageOut.getKey(), swap.getPageOut() + "")
				.withDetail(Const.SwapHealthEnum.Swap_Total.getKey(), swap.getTotal() + "")
				.withDetail(Const.SwapHealthEnum.Swap_Used.getKey(), swap.getUsed() + "");
	}
}
