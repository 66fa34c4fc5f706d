package com.velvovia;

import static org.junit.Assert.assertTrue;

import com.velvovia.activity.GuidesFromCity_;
import com.velvovia.activity.YopeguStartSyncronization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The start (README): launches the app the way Android would, against the local backend, and
 * prints each screen it reaches; then starts it a second time on the same data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		for (int run = 1; run <= 2; run++) {
			System.out.println("### Start " + run);
			final AppDriver driver = new AppDriver();
			driver.print = true;
			System.out.println(AppDriver.screen(driver.launch(YopeguStartSyncronization.class)));
			AppDriver.locate(53.5511, 9.9937, "Hamburg");
			assertTrue(driver.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return driver.current() instanceof GuidesFromCity_
							&& !AppDriver.screen(driver.current()).trim().endsWith("GuidesFromCity_");
				}
			}, 120000));
			System.out.println("Services run: " + driver.servicesRun);
			driver.closeAll();
		}
	}
}
